/*
 * Handles a tap on one row of the bookmark list, and the owning BookmarkActivity's editMode flag
 * decides what the tap does. In edit mode the tap marks or unmarks the row at position. Otherwise
 * it packs the bookmark's location into a result Intent for EpubWebViewActivity and closes the
 * bookmark screen so the caller can open that page.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkLocation;

import java.util.HashMap;

import org.json.JSONException;

class BookmarkClickListener2 implements View.OnClickListener
{
    BookmarkClickListener2(BookmarkActivity.BookmarkItemView owner, String action, int position,
            HashMap target) {
        this.owner = owner;
        this.action = action;
        this.position = position;
        this.bookmarkData = target;
    }

    final BookmarkActivity.BookmarkItemView owner;
    final String action;
    final int position;
    /**
     * Raw map for this row. Outside edit mode it must hold "idref" and "cfi" entries, because
     * toString is called on each value without a null check.
     */
    final HashMap bookmarkData;

    public void onClick(View v) {

        if (owner.bookmarkActivity.editMode) {

            // Any action other than "CHECK" or "UNCHECK" makes the tap do nothing in edit mode.
            if (action.equals("CHECK")) {
                owner.bookmarkActivity.setItemChecked(position);
            } else if (action.equals("UNCHECK")) {
                owner.bookmarkActivity.setItemUnchecked(position);
            }
        } else {
            Intent resultIntent = new Intent(owner.bookmarkActivity.context, EpubWebViewActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The container id and content info are copied from the bookmark activity, so the
            // reader gets back the same book it handed over.
            resultIntent.putExtra("container_id", owner.bookmarkActivity.containerId);
            resultIntent.putExtra("CONTENT_INFO", owner.bookmarkActivity.contentInfo);

            BookmarkLocation loc = BookmarkLocation.fromIdrefAndCfi(bookmarkData.get("idref").toString(), bookmarkData.get("cfi").toString());
            try {
                // If building the JSON fails, the error is logged and the Intent is still
                // returned, just without openPageRequestData.
                String requestData = loc.toJSON().toString();
                resultIntent.putExtra("openPageRequestData", requestData);
            } catch (JSONException e) {
                Log.e("BookmarksActivity", "" + e.getMessage(), e);
            }
            Log.e("bookmark","setresult");

            // The result is set before finish so that the calling activity receives it when this
            // one closes.
            owner.bookmarkActivity.setResult(Activity.RESULT_OK, resultIntent);
            owner.bookmarkActivity.finish();

        }
    }
}
