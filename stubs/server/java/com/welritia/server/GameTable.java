// Stand-in for the game server: one table of four seats, the player's own and three bots.
// Deals, trump, bids, follow-suit turns, trick winners (trump, else the highest of the led suit)
// and round scores (exact bid: 10 + bid, else 0), with the events in the order the client expects
// (GTI, JT, RTS, SMC, CBV, SDC, UBTS, SB, UTS, TC, WH, WD, LT). Quick mode: one round of 13
// cards and a random trump per game; round mode: four rounds of 10..13 cards, trumps k, c, f, l.
package com.welritia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Runs one four-seat table with the human at seat 0 and bots in the empty seats, as a chain of
 * delayed steps on the server's scheduler: round timer, boot collection, deal, bids from the
 * dealer's left, card turns, trick ends and round end, which loops back to the round timer. Every
 * step queued through next bumps token, so an earlier pending step is dropped once a newer one is
 * queued or the table closes; this is how a human's bid or card cancels the pending timeout.
 * Requests arrive through request, which checks phase, turn and follow-suit before moving the
 * chain on.
 */
class GameTable {
    static final String SUITS = "kcfl";
    /** Card codes: the client's CardData.cardCodes when it is there, else suit letter + rank 2..14 (14 = ace). */
    static final String[] CODES = codes();

    static String[] codes() {
        try {
            Object v = Class.forName("com.welritia.game_utils.CardData").getField("cardCodes").get(null);
            if (v instanceof String[] && ((String[]) v).length == 52) return (String[]) v;
        } catch (Throwable e) {
            new StringBuilder("GameTable: default card codes ").append(e);
        }
        String[] a = new String[52];
        for (int i = 0; i < 52; i++) a[i] = SUITS.charAt(i / 13) + String.valueOf(i % 13 + 2);
        return a;
    }

    static boolean isCard(String c) {
        return Arrays.asList(CODES).contains(c);
    }

    static String suit(String c) {
        return c.substring(0, 1);
    }

