package com.mitabex.epub;

/**
 * Restarts page-index calculation unless PageIndexUtil was destroyed before this task ran.
 */
class DeferredLayoutTask implements Runnable {
    final PageIndexUtil.LayoutCallback callback;

    DeferredLayoutTask(PageIndexUtil.LayoutCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.pageIndexUtil.destroyed) {
            return;
        }
        callback.pageIndexUtil.startCalculation();
    }
}
