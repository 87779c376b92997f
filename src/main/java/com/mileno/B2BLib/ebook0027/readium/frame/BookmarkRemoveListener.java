/*
 * Delete button of the bookmark edit layer: removes the checked bookmarks, then puts the list back
 * into its non-edit state.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkRemoveListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkRemoveListener(BookmarkActivity a) {super();this.activity = a;}

    public void onClick(View v) {
        // This must run before hideCheckboxes, which overwrites every CHECK mark with NONE and
        // would leave nothing to delete.
        activity.deleteCheckedItems();
        activity.editMode = false;
        activity.hideCheckboxes();
        activity.resetEditMode();
    }
}
