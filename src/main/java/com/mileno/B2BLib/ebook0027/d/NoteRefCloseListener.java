/*
 * Closes the footnote popup it was built with when that popup's close button is clicked.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.view.View;

/**
 * OnClickListener for noteref popup's close button.
 * <p/>
 */
class NoteRefCloseListener implements View.OnClickListener {

    final NoteRefPopup popup;

    NoteRefCloseListener(NoteRefPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }

}
