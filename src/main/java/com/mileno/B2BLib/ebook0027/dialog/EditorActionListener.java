/*
 * Runs a search when the keyboard's search action fires: the field's text becomes the dialog's
 * keyword, and the result of search() decides whether the action counts as handled.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final SearchDialog dialog;

    EditorActionListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            dialog.keyword = v.getText().toString();
            return dialog.search();
        }
        // Other editor actions are reported as unhandled, so the default behavior applies.
        return false;
    }
}
