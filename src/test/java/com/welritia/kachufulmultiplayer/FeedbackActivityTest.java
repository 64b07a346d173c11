/*
 * Drives the feedback screen, opened from Settings, against the test game server and checks both
 * what the user sees and what the server receives. openFeedback taps the Settings row, follows the
 * FeedbackActivity it starts and waits for it to settle. Each test then fills the inputs, taps
 * Send, and reads either the alert text or the server's logged requests; sentFeedback counts the
 * FM entries among those requests. tapOk presses Ok on AlertPopup.instance, so it is only
 * meaningful once an alert is showing.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Settings, then Feedback, once the name is filled in (100 ms after the screen opens). */
    static FeedbackActivity openFeedback(SettingActivity settings) throws Exception {
        AppHarness.tap(settings.row22Frame);
        FeedbackActivity feedback = AppHarness.follow(FeedbackActivity.class);
        // The 900 ms wait is well past the 100 ms delay, so nameInput already holds its text when
        // the caller reads it.
        AppHarness.pause(900);
        return feedback;
    }

    static void tapOk() {
        AppHarness.tap(AlertPopup.instance.okButton);
    }

    static int sentFeedback(GameServer server) {
        int n = 0;
        // Every logged request is counted, not just the newest, so callers compare a count taken
        // before with one taken after.
        for (JSONObject request : server.requests()) {
            // optString returns an empty string when "en" is missing, so a request without a name
            // is skipped instead of throwing.
            if (request.optString("en").equals("FM")) n++;
        }
        return n;
    }

    /** J42: a guest's feedback goes out as FM; the reply thanks the user and Ok closes the screen. */
    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        // openSettings with no argument gives a guest session, which is why the name field is
        // expected to start with "Guest" and be locked.
        final FeedbackActivity feedback = openFeedback(SettingActivityTest.openSettings());
        assertTrue(feedback.nameInput.getText().toString().startsWith("Guest"));
        assertFalse(feedback.nameInput.isFocusable());
        feedback.emailInput.setText("player@example.com");
        feedback.feedbackInput.setText("Nice game");
        AppHarness.tap(feedback.sendButton);
        // The thanks depends on the server's reply, which arrives asynchronously, so the test
        // polls for the alert rather than checking right after the tap.
        AppHarness.waitUntil("the thanks", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.alertText().equals("Thank you for your valuable response...!");
            }
        });
        List<JSONObject> requests = AppHarness.server.requests();
        // The newest logged request is read as the feedback, so nothing else may reach the server
        // between the tap and the thanks.
        JSONObject sent = requests.get(requests.size() - 1).getJSONObject("data");
        assertEquals("Nice game", sent.getString("FeedBackText"));
        assertEquals("player@example.com", sent.getString("ue"));
        assertEquals("android", sent.getString("det"));
        tapOk();
        assertTrue(feedback.isFinishing());
    }

    /** J42 checks, in order: email empty, email malformed, feedback blank (cleared); nothing is sent; back is ignored. */
    @Test
    public void badInputIsRefusedBeforeSending() throws Exception {
        final FeedbackActivity feedback = openFeedback(SettingActivityTest.openSettings());
        // The count is taken before the first tap, so the single comparison at the end covers all
        // three refused sends.
        int before = sentFeedback(AppHarness.server);
        AppHarness.tap(feedback.sendButton);
        assertEquals("Please enter Email-Id!", AppHarness.alertText());
        tapOk();
        feedback.emailInput.setText("abc");
        AppHarness.tap(feedback.sendButton);
        assertEquals("Please enter valid Email-Id!", AppHarness.alertText());
        tapOk();
        feedback.emailInput.setText("player@example.com");
        // Spaces-only text tests the blank check; the assertion that follows shows the field is
        // also emptied.
        feedback.feedbackInput.setText("   ");
        AppHarness.tap(feedback.sendButton);
        assertEquals("Please enter your valuable feedback!", AppHarness.alertText());
        assertEquals("", feedback.feedbackInput.getText().toString());
        tapOk();
        feedback.onBackPressed();
        assertFalse(feedback.isFinishing());
        // The pause gives any stray send time to reach the server before the final count.
        AppHarness.pause(300);
        assertEquals(before, sentFeedback(AppHarness.server));
    }

    /** J42: a Facebook login's email is filled in and locked. */
    @Test
    public void aFacebookLoginsEmailIsFilledInAndLocked() throws Exception {
        FeedbackActivity feedback = openFeedback(SettingActivityTest.openSettings(AppHarness.facebookLogin()));
        // The expected email is read from the same local profile the login used, not from a fixed
        // string.
        assertEquals(com.facebook.GraphRequest.getLocalProfile().getString("email"), feedback.emailInput.getText().toString());
        assertFalse(feedback.emailInput.isFocusable());
    }
}
