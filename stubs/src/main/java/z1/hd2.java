// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the log switch.
package z1;

public class hd2 {

    public static boolean a;
}
