/*
 * Done button of Bookmark_Layer_FrameLayout: removes the checked bookmarks first, then leaves edit
 * mode and hides the row checkboxes and the edit layer.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkDoneListener implements View.OnClickListener {
    final Bookmark_Layer_FrameLayout frameLayout;

    BookmarkDoneListener(Bookmark_Layer_FrameLayout l) {super();this.frameLayout = l;}

    public void onClick(View v) {
        frameLayout.removeCheckedBookmarks();
        frameLayout.editMode = false;
        frameLayout.hideCheckboxes();
        frameLayout.hideEditLayer();
    }
}
