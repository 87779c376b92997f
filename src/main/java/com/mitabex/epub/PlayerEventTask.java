/*
 * Passes a script's JSON event and the view's current page to the host's onTextSelected, but only
 * while the reader is alive and the sending view is active.
 */
package com.mitabex.epub;

import org.json.JSONObject;

class PlayerEventTask implements Runnable {
    final JSONObject data;
    final ReaderView.WebEventListener handle;

    PlayerEventTask(ReaderView.WebEventListener handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        if (handle.readerView.destroyed || !handle.readerView.isActiveView(handle.view)) {
            return;
        }
        handle.readerView.host.onTextSelected(handle.readerView, handle.view.getPage(), data);
    }
}
