/*
 * Select-all toggle of Bookmark_Layer_FrameLayout, where the editLayerShown flag records whether
 * all rows are checked. Each tap flips the flag, calls checkAll or uncheckAll to match, and swaps
 * checkboxOn and checkboxOff so only one of them shows.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkSelectAllToggleListener implements View.OnClickListener {
    final Bookmark_Layer_FrameLayout frameLayout;

    BookmarkSelectAllToggleListener(Bookmark_Layer_FrameLayout l) {super();this.frameLayout = l;}

    public void onClick(View v) {
        if(frameLayout.editLayerShown) {
            frameLayout.editLayerShown = false;
            frameLayout.uncheckAll();
            frameLayout.checkboxOff.setVisibility(View.VISIBLE);
            frameLayout.checkboxOn.setVisibility(View.GONE);
        } else {
            frameLayout.editLayerShown = true;
            frameLayout.checkAll();
            frameLayout.checkboxOff.setVisibility(View.GONE);
            frameLayout.checkboxOn.setVisibility(View.VISIBLE);
        }
    }
}
