package zone.outwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    private MainActivity activity;

    @After
    public void stopConnecting() {
        activity.tcpClientThread.interrupt();
        activity.tcpClient.stopClient();
    }

    @Test
    public void takesTheGoogleAccountAndSetsUpTheMap() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("pilot@example.org", "com.google"));
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("pilot@example.org", activity.userAccountName);
        assertEquals("pilot", activity.username);
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertSame(activity, map.onMapClickListener);
        assertSame(activity, map.onMapLongClickListener);
        assertSame(activity, map.onMarkerClickListener);
        assertSame(activity, map.onCameraChangeListener);
    }

    @Test
    public void withoutAGoogleAccountShowsTheToast() {
        activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowToast.showedToast("No Google Account were founded!"));
    }
}
