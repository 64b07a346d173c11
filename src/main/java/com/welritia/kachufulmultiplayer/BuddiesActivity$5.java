package com.welritia.kachufulmultiplayer;

import android.text.InputFilter;
import android.text.Spanned;

final class BuddiesActivity$5 implements InputFilter {

    final BuddiesActivity this$0;

    BuddiesActivity$5(BuddiesActivity buddiesactivity) {
        this$0 = buddiesactivity;
    }

    // Input with a symbol is rejected; if that symbol is a space, a single space is kept
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String s;
        // Stops at the first character that is not a letter or digit. The whole inserted chunk,
        // including letters before it, is then replaced.
        for (int index = start; index < end; index++) {
            if (!Character.isLetterOrDigit(source.charAt(index))) {
                if ((new StringBuilder()).append("").append(source.charAt(index)).append("").toString().equals(" "))
                    s = " ";
                else
                    s = "";
                return s;
            }
        }
        // Null accepts the input unchanged.
        s = null;
        return s;
    }
}
