/*
 * When run, attaches a KeywordTextWatcher, built with this installer, to the search dialog's
 * keyword field.
 */
package com.mileno.B2BLib.ebook0027.dialog;

class TextWatcherInstaller implements Runnable {

    final SearchDialog dialog;

    TextWatcherInstaller(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.editKeyword.addTextChangedListener(new KeywordTextWatcher(this));
    }
}
