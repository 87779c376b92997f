/*
 * Switch handler in SettingsDialog that only stores the new state through
 * PreferenceStore.setMoveToVolumeKey; it calls nothing on the dialog's listener.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class MoveToVolumeKeyToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    MoveToVolumeKeyToggleListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        PreferenceStore.setMoveToVolumeKey(dialog.getContext(), isChecked);
    }
}
