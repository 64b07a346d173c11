/*
 * Starts the app in each way it can be reached: from the launcher, a view link, an install
 * referrer broadcast and a notification. Each test checks the path through SplashActivity and
 * GameSplashActivity to the login buttons or the dashboard. The host's request log is the main
 * witness: a test records its size first, and names lists the en field of every request after that
 * mark, so the order and content of GGC and SP can be asserted.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.welritia.game_utils.PrefData;
import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The launch: the splash's frames, the game splash's lookup and connection, and the codes an install or a link brings. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** J1: the launcher opens the splash; after its frames the game splash looks up the server, connects, asks GGC and offers both logins with their free chips. */
    @Test
    public void launchPlaysTheFramesThenOffersTheLoginButtons() throws Exception {
        GameServer server = AppHarness.host();
        // The mark is taken before launch so that requests from earlier setup are left out.
        int before = server.requests().size();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = AppHarness.launch(SplashActivity.class, launcher);
        // The splash layout is visible while its frames play, before the game splash is followed.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.welritia_layout).getVisibility());
        GameSplashActivity game = AppHarness.loginButtons(AppHarness.follow(GameSplashActivity.class));
        assertTrue(splash.isFinishing());
        // Guest and Facebook amounts of 5000 and 10000 chips, shown in thousands.
        assertEquals("5.0 K Free Chips.", game.guestSubtitle.getText().toString());
        assertEquals("10.0 K Free Chips.", game.facebookSubtitle.getText().toString());
        // Only GGC: no login request is sent until a button is tapped.
        assertEquals("[GGC]", names(server, before).toString());
    }

    /** J1: a returning guest is logged in at launch without the buttons: GGC first, then SP with the stored id. */
    @Test
    public void returningGuestIsLoggedInAtLaunch() throws Exception {
        final GameServer server = AppHarness.host();
        final int start = server.requests().size();
        // The first session logs in a guest so that an id is stored on the device.
        AppHarness.guestLogin();
        // the first session's last request (the initial load's GAC, posted after GPTCL) is in before it ends
        AppHarness.waitUntil("the dashboard's counts", () -> names(server, start).contains("GAC"));
        // The host finds the player by the saved device id; the later SP must carry this player's
        // id.
        String id = server.findPlayer(PrefData.getSavedDeviceId());
        // closeAll ends the first session, and the new mark is taken after it so only the
        // relaunch's requests are read.
        AppHarness.closeAll();
        int before = server.requests().size();
        GameSplashActivity game = AppHarness.launch(GameSplashActivity.class, new Intent());
        DashboardActivity dashboard = AppHarness.follow(DashboardActivity.class);
        // The login buttons stay hidden, and GGC comes first with SP second, without any tap in
        // between.
        assertEquals(View.GONE, game.loginButtonLayout.getVisibility());
        assertEquals("GGC", names(server, before).get(0));
        assertEquals("SP", names(server, before).get(1));
        // last(server, "SP") takes the latest SP, which here is the relaunch's.
        assertEquals(id, GameSplashActivityTest.last(server, "SP").getString("uid"));
        assertEquals(server.profile(id).getString("un"), AppHarness.text(dashboard, R.id.tvdasunm));
    }

    /** J8: a gift link opens the game; its code goes with the login (SP giftCode) and not with the next one. */
    @Test
    public void giftLinkCodeGoesWithTheFirstLoginOnly() throws Exception {
        final GameServer server = AppHarness.host();
        // A view intent whose id query parameter is GIFT42; the code rides along into the first
        // login.
        AppHarness.launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("kachuful://gift?id=GIFT42")));
        GameSplashActivity game = AppHarness.loginButtons(AppHarness.follow(GameSplashActivity.class));
        AppHarness.tap(game.guestLoginButton);
        AppHarness.tap(game.guestConfirmButton);
        AppHarness.follow(DashboardActivity.class);
        assertEquals("GIFT42", GameSplashActivityTest.last(server, "SP").getString("giftCode"));
        final String id = server.findPlayer(PrefData.getSavedDeviceId());
        // The pause lets the first login settle, and the mark taken before the drop lets hasSp
        // look only at the requests that follow.
        AppHarness.pause(500);
        final int before = server.requests().size();
        // Dropping the connection on the host makes the client send SP again for the same id.
        server.dropConnection(id);
        AppHarness.waitUntil("the login again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameSplashActivityTest.hasSp(server, before, id);
            }
        });
        // The second SP carries an empty giftCode, so the code is sent with the first login only.
        assertEquals("", GameSplashActivityTest.last(server, "SP").getString("giftCode"));
        // Waiting for the loader to hide lets the second login's reply finish before the test
        // ends.
        AppHarness.waitUntil("the login reply", new Callable<Boolean>() {
            public Boolean call() {
                return !GlobalLoader.isShowing();
            }
        });
    }

    /** J8: the install referrer's utm_content goes with the first login (SP rfc); the inviter whose code it is gets the invite reward. */
    @Test
    public void referrerCodeEarnsTheInviterTheReward() throws Exception {
        GameServer server = AppHarness.host();
        // The inviter starts with 1000 chips, and its unique_id is the code the referrer carries.
        String inviter = server.addPlayer("Inviter", null, 1000);
        String code = server.profile(inviter).getString("unique_id");
        Application app = RuntimeEnvironment.getApplication();
        // utm_content carries the inviter's code, and setPackage limits delivery of the broadcast
        // to this app.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google-play&utm_content=" + code);
        app.sendBroadcast(referrer);
        // Idling the main looper delivers the broadcast before launch, so the code is in place by
        // the time the login is sent.
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        GameSplashActivity game = AppHarness.loginButtons(AppHarness.follow(GameSplashActivity.class));
        AppHarness.tap(game.guestLoginButton);
        AppHarness.tap(game.guestConfirmButton);
        AppHarness.follow(DashboardActivity.class);
        assertEquals(code, GameSplashActivityTest.last(server, "SP").getString("rfc"));
        // The inviter's chips rise by exactly the host config's IFR, so the expected amount
        // follows the config rather than a literal.
        assertEquals(1000 + server.config().getLong("IFR"), server.profile(inviter).getLong("Chips"));
    }

    /** The splash opened while the dashboard lives (the magic-box notification) closes at once and starts nothing. */
    @Test
    public void splashOpenedOverTheDashboardClosesAtOnce() throws Exception {
        AppHarness.guestLogin();
        // The msg extra is what the notification opens the splash with; with a dashboard alive,
        // the splash is expected to finish.
        SplashActivity splash = AppHarness.launch(SplashActivity.class, new Intent().putExtra("msg", "Your magic box is full.Collect it."));
        AppHarness.pause(300);
        assertTrue(splash.isFinishing());
        Intent next;
        // Drains every activity started since, and none may be GameSplashActivity. An intent
        // without a component maps to the string "null" and passes.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(GameSplashActivity.class.getName(), String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
    }

    private static List<String> names(GameServer server, int from) throws Exception {
        List<JSONObject> requests = server.requests();
        List<String> names = new ArrayList<String>();
        // Reads from the mark to the current end, so the mark must not exceed the log's size.
        for (JSONObject request : requests.subList(from, requests.size())) {
            names.add(request.getString("en"));
        }
        return names;
    }
}
