// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the engine's string ids, resolved by name from the host's resources when the engine starts.
package z1;

public class p42 {

    public static class e {
        public static int virtual_core_x64_engine_not_installed;
    }
}
