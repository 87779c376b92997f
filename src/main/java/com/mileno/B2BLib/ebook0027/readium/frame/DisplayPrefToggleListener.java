/*
 * Switch handler in SettingsDialog that stores the new state with
 * PreferenceStore.setScreenBrightUse and passes the same boolean to the dialog listener's
 * setScreenRotate.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

// 화면 밝기 사용자 선택
class DisplayPrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    DisplayPrefToggleListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        PreferenceStore.setScreenBrightUse(dialog.getContext(), isChecked);
        dialog.listener.setScreenRotate(isChecked);
    }
}
