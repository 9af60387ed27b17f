/*
 * Gives every caller the same engine adapter, created once in a static field and returned by get.
 */
package support;

import com.elrozo.virtual.boxAdapter.VBoxAdapterUtil;
import com.rayku.boxAdapter.BoxAdapterInterface;

/**
 * Holds the app's one engine adapter.
 */
public class AppCore {

    private static final BoxAdapterInterface ADAPTER = new VBoxAdapterUtil();

    public static BoxAdapterInterface get() {
        return ADAPTER;
    }
}
