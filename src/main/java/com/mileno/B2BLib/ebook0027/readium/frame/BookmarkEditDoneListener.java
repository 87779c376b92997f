/*
 * Leaves edit mode in Bookmark_Layer_FrameLayout without deleting anything: it clears the marks,
 * hides the row checkboxes and hides the edit layer.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkEditDoneListener implements View.OnClickListener {
    final Bookmark_Layer_FrameLayout frameLayout;

    BookmarkEditDoneListener(Bookmark_Layer_FrameLayout l) {super();this.frameLayout = l;}

    public void onClick(View v) {
        frameLayout.uncheckAll();
        frameLayout.editMode = false;
        frameLayout.hideCheckboxes();
        frameLayout.hideEditLayer();
    }
}
