/*
 * Switch handler in SettingsDialog that only stores the new state through
 * PreferenceStore.setTouchSpace; the dialog's listener is not called.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

// 터치 스페이스 페이지 넘김 사용
class TouchSpaceToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    TouchSpaceToggleListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        PreferenceStore.setTouchSpace(dialog.getContext(), isChecked);
    }
}
