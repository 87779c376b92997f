/*
 * Switch handler in SettingsDialog that writes the chosen mode into the dialog's scrollMode field.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.model.ViewerSettings;

// Toggles the scroll mode between CONTINUOUS and AUTO
class ScrollModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    ScrollModeToggleListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Both branches call notifySettingsChanged after the field is assigned, so every flip, on
        // or off, is reported with the new mode already in place.
        if (isChecked) {
            dialog.scrollMode = ViewerSettings.ScrollMode.CONTINUOUS;
            dialog.notifySettingsChanged();
        }
        else {
            dialog.scrollMode = ViewerSettings.ScrollMode.AUTO;
            dialog.notifySettingsChanged();
        }
    }
}
