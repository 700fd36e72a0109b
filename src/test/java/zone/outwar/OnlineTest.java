package zone.outwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;

import standin.GameServer;
import org.robolectric.shadows.ShadowToast;

/** The game screen signed in to the stand-in server. */
public class OnlineTest extends ServerTestBase {

    @Test
    public void signInPlacesThePlayerAtTheFixAndReportsIt() throws Exception {
        // The peer connects before the app does, so it is there to receive the app's first
        // position report.
        Peer other = new Peer("other@example.org");
        start("pilot@example.org", LAT, LON);
        waitFor(() -> activity.player != null);
        LatLng at = activity.player.marker.getPosition();
        assertEquals(LAT, at.latitude, 1e-9);
        assertEquals(LON, at.longitude, 1e-9);
        JSONObject reported = other.await("dynamic_object");
        assertEquals(activity.player.id, reported.getLong("id"));
        assertEquals(LAT, reported.getDouble("lat"), 1e-9);
    }

    @Test
    public void anEmptyAccountEndsInUserNotFounded() {
        start(null, LAT, LON);
        // With a fix but no account, the toast to wait for is the user-not-found one, and no
        // player may be made.
        waitFor(() -> ShadowToast.showedToast("User not founded! Please contact with game support service..."));
        assertEquals(null, activity.player);
    }

    @Test
    public void withoutAFixSignInStops() {
        start("pilot@example.org", Double.NaN, 0);
        waitFor(() -> ShadowToast.showedToast("Could not get current location!"));
        assertEquals(null, activity.player);
    }

    @Test
    public void weaponsArriveAsButtonsWithTheirBullets() {
        signedIn();
        assertEquals(5, activity.gameBar.weapons.size());
        assertEquals("20", activity.gameBar.weapons.get(0).getItemsNumText().getText().toString());
        assertEquals("1", activity.gameBar.weapons.get(4).getItemsNumText().getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameButtonPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLabelText1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLabelText2).getVisibility());
    }

    @Test
    public void buildingsObjectsPlayersAndTheOwnDroneArrive() throws Exception {
        Peer other = new Peer("other@example.org");
        // The field is placed before sign-in; awaiting the object line makes sure the server holds
        // it when the app signs in.
        other.send("{'code': 'set_object', 'type': '1', 'lat': '52.53', 'lon': '13.41', 'cam_lat': '0', 'cam_lon': '0'}");
        other.await("object");
        signedIn();
        assertEquals(10, activity.gameBar.buildings.size());
        assertEquals(1, activity.objects.size());
        Object field = activity.objects.get(0);
        assertEquals(MainActivity.ObjTypes.PLAZMA, field.btype);
        assertFalse(field.marker.removed);
        assertEquals(300, field.circle.radius, 0);
        Player drone = activity.my_players.get(1);
        assertEquals(MainActivity.DynamicObjTypes.DRON, drone.type);
        assertEquals(activity.player.id, drone.parent_id);

        other.send("{'code': 'user_location', 'id': '" + other.id + "', 'parent_id': '0', 'lat': '52.51', 'lon': '13.39'}");
        waitFor(() -> activity.players.stream().anyMatch(p -> p.id == other.id && p.lat == 52.51));

        // two lines read before the screen runs either
        other.send("{'code': 'set_object', 'type': '1', 'lat': '52.60', 'lon': '13.41', 'cam_lat': '0', 'cam_lon': '0'}");
        other.send("{'code': 'set_object', 'type': '1', 'lat': '52.70', 'lon': '13.41', 'cam_lat': '0', 'cam_lon': '0'}");
        // The 500 ms sleep lets the client thread read both lines while the main looper is not
        // running; both must then be applied in order, so index 1 is the object at 52.60.
        Thread.sleep(500);
        waitFor(() -> activity.objects.size() == 3);
        assertEquals(52.60, activity.objects.get(1).lat, 1e-9);

        // a line read, then the client stopped before the screen runs it
        other.send("{'code': 'set_object', 'type': '1', 'lat': '52.80', 'lon': '13.41', 'cam_lat': '0', 'cam_lon': '0'}");
        Thread.sleep(500);
        // The client is stopped after reading the 52.80 line but before the looper ran it; that
        // queued line must then be dropped, leaving three objects.
        activity.tcpClient.stopClient();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.objects.size());
    }

    @Test
    public void anotherUsersFireDrawsTheShotAndDestroysTheObject() throws Exception {
        Peer other = new Peer("other@example.org");
        other.send("{'code': 'user_location', 'id': '" + other.id + "', 'parent_id': '0', 'lat': '52.521', 'lon': '13.40'}");
        other.send("{'code': 'set_object', 'type': '1', 'lat': '52.53', 'lon': '13.41', 'cam_lat': '0', 'cam_lon': '0'}");
        // The id the server gave the field, used to name it as the target of the fire line.
        long fieldId = other.await("object").getLong("id");
        signedIn();
        waitFor(() -> activity.players.stream().anyMatch(p -> p.id == other.id));
        Object field = activity.objects.get(0);
        // Circle count before the shot, since the app has already drawn circles.
        int circles = map.circles.size();

        other.send("{'code': 'fire', 'players': [], 'objects': [{'id': '" + fieldId + "'}], 'weapon_id': '4', 'radius': '120',"
                + " 'capacity': '1500', 'lat': '52.53', 'lon': '13.41'}");
        // The fire line must draw one shot line and more than ten new circles.
        waitFor(() -> map.polylines.size() == 1 && map.circles.size() > circles + 10);
        // The hit marker first switches to the db0x2 icon while still shown, and only later is
        // hidden and removed from the map.
        waitFor(() -> field.marker.icon.resourceId == R.drawable.db0x2);
        assertFalse(field.hided);
        waitFor(() -> field.hided && field.marker.removed);

        Player shooter = activity.players.stream().filter(p -> p.id == other.id).findFirst().get();
        // Closing the peer's socket must make the app hide that user and drop it from players.
        other.socket.close();
        waitFor(() -> shooter.hided && !activity.players.contains(shooter));
    }

    @Test
    public void badLinesAndUnknownCodesGiveToasts() {
        signedIn();
        // Lines fed in as if from the server: text that is not JSON and a valid line with an
        // unknown code each give their own toast.
        activity.messageReceived("not json");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Protocol Exception!"));
        activity.messageReceived("{'code': 'no_such_code'}");
        assertEquals("Unknown code on Client!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostServerClearsTheMapAndTheAppSignsInAgain() throws Exception {
        signedIn();
        server.close();
        waitFor(() -> activity.player == null && activity.objects.isEmpty() && activity.players.isEmpty());
        assertEquals(View.VISIBLE, activity.loadingImageRed.getVisibility());
        assertEquals(View.INVISIBLE, activity.loadingImageGreen.getVisibility());
        // A new server on the same port must be found again: the app signs in once more and turns
        // the green image back on.
        server = new GameServer(GameServer.PORT);
        waitFor(() -> activity.player != null && activity.loadingImageGreen.getVisibility() == View.VISIBLE);
    }
}
