/*
 * Handles a note save reply in a silent or notifying mode set at construction. In silent mode, a
 * result 200 sets the BookItem quantity to 0 and writes it back with updateDiary, sending nothing.
 * In notifying mode, the Handler gets 0 for result 200 and 1 otherwise.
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
 * 노트 생성 API
 * set_book_diary
 */
class SetBookDiaryResponse extends AjaxCallback<XmlDom> {
	EbookApiClient context;
	boolean silent;
	BookItem book;
	Handler handler;
	SetBookDiaryResponse(EbookApiClient theContext, boolean theSilent, BookItem theBook, Handler theHandler) {
		super();
		context = theContext;
		silent = theSilent;
		book = theBook;
		handler = theHandler;
	}
	@Override
	public void callback(String theAddress, XmlDom theResult, AjaxStatus theResponse) {
		// Any value other than 200 from theResponse.getCode() is reported as what 1 unless silent.
		if (theResponse.getCode() != 200) {
			if (! silent) {
				Message message = Message.obtain(handler, 1);
				handler.sendMessage(message);
			}
			return;
		}
		Log.d("set_book_diary", theResult.toString(4));

		String resultCode = theResult.text("result_code");
		theResult.tag("result_message").text();

		int code = 0;

		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// An unparsable result_code returns without a message even when not silent, so the
			// caller hears nothing.
			return;
		}

		if (silent) {
			if (code == 200) {
				// Quantity is set on the caller's BookItem itself before the update, so the change
				// is visible to whoever holds that object.
				book.setQuantity(0);
				context.bookDatabase.openDatabase();
				context.bookDatabase.updateDiary(book);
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
