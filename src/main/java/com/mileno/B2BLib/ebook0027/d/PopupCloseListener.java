/*
 * Dismisses the page popup it was built with when that popup's close button is clicked.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.view.View;

/**
 * OnClickListener for popup's close button.
 * <p/>
 */
class PopupCloseListener implements View.OnClickListener {

    final PagePopup popup;

    PopupCloseListener(PagePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }

}
