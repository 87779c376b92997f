/*
 * Click handler whose only action is calling showTocLayer on the activity that owns the bookmark
 * layer.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkEditMenuListener implements View.OnClickListener {
    final Bookmark_Layer_FrameLayout frameLayout;

    BookmarkEditMenuListener(Bookmark_Layer_FrameLayout l) {super();this.frameLayout = l;}

    public void onClick(View v) {
        frameLayout.activity.showTocLayer();
    }
}
