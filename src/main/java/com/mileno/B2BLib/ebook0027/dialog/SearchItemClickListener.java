package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.adapter.PdfSearchAdapter;

/**
 * Search item click listener
 *
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final SearchDialog owner;

    SearchItemClickListener(SearchDialog dialog) {
        owner = dialog;
    }


    /**
     * Reports the tapped result only when a listener is set, but always calls dismiss(). The position
     * indexes owner.results, the list the result adapter was built on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.listener != null) {
            PdfSearchAdapter.PdfSearchItem item = owner.results.get(position);
            owner.listener.onResultSelected(item);
        }

        owner.dismiss();
    }
}
