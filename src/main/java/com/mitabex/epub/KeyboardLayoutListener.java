/*
 * Shifts the reader view up when the visible window frame shrinks, so the tapped rectangle plus a
 * toolbar stays on screen. It undoes the shift when the frame returns to prevBounds.
 */
package com.mitabex.epub;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import common.core.util.TextUtils2;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ReaderView owner;

    KeyboardLayoutListener(ReaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        owner.getWindowVisibleDisplayFrame(frame);

        // The first callback seeds both rectangles with the current frame, so nothing moves.
        if (owner.prevBounds.isEmpty()) {
            owner.prevBounds.set(frame);
            owner.newBounds.set(frame);
        }
        if (TextUtils2.isSameRect(owner.newBounds, frame)) {
            return;
        }
        if (TextUtils2.isSameRect(owner.prevBounds, frame)) {
            // lastReportedPage holds the total translation applied so far, so subtracting it
            // restores the original position.
            if (owner.lastReportedPage != 0) {
                owner.setTranslationY(owner.getTranslationY() - owner.lastReportedPage);
                owner.updateScrollOffset();
                owner.lastReportedPage = 0;
            }
        } else {
            // Example: tapRect.bottom 900, prevBounds.top 50 and scroll 0 give top 950. With
            // toolbarHeight 100 and bottom 800, offset is 800-950-100-0 = -250, and
            // lastReportedPage becomes -250. Subtracting lastReportedPage keeps the total shift at
            // the needed amount.
            int top = owner.tapRect.bottom + owner.prevBounds.top - owner.getScrollY();
            int bottom = frame.bottom;
            if (top + owner.toolbarHeight > bottom) {
                int offset = bottom - top - owner.toolbarHeight - owner.lastReportedPage;
                owner.setTranslationY(owner.getTranslationY() + offset);
                owner.updateScrollOffset();
                owner.lastReportedPage += offset;
            }
        }
        owner.newBounds.set(frame);
    }
}
