/*
 * Host side of the tests under Robolectric. host() prepares the device services the app reads
 * (signatures, network, tasks, media, billing binder) and starts one GameServer per JVM. launch
 * and follow create activities and record their controllers in opened. waitUntil, pause and tap
 * advance the main looper in small real-time steps, so replies from other threads land, and after
 * each step destroyFinished destroys the screens the app finished. closeAll and clearTask reset
 * statics and screens, so each test begins like a new process.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests and the start: the game-server stand-in on 127.0.0.1, the
 * lookup setting pointed at it, bounded waits on the main looper, and the activities that the
 * app starts, created as the launcher would.
 */
public final class AppHarness {

    /**
     * Shared by all tests in the JVM; host builds it only while it is null and reuses it after
     * that.
     */
    static GameServer server;
    /**
     * Controllers of the activities created through launch, in creation order. destroyFinished and
     * clearTask walk the list backwards, so removing an entry does not shift the entries not yet
     * visited.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private AppHarness() {
    }

    /**
     * The host's part before the app starts: the package's signing certificate that a device
     * always has, the Play billing stand-in bound for the billing BIND intent, and the game-server
     * stand-in (once per test JVM) with the lookup setting pointed at it.
     */
    public static GameServer host() throws Exception {
        // closeAll comes first, so the earlier test's socket, screens and statics are gone before
        // the services are set up again.
        closeAll();
        Application app = RuntimeEnvironment.getApplication();
        // The package info is edited in place, so the app sees this signature when it reads its
        // own package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("308201")};
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkInfo has no public setter for its type name, so the field is set by reflection,
        // and the active network then reports WIFI.
        ReflectionHelpers.setField(connectivity.getActiveNetworkInfo(), "mTypeName", "WIFI");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A SplashActivity top task and a foreground process describe the app as on screen;
        // NotifyUserTest overrides these.
        task.topActivity = new ComponentName(app, SplashActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(java.util.Collections.singletonList(task));
        shadowOf(activityManager).setProcesses(java.util.Collections.singletonList(process));
        // Robolectric's MediaPlayer needs media info for each data source. Every source gets a 200
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
        // Binding is matched on this action and the com.android.vending package, so the app's
        // bindService for billing receives the StandInBillingService binder.
        Intent bind = new Intent(StandInBillingService.BIND_ACTION);
        bind.setPackage("com.android.vending");
        IBinder binder = Robolectric.setupService(StandInBillingService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), binder);
        if (server == null) {
            // The server uses the app's own key and IV resources, so its messages match
            // GameManager's encrypt and decrypt.
            server = new GameServer(app.getString(R.string.cipher_key), app.getString(R.string.cipher_iv));
            server.stepMs = 100;
            server.startMs = 300;
            server.start();
        }
        // the settings are the JVM's, the server this sandbox's (a class with other Robolectric settings has its own)
        System.setProperty("kachuful.lookup", server.lookupUrl());
        // Picture uploads go to the same server URL as the lookup.
        System.setProperty("kachuful.upload", server.lookupUrl());
        return server;
    }

    /** The guest login as a user makes it: the login buttons, Guest, then No; returns the dashboard it opens. */
    public static DashboardActivity guestLogin() throws Exception {
        // Every login runs host first, which also closes whatever an earlier test left open.
        host();
        final GameSplashActivity splash = loginButtons(launch(GameSplashActivity.class, new Intent()));
        tap(splash.guestLoginButton);
        tap(splash.guestConfirmButton);
        return follow(DashboardActivity.class);
    }

    /** The Facebook login as a user makes it (the stand-in's local account); returns the dashboard it opens. */
    public static DashboardActivity facebookLogin() throws Exception {
        host();
        final GameSplashActivity splash = loginButtons(launch(GameSplashActivity.class, new Intent()));
        tap(splash.facebookLoginButton);
        return follow(DashboardActivity.class);
    }

    /** Waits until the game splash shows its login buttons and takes taps (it ignores them for 1.1 s after it comes forward). */
    public static GameSplashActivity loginButtons(final GameSplashActivity splash) throws Exception {
        waitUntil("the login buttons", new Callable<Boolean>() {
            public Boolean call() {
                return splash.loginButtonLayout.getVisibility() == View.VISIBLE;
            }
        });
        // tap idles another 900 ms before touching. Counted from when the buttons are seen, these
        // 300 ms make the first tap land 1.2 s later, past the 1.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return splash;
    }

