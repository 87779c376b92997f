/*
 * When run, attaches a KeywordTextWatcher to the dialog's keywordInput. The watcher reads
 * keywordInput and closeButton as it is built, so both must be set before run() executes.
 */
package com.mileno.B2BLib.ebook0027.dialog;

/**
 *  Add text changed listener.
 *
 */
class AddWatcherRunnable implements Runnable {

    final SearchDialog2 owner;

    AddWatcherRunnable(SearchDialog2 dialog) {
        owner = dialog;
    }


    @Override
    public void run() {
        owner.keywordInput.addTextChangedListener(new KeywordTextWatcher(this));
    }
}
