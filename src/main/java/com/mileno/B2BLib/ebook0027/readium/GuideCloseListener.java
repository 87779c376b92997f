/*
 * Finishes the guide activity when the attached view is clicked; nothing is saved or cleaned up
 * first.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.view.View;

class GuideCloseListener implements View.OnClickListener {
    final GuidePopActivity activity;

    GuideCloseListener(GuidePopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
