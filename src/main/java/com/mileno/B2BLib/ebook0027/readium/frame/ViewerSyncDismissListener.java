/*
 * Positive-button handler for the page-sync info alert. It dismisses only that alert and leaves
 * the settings dialog open.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.DialogInterface;

class ViewerSyncDismissListener implements DialogInterface.OnClickListener {
    final ViewerSettingDialog owner;

    ViewerSyncDismissListener(ViewerSettingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
