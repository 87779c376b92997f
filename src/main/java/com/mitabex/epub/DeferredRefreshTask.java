package com.mitabex.epub;

/**
 * Restarts page-index calculation unless PageCalculator was destroyed before this task ran.
 */
class DeferredRefreshTask implements Runnable {
    final PageCalculator callback;

    DeferredRefreshTask(PageCalculator callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.destroyed) {
            return;
        }
        callback.startCalculation();
    }
}
