package com.mitabex.epub;

import org.json.JSONObject;

/**
 * Passes player state for the active page to the host. It is dropped after release or a view swap.
 */
class PlayerStateTask implements Runnable {
    final JSONObject data;
    final ReaderView.SpinePageHandle handle;

    PlayerStateTask(ReaderView.SpinePageHandle handle, JSONObject data) {
        super();
        this.handle = handle;
        this.data = data;
    }

    @Override
    public void run() {
        if (handle.reader.released || !ReaderView.isActiveView(handle.reader, handle.view)) {
            return;
        }
        handle.reader.host.onPlayerState(handle.reader, handle.view.getPage(), data);
    }
}
