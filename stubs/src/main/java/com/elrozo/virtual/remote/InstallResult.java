// Stands in for the virtual engine's install outcome (com.elrozo.virtual, not rebuilt here).
package com.elrozo.virtual.remote;

public class InstallResult {

    /** Installed. */
    public boolean a;
    /** The installed package name. */
    public String c;
    /** Why the install failed. */
    public String d;
}
