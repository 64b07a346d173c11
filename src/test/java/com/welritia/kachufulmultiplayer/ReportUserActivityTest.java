/*
 * Tests the report-a-player screen, reached from a buddy's card through his profile. One test
 * sends a complaint with a chosen reason and checks the fields of the FM request; the other checks
 * that a blank complaint is refused and nothing is sent. The helpers come in by static import from
 * AppHarness and from the buddies and profile tests.
 */
package com.welritia.kachufulmultiplayer;

import static com.welritia.kachufulmultiplayer.AppHarness.*;
import static com.welritia.kachufulmultiplayer.UserProfileActivityTest.*;
import static com.welritia.kachufulmultiplayer.BuddiesActivityTest.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportUserActivityTest {

    /** A buddy's card, his profile, then its Report button opens the report screen. */
    static ReportUserActivity reportScreen(String name) throws Exception {
        // Opens the buddies screen with one buddy of this name, so row 0 is that buddy and
        // buddyIds.get(0) is the uid the report must carry.
        BuddiesActivity buddies = openWithBuddies(lobby(), name);
        tap(buddies.buddyList.getChildAt(0).findViewById(R.id.llbuddyrow));
        waitForCard(buddies);
        tap(buddies.profileButton);
        UserProfileActivity profile = shown(follow(UserProfileActivity.class));
        tap(profile.reportButton);
        return follow(ReportUserActivity.class);
    }

    /** J63: the complaint with the chosen reason goes as FM reportTo {uid, un, reason}; the thanks alert's Ok closes the screen. */
    @Test
    public void reportAPlayer() throws Exception {
        ReportUserActivity report = reportScreen("Dev");
        assertEquals("Dev", report.userNameView.getText().toString());
        // The first reason starts checked, and checking the second clears it, so only one reason
        // is ever sent.
        assertTrue(report.optionChecks[0].isChecked());
        report.optionChecks[1].performClick();
        assertFalse(report.optionChecks[0].isChecked());
        report.messageInput.setText("Rude in the table chat");
        tap(report.sendButton);
        waitForAlert("Thanks! We will resolve your problem shortly...!");
        // Takes the latest FM request sent. Its reason is the label text of the checked option,
        // not the option's index.
        JSONObject sent = lastRequest("FM");
        assertEquals("Rude in the table chat", sent.getString("FeedBackText"));
        JSONObject to = sent.getJSONObject("reportTo");
        assertEquals(buddyIds.get(0), to.getString("uid"));
        assertEquals("Dev", to.getString("un"));
        assertEquals(report.optionLabels[1].getText().toString(), to.getString("reason"));
        AlertPopup.instance.okButton.performClick();
        assertTrue(report.isFinishing());
    }

    /** J63 check: a blank complaint gives "Please enter your complain...!" and sends nothing. */
    @Test
    public void aBlankComplaintIsRefused() throws Exception {
        ReportUserActivity report = reportScreen("Dev");
        int before = requests("FM");
        // Spaces alone count as blank: the screen refuses the complaint and empties the field.
        report.messageInput.setText("   ");
        tap(report.sendButton);
        assertEquals("Please enter your complain...!", shownDialogText());
        assertEquals("", report.messageInput.getText().toString());
        // The 300 ms pause gives any late send time to reach the server before the FM count is
        // compared with the earlier one.
        pause(300);
        assertEquals(before, requests("FM"));
    }
}
