package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

/**
 * button_myinfo: on the shelf (tab 1) it is the edit button and enters edit mode (tab 0); in edit
 * mode it is the delete button and asks to delete the selected books (dialog 123).
 */
class MyLibraryMyInfoListener implements View.OnClickListener {
    final MyLibraryActivity activity;

    MyLibraryMyInfoListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.currentTab == 0) {
            activity.showDialog(123);
        } else {
            activity.currentTab = 0;
            activity.refreshList(true);
        }
    }
}
