/*
 * Click handler for one contents row. It builds a BookmarkLocation from the row's content and
 * href, opens it in the activity, then hides the contents layer.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.model.BookmarkLocation;

import java.util.HashMap;

class TocItemClickListener implements View.OnClickListener {
    final Toc_Layer_FrameLayout.TocItemView itemView;
    final HashMap item;

    TocItemClickListener(Toc_Layer_FrameLayout.TocItemView itemView, HashMap item) {
        this.itemView = itemView;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        try {
            // A missing content or href throws here, so nothing opens and the layer stays visible;
            // the error is only logged.
            BookmarkLocation bookmarkLocation = BookmarkLocation.create(this.item.get("content").toString(), this.item.get("href").toString());
            this.itemView.getLayout().activity.openPage(bookmarkLocation);
            this.itemView.getLayout().hideToc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
