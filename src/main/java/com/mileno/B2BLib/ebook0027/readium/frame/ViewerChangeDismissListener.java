/*
 * Positive-button handler for the viewer-change info alert. It dismisses only that alert and
 * leaves the settings dialog open.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.DialogInterface;

class ViewerChangeDismissListener implements DialogInterface.OnClickListener {
    final ViewerSettingDialog owner;

    ViewerChangeDismissListener(ViewerSettingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
