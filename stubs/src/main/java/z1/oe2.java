// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the engine's own ABI.
package z1;

import android.os.Process;

public class oe2 {

    public static boolean c() {
        return Process.is64Bit();
    }
}
