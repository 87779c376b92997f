/*
 * When run, asks the input method manager to show the soft keyboard for the dialog's keywordInput
 * with no flags; keywordInput must already be set when run() executes.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 *  Arrange to show keyboard.
 *
 */
class ShowKeyboardRunnable implements Runnable {

    final SearchDialog2 owner;

    ShowKeyboardRunnable(SearchDialog2 dialog) {
        owner = dialog;
    }


    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.keywordInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.keywordInput, 0);
    }
}
