package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

/**
 * button_mylib: shown as the complete button in edit mode; leaves edit mode for the shelf (tab 1).
 */
class MyLibraryEditListener implements View.OnClickListener {
    final MyLibraryActivity activity;

    MyLibraryEditListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.currentTab = 1;
        activity.refreshList(true);
    }
}
