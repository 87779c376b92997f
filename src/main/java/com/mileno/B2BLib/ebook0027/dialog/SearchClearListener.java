/*
 * Empties the PDF search dialog's editKeyword on click. Any text watcher on the field, such as the
 * one that toggles buttonSearchClose, then sees empty text.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

/**
 * Clear search text
 *
 */
class SearchClearListener implements View.OnClickListener {

    final SearchDialog owner;

    SearchClearListener(SearchDialog dialog) {
        owner = dialog;
    }


    @Override
    public void onClick(View v) {
        owner.editKeyword.setText("");
    }
}
