/*
 * Shows the clear button while the keyword field has text, sets it to GONE once the field is
 * empty, and keeps the latest text in lastText. One constructor serves the keywordInput and
 * closeButton of SearchDialog2 through AddWatcherRunnable. The other serves the editKeyword and
 * buttonSearchClose of the installer's dialog. Both constructors read their views immediately, so
 * those views must already exist.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class KeywordTextWatcher implements TextWatcher {

    final AddWatcherRunnable owner;
    private final View closeButton;
    String lastText;

    KeywordTextWatcher(AddWatcherRunnable runnable) {
        owner = runnable;
        closeButton = owner.owner.closeButton;
        lastText = owner.owner.keywordInput.getText().toString();
    }

    /**
     * The same watcher for the PDF search dialog's keyword field and clear button.
     */
    KeywordTextWatcher(TextWatcherInstaller installer) {
        // No runnable owns the watcher on this path, so owner stays null.
        owner = null;
        closeButton = installer.dialog.buttonSearchClose;
        lastText = installer.dialog.editKeyword.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();

        // Only whether the whole text is empty matters: typing "a" shows the button, and deleting
        // it hides the button again.
        closeButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        this.lastText = text;
    }
}
