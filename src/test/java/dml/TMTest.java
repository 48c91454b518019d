/*
 * Opens a container and checks the values the default container supplies. A key the container
 * lacks must give the type's empty value: an empty string, false or 0.
 */
package dml;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMTest {
    @Test
    public void defaultContainerValuesAndMissingKey() {
        UnityExample.launch();
        TM tm = TM.openContainer("GTM-1");
        assertEquals("Hello from the default container", tm.getString("welcome"));
        assertTrue(tm.getBoolean("ads_enabled"));
        assertEquals(5, tm.getLong("max_lives"));
        assertEquals(1.5, tm.getDouble("coin_rate"), 0);
        assertEquals("", tm.getString("missing"));
        assertFalse(tm.getBoolean("missing"));
        assertEquals(0, tm.getLong("missing"));
        assertEquals(0, tm.getDouble("missing"), 0);
    }
}
