/*
 * Edit toggle for Bookmark_Layer_FrameLayout. Entering edit mode calls uncheckAll and shows
 * editLayer. Leaving it calls hideCheckboxes and hides editLayer, so marks made while editing are
 * not kept.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkEditToggleListener implements View.OnClickListener {
    final Bookmark_Layer_FrameLayout frameLayout;

    BookmarkEditToggleListener(Bookmark_Layer_FrameLayout l) {super();this.frameLayout = l;}

    public void onClick(View v) {
        if(frameLayout.editMode) {
            frameLayout.editMode = false;
            frameLayout.hideCheckboxes();
            frameLayout.editLayer.setVisibility(View.GONE);
        } else {
            frameLayout.editMode = true;
            frameLayout.uncheckAll();
            frameLayout.editLayer.setVisibility(View.VISIBLE);
        }
    }
}
