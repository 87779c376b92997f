/*
 * Click handler for the contents layer's bookmark button. Every click asks the reader activity to
 * show its bookmarks, whichever view was clicked.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class BookmarkClickListener implements View.OnClickListener {

    final Toc_Layer_FrameLayout layout;
    final EpubWebViewActivity activity;

    BookmarkClickListener(Toc_Layer_FrameLayout layout, EpubWebViewActivity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showBookmarks();
    }
}
