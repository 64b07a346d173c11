package com.welritia.kachufulmultiplayer;

import android.view.View;

final class PlayActivity$1$3 implements View.OnClickListener
{
    final PlayActivityMessageCallback this$1;
    
    PlayActivity$1$3(final PlayActivityMessageCallback outer) {
        this.this$1 = outer;
    }
    
    @Override
    public final void onClick(final View view) {
        // The dialog closes on any click; only the confirm button goes on to the next step.
        this.this$1.activity.gameData.dismissAlert();
        if (view == this.this$1.activity.gameData.getAlertPrimaryView()) {
            this.this$1.activity.sendStatusRequest();
        }
    }
}
