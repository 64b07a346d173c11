package com.welritia.kachufulmultiplayer;

final class PlayActivity$1$1 implements Runnable
{
    final PlayActivityMessageCallback this$1;
    final String val$card;
    
    PlayActivity$1$1(final PlayActivityMessageCallback outer, final String card) {
        this.this$1 = outer;
        this.val$card = card;
    }
    
    @Override
    public final void run() {
        // The card is removed only when held; the hand is redrawn and both card indices reset
        // regardless.
        if (this.this$1.activity.userCards.contains(this.val$card)) {
            this.this$1.activity.userCards.remove(this.val$card);
        }
        this.this$1.activity.refreshUserCards();
        this.this$1.activity.cardIndex = -1;
        this.this$1.activity.previousCardIndex = -2;
    }
}
