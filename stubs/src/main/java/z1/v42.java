// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the host's callback for the apps' lifecycle, handed to the engine at start.
package z1;

import android.content.Context;

public class v42 {

    public final Context context;

    public v42(Context context) {
        this.context = context;
    }
}
