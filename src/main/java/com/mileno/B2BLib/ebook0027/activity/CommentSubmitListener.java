/*
 * Submits the text typed into an EditText when a dialog button is pressed; the which argument is
 * not checked.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mileno.B2BLib.ebook0027.common.EbookApiClient;

class CommentSubmitListener implements DialogInterface.OnClickListener {

    final BookDetailInfoActivity activity;
    final EditText text;

    CommentSubmitListener(BookDetailInfoActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    /*
    * 후기 등록
    * */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When logged in, a new EbookApiClient gets the activity handler, the book id and path,
        // true, and the typed text, so any result returns through that handler. When not logged
        // in, the typed text is only shown with showMessage.
        if (activity.account.isLoggedIn()) {
            EbookApiClient client = new EbookApiClient(activity);
            client.emptyHandle(activity.handler, activity.book.getBookId(), activity.book.getPath(), true, text.getText().toString());
        } else {
            activity.showMessage(text.getText().toString());
        }
    }

}
