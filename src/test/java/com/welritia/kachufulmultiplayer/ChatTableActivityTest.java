/*
 * Robolectric tests of the table chat. Each test seats the player through PlayActivityTest.join
 * and opens ChatTableActivity from the chat icon with openChat. It then checks what a sent or
 * received message does to the seat bubbles, the kept history and the unread badge. COT request
 * counts and server pushes drive the checks, and the After hook clears the table so each test
 * starts unseated.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTableActivityTest {

    @After
    public void leaveTheTable() throws Exception {
        // Runs after every test, even a failed one, so a seat left at a table can't carry into the
        // next test's join.
        PlayActivityTest.tidy();
    }

    /** The chat icon asks for the phrases (GACM) and opens the table chat with them. */
    static ChatTableActivity openChat(PlayActivity play) throws Exception {
        AppHarness.tap(play.chatHolder);
        final ChatTableActivity chat = AppHarness.follow(ChatTableActivity.class);
        // tableButtons stays null until the phrases have arrived, so after this wait callers can
        // index tableButtons at once.
        AppHarness.waitUntil("the phrases", () -> chat.tableButtons != null);
        return chat;
    }

    /** J51: a canned phrase is sent (COT), the chat closes, my seat shows it and the history keeps it. */
    @Test
    public void aCannedPhraseIsSentShownAtMySeatAndKept() throws Exception {
        final PlayActivity play = PlayActivityTest.join(false, 3000);
        ChatTableActivity chat = openChat(play);
        assertEquals("Hi", chat.tableButtons[0].getText().toString());
        // The history list stays hidden while nothing has been said; after one send it must be
        // visible with exactly one row.
        assertEquals(View.INVISIBLE, chat.chatList.getVisibility());
        AppHarness.tap(chat.tableButtons[0]);
        // A tapped phrase finishes the chat at once, before the bubble shows, so the bubble is
        // checked with a wait afterwards.
        assertTrue(chat.isFinishing());
        AppHarness.waitUntil("my bubble", () -> play.bottomPopText.getVisibility() == View.VISIBLE
                && play.bottomPopText.getText().toString().equals("Hi"));
        // Returning to the table before reopening makes the second openChat start a fresh chat
        // screen that has to show the kept message.
        AppHarness.comeBackTo(play);
        chat = openChat(play);
        assertEquals(View.VISIBLE, chat.chatList.getVisibility());
        assertEquals(1, chat.chatList.getAdapter().getCount());
        // Builds row 0 straight from the adapter instead of reading a laid-out child, so the check
        // doesn't depend on the list having been drawn; my own message uses the right-hand text
        // view.
        View row = chat.chatList.getAdapter().getView(0, null, chat.chatList);
        assertEquals("Hi", ((TextView) row.findViewById(R.id.tvchatrightmsg)).getText().toString());
    }

    /** Typed text goes with Send; blank text sends nothing and the chat stays open. */
    @Test
    public void typedTextIsSentAndBlankTextIsNot() throws Exception {
        final PlayActivity play = PlayActivityTest.join(false, 3000);
        ChatTableActivity chat = openChat(play);
        // Takes the COT count before the blank send; an equal count afterwards shows that three
        // spaces sent nothing.
        int sent = PlayActivityTest.requestCount("COT");
        chat.messageInput.setText("   ");
        AppHarness.tap(chat.sendButton);
        assertFalse(chat.isFinishing());
        assertEquals(sent, PlayActivityTest.requestCount("COT"));
        chat.messageInput.setText("Well played all");
        AppHarness.tap(chat.sendButton);
        assertTrue(chat.isFinishing());
        AppHarness.waitUntil("my bubble", () -> play.bottomPopText.getText().toString().equals("Well played all"));
    }

    /** Another player's message shows at that seat and raises the unread badge. */
    @Test
    public void anotherPlayersMessageRaisesTheUnreadBadge() throws Exception {
        final PlayActivity play = PlayActivityTest.join(false, 3000);
        // The push below names play.topPlayer, so the table must be full before its username can
        // be read.
        AppHarness.waitUntil("the opponents", () -> !play.hasEmptySeat());
        assertEquals(View.INVISIBLE, play.chatCount.getVisibility());
        // Seat 2 with the top player's name puts the text in the top bubble, not mine, and the
        // badge counts it as 1 unread.
        AppHarness.server.push(PlayActivityTest.me(), "COT", new JSONObject().put("si", 2).put("_id", "p2")
                .put("text", "Good luck").put("fu", play.topPlayer.username).put("pp", ""));
        AppHarness.waitUntil("the bubble", () -> play.topPopText.getVisibility() == View.VISIBLE
                && play.topPopText.getText().toString().equals("Good luck"));
        assertEquals(View.VISIBLE, play.chatCount.getVisibility());
        assertEquals("1", play.chatCount.getText().toString());
    }
}
