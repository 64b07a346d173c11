package com.welritia.kachufulmultiplayer;

final class DashboardActivity$13$3 implements Runnable {
    final DashboardActivity$13 parent;

    DashboardActivity$13$3(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void run() {
        // Shows the time-out dialog, whose single button only dismisses it without navigating
        // anywhere.
        parent.dashboard.appHelper.showAlertWithTitle(parent.dashboard, "Time out", "You haven't perform any action twice\nso system leads you to dashboard...", 1, 0, new DashboardActivity$13$3$1(this));
    }
}
