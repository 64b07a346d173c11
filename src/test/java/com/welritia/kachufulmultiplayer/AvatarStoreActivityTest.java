/*
 * Drives the avatar store through the real profile screen against a scripted server, checking
 * buying with chips, refusal when chips run short, switching to an owned avatar and an emptied
 * store. openStore taps the profile's Avatars button and waits for rows. waitForGrid then waits
 * for an exact count, and avatar and price reach into a row by index, so they need that wait
 * first. The numbers rely on one starting state: six avatars on offer, two owned and 5000 chips.
 */
package com.welritia.kachufulmultiplayer;

import static com.welritia.kachufulmultiplayer.AppHarness.*;
import static com.welritia.kachufulmultiplayer.UserProfileActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarStoreActivityTest {

    /** My profile's Avatars button (AA) opens the store, which lists the avatars I don't own. */
    static AvatarStoreActivity openStore(UserProfileActivity profile) throws Exception {
        tap(profile.avatarButton);
        AvatarStoreActivity store = follow(AvatarStoreActivity.class);
        waitUntil("the avatars", () -> store.avatargrid.getChildCount() > 0);
        return store;
    }

    static void waitForGrid(AvatarStoreActivity store, int count) throws Exception {
        // Both counts must match, because the adapter can hold the new list before the grid has
        // laid out its rows, and avatar and price read the laid-out rows through getChildAt.
        waitUntil(count + " avatars", () -> store.avatargrid.getAdapter().getCount() == count && store.avatargrid.getChildCount() == count);
    }

    static View avatar(AvatarStoreActivity store, int index) {
        return store.avatargrid.getChildAt(index).findViewById(R.id.frmgridrowmain);
    }

    static TextView price(AvatarStoreActivity store, int index) {
        return (TextView) store.avatargrid.getChildAt(index).findViewById(R.id.tvamt);
    }

    /** J64: a priced avatar bought with chips (PA, then AA) leaves the store and joins My Avatars. */
    @Test
    public void buyAnAvatarWithChips() throws Exception {
        AvatarStoreActivity store = openStore(myProfile(lobby()));
        waitForGrid(store, 6);
        assertEquals("3000", price(store, 0).getText().toString());
        tap(avatar(store, 0));
        // Buying the first avatar at 3000 leaves five on offer, with the 4000 one now first, and
        // takes 5000 chips down to 2000.
        waitForGrid(store, 5);
        assertEquals("4000", price(store, 0).getText().toString());
        assertEquals(2000, server.profile(me()).getLong("Chips"));
        tap(store.tvmine);
        // Mine shows the two avatars owned at the start plus the bought one, which comes last and
        // has its price hidden.
        waitForGrid(store, 3);
        assertEquals(View.GONE, price(store, 2).getVisibility());
    }

    /** An avatar dearer than my chips gives the server's message; nothing is bought. */
    @Test
    public void tooFewChipsBuyNothing() throws Exception {
        AvatarStoreActivity store = openStore(myProfile(lobby()));
        waitForGrid(store, 6);
        // 6000 is more than the 5000 chips held, so the server refuses, and both the grid and the
        // balance stay as they were.
        assertEquals("6000", price(store, 3).getText().toString());
        tap(avatar(store, 3));
        waitForAlert("You don't have enough chips to buy this avatar.");
        waitForGrid(store, 6);
        assertEquals(5000, server.profile(me()).getLong("Chips"));
    }

    /** J64: an owned avatar (UA) becomes my picture; the store closes and my profile shows it. */
    @Test
    public void useAnOwnedAvatar() throws Exception {
        UserProfileActivity profile = myProfile(lobby());
        AvatarStoreActivity store = openStore(profile);
        tap(store.tvmine);
        waitForGrid(store, 2);
        tap(avatar(store, 1));
        waitUntil("the store to close", () -> store.isFinishing());
        String picture = server.profile(me()).getString("pp");
        assertTrue(picture.endsWith("/avatar/a2.png"));
        // The profile takes up the new picture after the store closes, so a short pause comes
        // before comparing.
        pause(200);
        assertEquals(picture, profile.pictureUrl);
    }

    /** Buying the last avatar on offer empties the grid; the bought one is not offered again. */
    @Test
    public void buyingTheLastAvatarLeavesNothingOnOffer() throws Exception {
        DashboardActivity dashboard = lobby();
        server.setChips(me(), 100000);
        // Chips are raised so that no purchase is refused, and buying five of the six offered
        // avatars straight through the server leaves one in the store.
        for (int i = 3; i <= 7; i++) server.handle(me(), "PA", new JSONObject().put("AvatarId", "av" + i));
        AvatarStoreActivity store = openStore(myProfile(dashboard));
        waitForGrid(store, 1);
        tap(avatar(store, 0));
        waitForGrid(store, 0);
    }
}
