/*
 * Opens the PDF search dialog only if none with SearchDialog.TAG is found, so repeated clicks do
 * not stack dialogs. The activity is set as the dialog's listener.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.dialog.SearchDialog;

class SearchClickListener implements View.OnClickListener {

    final PdfViewerActivity activity;

    SearchClickListener(PdfViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.findDialog(SearchDialog.TAG) == null) {
            SearchDialog d = SearchDialog.defaultTag();
            d.setListener(activity);
            activity.showDialog2(d);
        }
    }
}