    /** Runs the action with System.exit caught as the host sees the process end; returns the exit status, or null if the app did not exit. */
    public static Integer exitStatus(Callable<?> action) throws Exception {
        final java.util.concurrent.atomic.AtomicReference<Integer> status = new java.util.concurrent.atomic.AtomicReference<Integer>();
        // This SecurityManager allows everything except exit, so System.exit becomes a
        // SecurityException and its status is recorded.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission permission) {
            }

            public void checkPermission(java.security.Permission permission, Object context) {
            }

            public void checkExit(int code) {
                status.set(code);
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            action.call();
        } catch (SecurityException exit) {
            // A SecurityException with no recorded status came from the action itself, so it is
            // rethrown.
            if (status.get() == null) {
                throw exit;
            }
        } finally {
            // The manager is removed in every case, so later code can exit normally.
            System.setSecurityManager(null);
        }
        return status.get();
    }

    /** The text of a part of the app's alert (R.id.tvalerttitle, tvMessage, btnalertok...) while it shows and the part is visible, else "". */
    public static String alertPart(int id) {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // The app's alert is recognised by its OK button being AlertPopup.instance.okButton,
            // so other dialogs with the same view ids are skipped.
            if (shown.isShowing() && AlertPopup.instance != null && shown.findViewById(R.id.btnalertok) == AlertPopup.instance.okButton) {
                TextView part = (TextView) shown.findViewById(id);
                return part.getVisibility() == View.VISIBLE ? part.getText().toString() : "";
            }
        }
        return "";
    }

    /** The message of the newest dialog still showing that has one (alert, friend request popups), or "". */
    public static String shownDialogText() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back and returns the first one that is still showing
        // and has a tvMessage view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = (TextView) shown.get(i).findViewById(R.id.tvMessage);
            if (shown.get(i).isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return "";
    }

    /** Runs the main looper in step with real time until the condition holds; fails after the bound. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The bound is 15 s of wall time. Each turn sleeps 20 ms so other threads can run, then
        // advances the looper by 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Finished screens are destroyed on each turn, so their handlers stop taking messages
            // while the wait goes on.
            destroyFinished();
        }
    }

    /** Lets the app run for the given time, as a user waiting would. */
    public static void pause(long millis) throws Exception {
        // Steps the same way as waitUntil but without a condition, for roughly the given wall
        // time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            destroyFinished();
        }
    }

    /** What a device does with the screens that the app finished: each is destroyed (its onDestroy drops its handlers). */
    private static void destroyFinished() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get().isFinishing()) {
                // The controller leaves opened before it is destroyed, so it is not destroyed
                // twice.
                destroy(opened.remove(i));
            }
        }
    }

    private static void destroy(ActivityController<?> screen) {
        try {
            // Pause, stop and destroy run in lifecycle order. Robolectric throws when a step does
            // not fit the activity's current state, and that exception is dropped.
            screen.pause().stop().destroy();
        } catch (RuntimeException alreadyClosed) {
            // a screen that the app finished or destroyed itself
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so a screen that finishes during setup is still
        // destroyed later.
        opened.add(controller);
        return controller.setup().get();
    }

    /** Closes what an earlier test left open, as a new process would start: the socket, each screen's onDestroy, the singletons. */
    public static void closeAll() {
        if (GameSocketManager.instance != null && GameSocketManager.instance.socket != null) {
            // an ended process hears no more of its socket, connected or still connecting: no reconnect logging the next test's player out
            GameSocketManager.instance.socket.off();
            GameSocketManager.instance.socket.close();
        }
        if (GameSocketManager.instance != null) {
            // nor its timers (connect timeout, idle countdown, reconnect) and heartbeat, which would alert the next test's screen
            for (String name : new String[] {"timeoutTimer", "countdownTimer", "reconnectTimer"}) {
                // The timers are private, so each is read by name through reflection; a null field
                // is skipped.
                java.util.Timer timer = ReflectionHelpers.getField(GameSocketManager.instance, name);
                if (timer != null) {
                    timer.cancel();
                }
            }
            android.os.Handler heartbeat = ReflectionHelpers.getField(GameSocketManager.instance, "heartbeatHandler");
            if (heartbeat != null) {
                heartbeat.removeCallbacks(GameSocketManager.instance.heartbeatRunnable);
            }
        }
        // Screens are destroyed before the singletons are cleared, so their onDestroy still finds
        // them.
        clearTask();
        GameSocketManager.instance = null;
        GameManager.resetInstance();
        // nor its alert and status dialogs (static in the app), which the next test must not dismiss
        AlertPopup.instance = null;
        ReflectionHelpers.setStaticField(AlertPopup.class, "dialog", null);
        ReflectionHelpers.setStaticField(GlobalLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(GlobalLoader.class, "dialog", null);
        // nor the payloads the app keeps (static) for a screen to come: table joins, the maintenance notice...
        com.welritia.game_utils.PendingMessages.messages = new java.util.ArrayList<String>();
        com.welritia.game_utils.PendingMessages.promoOfferJson = com.welritia.game_utils.PendingMessages.maintenanceData = null;
        com.welritia.game_utils.PendingMessages.luckyDrawWinnersData = com.welritia.game_utils.PendingMessages.bonusData = null;
        com.welritia.game_utils.PendingMessages.buddyCountData = com.welritia.game_utils.PendingMessages.noticeData = null;
        com.welritia.game_utils.PendingMessages.alertData = com.welritia.game_utils.PendingMessages.messageData = null;
        com.welritia.game_utils.PendingMessages.weeklyWinnersData = null;
        // nor the screens it asked for and no one opened
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** What FLAG_ACTIVITY_CLEAR_TASK does on a device: the screens open so far close (onDestroy); the connection stays. */
    public static void clearTask() {
        // Every recorded screen is destroyed, finishing or not, newest first; then the list is
        // emptied.
        for (int i = opened.size() - 1; i >= 0; i--) {
            destroy(opened.get(i));
        }
        opened.clear();
    }

    /** Waits until the app starts an activity of the given type, then creates it with the app's intent. */
    public static <T extends Activity> T follow(final Class<T> type) throws Exception {
        // A one-element array lets the anonymous Callable hand the matching intent back out.
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " to be started", new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                // Start requests for other activity types are taken off the queue and dropped
                // while searching.
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        started[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        // launch records the new controller, so it is destroyed later along with the others.
        return launch(type, started[0]);
    }

    /** A finger's tap: down then up, past the screens' 800 ms touch debounce. */
    public static void tap(View view) {
        // 900 ms of looper time passes first, so an 800 ms debounce from a resume or an earlier
        // tap is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        long now = SystemClock.uptimeMillis();
        // Both events are at the point (1, 1), and the UP is stamped 50 ms after the DOWN.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        boolean handled = view.dispatchTouchEvent(down);
        handled |= view.dispatchTouchEvent(up);
        // When neither event was consumed, a click is performed directly, so views that react
        // through an OnClickListener still respond.
        if (!handled) {
            view.performClick();
        }
        // Runs what the tap posted before finished screens are destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        destroyFinished();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the alert that the app shows last, or "" when none shows. */
    public static String alertText() {
        // Only the most recent dialog is checked; an older dialog still showing behind it is not.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView message = (TextView) dialog.findViewById(R.id.tvMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** Draws the window as the user sees it into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size, so 1280 by 720 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The user comes back to a screen: it pauses and resumes, as when the screen above it closes. */
    public static void comeBackTo(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                // Pausing and then resuming runs the screen's onResume again, which, for example,
                // points the socket back at that screen's handler.
                controller.pause().resume();
            }
        }
    }

    /** The Play Store's part after a purchase screen: the billing stand-in's answer for the buyer's
     *  last purchase goes back to the buyer's onActivityResult. */
    public static void purchaseAnswer(Activity buyer) {
        // Reads back the buyer's last startIntentSenderForResult: its request code and the intent
        // saved in the sender's PendingIntent.
        org.robolectric.shadows.ShadowActivity.IntentSenderRequest request = shadowOf(buyer).getLastIntentSenderRequest();
        Intent answer = shadowOf(((org.robolectric.fakes.RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // onActivityResult is protected, so it is called by reflection. The result code is the one
        // the intent carries, or RESULT_CANCELED when it carries none.
        ReflectionHelpers.callInstanceMethod(buyer, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, answer.getIntExtra(StandInBillingService.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED)),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        // Runs what onActivityResult posted before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
