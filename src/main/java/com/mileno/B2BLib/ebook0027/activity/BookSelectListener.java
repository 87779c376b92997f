/*
 * Handles a tap on a row of SearchActivity's diary list by opening that entry's detail screen and
 * then closing the search screen.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.model.BookItem;

class BookSelectListener implements AdapterView.OnItemClickListener {

    final SearchActivity activity;

    BookSelectListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes itemAdapter, so this listener only fits the list while itemAdapter
        // backs it, which bindListAdapter sets up for view code 60.
        BookItem item = activity.itemAdapter.getItem(position);
        ActivityNavigator.openDiaryDetail(activity, item);
        activity.finish();
    }
}
