// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the engine's package names.
package z1;

import com.elrozo.virtual.client.core.VirtualCore;

public class ab2 {

    /** The ext engine's package, from the host's config. */
    public static String b;

    /** The host app's own package. */
    public static boolean i(String packageName) {
        return VirtualCore.k() != null && VirtualCore.k().f().equals(packageName);
    }
}
