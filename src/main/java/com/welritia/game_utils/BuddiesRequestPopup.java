/*
 * Shows a popup telling the player that another user wants to be friends, and sends the yes or no
 * answer over the game socket. getInstance keeps one popup per Context in static fields. It builds
 * a new one only when none exists, the dialog is missing or the Context differs. The constructor
 * then inflates the layout, sizes the views from the screen width and calls showDialog. showDialog
 * fills in the name and binds both buttons to the request id; each button encrypts an answer
 * through GameManager, emits it through GameSocketManager and closes the dialog.
 */
package com.welritia.game_utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.kachufulmultiplayer.R;

import org.json.JSONObject;

public final class BuddiesRequestPopup {
    /**
     * Static so one popup, its Dialog and its Context are shared across calls; getInstance
     * compares the stored Context to decide whether to rebuild, and the static closeDialog reaches
     * the Dialog without an instance.
     */
    private static BuddiesRequestPopup instance;
    private static Dialog dialog;
    private static Context context;
    /**
     * Scratch output of computeSize: width and height are overwritten by every call, so each
     * layout step must read them right after its own computeSize call.
     */
    private int screenWidth, width, height;

    private FrameLayout backFrame, titleFrame;
    private TextView titleText, messageText;
    private ImageView topLine;
    private LinearLayout contentLayout, buttonHolder;
    public Button yesButton, noButton;

    /**
     * Set on every getInstance call before any popup is built; the button listeners read them at
     * click time.
     */
    static GameManager gameManager;
    static GameSocketManager socketManager;
    long lastTime = 0;
    private String tag = "BuddiesRequestPopup";

    private BuddiesRequestPopup(Context mContext, String name, String id) {
        context = mContext;
        try {
            dialog = new Dialog(context, R.style.Theme_Floating_Transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.buddies_request_popup);
            // Not cancelable, so back and outside taps do nothing and the popup closes only
            // through the buttons or closeDialog.
            dialog.setCancelable(false);

            // Loaded in their own try so a failure still lets the views be found; screenWidth then
            // stays 0 and every computed size comes out 0.
            try {
                ScreenMetrics.init(context);
                screenWidth = ScreenMetrics.maxDimension();
                FontHelper.initTypeface(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            backFrame = (FrameLayout) dialog.findViewById(R.id.ivBRbackmain);
            titleFrame = (FrameLayout) dialog.findViewById(R.id.frmBRtitle);
            titleText = (TextView) dialog.findViewById(R.id.tvBRtitle);
            messageText = (TextView) dialog.findViewById(R.id.tvMessage);
            topLine = (ImageView) dialog.findViewById(R.id.ivBRtopline);
            contentLayout = (LinearLayout) dialog.findViewById(R.id.llBRcontent);
            buttonHolder = (LinearLayout) dialog.findViewById(R.id.frmBRbtnholder);
            yesButton = (Button) dialog.findViewById(R.id.btnBRyes);
            noButton = (Button) dialog.findViewById(R.id.btnBRno);

            try {
                // With screenWidth 1920 this gives the background frame a minimum of 1050 by 450.
                computeSize(700, 300);
                backFrame.setMinimumWidth(width);
                backFrame.setMinimumHeight(height);

                FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                titleFrame.setLayoutParams(titleParams);

                // Only width is used here, as the line length; its thickness comes from
                // scaleWidth(3).
                computeSize(350, 4);
                FrameLayout.LayoutParams topLineParams = new FrameLayout.LayoutParams(
                        width, ScreenMetrics.scaleWidth(3), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                topLineParams.topMargin = ScreenMetrics.scaleWidth(50);
                topLine.setLayoutParams(topLineParams);

                FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                contentParams.topMargin = ScreenMetrics.scaleWidth(70);
                contentLayout.setLayoutParams(contentParams);

                computeSize(150, 150);
                messageText.setMinHeight(height);

                computeSize(600, 100);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        width, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.topMargin = ScreenMetrics.scaleWidth(10);
                buttonHolder.setLayoutParams(buttonParams);

                // Both buttons share this size; only the yes button gets a left margin, spacing it
                // from the no button.
                computeSize(130, 65);
                LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(
                        width, height);
                noButton.setLayoutParams(noParams);

                LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams(
                        width, height);
                yesParams.leftMargin = ScreenMetrics.scaleWidth(50);
                yesButton.setLayoutParams(yesParams);

                titleText.setTypeface(FontHelper.typeface);
                FontHelper.setTextViewSize(titleText, 22);

                messageText.setTypeface(FontHelper.typeface);
                FontHelper.setTextViewSize(messageText, 17);

                yesButton.setTypeface(FontHelper.typeface);
                noButton.setTypeface(FontHelper.typeface);
                FontHelper.setButtonSize(yesButton, 16);
                FontHelper.setButtonSize(noButton, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both try blocks, so the popup is still shown when layout setup fails partway.
        showDialog(name, id);
    }

    /**
     * Rebuilds the popup, dismissing any open old dialog first, only when there is none or the
     * Context changed. A reused popup does not receive name and id; only a later showDialog call
     * applies them. Errors are printed and the previous instance, possibly null, is returned.
     */
    public static BuddiesRequestPopup getInstance(Context mContext, String name, String id) {
        try {
            gameManager = GameManager.getInstance(mContext);
            socketManager = GameSocketManager.getInstance(mContext);
            if (instance == null || dialog == null || context != mContext) {
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
                instance = new BuddiesRequestPopup(mContext, name, id);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void showDialog(String name, final String id) {
        try {
            // Dismisses a dialog already showing before the text changes, so it reappears with the
            // new message.
            closeDialog();
            messageText.setText(name + " wants to be your friend,\nWould you like to be?");
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            // Listeners are replaced on each call and capture this call's id, so a click answers
            // the request from the latest showDialog call.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Payload is _id plus accepted 1, encrypted with the cmdHallr code and
                        // emitted under that same code.
                        JSONObject json = new JSONObject();
                        json.put("_id", id);
                        json.put("accepted", 1);
                        String enc = gameManager.encrypt(ProtocolCodes.cmdHallr, json);
                        socketManager.emit(ProtocolCodes.cmdHallr, enc);

                        closeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same message as the yes button but with accepted 0, declining the
                        // request.
                        JSONObject json = new JSONObject();
                        json.put("_id", id);
                        json.put("accepted", 0);
                        String enc = gameManager.encrypt(ProtocolCodes.cmdHallr, json);
                        socketManager.emit(ProtocolCodes.cmdHallr, enc);

                        closeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-checked, so it can run before any popup exists; it dismisses only while the dialog is
     * showing.
     */
    public static void closeDialog() {
        try {
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // scales a 1280-based reference size to the screen, keeping the aspect ratio
    private void computeSize(int vw, int vh) {
        // Integer maths truncates: screenWidth 1920 with a 130 by 65 reference gives width
        // 1920*130/1280 = 195 and height 195*65/130 = 97. vw must be non-zero.
        width = (screenWidth * vw) / 1280;
        height = (width * vh) / vw;
    }
}
