/*
 * Saves the inverse of the checkbox state as the show-guide-image preference, so checking the box
 * stores false and unchecking it stores true.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class GuideCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GuidePopActivity activity;

    GuideCheckListener(GuidePopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceStore.setShowGuideImage(activity, !isChecked);
    }
}
