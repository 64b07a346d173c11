/*
 * Tests PendingMessages.handleWwl and handleMmn against the static screen handlers. With the
 * DashboardActivity and PlayActivity handlers null, the raw payloads stay in weeklyWinnersData and
 * maintenanceData. With a dashboard handler on the main looper, a weekly-winners payload is
 * delivered once and its slot is cleared.
 */
package com.welritia.game_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welritia.kachufulmultiplayer.DashboardActivity;
import com.welritia.kachufulmultiplayer.PlayActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Weekly-winner and maintenance payloads wait in their slots while no screen takes them, and go
 * to an open dashboard once.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingMessagesTest {

	@After
	public void tearDown() {
		// These statics outlive each test, so they are reset for the next one.
		DashboardActivity.messageHandler = null;
		PendingMessages.weeklyWinnersData = null;
		PendingMessages.maintenanceData = null;
	}

	@Test
	public void payloadsWaitWhileNoScreenIsOpen() {
		DashboardActivity.messageHandler = null;
		// Both screen handlers are null, so no screen can take either payload.
		PlayActivity.uiHandler = null;
		PendingMessages.handleWwl("{\"en\":\"WWL\"}");
		PendingMessages.handleMmn("{\"en\":\"MMN\"}");
		assertEquals("{\"en\":\"WWL\"}", PendingMessages.weeklyWinnersData);
		assertEquals("{\"en\":\"MMN\"}", PendingMessages.maintenanceData);
	}

	@Test
	public void openDashboardGetsTheWeeklyWinnersOnce() {
		final ArrayList<Object> received = new ArrayList<Object>();
		// Collects each delivered msg.obj in received, so the test can count deliveries.
		DashboardActivity.messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				received.add(msg.obj);
				return true;
			}
		});
		PendingMessages.handleWwl("{\"en\":\"WWL\"}");
		// idle runs the message posted to the main looper; before this, received is still empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		// The slot is empty once the payload has gone to the dashboard.
		assertNull(PendingMessages.weeklyWinnersData);
	}
}
