/*
 * Robolectric tests of the chips history screen reached from Settings. The tests prime the server
 * with a credit and a debit (CDR then PA) or with nothing, open the screen through openHistory,
 * and read each row's cells through cell. Row 0 is the later PA debit, so the list must run newest
 * first. The empty case checks that the message replaces both the table and its header.
 */
package com.welritia.kachufulmultiplayer;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welritia.game_utils.PrefData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChipsHistoryActivityTest {

    /** Settings, then Chips History: CLR's reply opens the list. */
    static ChipsHistoryActivity openHistory(SettingActivity settings) throws Exception {
        AppHarness.tap(settings.row12Frame);
        ChipsHistoryActivity history = AppHarness.follow(ChipsHistoryActivity.class);
        // Gives the CLR reply time to arrive, so callers see either the rows or the empty message.
        AppHarness.pause(300);
        return history;
    }

    /**
     * Inflates a fresh row for position from the adapter and returns one of its text views, so
     * rows can be read even if the list hasn't laid them out.
     */
    static TextView cell(ListView list, int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** J37: the rows show the action, chips before, the change (green +, red -) and the total, newest first. */
    @Test
    public void creditsAndDebitsAreListed() throws Exception {
        SettingActivity settings = SettingActivityTest.openSettings();
        String me = PrefData.getSavedUserId();
        // CDR and then PA with an avatar id record a credit and then a debit on the server, which
        // gives the history exactly two rows.
        AppHarness.server.handle(me, "CDR", null);
        AppHarness.server.handle(me, "PA", new JSONObject().put("AvatarId", "av3"));
        final ChipsHistoryActivity history = openHistory(settings);
        final ListView list = (ListView) history.findViewById(R.id.CHtablebody);
        // Waits for both rows before reading any cell; a count of 2 means both server actions
        // reached the list.
        AppHarness.waitUntil("the rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.tvCHmessage).getVisibility());
        assertEquals("Avatar", cell(list, 0, R.id.tvc1).getText().toString());
        // Worked numbers: 5,000 starting chips plus the 600 bonus give the 5.6 K before the
        // avatar, and 5.6 K minus 3.0 K leaves the 2.6 K total.
        assertEquals("5.6 K", cell(list, 0, R.id.tvc2).getText().toString());
        assertEquals("-3.0 K", cell(list, 0, R.id.tvCHcol3).getText().toString());
        assertEquals(Color.RED, cell(list, 0, R.id.tvCHcol3).getCurrentTextColor());
        assertEquals("2.6 K", cell(list, 0, R.id.tvc4).getText().toString());
        assertEquals("Daily bonus", cell(list, 1, R.id.tvc1).getText().toString());
        // Under a thousand the change is written with one decimal, no K and a plus sign, coloured
        // green.
        assertEquals("+600.0", cell(list, 1, R.id.tvCHcol3).getText().toString());
        assertEquals(Color.GREEN, cell(list, 1, R.id.tvCHcol3).getCurrentTextColor());
    }

    /** J37: with no rows the screen shows its message instead of the table. */
    @Test
    public void anEmptyHistoryShowsTheMessage() throws Exception {
        ChipsHistoryActivity history = openHistory(SettingActivityTest.openSettings());
        // No server actions were primed, so the reply holds no rows; the wait lets it arrive
        // before the message is checked.
        AppHarness.pause(300);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tvCHmessage).getVisibility());
        assertEquals("No chips history yet", AppHarness.text(history, R.id.tvCHmessage));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.CHtablebody).getVisibility());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.llCHtblheader).getVisibility());
    }
}
