/*
 * Exercises the splash screen, the login flows and the session that follows, using AppHarness to
 * launch activities, tap views, wait on conditions and read the alert, with a GameServer from
 * AppHarness.host() that logs every request. Most tests log in through the harness and then either
 * change the environment (Wi-Fi MAC, network, lookup address, Facebook profile, idle timer) or act
 * on the server (dropped connection, a second socket sending SP). Results are checked through
 * visible text and the server's request log, which the helpers last, hasSp and startedView search.
 * Whatever a test changes in shared state (server update flags, system properties, the static
 * GraphRequest profile) is put back in a finally block so later tests start clean.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.MyFirebaseInstanceIDService;
import com.welritia.game_utils.PrefData;
import com.welritia.server.GameServer;
import com.google.firebase.iid.FirebaseInstanceId;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

/** The login screen and the session around it: update prompt, logins, permission, re-login, connection loss, exit. */
@RunWith(RobolectricTestRunner.class)
public class GameSplashActivityTest {

    /** J4: Guest then No sends SP; the reply opens the dashboard with the new player's name, chips and boots. */
    @Test
    public void guestLoginOpensTheDashboardWithTheNewPlayer() throws Exception {
        // guestLogin returns the dashboard before its counters are filled, so the test waits for
        // the chip text to be non-empty before reading any field.
        final DashboardActivity dashboard = AppHarness.guestLogin();
        AppHarness.waitUntil("the chips", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.text(dashboard, R.id.tvdaschipcnt).length() > 0;
            }
        });
        assertTrue(AppHarness.text(dashboard, R.id.tvdasunm).startsWith("Guest"));
        assertEquals("5.0 K", AppHarness.text(dashboard, R.id.tvdaschipcnt));
        assertEquals("100.0", AppHarness.text(dashboard, R.id.tvquickentryboot));
        assertEquals("500.0", AppHarness.text(dashboard, R.id.tvroundentryboot));
    }

    /** J4: where Wi-Fi reports no MAC address, the guest logs in with the telephony id, which is kept. */
    @Test
    public void guestLoginWithoutAWifiMacSendsTheTelephonyId() throws Exception {
        // A fresh WifiInfo with a null MAC is set as the Wi-Fi manager's connection info, so the
        // app sees Wi-Fi without an address.
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        AppHarness.guestLogin();
        String sent = "";
        // Every SP overwrites the previous value, so sent ends up holding the SerialNumber of the
        // newest SP.
        for (JSONObject request : AppHarness.server.requests()) {
            if (request.optString("en").equals("SP")) sent = request.getJSONObject("data").optString("SerialNumber");
        }
        // A non-empty value proves an id was found without the MAC, and matching the saved id
        // shows the same value was stored for later logins.
        assertFalse(sent.isEmpty());
        assertEquals(sent, PrefData.getSavedDeviceId());
    }

    /** J2: an optional update offers Download / Skip Now; Skip Now goes on to connect and shows the login buttons. */
    @Test
    public void optionalUpdateSkipNowGoesOnToTheLoginButtons() throws Exception {
        GameServer server = AppHarness.host();
        // The server is told to offer an update before the splash launches, because the version
        // check happens during launch.
        server.setUpdate(true, false, "http://store.example/kachuful");
        try {
            GameSplashActivity splash = AppHarness.launch(GameSplashActivity.class, new Intent());
            waitForAlert("New Version Available");
            assertEquals("Download", AppHarness.alertPart(R.id.btnalertyes));
            assertEquals("Skip Now", AppHarness.alertPart(R.id.btnalertno));
            // The login buttons stay hidden while the update alert is open; they appear only after
            // Skip Now.
            assertEquals(View.GONE, splash.loginButtonLayout.getVisibility());
            AppHarness.tap(AlertPopup.instance.noButton);
            AppHarness.loginButtons(splash);
            assertEquals("", AppHarness.alertPart(R.id.tvMessage));
        } finally {
            // The update flags are cleared in finally, so later tests that launch the splash don't
            // meet the prompt even if an assertion fails here.
            server.setUpdate(false, false, null);
        }
    }

    /** J2: a mandatory update offers only Download, which opens the store link and ends the app. */
    @Test
    public void mandatoryUpdateDownloadOpensTheStoreLinkAndEndsTheApp() throws Exception {
        GameServer server = AppHarness.host();
        server.setUpdate(true, true, "http://store.example/kachuful");
        try {
            GameSplashActivity splash = AppHarness.launch(GameSplashActivity.class, new Intent());
            waitForAlert("Mandatory Version Available");
            // An empty No-button text is how the test confirms the second choice is absent from a
            // mandatory update.
            assertEquals("", AppHarness.alertPart(R.id.btnalertno));
            // exitStatus runs the tap and returns the status the app exits with; Download is
            // expected to exit with 0.
            Integer status = AppHarness.exitStatus(new Callable<Object>() {
                public Object call() {
                    AppHarness.tap(AlertPopup.instance.okButton);
                    return null;
                }
            });
            assertEquals(Integer.valueOf(0), status);
            // startedView discards started activities until it reaches a VIEW intent, whose data
            // must be the update link given to the server.
            assertEquals("http://store.example/kachuful", startedView().getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            server.setUpdate(false, false, null);
        }
    }

    /** J5: the Facebook login (the stand-in's account) sends SP with the account; the dashboard opens with its name and chips. */
    @Test
    public void facebookLoginOpensTheDashboardWithTheAccount() throws Exception {
        GameServer server = AppHarness.host();
        // Builds a 15-digit account id from the clock so each run registers a new player; for a
        // non-negative nanoTime the remainder lies in 0 to 899999999999998, so the id lies between
        // 100000000000000 and 999999999999998.
        String fid = String.valueOf(100000000000000L + System.nanoTime() % 899999999999999L);
        // The local profile is set before the login starts, so the Facebook flow reports this id,
        // name and email.
        GraphRequest.setLocalProfile(fid, "Asha Rao", "asha@example.com");
        try {
            facebookLoginShowsTheAccount(server, fid);
        } finally {
            // later tests get the stand-in's own account of their install again
            ReflectionHelpers.setStaticField(GraphRequest.class, "localProfile", null);
        }
    }

    /**
     * Split out so the profile reset in the caller's finally runs whatever these assertions do.
     */
    private static void facebookLoginShowsTheAccount(GameServer server, String fid) throws Exception {
        final DashboardActivity dashboard = AppHarness.facebookLogin();
        AppHarness.waitUntil("the chips", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.text(dashboard, R.id.tvdaschipcnt).length() > 0;
            }
        });
        assertEquals("Asha Rao", AppHarness.text(dashboard, R.id.tvdasunm));
        assertEquals("10.0 K", AppHarness.text(dashboard, R.id.tvdaschipcnt));
        // The newest SP the server logged has to carry the FB login type and the profile's id and
        // email.
        JSONObject sp = last(server, "SP");
        assertEquals("FB", sp.getString("ult"));
        assertEquals(fid, sp.getString("fid"));
        assertEquals("asha@example.com", sp.getString("ue"));
        // findPlayer finding the generated id confirms the server created an account for it.
        assertNotNull(server.findPlayer(fid));
    }

    /** J5: a cancelled Facebook login brings the login buttons back and sends nothing. */
    @Test
    public void cancelledFacebookLoginBringsTheButtonsBack() throws Exception {
        GameServer server = AppHarness.host();
        final GameSplashActivity splash = AppHarness.loginButtons(AppHarness.launch(GameSplashActivity.class, new Intent()));
        // The request count is taken only after the login buttons are up, so any request made
        // while connecting is excluded.
        int before = server.requests().size();
        // Arms the next Facebook login to be cancelled before the button is tapped.
        LoginManager.cancelNextLogin();
        AppHarness.tap(splash.facebookLoginButton);
        AppHarness.waitUntil("the buttons back", new Callable<Boolean>() {
            public Boolean call() {
                return splash.loginButtonLayout.getVisibility() == View.VISIBLE;
            }
        });
        // With the buttons back, the progress layout has to be hidden as well, not just covered.
        assertEquals(View.INVISIBLE, splash.progressLayout.getVisibility());
        assertEquals(before, server.requests().size());
    }

    /** J6: a second login on the same device ends this session (NCC); the splash shows why and, after Ok, offers the login buttons again. */
    @Test
    public void duplicateLoginEndsTheSessionAndOffersTheLoginAgain() throws Exception {
        GameServer server = AppHarness.host();
        AppHarness.guestLogin();
        // The pause lets the first session settle on the server before a second one arrives.
        AppHarness.pause(500);
        // A second raw socket connects to the same URL as the app, so from the server's side it is
        // another client.
        Socket other = IO.socket(GameManager.socketUrl);
        try {
            other.connect();
            // The SP reuses the saved device id with a guest login type, which presents it as the
            // same device logging in again.
            JSONObject sp = new JSONObject().put("ult", "guest").put("SerialNumber", PrefData.getSavedDeviceId());
            // The payload goes through server.encrypt, which is how requests on the "req" event
            // are sent here.
            other.emit("req", server.encrypt(new JSONObject().put("en", "SP").put("data", sp).toString()));
            GameSplashActivity splash = AppHarness.follow(GameSplashActivity.class);
            waitForAlert("Alert");
            assertEquals("You are logged in from another device.", AppHarness.alertPart(R.id.tvMessage));
            AppHarness.tap(AlertPopup.instance.okButton);
            AppHarness.loginButtons(splash);
            // The saved login type is cleared when the session is ended this way.
            assertEquals("", PrefData.getLoginType());
        } finally {
            // The extra socket is closed in finally so it can't stay connected into later tests.
            other.close();
        }
    }

    /** J6 / J62: after ten idle minutes the socket closes with "Anyone home ??"; Reconnect logs in again with SP. */
    @Test
    public void idleDisconnectReconnectsAndLogsInAgain() throws Exception {
        final GameServer server = AppHarness.host();
        AppHarness.guestLogin();
        // The player's server id is looked up from the saved device id so that a later SP can be
        // matched to this player through its uid.
        final String id = server.findPlayer(PrefData.getSavedDeviceId());
        // Setting remainingTime to zero triggers the idle timeout at once instead of after ten
        // minutes.
        GameSocketManager.instance.remainingTime = 0;
        waitForAlert("Anyone home ??");
        assertFalse(GameSocketManager.instance.isConnected());
        // The count is taken before Reconnect is tapped, so hasSp only looks at requests that the
        // reconnect produced.
        final int before = server.requests().size();
        AppHarness.tap(AlertPopup.instance.okButton);
        AppHarness.waitUntil("SP again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return hasSp(server, before, id);
            }
        });
        // The status loader is up during the reconnect; waiting for it to go means the login has
        // completed before the connection is checked.
        AppHarness.waitUntil("the status gone", new Callable<Boolean>() {
            public Boolean call() {
                return !GlobalLoader.isShowing();
            }
        });
        assertTrue(GameSocketManager.instance.isConnected());
        assertEquals("", AppHarness.alertPart(R.id.tvMessage));
    }

    /** J62: the server drops the connection; the app shows Reconnecting..., reconnects by itself and logs in again with SP. */
    @Test
    public void lostConnectionReconnectsByItself() throws Exception {
        final GameServer server = AppHarness.host();
        final DashboardActivity dashboard = AppHarness.guestLogin();
        final String id = server.findPlayer(PrefData.getSavedDeviceId());
        // The pause gives the login time to finish on the server before the connection is dropped.
        AppHarness.pause(500);
        final int before = server.requests().size();
        // The server closes this player's connection itself, so the app sees a drop it didn't ask
        // for and no alert is involved.
        server.dropConnection(id);
        // Both conditions are required: the shared loader must be visible and the dashboard's
        // status popup must show the reconnecting text.
        AppHarness.waitUntil("Reconnecting...", new Callable<Boolean>() {
            public Boolean call() {
                return GlobalLoader.isShowing()
                        && "Reconnecting...".equals(GameManager.getInstance(dashboard).statusPopup.messageText.getText().toString());
            }
        });
        AppHarness.waitUntil("SP again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return hasSp(server, before, id);
            }
        });
        AppHarness.waitUntil("the status gone", new Callable<Boolean>() {
            public Boolean call() {
                return !GlobalLoader.isShowing();
            }
        });
        assertTrue(GameSocketManager.instance.isConnected());
    }

    /** J62: no network at start gives "Oops! Connection Lost"; Reconnect without one says so; with one it goes on to the login buttons. */
    @Test
    public void noNetworkAlertReconnectsOnceTheNetworkIsBack() throws Exception {
        AppHarness.host();
        // The current active network is kept so it can be restored after the test has removed it.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // With no active network set, the app launches as if offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameSplashActivity splash = AppHarness.launch(GameSplashActivity.class, new Intent());
        waitForAlert("Oops! Connection Lost");
        assertTrue(AppHarness.alertPart(R.id.tvMessage).startsWith("It's looks like that you lost your internet connection."));
        assertEquals("Reconnect", AppHarness.alertPart(R.id.btnalertok));
        AppHarness.tap(AlertPopup.instance.okButton);
        // Reconnect checks the network again; while it is still missing the alert stays up with
        // the second message instead of closing.
        assertTrue(AppHarness.alertPart(R.id.tvMessage).startsWith("You have not enabled internet connection yet!"));
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Once the saved network is restored, the same Ok goes on to connect and show the login
        // buttons.
        AppHarness.tap(AlertPopup.instance.okButton);
        AppHarness.loginButtons(splash);
        assertEquals("", AppHarness.alertPart(R.id.tvMessage));
    }

    /** The lookup fails (nothing listens at its address): after three attempts the alert says so and Ok ends the app. */
    @Test
    public void failedLookupEndsInTheAlertAfterThreeAttempts() throws Exception {
        GameServer server = AppHarness.host();
        // Binding port 0 takes a free port, and closing it right away leaves a port that nothing
        // listens on, so connections to it fail.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        // The app reads the lookup address from this system property, so pointing it at the closed
        // port makes every lookup attempt fail.
        System.setProperty("kachuful.lookup", "http://127.0.0.1:" + port);
        try {
            AppHarness.launch(GameSplashActivity.class, new Intent());
            waitForAlert("Alert");
            assertEquals("Somethings goes wrong!\nSo we can't able to proceed your connection request.", AppHarness.alertPart(R.id.tvMessage));
            Integer status = AppHarness.exitStatus(new Callable<Object>() {
                public Object call() {
                    AppHarness.tap(AlertPopup.instance.okButton);
                    return null;
                }
            });
            assertEquals(Integer.valueOf(0), status);
        } finally {
            // The property is restored to the harness server's lookup address in finally, so later
            // launches reach the server again.
            System.setProperty("kachuful.lookup", server.lookupUrl());
        }
    }

    /** J7: a denied phone-state permission asks whether to try again; Yes asks for it again. */
    @Test
    public void deniedPhonePermissionRetriesOnYes() throws Exception {
        AppHarness.host();
        GameSplashActivity splash = AppHarness.loginButtons(AppHarness.launch(GameSplashActivity.class, new Intent()));
        // The launch has already asked for READ_PHONE_STATE; the recorded request supplies the
        // code and permission to answer with.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // The denial is delivered by calling the result callback directly, which is how the test
        // plays the user's answer.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("This permission is required for full functional app.\nWant to try again?", AppHarness.alertPart(R.id.tvMessage));
        AppHarness.tap(AlertPopup.instance.yesButton);
        assertEquals("", AppHarness.alertPart(R.id.tvMessage));
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // A new request object shows the permission was asked for again, not that the old request
        // was read twice.
        assertNotSame(asked, again);
        assertEquals(Manifest.permission.READ_PHONE_STATE, again.requestedPermissions[0]);
    }

    /** J9: Back on the dashboard asks "Are you sure want to exit?"; No stays, Yes disconnects and ends the app. */
    @Test
    public void dashboardBackAsksBeforeExiting() throws Exception {
        final DashboardActivity dashboard = AppHarness.guestLogin();
        // The pause lets the dashboard finish its start-up before Back is pressed.
        AppHarness.pause(500);
        dashboard.onBackPressed();
        assertEquals("Are you sure want to exit?", AppHarness.alertPart(R.id.tvMessage));
        AppHarness.tap(AlertPopup.instance.noButton);
        assertEquals("", AppHarness.alertPart(R.id.tvMessage));
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        Integer status = AppHarness.exitStatus(new Callable<Object>() {
            public Object call() {
                AppHarness.tap(AlertPopup.instance.yesButton);
                return null;
            }
        });
        assertEquals(Integer.valueOf(0), status);
        assertTrue(dashboard.isFinishing());
        // The socket closes asynchronously after Yes, so the test polls until it reports
        // disconnected.
        AppHarness.waitUntil("the socket closed", new Callable<Boolean>() {
            public Boolean call() {
                return !GameSocketManager.instance.isConnected();
            }
        });
    }

    /** J61: the push token that Firebase hands the app at install goes to the server with the login (SP DeviceId). */
    @Test
    public void pushTokenIsRegisteredWithTheLogin() throws Exception {
        GameServer server = AppHarness.host();
        // Creating the service and calling onTokenRefresh hands the app the token before the login
        // starts, so the SP can include it.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        GameSplashActivity splash = AppHarness.loginButtons(AppHarness.launch(GameSplashActivity.class, new Intent()));
        AppHarness.tap(splash.guestLoginButton);
        AppHarness.tap(splash.guestConfirmButton);
        AppHarness.follow(DashboardActivity.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), last(server, "SP").getString("DeviceId"));
    }

    /** The game splash opened while the dashboard lives (GameSocketManager's emit failure) closes at once and leaves the session alone. */
    @Test
    public void gameSplashOpenedOverTheDashboardClosesAtOnce() throws Exception {
        GameServer server = AppHarness.host();
        AppHarness.guestLogin();
        AppHarness.pause(500);
        int before = server.requests().size();
        // The activity is built only through create, with the logo animation off, so the test sees
        // how onCreate alone handles an existing session.
        ActivityController<GameSplashActivity> again = Robolectric.buildActivity(GameSplashActivity.class,
                new Intent().putExtra("logoAnim", false)).create();
        assertTrue(again.get().isFinishing());
        // The activity is destroyed so its teardown runs, and the following checks cover teardown
        // as well as creation.
        again.destroy();
        AppHarness.pause(300);
        assertTrue(GameSocketManager.instance.isConnected());
        // An unchanged request count shows that neither creating nor destroying the second splash
        // sent anything.
        assertEquals(before, server.requests().size());
    }

    /** The preloader that runs while the guest logs in stops once the splash has closed for the dashboard. */
    @Test
    public void thePreloaderStopsWhenTheSplashCloses() throws Exception {
        AppHarness.host();
        GameSplashActivity splash = AppHarness.loginButtons(AppHarness.launch(GameSplashActivity.class, new Intent()));
        AppHarness.tap(splash.guestLoginButton);
        AppHarness.tap(splash.guestConfirmButton);
        AppHarness.follow(DashboardActivity.class);
        // The first pause lets any tick that was already due land before the count is sampled.
        AppHarness.pause(300);
        int ticks = splash.progressTicks;
        AppHarness.pause(300);
        // Two readings 300 ms apart that match mean the preloader no longer advances.
        assertEquals(ticks, splash.progressTicks);
    }

    // ---- reading what the user and the server see ----

    static void waitForAlert(final String title) throws Exception {
        // The condition compares the title view's text with the expected title, so an open alert
        // with a different title keeps the wait going.
        AppHarness.waitUntil("the alert " + title, new Callable<Boolean>() {
            public Boolean call() {
                return title.equals(AppHarness.alertPart(R.id.tvalerttitle));
            }
        });
    }

    /** The data of the newest request of that name the server received. */
    static JSONObject last(GameServer server, String en) throws Exception {
        List<JSONObject> requests = server.requests();
        // Walks from the end of the log so the newest matching request is returned; with no match
        // it fails with an AssertionError naming the request.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getString("en").equals(en)) {
                return requests.get(i).getJSONObject("data");
            }
        }
        throw new AssertionError("no " + en + " received");
    }

    /** Whether an SP for the player's id came after the first n requests. */
    static boolean hasSp(GameServer server, int n, String id) throws Exception {
        List<JSONObject> requests = server.requests();
        // subList skips the first n logged requests, so an SP sent before that point does not
        // count.
        for (JSONObject request : requests.subList(n, requests.size())) {
            // The uid inside the data must equal the player's id; an SP for any other player is
            // ignored.
            if (request.getString("en").equals("SP") && id.equals(request.getJSONObject("data").optString("uid"))) {
                return true;
            }
        }
        return false;
    }

    /** The VIEW intent the app started (a browser or the store). */
    static Intent startedView() {
        Intent next;
        // getNextStartedActivity removes each intent as it is read, so intents before the VIEW one
        // are discarded and a second call starts after it.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("no VIEW intent started");
    }
}
