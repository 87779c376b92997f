/*
 * Records the reader view's first nonzero size and then replays a spread load that was deferred
 * until the view had a size.
 */
package com.mitabex.epub;

import android.view.View;

class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ReaderView owner;

    LayoutChangeListener(ReaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs only while a dimension is still zero; once both are recorded, later layout changes
        // are ignored here.
        if (owner.viewWidth == 0 || owner.viewHeight == 0) {
            owner.viewWidth = right - left;
            owner.viewHeight = bottom - top;
            // If a dimension is still zero, pendingLoad is kept for the next layout pass.
            if (owner.viewWidth > 0 && owner.viewHeight > 0) {
                if (owner.pendingLoad != null) {
                    owner.showSpread(owner.pendingLoad.renderer,
                            owner.pendingLoad.pageData,
                            owner.pendingLoad.pending);
                }
                owner.pendingLoad = null;
            }
        }
    }
}
