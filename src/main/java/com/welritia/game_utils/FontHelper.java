package com.welritia.game_utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holds the shared typeface and sets text sizes scaled to the screen width.
 */
public final class FontHelper
{
    public static Typeface typeface = null;
    
    /**
     * Loads the font only on the first call, and later calls keep the existing typeface.
     */
    public static void initTypeface(Context context)
    {
        if (typeface == null)
            new FontHelper(context);
    }
    
    // a private Constructor prevents any other class from instantiating
    private FontHelper(Context context)
    {
        // font face to be applied on all TextView & Button
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/signika_regular.ttf");
    }
    
    /**
     * Scales from a 1280 px reference width in whole pixels. For example, size 20 on a 1920 px
     * wide screen gives 1920*40/1280 = 60 px.
     */
    public static void setTextViewSize(TextView tv, int size)
    {
        // font size
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.screenWidth * (size * 2) / 1280);
    }
    
    public static void setButtonSize(Button bt, int size)
    {
        // font size
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.screenWidth * (size * 2) / 1280);
    }
    
    public static void setEditTextSize(EditText et, int size)
    {
        // font size
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.screenWidth * (size * 2) / 1280);
    }
}
