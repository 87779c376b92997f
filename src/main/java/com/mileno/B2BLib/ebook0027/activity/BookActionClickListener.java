/*
 * Chooses which alert ActivityNavigator.showAlert displays when the book action button is clicked.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class BookActionClickListener implements View.OnClickListener {

    final BookDetailInfoActivity activity;

    BookActionClickListener(BookDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: a finished book shows alert 3 even without an auth key, a null
        // auth key shows 0, and anything else shows 2.
        if (activity.book.isFinished()) {
            ActivityNavigator.showAlert(activity, 3);
        } else if (activity.account.getAuthKey() == null) {
            ActivityNavigator.showAlert(activity, 0);
        } else {
            ActivityNavigator.showAlert(activity, 2);
        }
    }
}
