// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// Google package checks.
package z1;

public class m42 {

    /** Google's framework: services, services framework and the store. */
    public static boolean c(String packageName) {
        return "com.google.android.gms".equals(packageName) || "com.google.android.gsf".equals(packageName)
                || "com.android.vending".equals(packageName);
    }

    /** Any Google app or service. */
    public static boolean d(String packageName) {
        return c(packageName) || packageName.startsWith("com.google.");
    }
}
