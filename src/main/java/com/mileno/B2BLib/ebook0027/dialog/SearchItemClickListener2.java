/*
 * Sends the tapped search result to the search dialog's listener and closes the dialog.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;
import android.widget.AdapterView;


class SearchItemClickListener2 implements AdapterView.OnItemClickListener {
    
    final SearchDialog2 searchDialog;
    
    SearchItemClickListener2(SearchDialog2 dialog) {
        this.searchDialog = dialog;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (searchDialog.listener != null) {
            searchDialog.listener.onResultSelected(searchDialog.results.get(position));
        }
        // Dismissal happens even when no listener is set, so any tap closes the dialog.
        searchDialog.dismiss();
    }
}
