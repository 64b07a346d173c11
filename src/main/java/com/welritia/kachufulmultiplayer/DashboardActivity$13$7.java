package com.welritia.kachufulmultiplayer;

import com.welritia.game_utils.InterstitialAdHelper;

final class DashboardActivity$13$7 implements Runnable {
    final DashboardActivity$13 parent;

    DashboardActivity$13$7(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void run() {
        // Loads an interstitial ad for the dashboard whenever this Runnable is run.
        InterstitialAdHelper.loadAd(parent.dashboard);
    }
}
