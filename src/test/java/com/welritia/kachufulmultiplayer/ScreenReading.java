/*
 * Static helpers shared by the store, reward and lucky-draw tests. They wait until a guest's
 * dashboard can be used, read one text column out of a ListView, answer a purchase flow through
 * Robolectric's shadow of the buying activity, and read the message of the alert that is showing.
 * No state is kept; each helper works only on the activity or list it is given.
 */
package com.welritia.kachufulmultiplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.welritia.game_utils.PrefData;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Reading the list screens and finishing a Play purchase as the host does, for the store, reward and lucky-draw tests. */
final class ScreenReading {

    private ScreenReading() {
    }

    /** A new guest's dashboard once it shows the chips, has the boot list (GPTL) that Quick and Round join by, and takes taps (1.5 s after it resumes). */
    static DashboardActivity dashboard() throws Exception {
        return ready(AppHarness.guestLogin());
    }

    static DashboardActivity ready(final DashboardActivity dashboard) throws Exception {
        AppHarness.waitUntil("the chips", new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: a filled chip count and a non-empty quickCategoryId.
                // The chips alone can appear before the boot list arrives.
                return AppHarness.text(dashboard, R.id.tvdaschipcnt).length() > 0 && dashboard.appHelper.quickCategoryId.length() > 0;
            }
        });
        // Runs main-looper work due within the next 1000 ms of simulated time, moving the clock on
        // toward the end of the dashboard's tap gate before any caller taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return dashboard;
    }

    /** The logged-in player's _id as the app stored it from SP. */
    static String me() {
        return PrefData.getSavedUserId();
    }

    /** Waits until the list shows rows, then the text of view id in each row shown. */
    static List<String> column(final ListView list, int id) throws Exception {
        // Only rows currently laid out as children are read, so items past the visible ones are
        // left out of the result.
        AppHarness.waitUntil("the list rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must contain a TextView with this id; otherwise the cast or the lookup
            // fails.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The Play store screen the buy intent started answers: its result goes back to the buying activity. */
    static void finishPurchase(Activity buyer) throws Exception {
        // The short pause lets the buy intent be started before the shadow is asked for it.
        AppHarness.pause(200);
        ShadowActivity.IntentForResult started = shadowOf(buyer).getNextStartedActivityForResult();
        // The result code is read from the started intent's
        // StandInBillingService.EXTRA_RESULT_CODE, or RESULT_CANCELED when the extra is absent.
        // The same intent is handed back as the result data, with the request code that started
        // it.
        shadowOf(buyer).callOnActivityResult(started.requestCode,
                started.intent.getIntExtra(StandInBillingService.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED), started.intent);
        // The later pause gives the buyer's result handling time to reach the server and show any
        // dialog.
        AppHarness.pause(300);
    }

    /** The message of the billing error dialog (AlertDialog) showing, or "". */
    static String errorDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string covers both no dialog and a dismissed one, so callers can compare text
        // without checking for null.
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }
}
