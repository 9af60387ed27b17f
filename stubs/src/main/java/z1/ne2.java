// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the ext engine's install and start state.
package z1;

import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;

public class ne2 {

    /** The ext engine is missing and the host may install packages to bring it. */
    public static boolean b() {
        return !VirtualCore.h().U() && VirtualCore.h().z().canRequestPackageInstalls();
    }

    /** The ext engine is installed and enabled, so the host can start it. */
    public static boolean l() {
        if (!VirtualCore.h().U()) {
            return false;
        }
        int state = VirtualCore.h().z().getApplicationEnabledSetting(ab2.b);
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }
}
