/*
 * Stand-in for the game's server, which is not rebuilt here: plain game rules kept in memory, no
 * persistence, enough for the app to sign in and play. One JSON object a line each way, on loopback.
 * Start: see README.md. Tests start it in their own JVM with new GameServer(GameServer.PORT).
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    public static final int PORT = 31001;
    static final int PLASMA = 1000, CAPACITY = 100, LEVEL = 1;
    // weapon_id, radius, capacity, min_distance, max_distance, bulets
    static final int[][] WEAPONS = {
        {1, 30, 200, 10, 500, 20}, {2, 50, 400, 100, 1500, 10}, {3, 80, 800, 300, 3000, 5},
        {4, 120, 1500, 500, 6000, 3}, {5, 200, 3000, 1000, 10000, 1}};
    // id (1 the plasma field), radius, capacity, build_index; titles below
    static final int[][] BUILDINGS = {
        {1, 300, 1000, 0}, {2, 20, 500, 1}, {3, 20, 400, 2}, {4, 20, 600, 2}, {5, 25, 800, 3},
        {6, 15, 700, 3}, {7, 25, 900, 4}, {8, 25, 1000, 5}, {9, 30, 1500, 6}, {10, 30, 2000, 7}};
    static final String[] TITLES = {"Plazma", "Station", "Miner", "Storage", "Weapons", "Turret",
        "Enginery", "Hightech", "Reactor", "Shield"};

    static class Unit {
        long id, parentId;
        int type;
        String userName;
        double lat, lon;
        boolean placed;
    }

    static class Conn {
        Socket socket;
        PrintWriter out;
        Unit user;
    }

    private final ServerSocket serverSocket;
    private final List<Conn> conns = new ArrayList<Conn>();
    private final Map<String, Unit> users = new HashMap<String, Unit>();
    private final List<Unit> units = new ArrayList<Unit>();
    private final List<JSONObject> objects = new ArrayList<JSONObject>();
    private long nextUnitId = 1, nextObjectId = 1;

    public GameServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        start(new Runnable() {
            public void run() {
                try {
                    while (true) accept(serverSocket.accept());
                } catch (IOException closed) {
                }
            }
        });
        start(new Runnable() {
            public void run() {
                try {
                    while (!serverSocket.isClosed()) {
                        Thread.sleep(10000);
                        synchronized (GameServer.this) {
                            for (Conn c : conns) if (c.user != null) send(c, message("ping"));
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        });
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new GameServer(port);
        System.out.println("game server stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Stops listening and closes every connection. */
    public synchronized void close() throws IOException {
        serverSocket.close();
        for (Conn c : conns) c.socket.close();
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void accept(final Socket socket) throws IOException {
        final Conn c = new Conn();
        c.socket = socket;
        c.out = new PrintWriter(socket.getOutputStream(), true);
        synchronized (this) {
            conns.add(c);
        }
        start(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.trim().length() > 0) handle(c, line);
                    }
                } catch (IOException gone) {
                }
                closed(c);
            }
        });
    }

    private synchronized void closed(Conn c) {
        conns.remove(c);
        if (c.user == null) return;
        for (Unit u : units) {
            try {
                if (u.id == c.user.id || u.parentId == c.user.id) sendOthers(c, message("hide_player").put("id", u.id));
            } catch (JSONException e) {
            }
        }
    }

    private synchronized void handle(Conn c, String line) {
        try {
            dispatch(c, new JSONObject(line));
        } catch (JSONException e) {
            send(c, message("protocol_exception"));
        }
    }

    private void dispatch(Conn c, JSONObject m) throws JSONException {
        String code = m.optString("code");
        if (code.equals("auth")) {
            auth(c, m.optString("account"));
        } else if (code.equals("ping")) {
            // the client's answer to the server's ping
        } else if (c.user == null) {
            send(c, message("unknown"));
        } else if (code.equals("get_weapons")) {
            JSONArray list = new JSONArray();
            for (int[] w : WEAPONS) {
                list.put(new JSONObject().put("weapon_id", w[0]).put("radius", w[1]).put("capacity", w[2])
                        .put("min_distance", w[3]).put("max_distance", w[4]).put("bulets", w[5]));
            }
            send(c, message("weapons").put("weapons", list));
        } else if (code.equals("get_buildings")) {
            JSONArray list = new JSONArray();
            for (int[] b : BUILDINGS) {
                list.put(new JSONObject().put("id", b[0]).put("title", TITLES[b[0] - 1]).put("radius", b[1])
                        .put("capacity", b[2]).put("build_index", b[3]));
            }
            send(c, message("buildings").put("buildings", list));
        } else if (code.equals("get_objects")) {
            send(c, message("object_list").put("objects", new JSONArray(objects)));
        } else if (code.equals("get_drones")) {
            for (Unit u : units) {
                if (u.parentId != c.user.id) continue;
                if (!u.placed) {
                    u.lat = c.user.lat;
                    u.lon = c.user.lon;
                    u.placed = true;
                }
                send(c, dynamicObject(u));
            }
        } else if (code.equals("set_object")) {
            setObject(c, m);
        } else if (code.equals("fire")) {
            fire(c, m);
        } else if (code.equals("user_location")) {
            for (Unit u : units) {
                if (u.id == m.optLong("id") && (u == c.user || u.parentId == c.user.id)) {
                    u.lat = m.optDouble("lat");
                    u.lon = m.optDouble("lon");
                    u.placed = true;
                    sendOthers(c, dynamicObject(u));
                }
            }
        } else if (code.equals("players")) {
            for (Conn other : conns) {
                if (other == c || other.user == null) continue;
                for (Unit u : units) {
                    if (u == other.user || u.parentId == other.user.id) send(c, dynamicObject(u));
                }
            }
        } else if (code.equals("cam_location")) {
            // the camera's place changes nothing here
        } else {
            send(c, message("unknown"));
        }
    }

    /** A new non-empty account gets a user id and one drone, both from one sequence; an empty one gets user_id 0. */
    private void auth(Conn c, String account) throws JSONException {
        Unit user = users.get(account);
        if (user == null && account.length() > 0) {
            user = new Unit();
            user.id = nextUnitId++;
            user.type = 1;
            user.userName = account.split("@")[0];
            Unit drone = new Unit();
            drone.id = nextUnitId++;
            drone.parentId = user.id;
            drone.type = 2;
            drone.userName = user.userName;
            users.put(account, user);
            units.add(user);
            units.add(drone);
        }
        c.user = user;
        JSONObject reply = message("auth").put("user_id", user == null ? 0 : user.id)
                .put("user_name", user == null ? "" : user.userName)
                .put("lat", user == null ? 0 : user.lat).put("lon", user == null ? 0 : user.lon);
        send(c, reply.put("plasma", PLASMA).put("capacity", CAPACITY).put("level", LEVEL));
    }

    private void setObject(Conn c, JSONObject m) throws JSONException {
        int type = m.optInt("type");
        double lat = m.optDouble("lat"), lon = m.optDouble("lon");
        if (type < 1 || type > BUILDINGS.length) {
            send(c, message("unknown"));
            return;
        }
        float[] distance = new float[1];
        for (JSONObject o : objects) {
            Location.distanceBetween(lat, lon, o.optDouble("lat"), o.optDouble("lon"), distance);
            if (o.optInt("type") == type && distance[0] <= o.optInt("radius")) {
                send(c, message("no_space"));
                return;
            }
        }
        int[] b = BUILDINGS[type - 1];
        JSONObject o = new JSONObject().put("id", nextObjectId++).put("creator_id", c.user.id)
                .put("owner_id", c.user.id).put("user_name", c.user.userName).put("type", type)
                .put("radius", b[1]).put("title", TITLES[type - 1]).put("plazma", b[2]).put("max_capacity", b[2])
                .put("build_index", b[3]).put("lat", lat).put("lon", lon);
        objects.add(o);
        JSONObject reply = new JSONObject(o.toString()).put("code", "object");
        for (Conn other : conns) send(other, reply);
    }

    private void fire(Conn c, JSONObject m) throws JSONException {
        sendOthers(c, message("effect").put("type", 1).put("user_id", c.user.id).put("weapon_id", m.optInt("weapon_id"))
                .put("radius", m.optInt("radius")).put("capacity", m.optInt("capacity"))
                .put("lat", m.optDouble("lat")).put("lon", m.optDouble("lon")));
        JSONArray hit = m.optJSONArray("objects");
        for (int i = 0; hit != null && i < hit.length(); i++) {
            long id = hit.optJSONObject(i).optLong("id");
            for (Iterator<JSONObject> it = objects.iterator(); it.hasNext(); ) {
                JSONObject o = it.next();
                if (o.optLong("id") != id) continue;
                int plazma = o.optInt("plazma") - m.optInt("capacity");
                o.put("plazma", plazma);
                if (plazma < 0) it.remove();
                for (Conn other : conns) send(other, message("object_plazma").put("id", id).put("plazma", plazma));
            }
        }
    }

    private static JSONObject message(String code) {
        return new JSONObject(Collections.singletonMap("code", code));
    }

    private static JSONObject dynamicObject(Unit u) throws JSONException {
        return message("dynamic_object").put("type", u.type).put("id", u.id).put("parent_id", u.parentId)
                .put("user_name", u.userName).put("lat", u.lat).put("lon", u.lon)
                .put("plasma", PLASMA).put("capacity", CAPACITY).put("level", LEVEL);
    }

    private static void send(Conn c, JSONObject m) {
        c.out.println(m);
    }

    private void sendOthers(Conn c, JSONObject m) {
        for (Conn other : conns) if (other != c && other.user != null) send(other, m);
    }
}
