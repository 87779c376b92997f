/*
 * Empties the search dialog's keywordInput on click; a KeywordTextWatcher on that field then hides
 * the close button.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

/**
 * Clear search text.
 *
 */
class ClearTextListener implements View.OnClickListener {

    final SearchDialog2 owner;

    ClearTextListener(SearchDialog2 dialog) {
        owner = dialog;
    }


    @Override
    public void onClick(View v) {
        owner.keywordInput.setText("");
    }
}
