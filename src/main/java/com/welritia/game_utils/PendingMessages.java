/*
 * Buffers socket payloads in static fields for screens that are not open yet: handleWwl and
 * handleMmn check the screen's static handler and either send the payload at once or keep it, and
 * the screen reads and clears the slot when it opens. Each slot keeps only the latest payload, so
 * an earlier one that was not shown is lost.
 */
package com.welritia.game_utils;

import android.os.Message;

import com.welritia.kachufulmultiplayer.DashboardActivity;
import com.welritia.kachufulmultiplayer.PlayActivity;

import java.util.ArrayList;

/**
 * Socket payloads kept for a screen that is not open when they arrive. Each slot holds the latest
 * payload of its event; the screen posts it to its handler once and clears the slot.
 */
public final class PendingMessages {

	/**
	 * cmdJt payloads that came while no game screen was open. The play screen re-posts them in
	 * their order and then replaces the list.
	 */
	public static ArrayList<String> messages = new ArrayList<String>();

	/**
	 * The promo offer of the SP reply, shown by the special offer screen.
	 */
	public static String promoOfferJson = null;

	// Payloads the dashboard posts to its handler when it is created: the lucky-draw winners
	// (cmdLdwl), the daily bonus (cmdCfdb), the buddy count (cmdOfc), the notification count
	// (cmdNrc), the alert (cmdAlert), the message count (cmdGcmc) and the weekly winners (cmdWwl).
	public static String luckyDrawWinnersData = null;
	public static String bonusData = null;
	public static String buddyCountData = null;
	public static String noticeData = null;
	public static String alertData = null;
	public static String messageData = null;
	public static String weeklyWinnersData = null;
	/**
	 * The maintenance notice (cmdMmn). The dashboard posts it again on every resume until its alert
	 * is closed.
	 */
	public static String maintenanceData = null;


	/**
	 * A weekly-winner payload goes to the dashboard when it is open, otherwise it waits in
	 * weeklyWinnersData.
	 */
	public static void handleWwl(String payload) {
		// A non-null handler is taken to mean the dashboard is open.
		if (DashboardActivity.messageHandler != null) {
			// The Message carries only the payload in obj; what stays 0.
			Message msg = new Message();
			msg.obj = payload;
			DashboardActivity.messageHandler.sendMessage(msg);
		} else {
			// Overwrites any weekly-winner payload still waiting.
			weeklyWinnersData = payload;
		}
	}

	/**
	 * A maintenance notice that came while the dashboard was closed: an open play screen gets it
	 * at once, and the dashboard shows it when it opens.
	 */
	public static void handleMmn(String payload) {
		// The play screen gets the notice at once when its handler is set.
		if (PlayActivity.uiHandler != null) {
			Message msg = new Message();
			msg.obj = payload;
			PlayActivity.uiHandler.sendMessage(msg);
		}
		// Stored in every case, even after the play screen got it, so the dashboard can show it
		// later too.
		maintenanceData = payload;
	}
}
