/*
 * Once a scale gesture ends, sets the host container back to LAYER_TYPE_NONE and logs the change,
 * unless the reader was destroyed before the task ran.
 */
package com.mitabex.epub;

import android.view.View;

import common.core.util.Analytics;

class ScaleEndTask implements Runnable {
    final ReaderView.ScaleListener listener;

    ScaleEndTask(ReaderView.ScaleListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.reader.destroyed) {
            return;
        }
        listener.reader.host.getContainer().setLayerType(View.LAYER_TYPE_NONE, null);
        Analytics.log("LAYER_TYPE_CHANGED", "endScale. LAYER_TYPE_NONE");
    }
}
