package com.welritia.kachufulmultiplayer;

final class DashboardActivity$13$4 implements Runnable {
    final DashboardActivity$13 parent;

    DashboardActivity$13$4(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void run() {
        // Shows the insufficient-chips notice; its button only closes the dialog again.
        parent.dashboard.appHelper.showAlertWithTitle(parent.dashboard, "Insufficient Chips", "You haven't enough chips to continue\nthe game...!", 1, 0, new DashboardActivity$13$4$1(this));
    }
}
