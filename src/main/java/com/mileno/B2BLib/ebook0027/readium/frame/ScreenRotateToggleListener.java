/*
 * Switch handler in SettingsDialog that first passes the new state to the dialog listener's
 * setScrollMode and then stores it with PreferenceStore.setScreenRotate.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class ScreenRotateToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    ScreenRotateToggleListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        dialog.listener.setScrollMode(isChecked);
        PreferenceStore.setScreenRotate(dialog.getContext(), isChecked);
    }
}
