/*
 * Checks the chat screen opened from a buddy's row against a scripted server: the order of the
 * history, sending, a live reply and the refusal of blank input. chatWith opens the conversation
 * with the first buddy row, and waitForRows waits for a row count. message reads a row by index
 * and tells mine from the buddy's by which side is visible. Buddies come from openWithBuddies, so
 * these tests share its friend setup.
 */
package com.welritia.kachufulmultiplayer;

import static com.welritia.kachufulmultiplayer.AppHarness.*;
import static com.welritia.kachufulmultiplayer.UserProfileActivityTest.*;
import static com.welritia.kachufulmultiplayer.BuddiesActivityTest.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** A buddy's row, Chat (GCTH), opens the conversation. */
    static ChatActivity chatWith(BuddiesActivity buddies) throws Exception {
        tap(rowButton(buddies, 0, R.id.btnbuddyrowchat));
        return follow(ChatActivity.class);
    }

    static void waitForRows(ChatActivity chat, int rows) throws Exception {
        // The list must be visible as well as hold the rows; with no messages it stays hidden.
        waitUntil(rows + " messages", () -> chat.chatList.getVisibility() == View.VISIBLE && chat.chatList.getChildCount() == rows);
    }

    /** The text of a row: its left side for the buddy's messages, its right side for mine. */
    static String message(ChatActivity chat, int row) {
        View view = chat.chatList.getChildAt(row);
        boolean mine = view.findViewById(R.id.frmchatright).getVisibility() == View.VISIBLE;
        return (mine ? "me: " : "buddy: ") + ((TextView) view.findViewById(mine ? R.id.tvchatrightmsg : R.id.tvchatleftmsg)).getText();
    }

    /** J65: the history shows oldest first; my message (PC) and the buddy's answer join at the end. */
    @Test
    public void chatWithABuddy() throws Exception {
        BuddiesActivity buddies = openWithBuddies(lobby(), "Zoya");
        String zoya = buddyIds.get(0);
        // Both messages are sent before the screen opens, so they arrive as history rather than
        // live.
        server.handle(zoya, "PC", new JSONObject().put("tu", me()).put("m", "Hi there"));
        server.handle(zoya, "PC", new JSONObject().put("tu", me()).put("m", "Free for a game?"));
        ChatActivity chat = chatWith(buddies);
        waitForRows(chat, 2);
        assertEquals("buddy: Hi there", message(chat, 0));
        assertEquals("buddy: Free for a game?", message(chat, 1));
        chat.messageInput.setText("Yes, in five minutes");
        tap(chat.sendButton);
        waitForRows(chat, 3);
        assertEquals("me: Yes, in five minutes", message(chat, 2));
        // Sending clears the field, and the buddy's later PC then appears as a fourth row without
        // reopening the screen.
        assertEquals("", chat.messageInput.getText().toString());
        server.handle(zoya, "PC", new JSONObject().put("tu", me()).put("m", "Great"));
        waitForRows(chat, 4);
        assertEquals("buddy: Great", message(chat, 3));
    }

    /** J65 check: a blank message, by Send or by Enter, sends nothing and clears the field. */
    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        BuddiesActivity buddies = openWithBuddies(lobby(), "Zoya");
        ChatActivity chat = chatWith(buddies);
        // messages turns non-null once the empty history has arrived, so the later checks do not
        // race the load.
        waitUntil("the empty history", () -> chat.messages != null);
        int before = requests("PC");
        chat.messageInput.setText("   ");
        tap(chat.sendButton);
        assertEquals("", chat.messageInput.getText().toString());
        chat.messageInput.setText(" ");
        // Enter on a single space takes the same path as Send: the field clears and nothing goes
        // out.
        chat.messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", chat.messageInput.getText().toString());
        pause(300);
        // No PC request was made, and the list stays hidden because there are still no messages.
        assertEquals(before, requests("PC"));
        assertEquals(View.INVISIBLE, chat.chatList.getVisibility());
    }
}
