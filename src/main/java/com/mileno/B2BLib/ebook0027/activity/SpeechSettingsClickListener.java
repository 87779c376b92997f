/*
 * Opens SearchDialog2 with the activity as its search listener, but only when no dialog with
 * SearchDialog2.TAG is found, so repeated clicks leave a single dialog.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.dialog.SearchDialog2;

class SpeechSettingsClickListener implements View.OnClickListener {

    final EpubViewerActivity activity;

    SpeechSettingsClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.findDialog(SearchDialog2.TAG) == null) {
            SearchDialog2 d = SearchDialog2.defaultTag();
            d.setSearchListener(activity);
            activity.showDialog2(d);
        }
    }
}
