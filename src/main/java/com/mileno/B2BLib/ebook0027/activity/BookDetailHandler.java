/*
 * Dispatches messages to BookDetailInfoActivity: what 3 refreshes the views, what 2 shows a text
 * message, and any other value opens the dialog with that id.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;

class BookDetailHandler extends Handler {

    final BookDetailInfoActivity activity;

    BookDetailHandler(BookDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                activity.updateViews();
                break;
            case 2:
                // For what 2, msg.obj must be a String, or this cast throws ClassCastException.
                String message = (String) msg.obj;
                activity.showMessage(message);
                break;
            default:
                activity.showDialog(msg.what);
                break;
        }
    }
}
