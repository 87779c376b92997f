/*
 * Handles a note deletion reply in one of two modes chosen at construction. In silent mode nothing
 * is sent to the Handler, and a result 200 deletes the local diary row keyed by the BookItem
 * title. Otherwise the Handler gets 0 for result 200 and 1 for any other result or a non-200 HTTP
 * status.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.mileno.B2BLib.ebook0027.model.BookItem;

/**
 * 노트 삭제 API - remove_book_diary
 */
class RemoveBookDiaryResponse extends AjaxCallback<XmlDom> {
	
	EbookApiClient context;
	/**
	 * When true, the reply updates the database instead of notifying the Handler.
	 */
	boolean silent;
	BookItem book;
	Handler handler;
	
	RemoveBookDiaryResponse(EbookApiClient theContext, boolean theSilent, BookItem theBook, Handler theHandler) {
		super();
		context = theContext;
		silent = theSilent;
		book = theBook;
		handler = theHandler;
	}
	
	@Override
	public void callback(String theAddress, XmlDom theResult,
			AjaxStatus theResponse) {
		if (theResponse.getCode() != 200) {
			if (silent == false) {
				Message message = Message.obtain(handler, 1);
				handler.sendMessage(message);
			}
			
			return;
		}

		Log.d("remove_book_diary", theResult.toString(4));
		
		String resultCode = theResult.text("result_code");
		theResult.tag("result_message").text();

		int code = 0;

		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// An unparsable result_code ends here with no message, in either mode.
			return;
		}
		
		if (silent) {
			if (code == 200) {
				context.bookDatabase.openDatabase();
				context.bookDatabase.deleteDiary(book.getTitle());
				context.bookDatabase.close();
			}
		} else {
			Message message = (code == 200)?
					Message.obtain(handler, 0):
						Message.obtain(handler, 1);
			handler.sendMessage(message);
		}
	}
}
