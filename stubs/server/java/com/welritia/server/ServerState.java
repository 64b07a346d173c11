// Stand-in for the game server: the in-memory players, social data and rewards, and the replies
// to every request outside the table (GGC, SP, lobby, buddies, messages, notifications, store,
// daily bonus, magic box, lucky draw, weekly winners). Runs on GameServer's scheduler thread.
package com.welritia.server;

import com.corundumstudio.socketio.SocketIOClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class ServerState {
    static class Player {
        String id, uniqueId, serial, fid, name, pp, loginType = "guest";
        long chips, quickSel = 100, roundSel = 500, lbct, todt, weeklyReward, luckyReward;
        int lvc = 1, pper, games, gp, wc, irf, timeout, dbc;
        String bonusDay = "";
        JSONObject flags = new JSONObject();
        Set<String> buddies = new LinkedHashSet<>(), asked = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(),
                sentChips = new LinkedHashSet<>(), avatars = new LinkedHashSet<>(), cards = new LinkedHashSet<>();
        List<JSONObject> notes = new ArrayList<>(), history = new ArrayList<>();
        SocketIOClient client;
        // A player made by GameServer.addPlayer whom a test marks as online (setOnline).
        boolean online;
        GameTable table;
        List<JSONObject> outbox;
    }

    static class Chat {
        String from, to, m;
        long at;
        boolean read;
    }

    final GameServer srv;
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<SocketIOClient, Player> sessions = new HashMap<>();
    final List<Chat> chats = new ArrayList<>();
    final Set<String> orders = new LinkedHashSet<>();
    final JSONObject config = new JSONObject();
    final JSONObject boots = new JSONObject();
    final JSONArray store = new JSONArray(), plans = new JSONArray(), avatarList = new JSONArray();
    JSONObject offer;
    String base, luckyCard;
    private int nextId;

    ServerState(GameServer srv) {
        this.srv = srv;
    }

    void init(String base) {
        this.base = base;
        try {
            config.put("GAMENAME", "Card Game").put("MMSFLAG", false).put("MMSD", "").put("MMED", "")
                    .put("RST", 3).put("LWR", 50000).put("BCCW", 2).put("STT", 15).put("SBT", 10)
                    .put("BU", base).put("RABU", base).put("TERMS_AND_CONDITION", base + "terms")
                    .put("PRIVACY_POLICY", base + "privacy").put("DPLB", 100).put("DEFB", 100).put("FCOP", 5)
                    .put("MBTL", 3600).put("INIT_GUEST_CHIPS", 5000).put("INIT_FB_CHIPS", 10000).put("IFR", 500);
            boots.put("1", new JSONArray("[100,250,500]")).put("2", new JSONArray("[1000,2500,5000]"))
                    .put("3", new JSONArray("[10000,25000,50000]"));
            long[][] packs = {{10000, 99}, {50000, 399}, {150000, 999}, {500000, 2499}};
            for (int i = 0; i < packs.length; i++) {
                store.put(new JSONObject().put("_id", "cs" + (i + 1)).put("InAppId", "chips_pack_" + (i + 1))
                        .put("Chips", packs[i][0]).put("Price", packs[i][1] / 100.0));
            }
            plans.put(new JSONObject().put("_id", "vip").put("InAppId", "kachufulmultiplayervip").put("Price", 1.99));
            plans.put(new JSONObject().put("_id", "luckydraw").put("InAppId", "kachufulmultiplayerluckydraw").put("Price", 0.99));
            for (int i = 1; i <= 8; i++) {
                avatarList.put(new JSONObject().put("_id", "av" + i).put("AvatarImage", base + "avatar/a" + i + ".png")
                        .put("AvatarPrice", i <= 2 ? "0" : String.valueOf(i * 1000)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        luckyCard = GameTable.CODES[(int) (Math.random() * 52)];
    }

    // ---- helpers ----

    static JSONObject msg(String en, Object data) throws Exception {
        return new JSONObject().put("en", en).put("flag", true).put("data", data == null ? new JSONObject() : data);
    }

    void send(Player p, String en, Object data) throws Exception {
        srv.send(p, msg(en, data));
    }

    void fail(Player p, String en, String text) throws Exception {
        srv.send(p, new JSONObject().put("en", en).put("flag", false).put("msg", text));
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String moment(long ms) {
        long s = (System.currentTimeMillis() - ms) / 1000;
        if (s < 60) return "a few seconds ago";
        if (s < 3600) return (s / 60) + " minutes ago";
        if (s < 86400) return (s / 3600) + " hours ago";
        return (s / 86400) + " days ago";
    }

    static String target(JSONObject d) {
        for (String k : new String[]{"uid", "tu", "_id", "id"}) {
            if (d.optString(k, "").length() > 0) return d.optString(k);
        }
        return "";
    }

    Player find(String key) {
        if (key == null || key.isEmpty()) return null;
        if (players.containsKey(key)) return players.get(key);
        for (Player p : players.values()) {
            if (key.equals(p.serial) || key.equals(p.fid) || key.equals(p.uniqueId) || key.equals(p.name)) return p;
        }
        return null;
    }

    Player create(String serial, String fid, String name, long chips) throws Exception {
        Player p = new Player();
        nextId++;
        p.id = String.format("5e%022x", nextId);
        p.uniqueId = String.valueOf(100000 + nextId);
        p.serial = serial;
        p.fid = fid == null ? "" : fid;
        p.name = name == null ? "Guest" + p.uniqueId : name;
        p.pp = base + "avatar/a1.png";
        p.chips = chips;
        p.lbct = System.currentTimeMillis();
        p.avatars.add("av1");
        p.avatars.add("av2");
        p.flags.put("_challenge", 1).put("_ivip", 0).put("_sound", 1).put("_noti", 1).put("_vibe", 1)
                .put("_showad", 1).put("_ftp", 1);
        players.put(p.id, p);
        return p;
    }

    /** Changes the chips, keeps the history row and pushes UC. */
    void chips(Player p, long change, String type) throws Exception {
        long before = p.chips;
        p.chips += change;
        p.history.add(0, new JSONObject().put("tp", type).put("pc", String.valueOf(before))
                .put("c", String.valueOf(change)).put("tc", String.valueOf(p.chips)));
        push(p, "UC", null);
    }

    JSONObject brief(Player p) throws Exception {
        return new JSONObject().put("_id", p.id).put("un", p.name).put("pp", p.pp);
    }

    long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    int unread(Player p) {
        int n = 0;
        for (Chat c : chats) if (c.to.equals(p.id) && !c.read) n++;
        return n;
    }

    int onlineBuddies(Player p) {
        int n = 0;
        for (String b : p.buddies) if (online(players.get(b))) n++;
        return n;
    }

    static boolean online(Player p) {
        return p.client != null || p.online;
    }

    // ---- transport entry points ----

    void disconnected(SocketIOClient client) {
        Player p = sessions.remove(client);
        if (p != null && p.client == client) p.client = null;
    }

    void request(SocketIOClient client, String en, JSONObject data) throws Exception {
        if (en.equals("GGC")) {
            srv.send(client, msg("GGC", config));
            return;
        }
        if (en.equals("SP")) {
            login(client, data);
            return;
        }
        Player p = sessions.get(client);
        if (p == null) {
            srv.send(client, new JSONObject().put("en", en).put("flag", false).put("msg", "Please login first."));
            return;
        }
        handle(p, en, data);
    }

    void login(SocketIOClient client, JSONObject d) throws Exception {
        boolean fb = d.optString("ult").equalsIgnoreCase("FB");
        Player p = fb ? find(d.optString("fid")) : null;
        if (p == null && d.optString("uid", "").length() > 0) p = players.get(d.optString("uid"));
        if (p == null && !fb && d.optString("SerialNumber", "").length() > 0) {
            for (Player q : players.values()) if (d.optString("SerialNumber").equals(q.serial) && q.fid.isEmpty()) p = q;
        }
        if (p == null) {
            p = create(d.optString("SerialNumber", null), fb ? d.optString("fid") : null, fb ? d.optString("un") : null,
                    config.getLong(fb ? "INIT_FB_CHIPS" : "INIT_GUEST_CHIPS"));
            Player inviter = find(d.optString("rfc", ""));
            if (inviter != null && d.optString("rfc").equals(inviter.uniqueId)) {
                inviter.irf++;
                chips(inviter, config.getLong("IFR"), "Invite reward");
            }
        }
        if (fb) {
            p.loginType = "FB";
        }
        if (p.client != null && p.client != client && p.client.isChannelOpen()) {
            srv.send(p.client, msg("NCC", new JSONObject().put("msg", "You are logged in from another device.")));
            sessions.remove(p.client);
        }
        p.client = client;
        sessions.put(client, p);
        send(p, "SP", spData(p));
        p.flags.put("_ftp", 0);
        p.irf = 0;
        counts(p);
    }

    JSONObject spData(Player p) throws Exception {
        JSONObject d = new JSONObject().put("_id", p.id).put("un", p.name).put("pp", p.pp).put("fid", p.fid)
                .put("unique_id", p.uniqueId).put("rfl", base + "invite?rfc=" + p.uniqueId).put("Chips", p.chips)
                .put("quick_mode_sel", p.quickSel).put("round_mode_sel", p.roundSel)
                .put("rejoin", p.table != null ? 1 : 0).put("flags", new JSONObject(p.flags.toString()))
                .put("counters", new JSONObject().put("lvc", p.lvc).put("pper", p.pper).put("irfcount", p.irf)
                        .put("gp", p.gp).put("wc", p.wc).put("games", p.games));
        JSONObject lasts = new JSONObject().put("lbct", iso(p.lbct)).put("ll", iso(System.currentTimeMillis()));
        if (p.timeout == 1) lasts.put("timeout", 1).put("todt", iso(p.todt));
        d.put("lasts", lasts);
        if (offer != null) d.put("promp", offer);
        return d;
    }

    /** Data of a push computed from the state (null data in GameServer.push). */
    void push(Player p, String en, JSONObject data) throws Exception {
        if (data == null) {
            data = new JSONObject();
            if (en.equals("UC")) data.put("Chips", p.chips);
            if (en.equals("GCMC")) data.put("ct", unread(p));
            if (en.equals("OFC")) data.put("ct", onlineBuddies(p));
            if (en.equals("NRC")) data.put("ct", p.notes.size());
            if (en.equals("CFDB")) data = dailyBonus(p);
            if (en.equals("PRGU")) data.put("level_up", 1).put("pper", p.pper).put("lvc", p.lvc).put("bonus", p.lvc * config.getLong("DPLB"));
            if (en.equals("LDWL")) {
                data.put("isWinner", p.cards.contains(luckyCard)).put("lCard", luckyCard).put("users", luckyWinners());
                if (p.cards.contains(luckyCard)) p.luckyReward = config.getLong("LWR");
            }
            if (en.equals("WWL")) {
                JSONArray top = weekly();
                for (int i = 0; i < top.length(); i++) {
                    if (top.getJSONObject(i).getString("_id").equals(p.id)) p.weeklyReward = top.getJSONObject(i).getLong("reward");
                }
                data.put("isWinner", p.weeklyReward > 0).put("users", top);
            }
        }
        send(p, en, data);
    }

    void counts(Player p) throws Exception {
        push(p, "GCMC", null);
        push(p, "OFC", null);
        push(p, "NRC", null);
    }

    JSONArray luckyWinners() throws Exception {
        JSONArray a = new JSONArray();
        for (Player q : players.values()) {
            if (q.cards.contains(luckyCard)) a.put(brief(q).put("reward", config.getLong("LWR")));
        }
        return a;
    }

    JSONArray weekly() throws Exception {
        List<Player> l = new ArrayList<>();
        for (Player q : players.values()) if (q.wc > 0) l.add(q);
        l.sort((a, b) -> b.wc - a.wc);
        JSONArray a = new JSONArray();
        for (int i = 0; i < Math.min(3, l.size()); i++) {
            long r = 10000 >> i;
            a.put(brief(l.get(i)).put("wc", l.get(i).wc).put("rewards", r).put("reward", r));
        }
        return a;
    }

    JSONObject dailyBonus(Player p) throws Exception {
        String day = String.valueOf(today()), yesterday = String.valueOf(today() - 1);
        int dbc = p.bonusDay.equals(day) ? p.dbc : p.bonusDay.equals(yesterday) ? Math.min(p.dbc + 1, 5) : 1;
        long fc = p.buddies.size(), dab = 500;
        long frb = fc * config.getLong("DEFB"), db = dab * dbc, lb = p.lvc * config.getLong("DPLB");
        return new JSONObject().put("dbc", dbc).put("DEFB", config.getInt("DEFB")).put("DPLB", config.getInt("DPLB"))
                .put("_fl", p.loginType.equals("FB") ? 1 : 0).put("_ibc", p.bonusDay.equals(day) ? 1 : 0)
                .put("fc", fc).put("DAB", dab).put("lvc", p.lvc).put("frb", frb).put("db", db).put("lb", lb)
                .put("likeb", 0).put("totalChips", frb + db + lb);
    }

    String catOf(long bv) throws Exception {
        for (String k : GameTable.keys(boots)) {
            JSONArray a = boots.getJSONArray(k);
            for (int i = 0; i < a.length(); i++) if (a.getLong(i) == bv) return k;
        }
        return null;
    }

    /** Seats the player at a new table of their own, or answers GTI flag false. */
    void join(Player p, long bv, int mode, String ip) throws Exception {
        String cat = catOf(bv);
        if (cat == null) {
            fail(p, "GTI", "This boot value is not available.");
        } else if (p.table != null) {
            fail(p, "GTI", "You are already playing on a table.");
        } else if (p.chips < bv) {
            fail(p, "GTI", "You don't have enough chips to play on this table.");
        } else {
            if (mode == 0) p.quickSel = bv;
            else p.roundSel = bv;
            p.table = new GameTable(this, p, bv, mode, ip, cat);
            p.table.start();
        }
    }

    // ---- requests ----

    void handle(Player p, String en, JSONObject d) throws Exception {
        long now = System.currentTimeMillis();
        GameTable t = p.table;
        Player o = find(target(d));
        switch (en) {
            case "GGC":
                send(p, "GGC", config);
                break;
            case "GAC":
                counts(p);
                break;
            case "GPTL":
                send(p, "GPTL", new JSONObject().put("retArr", boots).put("quick_mode_sel", p.quickSel).put("round_mode_sel", p.roundSel));
                break;
            case "GPTCL": {
                JSONArray a = new JSONArray();
                for (String k : GameTable.keys(boots)) {
                    JSONArray b = boots.getJSONArray(k);
                    int seated = 0;
                    for (Player q : players.values()) if (q.table != null && q.table.cat.equals(k)) seated++;
                    a.put(new JSONObject().put("_id", k).put("cn", "Table " + k).put("minbv", b.getLong(0))
                            .put("maxbv", b.getLong(b.length() - 1)).put("minc", b.getLong(0)).put("cap", seated));
                }
                send(p, "GPTCL", a);
                break;
            }
            case "PWBA":
            case "CPT": {
                int mode = d.optInt("mode", 0);
                if (en.equals("CPT") && p.lvc <= 6 && p.flags.getInt("_ivip") != 1) {
                    fail(p, "GTI", "Reach level 7 or unlock the VIP table to create a private table.");
                } else {
                    join(p, d.optLong("bv"), mode, en.equals("CPT") ? "1" : "0");
                }
                break;
            }
            case "JT":
            case "FTAJ": {
                JSONArray b = boots.optJSONArray(d.optString("_id", d.optString("catid", "")));
                if (b == null) fail(p, "GTI", "This table is not available.");
                else join(p, d.optLong("bv", b.getLong(0)), d.optInt("mode", 0), "0");
                break;
            }
            case "RJT":
                if (t == null) fail(p, "GTI", "Your previous table is over.");
                else send(p, "GTI", t.info(p, true));
                break;
            case "JTOF": {
                JSONObject n = note(p, d.optString("_id"));
                if (n != null && n.has("tbInfo")) answer(p, n.getString("_id"), true);
                else if (o == null || o.table == null) fail(p, "GTI", "Your buddy is not playing now.");
                else join(p, o.table.bv, o.table.mode, "0");
                break;
            }
            case "GUI":
                if (o == null || o.table == null) {
                    fail(p, "GUI", "Your buddy is not playing now.");
                } else {
                    send(p, "GUI", new JSONObject().put("_id", o.table.id).put("bv", o.table.bv).put("_ip", Integer.parseInt(o.table.ip))
                            .put("mode", o.table.mode).put("ui", brief(o)));
                }
                break;
            case "SB":
            case "TC":
            case "LT":
            case "SWTL":
            case "GRH":
            case "COT":
                if (t == null) fail(p, en, "You are not on a table.");
                else t.request(p, en, d);
                break;
            case "GACM":
                send(p, "GACM", new JSONArray("[\"Hi\",\"Hello\",\"Good luck\",\"Well played\",\"Nice move\",\"Thanks\",\"Hurry up\",\"Bye\"]"));
                break;
            case "MP": {
                Player q = o == null ? p : o;
                send(p, "MP", spData(q).put("_if", p.buddies.contains(q.id) ? "1" : "0"));
                break;
            }
            case "UUS": {
                String key = d.optString("key");
                if (key.startsWith("flags.")) p.flags.put(key.substring(6), d.optInt("value"));
                else if (key.equals("lasts.timeout")) p.timeout = d.optInt("value");
                else if (key.equals("un") && d.optString("value").trim().length() > 0) p.name = d.optString("value").trim();
                else {
                    fail(p, "UUS", key.equals("un") ? "Please enter your name!" : "Unknown setting.");
                    break;
                }
                send(p, "UUS", new JSONObject().put("key", key).put("value", d.opt("value")).put("flags", p.flags).put("un", p.name));
                break;
            }
            case "LB": {
                String filter = d.optString("Filter", "global");
                List<Player> l = new ArrayList<>();
                for (Player q : players.values()) {
                    if (filter.equals("global") || q == p || p.buddies.contains(q.id) || (!q.fid.isEmpty() && q.fid.equals(p.fid))) l.add(q);
                }
                l.sort((a, b) -> Long.compare(b.chips, a.chips));
                JSONArray a = new JSONArray();
                for (Player q : l.subList(0, Math.min(50, l.size()))) {
                    a.put(brief(q).put("fid", q.fid).put("det", "android").put("Chips", q.chips)
                            .put("counters", new JSONObject().put("lvc", q.lvc)));
                }
                send(p, "LB", new JSONObject().put("Filter", filter).put("list", a));
                break;
            }
            case "CS":
                send(p, "CS", new JSONObject().put("chipStore", store));
                break;
            case "OPS":
                send(p, "OPS", plans);
                break;
            case "HP":
                purchase(p, d);
                break;
            case "NRD": {
                JSONArray a = new JSONArray();
                for (JSONObject n : p.notes) a.put(new JSONObject(n.toString()).put("moment", moment(n.getLong("at"))));
                send(p, "NRD", new JSONObject().put("requests", a));
                break;
            }
            case "RN": {
                JSONObject n = note(p, d.optString("_id"));
                if (n == null) {
                    fail(p, "RN", "This notification is no longer there.");
                } else {
                    p.notes.remove(n);
                    send(p, "RN", new JSONObject().put("_id", n.getString("_id")));
                    if (n.has("Chips")) chips(p, n.getLong("Chips"), "Gift from " + n.getString("un"));
                }
                break;
            }
            case "GGCH": {
                Map<String, Chat> last = new LinkedHashMap<>();
                for (Chat c : chats) {
                    if (c.to.equals(p.id)) last.put(c.from, c);
                    else if (c.from.equals(p.id)) last.put(c.to, c);
                }
                JSONArray a = new JSONArray();
                for (Map.Entry<String, Chat> e : last.entrySet()) {
                    Player q = players.get(e.getKey());
                    a.put(new JSONObject().put("_id", q.id).put("fun", q.name).put("pp", q.pp)
                            .put("moment", moment(e.getValue().at)).put("m", e.getValue().m));
                }
                send(p, "GGCH", a);
                break;
            }
            case "GCTH": {
                if (o == null) {
                    fail(p, "GCTH", "User not found.");
                    break;
                }
                // Newest first: the chat screen lists them in reverse, the newest last.
                JSONArray a = new JSONArray();
                for (int i = chats.size() - 1; i >= 0; i--) {
                    Chat c = chats.get(i);
                    if ((c.from.equals(p.id) && c.to.equals(o.id)) || (c.from.equals(o.id) && c.to.equals(p.id))) {
                        if (c.to.equals(p.id)) c.read = true;
                        a.put(new JSONObject().put("fu", c.from).put("tu", c.to).put("m", c.m)
                                .put("pp", players.get(c.from).pp).put("moment", moment(c.at)));
                    }
                }
                send(p, "GCTH", a);
                break;
            }
            case "DCM":
                if (o == null) {
                    fail(p, "DCM", "User not found.");
                } else {
                    chats.removeIf(c -> (c.from.equals(p.id) && c.to.equals(o.id)) || (c.from.equals(o.id) && c.to.equals(p.id)));
                    send(p, "DCM", null);
                }
                break;
            case "PC": {
                String text = d.optString("m").trim();
                if (o == null || o == p) {
                    fail(p, "PC", "User not found.");
                } else if (text.isEmpty()) {
                    fail(p, "PC", "Please type a message.");
                } else if (o.blocked.contains(p.id) || p.blocked.contains(o.id)) {
                    fail(p, "PC", "You can't send messages to this user.");
                } else {
                    Chat c = new Chat();
                    c.from = p.id;
                    c.to = o.id;
                    c.m = text;
                    c.at = now;
                    chats.add(c);
                    JSONObject m = new JSONObject().put("fu", p.id).put("tu", o.id).put("m", text).put("pp", p.pp)
                            .put("moment", moment(now));
                    send(p, "PC", m);
                    send(o, "PC", m);
                    if (o.client != null) push(o, "GCMC", null);
                }
                break;
            }
            case "RF": {
                JSONArray ff = new JSONArray();
                for (String id : p.buddies) {
                    Player q = players.get(id);
                    ff.put(brief(q).put("fid", q.fid).put("Chips", q.chips).put("counters", new JSONObject().put("lvc", q.lvc))
                            .put("flags", new JSONObject().put("_io", online(q) ? 1 : 0)));
                }
                send(p, "RF", new JSONObject().put("ff", ff).put("sent", new JSONArray(p.sentChips)));
                break;
            }
            case "BUL": {
                JSONArray a = new JSONArray();
                for (String id : p.blocked) a.put(brief(players.get(id)));
                send(p, "BUL", a);
                break;
            }
            case "IU": {
                Player q = find(d.optString("unique_id", target(d)));
                if (q == null || q == p) {
                    fail(p, "IU", "No user found with this id.");
                } else {
                    send(p, "IU", brief(q).put("_if", p.buddies.contains(q.id) ? "1" : "0").put("unique_id", q.uniqueId));
                }
                break;
            }
            case "AB":
                if (o == null || o == p) {
                    fail(p, "AB", "User not found.");
                } else if (p.buddies.contains(o.id)) {
                    fail(p, "AB", o.name + " is already your buddy.");
                } else if (o.blocked.contains(p.id)) {
                    fail(p, "AB", "You can't add this user.");
                } else if (o.asked.contains(p.id)) {
                    befriend(p, o, true);
                    send(p, "AB", null);
                } else {
                    p.asked.add(o.id);
                    note(o, p, "buddy");
                    send(o, "ABR", brief(p));
                    send(p, "AB", null);
                }
                break;
            case "RB":
            case "BU":
            case "UBU":
                if (o == null) {
                    fail(p, en, "User not found.");
                } else if (en.equals("RB") && !p.buddies.contains(o.id)) {
                    fail(p, en, o.name + " is not your buddy.");
                } else {
                    if (!en.equals("UBU")) {
                        p.buddies.remove(o.id);
                        o.buddies.remove(p.id);
                    }
                    if (en.equals("BU")) p.blocked.add(o.id);
                    if (en.equals("UBU")) p.blocked.remove(o.id);
                    send(p, en, new JSONObject().put("_id", o.id));
                }
                break;
            case "HALLR":
                answer(p, d.optString("_id"), d.optInt("accepted") == 1);
                break;
            case "MJTR":
                if (t == null) {
                    fail(p, "MJTR", "You are not on a table.");
                } else if (o == null || o == p) {
                    fail(p, "MJTR", "User not found.");
                } else {
                    JSONObject tb = new JSONObject().put("_id", t.id).put("bv", t.bv).put("_ip", Integer.parseInt(t.ip)).put("mode", t.mode);
                    note(o, p, "joinTable").put("tbInfo", tb);
                    if (o.table == null && o.flags.getInt("_challenge") == 1) send(o, "CHP", brief(p).put("tbInfo", tb));
                    push(o, "NRC", null);
                    send(p, "MJTR", null);
                }
                break;
            case "IFIP": {
                JSONArray a = new JSONArray();
                for (Player q : players.values()) {
                    if (q != p && online(q) && q.table == null && !p.blocked.contains(q.id)) {
                        a.put(brief(q).put("det", "android").put("type", p.buddies.contains(q.id) ? "buddy" : "global"));
                    }
                }
                send(p, "IFIP", a);
                break;
            }
            case "IFBF":
                send(p, "IFBF", null);
                break;
            case "SCFB": {
                String to = d.optString("fid", target(d));
                p.sentChips.add(to);
                Player q = find(to);
                if (q != null && q != p) {
                    note(q, p, "send").put("Chips", 500);
                    push(q, "NRC", null);
                }
                send(p, "SCFB", null);
                break;
            }
            case "CB": {
                long period = config.getLong("MBTL") * 1000;
                if (now - p.lbct < period) {
                    fail(p, "CB", "Your magic box is not full yet.");
                } else {
                    long bonus = 100L * p.lvc + 400;
                    p.lbct = now;
                    send(p, "CB", new JSONObject().put("lasts", new JSONObject().put("lbct", iso(now)).put("ll", iso(now))).put("bonus", bonus));
                    chips(p, bonus, "Magic box");
                }
                break;
            }
            case "CFDBC":
                send(p, "CFDBC", dailyBonus(p));
                break;
            case "CDR": {
                JSONObject b = dailyBonus(p);
                if (b.getInt("_ibc") == 1) {
                    fail(p, "CDR", "You already collected daily bonus!");
                } else {
                    p.dbc = b.getInt("dbc");
                    p.bonusDay = String.valueOf(today());
                    send(p, "CDR", null);
                    chips(p, b.getLong("totalChips"), "Daily bonus");
                }
                break;
            }
            case "CLR":
                send(p, "CLR", new JSONArray(p.history));
                break;
            case "PWL":
                send(p, "PWL", new JSONObject().put("users", weekly()));
                break;
            case "GMLC":
                send(p, "GMLC", lucky(p));
                break;
            case "CLC": {
                String card = d.optString("card");
                if (!GameTable.isCard(card)) fail(p, "CLC", "Please select card first...!");
                else if (p.cards.contains(card)) fail(p, "CLC", "You already have this card.");
                else if (p.gp < config.getInt("FCOP")) fail(p, "CLC", "Play " + config.getInt("FCOP") + " games to get a card.");
                else {
                    p.gp -= config.getInt("FCOP");
                    p.cards.add(card);
                    send(p, "CLC", lucky(p));
                }
                break;
            }
            case "LWL":
                send(p, "LWL", new JSONObject().put("lCard", luckyCard).put("users", luckyWinners()));
                break;
            case "CR": {
                boolean weekly = d.optString("cn").equals("WEEKLY_RESULT");
                long r = weekly ? p.weeklyReward : p.luckyReward;
                if (r <= 0) {
                    fail(p, "CR", "There is no reward to collect.");
                } else {
                    if (weekly) p.weeklyReward = 0;
                    else p.luckyReward = 0;
                    send(p, "CR", null);
                    chips(p, r, weekly ? "Weekly winner" : "Lucky draw");
                }
                break;
            }
            case "FM":
                if (d.optString("FeedBackText").trim().isEmpty()) fail(p, "FM", "Please enter your valuable feedback!");
                else send(p, "FM", null);
                break;
            case "AA": {
                JSONArray a = new JSONArray();
                for (int i = 0; i < avatarList.length(); i++) {
                    JSONObject av = new JSONObject(avatarList.getJSONObject(i).toString());
                    a.put(av.put("IsPurchase", p.avatars.contains(av.getString("_id")) ? 1 : 0));
                }
                send(p, "AA", a);
                break;
            }
            case "PA": {
                JSONObject av = avatar("_id", d.optString("AvatarId"));
                if (av == null) fail(p, "PA", "This avatar is not available.");
                else if (p.avatars.contains(av.getString("_id"))) fail(p, "PA", "You already have this avatar.");
                else if (p.chips < av.getLong("AvatarPrice")) fail(p, "PA", "You don't have enough chips to buy this avatar.");
                else {
                    p.avatars.add(av.getString("_id"));
                    send(p, "PA", null);
                    chips(p, -av.getLong("AvatarPrice"), "Avatar");
                }
                break;
            }
            case "UA":
            case "CPP": {
                String img = d.optString(en.equals("UA") ? "AvatarImage" : "pp");
                JSONObject av = avatar("AvatarImage", img);
                if (img.isEmpty() || (av != null && !p.avatars.contains(av.getString("_id")))) {
                    fail(p, en, "Buy this avatar first.");
                } else {
                    p.pp = img;
                    send(p, en, new JSONObject().put("img", img).put("pp", img));
                }
                break;
            }
            default:
                fail(p, en, "Unknown request.");
        }
    }

    JSONObject lucky(Player p) throws Exception {
        return new JSONObject().put("luckyD", new JSONObject().put("gp", p.gp).put("cards", new JSONArray(p.cards)));
    }

    JSONObject avatar(String key, String value) throws Exception {
        for (int i = 0; i < avatarList.length(); i++) {
            if (avatarList.getJSONObject(i).getString(key).equals(value)) return avatarList.getJSONObject(i);
        }
        return null;
    }

    /** A notification of type t from p in o's list (NRD). */
    JSONObject note(Player o, Player p, String t) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject n = new JSONObject().put("_id", "n" + (++nextId)).put("t", t).put("cd", iso(now)).put("at", now)
                .put("from", p.id).put("un", p.name).put("pp", p.pp);
        o.notes.add(n);
        return n;
    }

    JSONObject note(Player p, String idOrFrom) throws Exception {
        for (JSONObject n : p.notes) {
            if (n.getString("_id").equals(idOrFrom) || n.getString("from").equals(idOrFrom)) return n;
        }
        return null;
    }

    void befriend(Player p, Player o, boolean yes) throws Exception {
        o.asked.remove(p.id);
        JSONObject n = note(p, o.id);
        if (n != null) p.notes.remove(n);
        if (yes) {
            p.buddies.add(o.id);
            o.buddies.add(p.id);
        }
        send(o, "HBR", new JSONObject().put("t", yes ? "1" : "0").put("pp", p.pp).put("un", p.name).put("_id", p.id));
    }

    /** HALLR: answer to a buddy request, a challenge or a table invitation (by the sender's id or the notification id). */
    void answer(Player p, String id, boolean yes) throws Exception {
        JSONObject n = note(p, id);
        Player from = players.get(n != null ? n.getString("from") : id);
        if (from != null && from.asked.contains(p.id)) {
            befriend(p, from, yes);
            send(p, "HALLR", null);
        } else if (n != null && n.has("tbInfo")) {
            p.notes.remove(n);
            JSONObject tb = n.getJSONObject("tbInfo");
            if (yes) join(p, tb.getLong("bv"), tb.getInt("mode"), String.valueOf(tb.getInt("_ip")));
            else send(p, "HALLR", null);
        } else {
            fail(p, "HALLR", "This request is no longer there.");
        }
    }

    void purchase(Player p, JSONObject d) throws Exception {
        String plan = d.optString("PlanId"), order = d.optString("OrderId");
        JSONObject pack = null;
        for (int i = 0; i < store.length(); i++) if (store.getJSONObject(i).getString("_id").equals(plan)) pack = store.getJSONObject(i);
        if (offer != null && offer.optString("_id").equals(plan)) pack = offer;
        if (order.isEmpty() || orders.contains(order)) {
            fail(p, "HP", "There is some problem purchasing this pack");
        } else if (pack != null) {
            orders.add(order);
            send(p, "HP", null);
            chips(p, pack.getLong("Chips") + pack.optLong("FreeChips"), "Purchase");
        } else if (plan.equals("vip")) {
            orders.add(order);
            p.flags.put("_ivip", 1);
            send(p, "HP", null);
            send(p, "VIPU", null);
        } else if (plan.equals("luckydraw") && GameTable.isCard(d.optString("card")) && !p.cards.contains(d.optString("card"))) {
            orders.add(order);
            p.cards.add(d.optString("card"));
            send(p, "HP", null);
        } else {
            fail(p, "HP", "There is some problem purchasing this pack");
        }
    }
}
