/*
 * Switch handler in SettingsDialog that only forwards the new state to the listener's
 * setVolumeKeyPaging; nothing is written to PreferenceStore here.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.widget.CompoundButton;

// 음량키 옵션 on/off 토글 리스너
class VolumeKeyPagingToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    VolumeKeyPagingToggleListener(SettingsDialog d) {super();this.dialog = d;}

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        dialog.listener.setVolumeKeyPaging(isChecked);
    }
}
