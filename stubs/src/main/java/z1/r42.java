// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the record of recently launched apps.
package z1;

import android.content.Context;

import java.util.LinkedList;

public class r42 {

    /** Most recent first. */
    public static final LinkedList<String> recent = new LinkedList<>();

    public static void h(Context context, String packageName) {
        recent.remove(packageName);
        recent.addFirst(packageName);
    }
}
