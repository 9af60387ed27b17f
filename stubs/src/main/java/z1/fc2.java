// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// runtime permission checks.
package z1;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;

public class fc2 {

    /** All granted: to the ext engine's package when redirected, else to the host. */
    public static boolean a(String[] permissions, boolean redirect) {
        Context context = VirtualCore.h().l();
        for (String permission : permissions) {
            int state = redirect ? context.getPackageManager().checkPermission(permission, ab2.b)
                    : context.checkSelfPermission(permission);
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Runtime permissions apply from target SDK 23. */
    public static boolean d(ApplicationInfo info) {
        return info != null && info.targetSdkVersion >= 23;
    }

    public static boolean e(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
