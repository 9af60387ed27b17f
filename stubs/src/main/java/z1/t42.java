// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// an installed app's label, icon and version as the host shows them.
package z1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.remote.InstalledAppInfo;

public class t42 {

    private final Context context;
    private final PackageInfo info;
    /** Package name. */
    public String c;
    /** Label. */
    public String e;

    public t42(Context context, InstalledAppInfo app, boolean loadIcon) {
        this.context = context;
        this.info = xg2.a(app.a(), 0);
        this.c = app.a;
        this.e = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
    }

    public byte[] f() {
        PackageManager pm = context.getPackageManager();
        return u42.a(u42.d(info.applicationInfo.loadIcon(pm)));
    }

    public String g() {
        return e;
    }

    public String i() {
        return info.versionName;
    }
}
