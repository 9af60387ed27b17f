// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the host's config that the engine reads on each call.
package z1;

import android.content.Intent;

public interface m52 {

    /** The ext engine's package. */
    String a();

    /** The host's package. */
    String f();

    String h();

    int i();

    /** Shortcuts may be created. */
    boolean j();

    boolean l();

    /** An intent meant for the host itself. */
    boolean n(Intent intent);

    boolean p(String packageName);

    /** The host's launcher intent. */
    Intent s(Intent intent);
}
