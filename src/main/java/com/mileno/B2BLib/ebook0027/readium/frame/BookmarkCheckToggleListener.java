/*
 * Select-all toggle of the bookmark edit layer. Each tap flips the activity's allChecked flag,
 * marks every row CHECK or UNCHECK to match, and swaps the header icons so exactly one of them is
 * visible.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class BookmarkCheckToggleListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkCheckToggleListener(BookmarkActivity a) {super();this.activity = a;}

    public void onClick(View v) {
        if(activity.allChecked) {
            activity.allChecked = false;
            activity.uncheckAll();
            activity.checkboxOffView.setVisibility(View.VISIBLE);
            activity.checkboxOnView.setVisibility(View.GONE);
        } else {
            activity.allChecked = true;
            activity.checkAll();
            activity.checkboxOffView.setVisibility(View.GONE);
            activity.checkboxOnView.setVisibility(View.VISIBLE);
        }
    }
}
