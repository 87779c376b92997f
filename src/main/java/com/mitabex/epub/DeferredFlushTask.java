/*
 * Starts the owner's calculation when run, and does nothing if the owner has been destroyed by
 * then.
 */
package com.mitabex.epub;

class DeferredFlushTask implements Runnable {
    final PageCalculator owner;

    DeferredFlushTask(PageCalculator owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.destroyed) {
            return;
        }
        owner.startCalculation();
    }
}
