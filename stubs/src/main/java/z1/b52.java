// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the client-side state of the running app.
package z1;

import com.elrozo.virtual.client.core.VirtualCore;

import java.io.File;

public class b52 {

    private static final b52 INSTANCE = new b52();

    public static b52 get() {
        return INSTANCE;
    }

    public String getCatchLogFile() {
        return new File(VirtualCore.h().l().getFilesDir(), "catch.log").getPath();
    }

    /** The app last brought to the front in the box, null when none runs. */
    public String getCurrentPackage() {
        return la2.m().current;
    }
}
