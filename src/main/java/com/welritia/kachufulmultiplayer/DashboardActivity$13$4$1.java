package com.welritia.kachufulmultiplayer;

import android.view.View;

/**
 * Dismisses the insufficient-chips dialog and does nothing else on click.
 */
final class DashboardActivity$13$4$1 implements View.OnClickListener {
    final DashboardActivity$13$4 parent;

    DashboardActivity$13$4$1(DashboardActivity$13$4 o) {
        parent = o;
    }

    @Override
    public final void onClick(View view) {
        parent.parent.dashboard.appHelper.dismissAlert();
    }
}
