/*
 * Handles a tap on one row of the bookmark layer; each instance carries the row's checkbox mode,
 * index and data map as captured when the row was bound. In edit mode the tap flips the row's
 * mark; otherwise it reopens the reader at the bookmark's position and closes the layer.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.Intent;
import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkLocation;

import java.util.HashMap;

import org.json.JSONException;

// Listener class for bookmark item views
class BookmarkItemClickListener implements View.OnClickListener {
    final Bookmark_Layer_FrameLayout.BookmarkItemView itemView;
    final String checkMode;
    final int itemIndex;
    final HashMap itemData;

    BookmarkItemClickListener(Bookmark_Layer_FrameLayout.BookmarkItemView v, String cm, int ii, HashMap id) {
        super();
        this.itemView = v;
        this.checkMode = cm;
        this.itemIndex = ii;
        this.itemData = id;
    }

    public void onClick(View v) {
        if(itemView.frameLayout.editMode) {
            // Only CHECK and UNCHECK change anything, so a row in NONE mode ignores taps. The
            // choice uses the mode stored at bind time, not a fresh read of the row.
            if(checkMode.equals("CHECK")) {
                itemView.frameLayout.setItemsOne_UnChecked(itemIndex);
            } else if(checkMode.equals("UNCHECK")) {
                itemView.frameLayout.setItemsOne_Checked(itemIndex);
            }
        } else {
            Intent intent = new Intent(itemView.getContext(), EpubWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("container_id", itemView.frameLayout.containerId);
            intent.putExtra("CONTENT_INFO", itemView.frameLayout.viewerParam);
            // The location is rebuilt from the idref and cfi strings kept in the row map and is
            // handed to openPageFromJson as JSON text.
            BookmarkLocation loc
                    = BookmarkLocation.create(itemData.get("idref").toString(), itemData.get("cfi").toString());

            try {
                itemView.frameLayout.activity.openPageFromJson(loc.toJson().toString());
                // The layer is hidden only after the page request was made; a JSONException leaves
                // it open and is just printed.
                itemView.frameLayout.hideLayer();
            } catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
}
