/*
 * Consumes every long click by returning true, so the view's default long-press handling does not
 * run.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.view.View;

class LongClickConsumer implements View.OnLongClickListener {
    final EpubWebViewActivity activity;

    LongClickConsumer(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
