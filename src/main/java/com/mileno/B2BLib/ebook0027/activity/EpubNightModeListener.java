/*
 * Checked-change handler that locks the screen to its current orientation when checked and unlocks
 * it when unchecked, then stores the choice through setSettingUseLockViewer.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.utils.AppUtils;

class EpubNightModeListener implements CompoundButton.OnCheckedChangeListener {
    private final EpubViewerActivity activity;

    EpubNightModeListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            AppUtils.lockCurrentOrientation(this.activity);
        } else {
            AppUtils.unlockOrientation(this.activity);
        }
        // Saved on both branches, so the stored setting always follows the switch.
        this.activity.dataComponent.setSettingUseLockViewer(isChecked);
    }
}
