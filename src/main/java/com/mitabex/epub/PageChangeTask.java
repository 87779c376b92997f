/*
 * Forwards a page-change event to the reader's onPageLoaded, unless the reader is destroyed or the
 * view is no longer active.
 */
package com.mitabex.epub;

class PageChangeTask implements Runnable {
    final ReaderView.WebEventListener owner;

    PageChangeTask(ReaderView.WebEventListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.readerView.destroyed) {
            return;
        }
        if (owner.readerView.isActiveView(owner.view)) {
            owner.readerView.onPageLoaded(owner.view);
        }

    }
}
