/*
 * Starts MainActivity with an account but no GPS fix, checking what setup reads and registers, and
 * without an account, checking the toast.
 */
package zone.outwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityStartTest extends ServerTestBase {

    @Test
    public void takesTheGoogleAccountAndSetsUpTheMap() {
        start("pilot@example.org", Double.NaN, 0);
        assertEquals("pilot@example.org", activity.userAccountName);
        // The user name is the account name up to the @.
        assertEquals("pilot", activity.username);
        assertSame(activity, map.onMapClickListener);
        assertSame(activity, map.onMapLongClickListener);
        assertSame(activity, map.onMarkerClickListener);
        assertSame(activity, map.onCameraChangeListener);
        controller.pause().resume();
        waitFor(() -> activity.tcpClient != null && activity.tcpClient.connected);
    }

    @Test
    public void withoutAGoogleAccountShowsTheToast() {
        start(null, Double.NaN, 0);
        assertTrue(ShadowToast.showedToast("No Google Account were founded!"));
    }
}
