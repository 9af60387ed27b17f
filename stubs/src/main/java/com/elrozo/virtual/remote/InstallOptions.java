// Stands in for the virtual engine's install options (com.elrozo.virtual, not rebuilt here).
package com.elrozo.virtual.remote;

public class InstallOptions {

    /** How an installed package is replaced. */
    public enum c { COMPARE_VERSION, FORCE_UPDATE }

    /** Where the install comes from. */
    public enum b { OFFICIAL, DEFAULTOFFICIAL }

    /** Installed for the box alone (kept on the app as its mode, 1 or 0). */
    public boolean a;
    public boolean f;
    public c g;
    public b h;
    /** Source or channel name. */
    public String i;

    public static InstallOptions d(boolean a, boolean f, c g, b h, String i) {
        InstallOptions options = e(a, f, g, i);
        options.h = h;
        return options;
    }

    public static InstallOptions e(boolean a, boolean f, c g, String i) {
        InstallOptions options = new InstallOptions();
        options.a = a;
        options.f = f;
        options.g = g;
        options.i = i;
        return options;
    }
}
