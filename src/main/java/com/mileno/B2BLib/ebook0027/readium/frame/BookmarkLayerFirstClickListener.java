/*
 * Closes the bookmark layer on click; the whole handling is a call to hideLayer on the owning
 * Bookmark_Layer_FrameLayout.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkLayerFirstClickListener implements View.OnClickListener {
    final Bookmark_Layer_FrameLayout frameLayout;

    BookmarkLayerFirstClickListener(Bookmark_Layer_FrameLayout l) {super();this.frameLayout = l;}

    public void onClick(View v) {
        frameLayout.hideLayer();
    }
}
