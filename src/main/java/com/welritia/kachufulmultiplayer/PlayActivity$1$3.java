package com.welritia.kachufulmultiplayer;

import android.view.View;

final class PlayActivity$1$3 implements View.OnClickListener
{
    final PlayActivity$1 this$1;
    
    PlayActivity$1$3(final PlayActivity$1 outer) {
        this.this$1 = outer;
    }
    
    @Override
    public final void onClick(final View view) {
        // The dialog closes on any click; only the confirm button goes on to the next step.
        this.this$1.this$0.gameData.dismiss();
        if (view == this.this$1.this$0.gameData.getConfirmButton()) {
            this.this$1.this$0.sendStatusRequest();
        }
    }
}
