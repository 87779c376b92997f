/*
 * Applies the view settings a page web view reports. The view's frame gets its text direction and,
 * when the report includes it, media-overlay data keyed by fragment id; a reflowable page also
 * updates the reader's page count, and then restorePosition runs. Nothing happens once the reader
 * is destroyed, when no spread is set, or for an inactive view.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.attr.RenditionLayout;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class ViewSettingsTask implements Runnable {
    final JSONObject info;
    final ReaderView.WebEventListener owner;

    ViewSettingsTask(ReaderView.WebEventListener owner, JSONObject info)
    {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        if (owner.readerView.destroyed) {
            return;
        }

        final int viewDirection = info.optInt("viewDirection");
        final int pageCount = info.optInt("pageCount");

        if (owner.readerView.currentSpread != null && owner.readerView.isActiveView(owner.view)) {
            AnnotationOverlayLayout.PageLayoutState layoutState = null;
            if (owner.view == owner.readerView.leftWebView)
            {
                layoutState = owner.readerView.topFrame;
            }
            else
            {
                layoutState = owner.readerView.bottomFrame;
            }
            // viewDirection 1 is RTL and 2 is vertical; any other value, including a missing key
            // read as 0, gives LTR.
            switch (viewDirection) {
                default:
                    layoutState.direction = EpubSettings.ViewDirection.LTR;
                    break;
                case 1:
                    layoutState.direction = EpubSettings.ViewDirection.RTL;
                    break;
                case 2:
                    layoutState.direction = EpubSettings.ViewDirection.VERTICAL;
                    break;
            }
            if (owner.view.getPage().getRenditionLayout() == RenditionLayout.REFLOWABLE) {
                owner.readerView.pageCount = pageCount;
            }
            JSONArray mediaOverlay = info.optJSONArray("mediaOverlay");
            if(mediaOverlay!=null) {
                // The LinkedHashMap keeps the array order for later iteration. A repeated fragment
                // replaces the earlier value but keeps its position, and a missing or null
                // fragment becomes the null key.
                layoutState.data = new LinkedHashMap<String, JSONObject>();

                for(int i=0;i<mediaOverlay.length();i++) {
                    JSONObject moItem = mediaOverlay.optJSONObject(i);

                    // Entries that are not objects are skipped; without a mediaOverlay array the
                    // frame keeps its earlier data.
                    if(moItem!=null) {
                        layoutState.data.put(moItem.isNull("fragment")?null:moItem.optString("fragment"),moItem);
                    }
                }
            }
            owner.readerView.restorePosition(owner.view);
        }

    }
}
