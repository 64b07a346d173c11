/*
 * Shows a pop-up rules screen with two tabs, Quick and Round, each listing rule paragraphs in a
 * ListView. onCreate binds the views, sizes them from a 1280-wide design, gives the close button
 * and both tabs one throttled touch listener, and opens on the Quick tab. A tap on a tab calls
 * selectTab, which restyles both tabs and sets a new RowAdapter over that tab's string array; the
 * adapter renders each string as HTML in its own row. setScaledSize writes the shared fields
 * scaledWidth and scaledHeight, so each caller reads them right after its own call. A static
 * handler takes JSON messages, including an optional "data" intent extra, and is cleared when the
 * screen closes.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritia.game_utils.FontHelper;
import com.welritia.game_utils.GameManager;
import com.welritia.game_utils.GameSocketManager;
import com.welritia.game_utils.ScreenMetrics;
import com.welritia.game_utils.SoundManager;
import com.welritia.game_utils.TouchFeedback;

import org.json.JSONObject;

public class HowToPlayActivity extends Activity {

    String logTag = "HowToPlay Activity";

    GameManager gameManager;

    GameSocketManager socketManager;

    SoundManager soundPlayer;

    /**
     * Larger screen dimension from ScreenMetrics, set in onCreate before any setScaledSize call,
     * since that method divides it by 1280.
     */
    int screenWidth;
    /**
     * Output of the latest setScaledSize call; every call overwrites both fields, including the
     * ones made while binding list rows.
     */
    int scaledWidth;
    int scaledHeight;

    /**
     * Base time for the touch throttle; onResume and onPause set it 300 ms in the future, so for a
     * short while it can be later than the current time.
     */
    long lastTouchTime = 0;

    /**
     * Static, so it can be reached through the class rather than an instance; finish and onDestroy
     * both set it back to null.
     */
    public static Handler messageHandler;

    FrameLayout popupBackground;
    TextView titleView;
    ImageView closeButton;

    FrameLayout contentFrame;
    LinearLayout topLayout;
    TextView quickTab;
    TextView roundTab;
    ImageView topDivider;

    ListView rulesList;

    /**
     * One HTML string per list row; the font tags colour the trump and ranking text when
     * RowAdapter passes each string through Html.fromHtml.
     */
    String[] quickRules = {
            "Each player receives 13 cards, for a total of 52 cards.",
            "The dealer is chosen randomly in the first round, with the starting player to the left of the dealer in a clockwise direction.",
            "In Quick Mode The<font color=#f3f31e> TRUMP </font>is defined randomly from Hearts, Spades, Diamonds and Clubs. <font color=#f3f31e> TRUMP SUIT</font> cards are considered higher than all the other suits.",
            "The turn to bid goes around the table only once starting with the player to the left of the dealer.",
            "The player who sits to the left of the dealer leads the first card. Any card may be led, and other players must play cards of the led suit if they have it in their hand. " +
                    "A player who does not have the led suit in their hand has the option to play a trump or a different suit.",
            "A trump always beats any non-trump cards played in the trick. If there is more than one trump played, then the highest ranking trump will win the trick.",
            "If no one plays a trump, then the highest ranking card of the led suit wins the trick. The winner of each trick leads to the next one.",
            "The ranking of the cards within the suit are from high to low as follows: <font color=#f3f31e>A, K, Q, J, 10, 9, 8, 7, 6, 5, 4, 3, 2.</font>",
            "Each Player begins with a score of zero. The game is played like any other trick taking game starting with " +
                    "the player left of the dealer. The tricks for each player are counted at the end and each player that " +
                    "successfully takes the exact number of tricks that he declared receives ten plus the number of tricks declared/taken. " +
                    "Each player that does not take the exact number of tricks gets 0 points for the round."
    };

    /**
     * The &nbsp; runs indent the round lines, because HTML collapses plain spaces; <br/> keeps
     * each round on its own line.
     */
    String[] roundRules = {
            "The game is played in rounds, with each round having a different number of cards per hand and a different trump suit.",
            "<font color=#f3f31e> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Round 1:</font> Spades (10 Cards are dealt)<br/>" +
                    "<font color=#f3f31e> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Round 2:</font> Diamonds (11 Cards are dealt)<br/>" +
                    "<font color=#f3f31e> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Round 3:</font> Clubs (12 Cards are dealt)<br/>" +
                    "<font color=#f3f31e> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Round 4:</font> Hearts (13 Cards are dealt)",
            "The ranking of the cards within the suit are from high to low as follows:<br/><font color=#f3f31e> A, K, Q, J, 10, 9, 8, 7, 6, 5, 4, 3, 2.</font>",
            "Each player is dealt the designated number of cards for the round. Players " +
                    "simultaneously declare the number of tricks they will take by the number of fingers held out.",
            "The game is played like any other trick taking game starting with the " +
                    "player left of the dealer. The tricks for each player are counted at " +
                    "the end and each player that successfully takes the exact number of " +
                    "tricks that he declared receives ten plus the number of tricks " +
                    "declared/taken. Each player that does not take the exact number of " +
                    "tricks gets 0 points for the round."
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.how_to_play_screen);
            overridePendingTransition(R.anim.from_top_to_bottom, R.anim.none);

            popupBackground = (FrameLayout) findViewById(R.id.frmhtpbkgpopup);
            titleView = (TextView) findViewById(R.id.tvhtptitle);
            closeButton = (ImageView) findViewById(R.id.ivhtpbtnclose);

            contentFrame = (FrameLayout) findViewById(R.id.frmhtpcontent);
            topLayout = (LinearLayout) findViewById(R.id.lltop);
            quickTab = (TextView) findViewById(R.id.tvhtpquick);
            roundTab = (TextView) findViewById(R.id.tvhtpround);
            topDivider = (ImageView) findViewById(R.id.ivtopdivider);
            rulesList = (ListView) findViewById(R.id.lsthtp);

            // Built with the callback form, so it runs on the main thread's looper; it must exist
            // before the intent's "data" message is posted further down.
            messageHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // msg.obj is parsed as JSON with its "en" key read; a non-JSON payload or
                        // a missing key throws, and the catch just prints the stack trace before
                        // returning false.
                        JSONObject json = new JSONObject(msg.obj.toString());
                        String eventName = json.getString("en");

                    } catch (Exception e) {
                        new StringBuilder("Listen Event == EXP == ").append(e);
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // ScreenMetrics is initialised before maxDimension and any scaleWidth or scaleHeight
            // call below, since all sizing here depends on it.
            ScreenMetrics.init(this);
            screenWidth = ScreenMetrics.maxDimension();

            FontHelper.initTypeface(this);
            gameManager = GameManager.getInstance(this);
            socketManager = GameSocketManager.getInstance(this);
            soundPlayer = SoundManager.getInstance(this);

            int marginL = ScreenMetrics.scaleWidth(50);
            int marginR = ScreenMetrics.scaleWidth(60);
            FrameLayout.LayoutParams popupBkgParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The unequal side margins, 50 on the left and 60 on the right in design units, shift
            // the pop-up a little off centre.
            popupBkgParam.setMargins(marginL, 0, marginR, 0);
            popupBackground.setLayoutParams(popupBkgParam);

            FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            titleParam.topMargin = ScreenMetrics.scaleHeight(55);
            titleParam.leftMargin = ScreenMetrics.scaleWidth(7);
            titleView.setLayoutParams(titleParam);

            // Square 85 by 85 design units; with screenWidth 1920 this gives 1920*85/1280 = 127 px
            // wide and 127*85/85 = 127 px high.
            setScaledSize(85, 85);
            FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
            closeParam.topMargin = ScreenMetrics.scaleHeight(73);
            // The negated margin moves the button to the right, past the frame's right edge by 15
            // scaled units.
            closeParam.rightMargin = ScreenMetrics.scaleWidth(15) * (-1);
            closeButton.setLayoutParams(closeParam);

            // Only scaledWidth is used next; the frame's height comes from scaleHeight(540), not
            // from scaledHeight. With screenWidth 1920 the width is 1500 px.
            setScaledSize(1000, 550);
            FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(scaledWidth, ScreenMetrics.scaleHeight(540), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            contentParam.leftMargin = ScreenMetrics.scaleWidth(15);
            contentParam.topMargin = ScreenMetrics.scaleHeight(120);
            contentFrame.setLayoutParams(contentParam);

            FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The vertical offsets of the tab row, divider and list scale with scaleWidth, not
            // scaleHeight, so they follow screen width.
            topParam.topMargin = ScreenMetrics.scaleWidth(10);
            topLayout.setLayoutParams(topParam);

            // Both tabs share this 200 by 70 size, so the second tab's params must be built before
            // the next setScaledSize call changes the fields.
            setScaledSize(200, 70);
            LinearLayout.LayoutParams quickTabParam = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
            quickTab.setLayoutParams(quickTabParam);

            LinearLayout.LayoutParams roundTabParam = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
            roundTabParam.leftMargin = ScreenMetrics.scaleWidth(20);
            roundTab.setLayoutParams(roundTabParam);

            int pad = ScreenMetrics.scaleWidth(10);
            quickTab.setPadding(0, pad, 0, 0);
            roundTab.setPadding(0, pad, 0, 0);

            FrameLayout.LayoutParams dividerParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.scaleWidth(3), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            dividerParam.topMargin = ScreenMetrics.scaleWidth(75);
            topDivider.setLayoutParams(dividerParam);

            FrameLayout.LayoutParams listParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            listParam.topMargin = ScreenMetrics.scaleWidth(110);
            rulesList.setLayoutParams(listParam);

            titleView.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(titleView, 22);

            quickTab.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(quickTab, 16);

            roundTab.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(roundTab, 16);

            // All three views share one listener, which tells them apart by comparing the view
            // reference in onTouch.
            closeButton.setOnTouchListener(touchListener);
            quickTab.setOnTouchListener(touchListener);
            roundTab.setOnTouchListener(touchListener);

            Intent intent = getIntent();
            // The extra goes through the same handler as any other message, posted to the main
            // looper, so it is handled only after onCreate returns.
            if (intent.hasExtra("data")) {
                Message msg = new Message();
                msg.obj = intent.getStringExtra("data");
                messageHandler.sendMessage(msg);
            }

            // The Quick tab is selected at start, so the list is never empty when the screen first
            // shows.
            selectTab(quickTab);

        } catch (Exception e) {
            new StringBuilder("onCreate == EXP == ").append(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSocketManager.registerContext(this);
        // Pushing the base time 300 ms ahead, together with the 500 ms check, ignores touches for
        // about 800 ms after resuming: resumed at 10000 ms, the base is 10300, so a touch at 10700
        // (gap 400) is dropped and one at 10800 (gap 500) is handled.
        lastTouchTime = SystemClock.elapsedRealtime() + 300;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastTouchTime = SystemClock.elapsedRealtime() + 300;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled here as well as in finish, so the static reference is cleared even when the
        // activity is destroyed without finish being called.
        messageHandler = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing screen slides out with the to_bottom_to_top
        // animation, the reverse of the opening one set in onCreate.
        overridePendingTransition(R.anim.none, R.anim.to_bottom_to_top);
        messageHandler = null;

        // Closes any alert or status view the shared GameManager is showing, so none remains over
        // the screen below.
        gameManager.dismissAlert();
        gameManager.hideStatus();

    }

    /**
     * Leaving the body empty and not calling super keeps the back key from closing the screen;
     * only the close button calls finish.
     */
    @Override
    public void onBackPressed() {

    }

    // Ignores touches that come within 500 ms of the last handled one
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            long newTime = SystemClock.elapsedRealtime();
            // A negative gap, when lastTouchTime still lies in the future after onResume or
            // onPause, is also under 500 and is dropped.
            if ((newTime - lastTouchTime) < 500)
                return false;
            else {
                // Down only gives pressed feedback; the action runs on up, and cancel undoes the
                // feedback without running any action.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TouchFeedback.touchDown(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    TouchFeedback.touchUp(v);

                    soundPlayer.playClickSound();

                    if (v == closeButton) {
                        finish();
                    } else if (v == quickTab) {
                        selectTab(quickTab);
                    } else if (v == roundTab) {
                        selectTab(roundTab);
                    }

                    // Only a handled up resets the base time, so an action is followed by a 500 ms
                    // pause before the next touch is accepted.
                    lastTouchTime = SystemClock.elapsedRealtime();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    TouchFeedback.touchUp(v);
                }
                return true;
            }
        }
    };

    /**
     * Both tabs are first set to the unselected yellow style, then the given tab is highlighted,
     * so exactly one tab looks selected. A new adapter is set on every call, even when the same
     * tab is tapped again, and the list reloads from the top of that array.
     */
    private void selectTab(TextView tab) {
        quickTab.setTextColor(Color.YELLOW);
        roundTab.setTextColor(Color.YELLOW);
        quickTab.setBackgroundResource(R.drawable.bkg_title);
        roundTab.setBackgroundResource(R.drawable.bkg_title);
        tab.setTextColor(Color.WHITE);
        tab.setBackgroundResource(R.drawable.bkg_title_selected);

        if (tab == quickTab) {
            rulesList.setAdapter(new RowAdapter(quickRules));
        } else if (tab == roundTab) {
            rulesList.setAdapter(new RowAdapter(roundRules));
        }
    }

    /**
     * Adapts a plain String array to rows; getCount is the array length, and position indexes
     * straight into it in getView.
     */
    private final class RowAdapter extends BaseAdapter {

        String[] rules;

        public RowAdapter(String[] rules) {
            this.rules = rules;
        }

        @Override
        public int getCount() {
            return rules.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // child views are kept in a RowHolder stored as the view's tag so reused rows skip
            // findViewById.
            RowHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.how_to_play_row, parent, false);

                holder = new RowHolder();
                holder.container = (FrameLayout) convertView.findViewById(R.id.frmhtmrowmain);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.llhtprowmain);
                holder.arrow = (ImageView) convertView.findViewById(R.id.ivhtparrow);
                holder.text = (TextView) convertView.findViewById(R.id.tvhtptext);

                convertView.setTag(holder);
            } else
                holder = (RowHolder) convertView.getTag();

            // Padding and layout params are reapplied on every bind, for new and reused rows
            // alike, so each row gets the same scaled sizing.
            int pad = ScreenMetrics.scaleWidth(10);
            holder.container.setPadding(0, pad, 0, pad);

            // This call overwrites the activity's shared scaledWidth and scaledHeight; the arrow
            // params read them at once. With screenWidth 1280 the arrow is 30 by 24 px.
            setScaledSize(30, 24);
            LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
            arrowParam.topMargin = ScreenMetrics.scaleWidth(5);
            holder.arrow.setLayoutParams(arrowParam);

            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParam.leftMargin = ScreenMetrics.scaleWidth(10);
            holder.text.setLayoutParams(textParam);

            holder.text.setTypeface(FontHelper.typeface);
            FontHelper.setTextViewSize(holder.text, 13);
            // Renders the <font> colours, &nbsp; and <br/> tags in the rule strings.
            holder.text.setText(Html.fromHtml(rules[position]));

            return convertView;
        }

        /**
         * Holds the child views of one inflated row; stored as the row's tag and read back when
         * the row is reused.
         */
        private final class RowHolder {
            FrameLayout container;
            LinearLayout rowLayout;
            ImageView arrow;
            TextView text;
        }
    }

    // Scales a width given for a 1280-wide design to the screen and derives the height from the aspect ratio
    private void setScaledSize(int width, int height) {
        // Integer arithmetic truncates: with screenWidth 1920 and width 200, 1920*200/1280 = 300;
        // height 70 then gives 300*70/200 = 105, keeping the 200:70 ratio.
        scaledWidth = screenWidth * width / 1280;
        scaledHeight = scaledWidth * height / width;
    }
}
