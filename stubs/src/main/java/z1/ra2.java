// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the box's package manager.
package z1;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public class ra2 {

    private static final ra2 INSTANCE = new ra2();

    public static ra2 d() {
        return INSTANCE;
    }

    /** The provider of an app that the user holds, by authority. */
    public ProviderInfo G(String authority, int flags, int userId) {
        for (InstalledAppInfo app : VirtualCore.h().u(userId, 0)) {
            PackageInfo info = xg2.a(app.a(), PackageManager.GET_PROVIDERS);
            if (info != null && info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (authority.equals(provider.authority)) {
                        return provider;
                    }
                }
            }
        }
        return null;
    }

    /** The dangerous permissions an app requests. */
    public String[] i(String packageName) {
        List<String> list = new ArrayList<>();
        InstalledAppInfo app = VirtualCore.h().s(packageName, 0);
        PackageInfo info = app == null ? null : xg2.a(app.a(), PackageManager.GET_PERMISSIONS);
        if (info != null && info.requestedPermissions != null) {
            PackageManager pm = VirtualCore.h().l().getPackageManager();
            for (String permission : info.requestedPermissions) {
                try {
                    if (pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // unknown to the device: not a runtime permission
                }
            }
        }
        return list.toArray(new String[0]);
    }
}
