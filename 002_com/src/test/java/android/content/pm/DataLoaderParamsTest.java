/*
 * Checks that the DataLoaderParams factories set type 2 for incremental and 1 for streaming, and
 * keep the component and argument string they are given.
 */
package android.content.pm;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;

import org.junit.Test;

public class DataLoaderParamsTest {

    @Test
    public void types() {
        ComponentName c = new ComponentName("p", "p.L");
        DataLoaderParams inc = DataLoaderParams.forIncremental(c, "x");
        assertEquals(2, inc.getType());
        assertEquals(c, inc.getComponentName());
        assertEquals("x", inc.getArguments());
        assertEquals(1, DataLoaderParams.forStreaming(c, "y").getType());
    }
}
