/*
 * Posted when a text search begins. It sets the start message on the search dialog if one is
 * found, and it does not clear searchResults.
 */
package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.dialog.SearchDialog;

class SearchStartedRunnable implements Runnable {

    final TextSearchCallback owner;

    SearchStartedRunnable(TextSearchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SearchDialog d = (SearchDialog) owner.activity.findDialog(SearchDialog.TAG);
        if (d != null) {
            d.setResultText("검색을 시작합니다.");
        }
    }
}