    /** Rank 2..14 (ace high) from the part after the suit letter: a number (1 or 14 = ace) or J, Q, K, A. */
    static int rank(String c) {
        String r = c.substring(1).replaceAll("[^0-9A-Za-z]", "").toUpperCase();
        switch (r) {
            case "A": return 14;
            case "K": return 13;
            case "Q": return 12;
            case "J": return 11;
            case "T": return 10;
            default:
                try {
                    int n = Integer.parseInt(r);
                    return n == 1 ? 14 : n;
                } catch (NumberFormatException e) {
                    return 0;
                }
        }
    }

    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        Collections.sort(l);
        return l;
    }

    private static int tables;
    private static final String[] BOTS = {"Arjun", "Meera", "Kabir", "Sana", "Rohan", "Isha", "Dev", "Tara", "Neel"};

    final ServerState st;
    final GameServer srv;
    final String id, ip, cat;
    final long bv;
    final int mode;
    final ServerState.Player[] seats = new ServerState.Player[4];
    final String[] botNames = new String[4];
    final int own;
    String phase = "Waiting", trump = "";
    int round, dealer, turn, token, timeouts;
    long turnEnd, pot;
    final List<List<String>> hands = new ArrayList<>();
    final int[] bids = new int[4], won = new int[4], total = new int[4];
    final List<String> trick = new ArrayList<>();
    final List<Integer> trickSeats = new ArrayList<>();
    JSONArray history = new JSONArray();
    boolean closed;

    GameTable(ServerState st, ServerState.Player p, long bv, int mode, String ip, String cat) {
        this.st = st;
        this.srv = st.srv;
        this.id = "t" + (++tables);
        this.bv = bv;
        this.mode = mode;
        this.ip = ip;
        this.cat = cat;
        own = 0;
        seats[own] = p;
        for (int s = 0; s < 4; s++) {
            hands.add(new ArrayList<>());
            botNames[s] = BOTS[(tables * 3 + s) % BOTS.length];
        }
        Arrays.fill(bids, -1);
        dealer = (int) (Math.random() * 4);
    }

    // ---- messages ----

    JSONObject user(int s) throws Exception {
        ServerState.Player p = seats[s];
        if (p != null) {
            return st.brief(p).put("_ivip", p.flags.getInt("_ivip")).put("isComp", false).put("_lvl", String.valueOf(p.lvc));
        }
        return new JSONObject().put("_id", "bot-" + id + "-" + s).put("un", botNames[s])
                .put("pp", st.base + "avatar/a" + (s + 3) + ".png").put("_ivip", 0).put("isComp", true).put("_lvl", "1");
    }

    JSONObject seatMap(int[] v) throws Exception {
        JSONObject o = new JSONObject();
        for (int s = 0; s < 4; s++) if (v != bids || bids[s] >= 0) o.put(String.valueOf(s), v[s]);
        return o;
    }

    void all(String en, Object data) throws Exception {
        for (ServerState.Player p : seats) if (p != null) st.send(p, en, data);
    }

    /** The GTI data; with full, every seat and the state a rejoin rebuilds from. */
    JSONObject info(ServerState.Player me, boolean full) throws Exception {
        JSONArray pi = new JSONArray();
        for (int s = 0; s < 4; s++) {
            if (!full && seats[s] != me) continue;
            JSONObject e = new JSONObject().put("si", s).put("ui", user(s)).put("bidSelection", bids[s] >= 0)
                    .put("bidCount", Math.max(bids[s], 0)).put("handWin", won[s]);
            if (seats[s] == me && full) e.put("cards", new JSONArray(hands.get(s)));
            pi.put(e);
        }
        JSONObject d = new JSONObject().put("_id", id).put("_ip", ip).put("bv", bv).put("mode", mode)
                .put("round", Math.max(round, 1)).put("tst", phase).put("catid", cat).put("ms", 4).put("pi", pi)
                .put("Timer", Math.max(0, (turnEnd - System.currentTimeMillis()) / 1000)).put("cd", dealer).put("tos", turn)
                .put("currentHand", new JSONArray(trick)).put("turnFlow", new JSONArray(trickSeats));
        if (!trump.isEmpty()) d.put("HukumCard", trump);
        if (full) d.put("rjt", true);
        return d;
    }

    /** Runs r after ms unless the table moved on (a newer step) or closed. */
    void next(long ms, Step r) {
        int t = ++token;
        srv.later(ms, () -> {
            if (t != token || closed) return;
            try {
                r.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    interface Step {
        void run() throws Exception;
    }

    // ---- the game ----

    void start() throws Exception {
        st.send(seats[own], "GTI", info(seats[own], false));
        next(srv.startMs, () -> {
            for (int s = 0; s < 4; s++) {
                if (seats[s] == null) all("JT", user(s).put("si", s));
            }
            next(srv.stepMs, this::roundTimer);
        });
    }

    void roundTimer() throws Exception {
        phase = "RoundTimerStarted";
        turnEnd = System.currentTimeMillis() + srv.startMs;
        all("RTS", null);
        next(srv.startMs, this::collectBoot);
    }

    void collectBoot() throws Exception {
        if (round == 0) {
            round = 1;
            Arrays.fill(total, 0);
            history = new JSONArray();
        }
        if (mode == 0 || round == 1) {
            for (int s = 0; s < 4; s++) {
                ServerState.Player p = seats[s];
                if (p != null && p.chips < bv) {
                    leave(p, false, "noChips");
                    return;
                }
            }
            pot = 4 * bv;
            for (ServerState.Player p : seats) if (p != null) st.chips(p, -bv, "Boot value");
        }
        phase = "CollectingBootValue";
        all("SMC", new JSONObject().put("cd", dealer).put("mode", mode).put("round", round).put("s", new JSONArray("[0,1,2,3]")));
        next(srv.stepMs, this::deal);
    }

    void deal() throws Exception {
        int n = mode == 0 ? 13 : 9 + round;
        trump = mode == 0 ? String.valueOf(SUITS.charAt((int) (Math.random() * 4))) : String.valueOf(SUITS.charAt(round - 1));
        List<String> deck = new ArrayList<>(Arrays.asList(CODES));
        Collections.shuffle(deck);
        for (int s = 0; s < 4; s++) {
            hands.set(s, new ArrayList<>(deck.subList(s * n, s * n + n)));
            bids[s] = -1;
            won[s] = 0;
        }
        phase = "StartDealingCard";
        for (int s = 0; s < 4; s++) {
            if (seats[s] != null) st.send(seats[s], "CBV", new JSONObject().put("cards", new JSONArray(hands.get(s))));
        }
        all("SDC", new JSONObject().put("hc", trump).put("s", new JSONArray("[0,1,2,3]")));
        turn = (dealer + 1) % 4;
        next(srv.stepMs, this::askBid);
    }

    void askBid() throws Exception {
        phase = "BidSelection";
        all("UBTS", new JSONObject().put("nt", turn));
        if (seats[turn] == null) {
            next(srv.stepMs, () -> bid(turn, botBid(turn)));
        } else {
            long ms = st.config.getInt("SBT") * 1000L + 1000;
            turnEnd = System.currentTimeMillis() + ms;
            next(ms, () -> {
                if (timedOut()) bid(turn, 0);
            });
        }
    }

    void bid(int s, int b) throws Exception {
        bids[s] = b;
        all("SB", new JSONObject().put("si", s).put("bid", b).put("userBids", seatMap(bids)));
        turn = (s + 1) % 4;
        if (turn == (dealer + 1) % 4) {
            trick.clear();
            trickSeats.clear();
        }
        next(srv.stepMs, turn == (dealer + 1) % 4 ? this::askCard : this::askBid);
    }

    void askCard() throws Exception {
        phase = "RoundStarted";
        all("UTS", new JSONObject().put("nt", turn).put("cs", trick.isEmpty() ? "" : suit(trick.get(0))));
        if (seats[turn] == null) {
            next(srv.stepMs, () -> play(turn, botCard(turn), false));
        } else {
            long ms = st.config.getInt("STT") * 1000L + 1000;
            turnEnd = System.currentTimeMillis() + ms;
            next(ms, () -> {
                if (timedOut()) play(turn, legal(turn).get(0), true);
            });
        }
    }

    /** A human's turn ran out: the second time in a row the player is sent to the lobby. */
    boolean timedOut() throws Exception {
        if (++timeouts < 2) return true;
        ServerState.Player p = seats[turn];
        p.timeout = 1;
        p.todt = System.currentTimeMillis();
        leave(p, false, "auto");
        return false;
    }

    boolean legalCard(int s, String c) {
        List<String> h = hands.get(s);
        if (!h.contains(c)) return false;
        if (trick.isEmpty() || suit(c).equals(suit(trick.get(0)))) return true;
        for (String x : h) if (suit(x).equals(suit(trick.get(0)))) return false;
        return true;
    }

    List<String> legal(int s) {
        List<String> l = new ArrayList<>();
        for (String c : hands.get(s)) if (legalCard(s, c)) l.add(c);
        l.sort((a, b) -> rank(a) - rank(b));
        return l;
    }

    void play(int s, String c, boolean auto) throws Exception {
        hands.get(s).remove(c);
        trick.add(c);
        trickSeats.add(s);
        JSONObject d = new JSONObject().put("si", s).put("c", c).put("turnFlow", new JSONArray(trickSeats))
                .put("currentHand", new JSONArray(trick)).put("userBids", seatMap(bids));
        if (auto) d.put("auto", 1);
        all("TC", d);
        turn = (s + 1) % 4;
        if (trick.size() < 4) next(srv.stepMs, this::askCard);
        else next(2 * srv.stepMs, this::endTrick);
    }

    boolean beats(String c, String best) {
        return suit(c).equals(suit(best)) ? rank(c) > rank(best) : suit(c).equals(trump);
    }

    void endTrick() throws Exception {
        int best = 0;
        for (int i = 1; i < 4; i++) if (beats(trick.get(i), trick.get(best))) best = i;
        int w = trickSeats.get(best);
        won[w]++;
        trick.clear();
        trickSeats.clear();
        turn = w;
        all("WH", new JSONObject().put("winIndex", w).put("userHands", seatMap(won)));
        next(2 * srv.stepMs, hands.get(w).isEmpty() ? this::endRound : this::askCard);
    }

    void endRound() throws Exception {
        boolean over = mode == 0 || round == 4;
        int[] points = new int[4];
        int max = 0;
        for (int s = 0; s < 4; s++) {
            points[s] = won[s] == bids[s] ? 10 + bids[s] : 0;
            total[s] += points[s];
            max = Math.max(max, over ? total[s] : points[s]);
        }
        int winCount = 0;
        for (int s = 0; s < 4; s++) if (max > 0 && (over ? total[s] : points[s]) == max) winCount++;
        JSONArray rows = new JSONArray();
        for (int s = 0; s < 4; s++) {
            boolean win = max > 0 && (over ? total[s] : points[s]) == max;
            rows.put(new JSONObject().put("ui", user(s)).put("si", s).put("handWin", won[s]).put("bidCount", bids[s])
                    .put("points", points[s]).put("totalPoints", total[s]).put("win", win));
            ServerState.Player p = seats[s];
            if (over && p != null) {
                p.games++;
                p.gp++;
                if (win) p.wc++;
                if (win || winCount == 0) st.chips(p, winCount == 0 ? pot / 4 : pot / winCount, win ? "Won game" : "Game draw");
            }
        }
        history.put(new JSONObject().put("round", round).put("winArr", rows));
        phase = "RoundOver";
        JSONObject wd = ServerState.msg("WD", rows).put("round", round).put("WinnerDeclared", over)
                .put("winCount", winCount).put("HukumCard", trump);
        for (ServerState.Player p : seats) if (p != null) srv.send(p, wd);
        dealer = (dealer + 1) % 4;
        round = over ? 0 : round + 1;
        next(srv.startMs, this::roundTimer);
    }

    int botBid(int s) {
        int b = 0;
        for (String c : hands.get(s)) if (rank(c) >= 13 || (suit(c).equals(trump) && rank(c) >= 11)) b++;
        return b;
    }

    String botCard(int s) {
        List<String> l = legal(s);
        return won[s] < bids[s] ? l.get(l.size() - 1) : l.get(0);
    }

    // ---- requests from a seated player ----

    void request(ServerState.Player p, String en, JSONObject d) throws Exception {
        int s = Arrays.asList(seats).indexOf(p);
        switch (en) {
            case "SB": {
                int b = d.optInt("bid", -1);
                if (!phase.equals("BidSelection") || turn != s || bids[s] >= 0 || b < 0 || b > hands.get(s).size()) {
                    st.fail(p, "SB", "You can't bid now.");
                    if (phase.equals("BidSelection") && turn == s) st.send(p, "UBTS", new JSONObject().put("nt", s));
                } else {
                    timeouts = 0;
                    bid(s, b);
                }
                break;
            }
            case "TC": {
                String c = d.optString("c");
                if (!phase.equals("RoundStarted") || turn != s || trick.size() == 4 || !legalCard(s, c)) {
                    st.fail(p, "TC", "You can't throw this card now.");
                    if (phase.equals("RoundStarted") && turn == s && trick.size() < 4) {
                        st.send(p, "UTS", new JSONObject().put("nt", s).put("cs", trick.isEmpty() ? "" : suit(trick.get(0))));
                    }
                } else {
                    timeouts = 0;
                    play(s, c, false);
                }
                break;
            }
            case "LT":
                leave(p, false, null);
                break;
            case "SWTL":
                leave(p, true, null);
                st.join(p, bv, mode, "0");
                break;
            case "GRH":
                st.send(p, "GRH", new JSONObject().put("roundHistory", history));
                break;
            case "COT": {
                String text = d.optString("text").trim();
                if (text.isEmpty()) st.fail(p, "COT", "Please type a message.");
                else all("COT", new JSONObject().put("si", s).put("_id", p.id).put("text", text).put("fu", p.name).put("pp", p.pp));
                break;
            }
        }
    }

    /** The player leaves; the table closes (its bots go with it). why: null, "auto" or "noChips". */
    void leave(ServerState.Player p, boolean swt, String why) throws Exception {
        JSONObject d = new JSONObject().put("si", Arrays.asList(seats).indexOf(p)).put("uid", p.id);
        if (swt) d.put("swt", 1);
        if (why != null) d.put(why, 1);
        st.send(p, "LT", d);
        closed = true;
        p.table = null;
    }
}
