/*
 * Reacts to a web view's media state event. When the state is "play", it either resets a scalable
 * reader's zoom to 1.0 or sets the host container to LAYER_TYPE_NONE and logs the change. Other
 * states, or a missing one, do nothing, and unlike the similar tasks there is no active-view
 * check.
 */
package com.mitabex.epub;

import android.view.View;

import org.json.JSONObject;

import common.core.util.Analytics;

class VideoLayerTask implements Runnable {
    final JSONObject data;
    final ReaderView.WebEventListener handle;

    VideoLayerTask(ReaderView.WebEventListener handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        if (handle.readerView.destroyed) {
            return;
        }

        if ("play".equals(data.optString("state"))) {
            if (handle.readerView.scalable) {
                handle.readerView.zoomAt(1.0f, 0, 0, false);
            } else {
                handle.readerView.host.getContainer().setLayerType(View.LAYER_TYPE_NONE, null);
                Analytics.log("LAYER_TYPE_CHANGED", "onVideoStateChanged. LAYER_TYPE_NONE");
            }
        }
    }
}
