/*
 * Builds an inbox holding one message from a new player. That player's PC request raises the
 * dashboard's message badge to 1, and the message button opens MessageActivity. Each test then
 * uses the single row's Open or Delete button. Results are checked on the list's text columns and,
 * for Delete, on the server's GGCH reply as well.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welritia.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** Another player writes to me (PC); the message button (badge 1) opens the inbox (GGCH). */
    private MessageActivity inboxWith(String name, String text) throws Exception {
        DashboardActivity dashboard = ScreenReading.dashboard();
        GameServer server = AppHarness.server;
        // The writer is a fresh player added to the same server, so the inbox holds only this
        // conversation.
        String writer = server.addPlayer(name, "", 50000);
        server.handle(writer, "PC", new JSONObject().put("tu", ScreenReading.me()).put("m", text));
        // The badge must read 1 before the tap, so the inbox opens only after the message has
        // reached the dashboard.
        AppHarness.waitUntil("the message badge", () -> AppHarness.text(dashboard, R.id.tvdasmessagecnt).equals("1"));
        AppHarness.tap(dashboard.messageButton);
        MessageActivity inbox = AppHarness.follow(MessageActivity.class);
        // Exactly one row, named for the writer.
        assertEquals(Arrays.asList(name), ScreenReading.column(inbox.messageListView, R.id.tvmsgname));
        return inbox;
    }

    /** J23: the inbox shows each partner with the last message; Open (GCTH) opens the chat with that history. */
    @Test
    public void openingAMessageShowsTheConversation() throws Exception {
        MessageActivity inbox = inboxWith("Chatty Chen", "Hello there");
        assertEquals(Arrays.asList("Hello there"), ScreenReading.column(inbox.messageListView, R.id.tvmsgtext));
        // Row 0 is the only conversation; its Open button starts the chat.
        AppHarness.tap(inbox.messageListView.getChildAt(0).findViewById(R.id.btnmsgopen));
        ChatActivity chat = AppHarness.follow(ChatActivity.class);
        assertEquals(Arrays.asList("Hello there"), ScreenReading.column(chat.chatList, R.id.tvchatleftmsg));
        // Opening the chat finishes the inbox, so it is not left underneath.
        assertTrue(inbox.isFinishing());
    }

    /** J23: Delete (DCM) removes the conversation from the inbox and from the server. */
    @Test
    public void deletingAConversationEmptiesTheInbox() throws Exception {
        MessageActivity inbox = inboxWith("Deleted Dev", "Bye");
        AppHarness.tap(inbox.messageListView.getChildAt(0).findViewById(R.id.btnmsgdelete));
        // The list is emptied asynchronously, so the test waits for the empty-state text to show.
        AppHarness.waitUntil("the empty inbox", () -> inbox.noResultText.getVisibility() == View.VISIBLE);
        assertEquals("You have no messages.", inbox.noResultText.getText().toString());
        // The server's own GGCH reply is checked too, so a list cleared only on screen would fail.
        assertEquals(0, AppHarness.server.handle(ScreenReading.me(), "GGCH", null).get(0).getJSONArray("data").length());
    }
}
