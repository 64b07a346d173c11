/*
 * Opens Settings from a guest's dashboard and checks each row against the host. The four check
 * boxes send UUS and follow the flags the server keeps. Weekly Winners and Daily Bonus open their
 * screens from the reply. A guest's connect row switches the login type. Terms, Privacy and the ID
 * row show values from the host's config and profile. openSettings waits out the dashboard's tap
 * gate and then Settings' own gate with fixed pauses, so each test starts from a Settings screen
 * that accepts taps.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welritia.game_utils.PrefData;
import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** A guest on the dashboard taps the gear; returns Settings once its after-resume gate (1.1 s) has passed. */
    static SettingActivity openSettings() throws Exception {
        return openSettings(AppHarness.guestLogin());
    }

    /** The dashboard ignores touches for 1.5 s after it resumes; the user then taps the gear. */
    static SettingActivity openSettings(final DashboardActivity dashboard) throws Exception {
        AppHarness.waitUntil("the chips", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.text(dashboard, R.id.tvdaschipcnt).length() > 0;
            }
        });
        // 1600 ms covers the dashboard's 1.5 s touch gate with 100 ms to spare. A sooner tap would
        // be ignored, and follow would find no Settings.
        AppHarness.pause(1600);
        AppHarness.tap(dashboard.settingButton);
        SettingActivity settings = AppHarness.follow(SettingActivity.class);
        // Settings has its own 1.1 s gate after it resumes, so the caller's first tap lands after
        // it.
        AppHarness.pause(1100);
        return settings;
    }

    static JSONObject flags() throws Exception {
        // The flags object from the host's profile for the saved id. The tests read each setting
        // as an int, with 1 for a checked box and 0 for a cleared one.
        return AppHarness.server.profile(PrefData.getSavedUserId()).getJSONObject("flags");
    }

    /** J36: each box sends its UUS; the server keeps the flag and the box shows the confirmed value. */
    @Test
    public void theFourBoxesTurnTheSettingsOffOnTheServer() throws Exception {
        final SettingActivity settings = openSettings();
        assertTrue(settings.notificationCheckBox.isChecked() && settings.soundCheckBox.isChecked()
                && settings.vibrateCheckBox.isChecked() && settings.challengesCheckBox.isChecked());
        // The four taps go through AppHarness.tap, unlike the performClick pair in the revert
        // test, and all four are expected to stick.
        AppHarness.tap(settings.notificationCheckBox);
        AppHarness.tap(settings.soundCheckBox);
        AppHarness.tap(settings.vibrateCheckBox);
        AppHarness.tap(settings.challengesCheckBox);
        AppHarness.waitUntil("the server to keep all four", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject f = flags();
                // The sum is 0 only once every one of the four flags has been stored as 0, so one
                // wait covers all four requests.
                return f.getInt("_noti") + f.getInt("_sound") + f.getInt("_vibe") + f.getInt("_challenge") == 0;
            }
        });
        // A short pause lets the replies redraw the boxes before they are read.
        AppHarness.pause(300);
        assertFalse(settings.notificationCheckBox.isChecked() || settings.soundCheckBox.isChecked()
                || settings.vibrateCheckBox.isChecked() || settings.challengesCheckBox.isChecked());
        // The activity's userData follows the server too: soundFlag is 0 once the sound box is
        // off.
        assertEquals(0, settings.userData.soundFlag);
    }

    /** J36 check: a second toggle within 700 ms of the first is undone and never sent. */
    @Test
    public void aToggleTooSoonAfterTheLastIsReverted() throws Exception {
        SettingActivity settings = openSettings();
        // Back-to-back performClick calls with no time passing, so the second falls inside the 700
        // ms window.
        settings.soundCheckBox.performClick();
        settings.vibrateCheckBox.performClick();
        // Sound is off from the first click, while vibrate was flipped back to checked because its
        // toggle was refused.
        assertFalse(settings.soundCheckBox.isChecked());
        assertTrue(settings.vibrateCheckBox.isChecked());
        AppHarness.waitUntil("the sound flag", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return flags().getInt("_sound") == 0;
            }
        });
        AppHarness.pause(300);
        // The host still holding _vibe 1 shows that the refused toggle was never sent.
        assertEquals(1, flags().getInt("_vibe"));
        assertTrue(settings.vibrateCheckBox.isChecked());
    }

    /** J36: a UUS reply carries the server's flags, and the boxes are redrawn from them. */
    @Test
    public void theServersFlagsRedrawTheBoxes() throws Exception {
        final SettingActivity settings = openSettings();
        // UUS is handled on the host for my id with flags._challenge 0, which pushes the reply to
        // this client without any tap.
        AppHarness.server.handle(PrefData.getSavedUserId(), "UUS", new JSONObject().put("key", "flags._challenge").put("value", 0));
        AppHarness.waitUntil("the challenges box to clear", new Callable<Boolean>() {
            public Boolean call() {
                return !settings.challengesCheckBox.isChecked();
            }
        });
        // Only the challenges box changes; the other boxes keep their values.
        assertTrue(settings.soundCheckBox.isChecked());
    }

    /** J38: Weekly Winners sends PWL; the reply opens the top three with their wins. */
    @Test
    public void weeklyWinnersShowTheTopThree() throws Exception {
        GameServer server = AppHarness.host();
        String[] names = {"Weekly First", "Weekly Second", "Weekly Third"};
        for (int i = 0; i < 3; i++) {
            // Wins of 900, 800 and 700 (i = 2 gives 900 - 200) fix the order first, second and
            // third. Each player starts with 1000 chips.
            server.setWins(server.addPlayer(names[i], "", 1000), 900 - 100 * i);
        }
        SettingActivity settings = openSettings();
        AppHarness.tap(settings.row13Frame);
        final WeeklyWinnerMultiActivity winners = AppHarness.follow(WeeklyWinnerMultiActivity.class);
        AppHarness.waitUntil("the winners", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.text(winners, R.id.tvweeknm1).equals("Weekly First");
            }
        });
        assertEquals("Weekly Second", AppHarness.text(winners, R.id.tvweeknm2));
        assertEquals("Weekly Third", AppHarness.text(winners, R.id.tvweeknm3));
        // The first place's win count shows as a decimal, 900.0.
        assertEquals("900.0", AppHarness.text(winners, R.id.tvweekchip1));
        // Settings finishes once it has opened the winners screen.
        assertTrue(settings.isFinishing());
    }

    /** J39: Daily Bonus sends CFDBC; the reply opens the daily reward with the server's total. */
    @Test
    public void dailyBonusOpensTheDailyReward() throws Exception {
        SettingActivity settings = openSettings();
        AppHarness.tap(settings.row14Frame);
        final DailyRewardActivity reward = AppHarness.follow(DailyRewardActivity.class);
        AppHarness.waitUntil("the total", new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty total marks the CFDBC reply as drawn.
                return AppHarness.text(reward, R.id.tvdailyrow51).length() > 0;
            }
        });
        // a new guest: day 1 (500) and level 1 (100), no buddies
        assertEquals("Total : 600", AppHarness.text(reward, R.id.tvdailyrow51));
    }

    /** J40: a guest's "Connect Facebook" logs out to the login buttons; the Facebook login then opens the dashboard. */
    @Test
    public void connectFacebookSwitchesTheGuestToFacebook() throws Exception {
        SettingActivity settings = openSettings();
        assertEquals("Connect Facebook", settings.logoutButton.getText().toString());
        String guest = PrefData.getSavedUserId();
        // The name the Facebook SDK holds locally is read up front, to compare with the dashboard
        // after the new login.
        final String fbName = com.facebook.GraphRequest.getLocalProfile().getString("name");
        AppHarness.tap(settings.row11Frame);
        // Connecting clears both the login type and the saved id, so the splash shows the login
        // buttons instead of logging the guest back in.
        assertEquals("", PrefData.getLoginType());
        assertEquals("", PrefData.getSavedUserId());
        // After clearing the task, follow picks up the splash that the logout started with a
        // LOGOUT extra.
        AppHarness.clearTask();
        final GameSplashActivity splash = AppHarness.follow(GameSplashActivity.class);
        assertTrue(splash.getIntent().getBooleanExtra("LOGOUT", false));
        AppHarness.waitUntil("the login buttons", new Callable<Boolean>() {
            public Boolean call() {
                return splash.loginButtonLayout.getVisibility() == View.VISIBLE;
            }
        });
        AppHarness.pause(300); // the splash ignores taps for 1.1 s after it comes forward
        AppHarness.tap(splash.facebookLoginButton);
        final DashboardActivity dashboard = AppHarness.follow(DashboardActivity.class);
        AppHarness.waitUntil("the Facebook player", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.text(dashboard, R.id.tvdasunm).equals(fbName);
            }
        });
        assertEquals("FB", PrefData.getLoginType());
        // A different saved id shows that this login made a separate player rather than reusing
        // the guest.
        assertFalse(guest.equals(PrefData.getSavedUserId()));
        // Once logged in this way, the same row reads Logout.
        assertEquals("Logout", openSettings(dashboard).logoutButton.getText().toString());
    }

    /** J43: Terms and Privacy open the browser at the links that GGC gave. */
    @Test
    public void termsAndPrivacyOpenTheConfiguredLinks() throws Exception {
        SettingActivity settings = openSettings();
        JSONObject config = AppHarness.server.config();
        AppHarness.tap(settings.row23Frame);
        // getNextStartedActivity pops one intent off the application's started queue, so the two
        // reads take the intents in order.
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppHarness.pause(600);
        AppHarness.tap(settings.row24Frame);
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The links are compared with the host config's TERMS_AND_CONDITION and PRIVACY_POLICY
        // values rather than with literals.
        assertEquals(config.getString("TERMS_AND_CONDITION"), terms.getDataString());
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(config.getString("PRIVACY_POLICY"), privacy.getDataString());
    }

    /** J44: the disabled ID row shows the unique id the server gave. */
    @Test
    public void theIdRowShowsMyUniqueId() throws Exception {
        SettingActivity settings = openSettings();
        String uniqueId = AppHarness.server.profile(PrefData.getSavedUserId()).getString("unique_id");
        assertEquals(uniqueId, settings.idButton.getText().toString());
        // The ID row is a disabled button: it shows the id and takes no tap.
        assertFalse(settings.idButton.isEnabled());
    }
}
