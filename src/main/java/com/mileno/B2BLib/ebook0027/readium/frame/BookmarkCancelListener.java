/*
 * Cancel button of the bookmark edit layer: leaves edit mode without deleting anything, hides
 * every row checkbox and resets the header toggle.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkCancelListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkCancelListener(BookmarkActivity a) {super();this.activity = a;}

    public void onClick(View v) {
        activity.uncheckAll();
        activity.editMode = false;
        activity.hideCheckboxes();
        activity.resetEditMode();
    }
}
