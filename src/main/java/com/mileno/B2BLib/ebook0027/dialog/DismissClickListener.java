/*
 * Dismisses the search dialog on click, with no callback, whatever view was clicked.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final SearchDialog dialog;

    DismissClickListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
