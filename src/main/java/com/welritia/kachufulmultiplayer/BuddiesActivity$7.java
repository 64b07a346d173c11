package com.welritia.kachufulmultiplayer;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

final class BuddiesActivity$7
    implements FacebookCallback {

    final BuddiesActivity this$0;
    final String friendId;

    BuddiesActivity$7(BuddiesActivity buddiesactivity, String s) {
        this$0 = buddiesactivity;
        friendId = s;
    }

    /**
     * Cancel and error only show a toast and leave sentList unchanged.
     */
    public final void onCancel() {
        BuddiesActivity.showToast(this$0, "Send chips canceled....!");
    }

    public final void onError(FacebookException facebookexception) {
        BuddiesActivity.showToast(this$0, "There is some error while sending chips...!");
        (new StringBuilder("<<<<<<<< error ")).append(facebookexception);
    }

    public final void onSuccess(Object obj) {
        // The result type comes from the Facebook share library.
        com.facebook.share.widget.GameRequestDialog.Result result = (com.facebook.share.widget.GameRequestDialog.Result)obj;
        try {
            (new StringBuilder("FBF FBFFBFBFF FBFBFBF RESULT = ")).append(result);
            // The friend is marked as sent before the chips call, so the mark stays even if
            // sendChipsTo throws.
            this$0.sentList.add(friendId);
            BuddiesActivity.sendChipsTo(this$0, friendId, result.getRequestId());
        }
        catch (Exception exception) {
            (new StringBuilder("onSuccess == EXP == ")).append(exception);
            exception.printStackTrace();
        }
    }
}
