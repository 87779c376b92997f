/*
 * Edit button of the bookmark list, which flips the activity's editMode. Entering edit mode shows
 * the edit layer with an empty checkbox on every row. Leaving it hides the layer and every row
 * checkbox, which drops any marks.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkEditModeListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkEditModeListener(BookmarkActivity a) {super();this.activity = a;}

    public void onClick(View v) {
        if(activity.editMode) {
            activity.editMode = false;
            activity.hideCheckboxes();
            activity.editLayer.setVisibility(View.GONE);
        } else {
            activity.editMode = true;
            activity.uncheckAll();
            activity.editLayer.setVisibility(View.VISIBLE);
        }
    }
}
