/*
 * Closes the reader's fullscreen custom view: it removes the view from the host's side container,
 * hides the container, tells the stored callback, then clears both references.
 */
package com.mitabex.epub;

import android.view.View;

class CustomViewHider implements Runnable {
    final ReaderView reader;

    CustomViewHider(ReaderView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Does nothing once the reader is destroyed or no callback is pending, so a second run has
        // no effect.
        if (!reader.destroyed && reader.host != null && reader.host.getSideContainer() != null && reader.fullscreenCallback != null) {
            reader.host.getSideContainer().removeView(reader.fullscreenView);
            reader.host.getSideContainer().setVisibility(View.INVISIBLE);
            reader.fullscreenCallback.onCustomViewHidden();
            reader.fullscreenView = null;
            reader.fullscreenCallback = null;
        }
    }
}
