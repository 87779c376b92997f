/*
 * When the keyboard's search action fires, runs SearchDialog2.performSearch with the field's
 * current text and returns its result, so a true result consumes the action. Any other action
 * returns false and gets the default handling.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 *  Editor key down listener.
 *
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final SearchDialog2 owner;

    SearchEditorActionListener(SearchDialog2 dialog) {
        owner = dialog;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            return owner.performSearch(v.getText().toString());
        }

        return false;
    }
}
