package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Click handler that only dismisses whatever dialog appHelper is showing.
 */
final class DashboardActivity$13$5 implements View.OnClickListener {
    final DashboardActivity$13 parent;

    DashboardActivity$13$5(DashboardActivity$13 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        parent.dashboard.appHelper.dismissAlert();
    }
}
