/*
 * Click handler that opens the submenu dialog with the navigation map, the bookmark list and the
 * current chapter text, unless one is already shown.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.dialog.SubmenuDialog2;

class EpubMemoClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubMemoClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clearing this stops EpubPageHandler from hiding the menus while the dialog is up.
        this.activity.hideMenuPending = false;
        if (this.activity.findDialog(SubmenuDialog2.TAG) == null) {
            SubmenuDialog2 submenuDialog = SubmenuDialog2.newInstance(this.activity.navigationMap, this.activity.bookmarks, this.activity.chapterText.getText().toString());
            this.activity.showDialog2(submenuDialog);
        }
    }
}
