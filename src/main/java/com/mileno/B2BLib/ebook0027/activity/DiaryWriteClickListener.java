package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

/**
 * The select-book button: opens the book picker (SearchActivity, VIEW_CODE 90), whose BOOK_ID
 * comes back to DiaryWriteActivity.onActivityResult under request code 100.
 */
class DiaryWriteClickListener implements View.OnClickListener {

    final DiaryWriteActivity activity;

    DiaryWriteClickListener(DiaryWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openSearchWithoutList(activity, 90);
    }
}
