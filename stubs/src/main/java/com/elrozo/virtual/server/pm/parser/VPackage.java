// Stands in for the virtual engine's parsed package (com.elrozo.virtual, not rebuilt here).
package com.elrozo.virtual.server.pm.parser;

public class VPackage {

    /** Version code. */
    public int r;
}
