/*
 * Switch handler in SettingsDialog that stores the new state with PreferenceStore.setUserstyleUse
 * and then passes it to the dialog listener's setNightMode.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

// UserStyle 사용 여부
class UserStyleToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    UserStyleToggleListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        PreferenceStore.setUserstyleUse(dialog.getContext(), isChecked);
        dialog.listener.setNightMode(isChecked);
    }
}
