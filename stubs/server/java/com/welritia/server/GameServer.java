// Stand-in for the game server (test scope): the HTTP lookup (chooseServer) and the Socket.IO
// server whose "req"/"res" events carry AES-encrypted JSON. State lives in memory (ServerState,
// GameTable); every request and bot move runs on one scheduler thread.
package com.welritia.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {
    private final byte[] key;
    private final byte[] iv;
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
    final ServerState state = new ServerState(this);
    private final int httpPort;
    private final int socketPort;
    private HttpServer http;
    private SocketIOServer io;
    private final JSONObject lookup = new JSONObject();
    private int uploads;
    private final List<JSONObject> received = new ArrayList<>();

    /** Gap between two game steps (bot bid, bot card, trick end), in ms. */
    public volatile long stepMs = 300;
    /** Pause after GTI before the seats fill, and after RTS before the boot is collected, in ms. */
    public volatile long startMs = 1500;

    public GameServer(String key, String iv) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
        this.iv = iv.getBytes(StandardCharsets.UTF_8);
        httpPort = freePort();
        socketPort = freePort();
        try {
            lookup.put("proto", "http").put("host", "127.0.0.1").put("port", String.valueOf(socketPort));
            lookup.put("MM", false).put("RA", 0).put("UV", 0).put("FD", false).put("GL", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        state.init(lookupUrl() + "/");
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/chooseServer", ex -> {
            byte[] body = call(() -> encrypt(lookup.toString())).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // The profile picture upload (ProfileImageUploader): a multipart POST with the part "file";
        // the reply names the stored picture's path, which the app then sets with UA and CPP.
        http.createContext("/kachuful/admin/profile_image/uploadImage", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            JSONObject reply = new JSONObject();
            try {
                if (body.contains("name=\"file\"")) reply.put("flag", true).put("path", "profile/" + call(() -> ++uploads) + ".jpg");
                else reply.put("flag", false).put("msg", "No picture received.");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        // long-polling only: the client's upgrade to websocket now and then stalls, holding the
        // packets sent meanwhile (a login's SP) in its write buffer
        config.setTransports(Transport.POLLING);
        io = new SocketIOServer(config);
        io.addEventListener("req", String.class, (client, text, ack) -> exec.execute(() -> onRequest(client, text)));
        io.addEventListener("hb", String.class, (client, text, ack) -> client.sendEvent("res", encrypt("{\"en\":\"hb\"}")));
        io.addDisconnectListener(client -> exec.execute(() -> state.disconnected(client)));
        io.start();
    }

    public void stop() {
        exec.shutdownNow();
        if (io != null) io.stop();
        if (http != null) http.stop(0);
    }

    /** The base the app's lookup request goes to: it requests lookupUrl() + "/chooseServer?...". */
    public String lookupUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    // ---- cipher: AES/CBC/PKCS5Padding, key and IV as UTF-8 bytes, standard Base64 ----

    public String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(c.doFinal(Base64.getDecoder().decode(base64.replaceAll("\\s", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void onRequest(SocketIOClient client, String text) {
        try {
            JSONObject req = new JSONObject(decrypt(text));
            String en = req.getString("en");
            JSONObject data = req.optJSONObject("data");
            if (data == null) {
                data = new JSONObject(req.toString());
                data.remove("en");
            }
            received.add(new JSONObject().put("en", en).put("data", data));
            state.request(client, en, data);
        } catch (Exception e) {
            new StringBuilder("GameServer: bad request ").append(e);
        }
    }

    // ---- used by ServerState and GameTable (scheduler thread) ----

    void send(ServerState.Player p, JSONObject msg) {
        if (p == null) return;
        if (p.outbox != null) p.outbox.add(msg);
        if (p.client != null) p.client.sendEvent("res", encrypt(msg.toString()));
    }

    void send(SocketIOClient client, JSONObject msg) {
        client.sendEvent("res", encrypt(msg.toString()));
    }

    void later(long ms, Runnable r) {
        exec.schedule(() -> {
            try {
                r.run();
            } catch (Exception e) {
                new StringBuilder("GameServer: ").append(e);
                e.printStackTrace();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    private <T> T call(Callable<T> c) {
        try {
            return exec.submit(c).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- test hooks ----

    /** Maintenance in the lookup reply: MM true with RA = seconds until the app restarts; a negative value turns it off. */
    public void setMaintenance(int secondsRemaining) {
        call(() -> lookup.put("MM", secondsRemaining >= 0).put("RA", Math.max(secondsRemaining, 0)));
    }

    /** Update in the lookup reply: UV 1 when available, FD = mandatory, GL = store link. */
    public void setUpdate(boolean available, boolean mandatory, String storeUrl) {
        call(() -> lookup.put("UV", available ? 1 : 0).put("FD", mandatory).put("GL", storeUrl == null ? "" : storeUrl));
    }

    /** The live GGC data (RST, STT, SBT, MBTL, FCOP, ...); change it before the app asks for it. */
    public JSONObject config() {
        return state.config;
    }

    /** The special offer sent as SP "promp" ({_id, InAppId, Chips, FreeChips, Price}); null = none (the default). */
    public void setOffer(JSONObject promp) {
        call(() -> state.offer = promp);
    }

    /** Sends event en to the player unasked. With data null, the data is computed from the state
     *  for UC, GCMC, OFC, NRC, CFDB, LDWL, WWL, PRGU; otherwise {} is sent. */
    public void push(String playerId, String en, JSONObject data) {
        call(() -> {
            state.push(state.players.get(playerId), en, data);
            return null;
        });
    }

    /** The player's _id found by device serial, Facebook id, _id, unique id or name; null if none. */
    public String findPlayer(String key) {
        return call(() -> {
            ServerState.Player p = state.find(key);
            return p == null ? null : p.id;
        });
    }

    /** Adds a player who is not connected (a buddy, a rival on the leaderboard...); returns its _id. */
    public String addPlayer(String name, String fid, long chips) {
        return call(() -> state.create(null, fid, name, chips).id);
    }

    /** Marks a player made by addPlayer as online (flags._io in RF, the online count OFC) or offline. */
    public void setOnline(String playerId, boolean online) {
        call(() -> state.players.get(playerId).online = online);
    }

    /** Runs a request as if the player had sent it (e.g. a player made by addPlayer asks a buddy);
     *  returns the messages the server sent to that player meanwhile. */
    public List<JSONObject> handle(String playerId, String en, JSONObject data) {
        return call(() -> {
            ServerState.Player p = state.players.get(playerId);
            p.outbox = new ArrayList<>();
            try {
                state.handle(p, en, data == null ? new JSONObject() : data);
                return p.outbox;
            } finally {
                p.outbox = null;
            }
        });
    }

    /** Closes the player's connection from the server's side, as a lost network would. */
    public void dropConnection(String playerId) {
        call(() -> {
            SocketIOClient client = state.players.get(playerId).client;
            if (client != null) client.disconnect();
            return null;
        });
    }

    /** The requests received so far from every client, oldest first, each as {"en", "data"}. */
    public List<JSONObject> requests() {
        return call(() -> new ArrayList<>(received));
    }

    /** The player as SP describes it (Chips, counters, flags, ...). */
    public JSONObject profile(String playerId) {
        return call(() -> state.spData(state.players.get(playerId)));
    }

    public void setChips(String playerId, long chips) {
        call(() -> state.players.get(playerId).chips = chips);
    }

    /** The player's level (counters.lvc; above 6 opens private tables). */
    public void setLevel(String playerId, int level) {
        call(() -> state.players.get(playerId).lvc = level);
    }

    /** The games the player has played towards the next lucky-draw card (gp; CLC needs FCOP of them). */
    public void setGamesPlayed(String playerId, int games) {
        call(() -> state.players.get(playerId).gp = games);
    }

    /** The player's games won this week (wc), which rank the weekly winners (PWL, WWL). */
    public void setWins(String playerId, int wins) {
        call(() -> state.players.get(playerId).wc = wins);
    }

    /** The player's table as a rejoin GTI describes it (tst, tos, Timer, HukumCard, pi with own
     *  cards, currentHand...), or null when the player is not seated. */
    public JSONObject table(String playerId) {
        return call(() -> {
            ServerState.Player p = state.players.get(playerId);
            return p.table == null ? null : p.table.info(p, true);
        });
    }
}
