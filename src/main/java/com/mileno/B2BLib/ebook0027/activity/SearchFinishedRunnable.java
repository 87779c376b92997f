/*
 * Posted when a text search ends. It hands the collected searchResults to the open search dialog,
 * with true as the second argument, or does nothing if no such dialog is found.
 */
package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.dialog.SearchDialog;

class SearchFinishedRunnable implements Runnable {

    final TextSearchCallback owner;

    SearchFinishedRunnable(TextSearchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SearchDialog d = (SearchDialog) owner.activity.findDialog(SearchDialog.TAG);
        if (d != null) {
            d.showResults(owner.activity.searchResults, true);
        }
    }
}
