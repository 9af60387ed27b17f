// Stands in for the virtual engine's user record (com.elrozo.virtual, not rebuilt here).
package com.elrozo.virtual.os;

public class VUserInfo {

    /** User id. */
    public int a;
    /** Display name. */
    public String b;

    public VUserInfo(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
