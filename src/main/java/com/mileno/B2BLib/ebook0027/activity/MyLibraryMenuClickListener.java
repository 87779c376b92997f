/*
 * Click handler that builds a new viewer setting dialog on each click and shows it at the top of
 * the window.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.Dialog;
import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.frame.ViewerSettingDialog;

class MyLibraryMenuClickListener implements View.OnClickListener {
    private final MyLibraryActivity activity;

    MyLibraryMenuClickListener(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = new ViewerSettingDialog(this.activity);
        // 48 is the value of Gravity.TOP.
        dialog.getWindow().setGravity(48);
        dialog.show();
    }
}
