package zone.outwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Gameplay on the map and the rules it rests on: the map's callbacks called as the map would, the bar's views clicked. */
public class GameplayTest extends ServerTestBase {

    /** Has the peer place a building of this type and waits until the app shows it. */
    Object place(Peer peer, int type, double lat, double lon) throws Exception {
        // The new object is read at the old size as its index, which holds only if nothing else
        // arrives while waiting; every value goes as a string in single-quoted JSON, which
        // org.json accepts.
        int known = activity.objects.size();
        peer.send("{'code': 'set_object', 'type': '" + type + "', 'lat': '" + lat + "', 'lon': '" + lon + "', 'cam_lat': '0', 'cam_lon': '0'}");
        waitFor(() -> activity.objects.size() == known + 1);
        return activity.objects.get(known);
    }

    GameItemBtn building(int id) {
        // Linear search of the bar's building buttons by id; an unknown id fails the test with an
        // AssertionError instead of returning null.
        for (GameItemBtn b : activity.gameBar.buildings) if (b.id == id) return b;
        throw new AssertionError("no building " + id);
    }

    @Test
    public void longClickOffersWhatMayStandAndTheChoiceIsBuilt() throws Exception {
        Peer other = new Peer("other@example.org");
        signedIn();
        place(other, 1, 52.522, LON);
        // 52.5225 lies about 55 m north of the field, so exactly one building button, number 2,
        // gets a parent view.
        activity.onMapLongClick(new LatLng(52.5225, LON));
        assertEquals(1, activity.gameBar.buildings.stream().filter(b -> b.getParent() != null).count());
        assertTrue(building(2).getParent() != null);
        building(2).performClick();
        waitFor(() -> activity.objects.size() == 2);
        Object station = activity.objects.get(1);
        assertEquals(MainActivity.ObjTypes.STATION, station.btype);
        assertEquals(52.5225, station.lat, 1e-9);
        assertFalse(activity.isWarMode());

        // 52.526 is about 445 m from the field at 52.522, outside its 300 m circle and too near
        // for a new field, so nothing may stand there.
        activity.onMapLongClick(new LatLng(52.526, LON));
        assertEquals("Not enough space for any construction!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void warModeFiresWithinRangeOnly() throws Exception {
        Peer other = new Peer("other@example.org");
        signedIn();
        Object field = place(other, 1, 52.5218, LON);
        activity.gameBar.gameModeBtn.performClick();
        assertEquals("WAR MODE", activity.gameBar.gameModeLabel.getText().toString());
        assertEquals(500, activity.currentPlayer.max_circle.radius, 0);
        assertEquals(10, activity.currentPlayer.min_circle.radius, 0);
        GameItemBtn weapon = activity.gameBar.weapons.get(0);

        // A tap within range fires the selected weapon at once: one of its 20 bullets is spent and
        // the field's plasma drops locally before any server reply.
        activity.onMapClick(new LatLng(52.5218, LON));
        assertEquals(19, weapon.getItemsNum());
        int localPlazma = field.plazma;
        JSONObject shot = other.await("effect");
        int distance = (int) activity.distanceBetween(shot.getDouble("lat"), shot.getDouble("lon"), field.lat, field.lon);
        // The expected damage is at most 200 off 1000, falling linearly to nothing at a distance
        // of 30, in integer percent steps: at 0 the share is 100 and plasma 800, at 15 it is 50
        // and plasma 900.
        assertEquals(1000 - 200 * (int) ((30 - distance) / 30.0 * 100) / 100, localPlazma);
        waitFor(() -> map.polylines.size() == 1);
        waitFor(() -> field.plazma == 800);

        // 52.55 is about 3.1 km away, beyond the 500 m outer circle, so no bullet is spent.
        activity.onMapClick(new LatLng(52.55, LON));
        assertEquals(19, weapon.getItemsNum());
        activity.gameBar.gameModeBtn.performClick();
        assertEquals("RUN MODE", activity.gameBar.gameModeLabel.getText().toString());
        assertEquals(0, activity.currentPlayer.max_circle.radius, 0);
    }

    @Test
    public void nextUnitCyclesAndAMarkerTapSelects() {
        signedIn();
        // Index 1 is the own drone, as OnlineTest checks.
        Player drone = activity.my_players.get(1);
        // Each click on the label border selects the next own unit and moves the camera to it;
        // with two units the second click wraps back to the player.
        activity.gameBar.labelBorder.performClick();
        assertSame(drone, activity.currentPlayer);
        assertEquals(drone.lat, map.camera.target.latitude, 1e-9);
        activity.gameBar.labelBorder.performClick();
        assertSame(activity.player, activity.currentPlayer);
        activity.onMarkerClick(drone.marker);
        assertSame(drone, activity.currentPlayer);

        // war mode with the last weapon, then a shorter weapon list
        activity.gameBar.weapons.get(4).performClick();
        // A weapons line fed in as if read from the server leaves one weapon where index 4 was
        // selected; the next unit switch must still work and show its 500 m circle.
        activity.messageReceived("{'code': 'weapons', 'weapons': [{'weapon_id': 1, 'min_distance': 10, 'max_distance': 500}]}");
        activity.gameBar.labelBorder.performClick();
        assertSame(activity.player, activity.currentPlayer);
        assertEquals(500, activity.currentPlayer.max_circle.radius, 0);
    }

    @Test
    public void aDroneWalksToATappedSpotInSteps() throws Exception {
        Peer other = new Peer("other@example.org");
        signedIn();
        Player drone = activity.my_players.get(1);
        activity.gameBar.labelBorder.performClick();
        // With the drone selected, a map tap in run mode sends it walking instead of firing.
        activity.onMapClick(new LatLng(52.529, LON));
        int steps = 0;
        // lat starts at 0 so the loop runs; each pass counts a step and steps-- takes back reports
        // for other ids, so only the drone's moves count until one reaches 52.529 exactly.
        for (double lat = 0; lat != 52.529; steps++) {
            JSONObject step = other.await("dynamic_object");
            if (step.getLong("id") == drone.id) lat = step.getDouble("lat"); else steps--;
        }
        // At least three drone reports mean the walk is split into steps, not made in one jump.
        assertTrue(steps >= 3);
        assertEquals(52.529, drone.lat, 1e-9);
    }

    @Test
    public void ownMovesReachTheServerAndTheLocationButtonZooms() throws Exception {
        Peer other = new Peer("other@example.org");
        signedIn();
        android.location.Location moved = new android.location.Location("gps");
        moved.setLatitude(52.5201);
        moved.setLongitude(LON);
        // Called as the map's location layer would; the do-while skips reports for other ids or an
        // earlier position until the player's move to 52.5201 comes through.
        activity.onMyLocationChange(moved);
        JSONObject reported;
        do reported = other.await("dynamic_object");
        while (reported.getLong("id") != activity.player.id || reported.getDouble("lat") != 52.5201);
        moved.setLatitude(52.520104);
        // A further shift of about 0.4 m leaves the stored latitude at 52.5201, so so small a move
        // is not taken up.
        activity.onMyLocationChange(moved);
        assertEquals(52.5201, activity.player.lat, 1e-9);

        // The location button toggles between zoom 6 with the small icon and 17.3 with the larger
        // one; the stub map sets the camera at once, so the zoom can be read right after.
        activity.onMyLocationButtonClick();
        assertEquals(6, map.camera.zoom, 0);
        assertEquals(R.drawable.player1x1, activity.player.marker.icon.resourceId);
        activity.onMyLocationButtonClick();
        assertEquals(17.3, map.camera.zoom, 1e-5);
        assertEquals(R.drawable.player1x2, activity.player.marker.icon.resourceId);

        Peer third = new Peer("third@example.org");
        // A camera move must make the newly signed-in third user appear in players; zooming out to
        // 8 then turns the own icon back to the small one.
        activity.onCameraChange(new CameraPosition.Builder().target(new LatLng(52.53, LON)).zoom(17.3f).build());
        waitFor(() -> activity.players.stream().anyMatch(p -> p.id == third.id));
        activity.onCameraChange(new CameraPosition.Builder().target(new LatLng(52.53, LON)).zoom(8).build());
        assertEquals(R.drawable.player1x1, activity.player.marker.icon.resourceId);
    }

    @Test
    public void theMapCornerTogglesSatellite() {
        signedIn();
        activity.findViewById(R.id.map_corner).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        activity.findViewById(R.id.map_corner).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
    }

    @Test
    public void checkBuldingRules() throws Exception {
        Peer other = new Peer("other@example.org");
        signedIn();
        place(other, 1, 52.522, LON);
        LatLng inField = new LatLng(52.5225, LON);
        // a plasma field: away from other fields only
        assertTrue(activity.CheckBulding(new LatLng(52.53, LON), building(1)));
        assertFalse(activity.CheckBulding(new LatLng(52.526, LON), building(1)));
        // a building: inside a field, not on another building, up to the next build_index
        assertTrue(activity.CheckBulding(inField, building(2)));
        assertFalse(activity.CheckBulding(new LatLng(52.526, LON), building(2)));
        // Building 3 is refused while the field holds no station; once a type 2 stands at inField,
        // 2 is refused on that spot and 3 is accepted about 111 m south of it, while 5 is still
        // refused.
        assertFalse(activity.CheckBulding(inField, building(3)));
        place(other, 2, 52.5225, LON);
        assertFalse(activity.CheckBulding(inField, building(2)));
        LatLng besideStation = new LatLng(52.5215, LON);
        assertTrue(activity.CheckBulding(besideStation, building(3)));
        assertFalse(activity.CheckBulding(besideStation, building(5)));
    }
}
