/*
 * Applies a font type picked in the settings dialog's font popup. It updates the dialog's fontType
 * and button label, then sends the listener all current settings with a null font family.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.d.FontMenuPopup;

class FontTypeListener implements FontMenuPopup.FontSelectListener {
    
    final SettingDialog settingDialog;
    
    FontTypeListener(SettingDialog dialog) {
        this.settingDialog = dialog;
    }
    
    @Override
    public void onFontSelected(int type) {
        // Picking the type already active returns early, so the label isn't rewritten and no
        // settings callback fires.
        if (settingDialog.fontType == type) {
            return;
        }
        settingDialog.fontType = type;
        settingDialog.fontButton.setText(settingDialog.appState.getStringArray(R.array.font_type_labels)[type]);
        if (settingDialog.listener != null) {
            settingDialog.listener.onSettingsChanged(
              settingDialog.fontType,
              null,
              settingDialog.fontSizeScale,
              settingDialog.lineSpacing,
              settingDialog.backgroundColor
            );
        }
    }
}
