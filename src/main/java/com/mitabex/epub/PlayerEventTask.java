package com.mitabex.epub;

import org.json.JSONObject;

/**
 * Passes script data for the active page to the host. It is dropped after release or a view swap.
 */
class PlayerEventTask implements Runnable {
    final JSONObject data;
    final ReaderView.SpinePageHandle handle;

    PlayerEventTask(ReaderView.SpinePageHandle handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        if (handle.reader.released || !ReaderView.isActiveView(handle.reader, handle.view)) {
            return;
        }
        handle.reader.host.onScriptCall(handle.reader, handle.view.getPage(), data);
    }
}
