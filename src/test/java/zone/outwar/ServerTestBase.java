package zone.outwar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

/** Runs MainActivity against the stand-in game server on 127.0.0.1, the address the tests' outwar.server setting gives. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static final double LAT = 52.52, LON = 13.40;
    GameServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    GoogleMap map;
    final List<Peer> peers = new ArrayList<Peer>();

    @Before
    public void startServer() throws IOException {
        server = new GameServer(GameServer.PORT);
        // Granted through the shadow application, so the app's permission checks report them as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopAll() throws IOException {
        if (activity != null) {
            // tcpClient can still be null if the test ended before one was made.
            activity.tcpClientThread.interrupt();
            if (activity.tcpClient != null) activity.tcpClient.stopClient();
        }
        for (Peer p : peers) p.socket.close();
        // Every test's @Before opens a new server on the same port, so this one must be closed.
        server.close();
    }

    /** Starts the game screen with this account (null: none) and a GPS fix at lat, lon (NaN: none). */
    MainActivity start(String account, double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        if (account != null) shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        if (!Double.isNaN(lat)) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            // Sets the last known GPS fix, the provider GPSTracker asks first.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        // setup() runs the activity through create, start and resume, so the account and fix must
        // be in place before this.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The stub MapFragment's own GoogleMap, which keeps the markers, circles, camera and
        // listeners the tests inspect.
        map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        return activity;
    }

    /** Signs in as pilot at the fix and waits until weapons, buildings, objects and the own drone are in. */
    MainActivity signedIn() {
        start("pilot@example.org", LAT, LON);
        // Two own units: the player and its drone.
        waitFor(() -> activity.objectsLoaded && activity.my_players.size() == 2);
        return activity;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (30 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 50 ms and sleeps 5 ms of real time so the client
            // thread can deliver server lines; the check after the loop fails the test on timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Another user of the game, on a plain socket. */
    class Peer {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;
        final long id;

        Peer(String account) throws Exception {
            socket = new Socket("127.0.0.1", GameServer.PORT);
            // Registered right after connecting, so stopAll closes the socket even if
            // authentication below fails.
            peers.add(this);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(socket.getOutputStream(), true);
            send("{'code': 'auth', 'account': '" + account + "'}");
            // Blocks, with the app still running, until the server's auth reply gives this user's
            // id.
            id = await("auth").getLong("user_id");
        }

        void send(String line) {
            out.println(line);
        }

        /** The next message with this code, the app running meanwhile. */
        JSONObject await(String code) throws Exception {
            JSONObject[] found = new JSONObject[1];
            waitFor(() -> {
                try {
                    // ready() keeps readLine from blocking the looper loop; lines with other codes
                    // are read and discarded, so a later await cannot see them. The one-element
                    // array carries the result out of the lambda.
                    while (found[0] == null && in.ready()) {
                        JSONObject m = new JSONObject(in.readLine());
                        if (m.getString("code").equals(code)) found[0] = m;
                    }
                    return found[0] != null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            return found[0];
        }
    }
}
