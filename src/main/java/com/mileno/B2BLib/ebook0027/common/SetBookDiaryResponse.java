package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import c.a.b.b_2;
import c.a.b.c_2;
import c.a.c.e_2;
import com.mileno.B2BLib.ebook0027.model.BookItem;

/**
 * 노트 생성 API
 * set_book_diary
 */
class SetBookDiaryResponse extends b_2<e_2> {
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
	public void a(String theAddress, e_2 theResult, c_2 theResponse) {
		// Any value other than 200 from theResponse.b() is reported as what 1 unless silent.
		if (theResponse.b() != 200) {
			if (! silent) {
				Message message = Message.obtain(handler, 1);
				handler.sendMessage(message);
			}
			return;
		}
		Log.d("set_book_diary", theResult.a(4));

		String resultCode = theResult.a("result_code");
		theResult.b("result_message").a();

		int code = 0;

		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// A result_code that is not a number ends the call without any message, even when not
			// silent.
			return;
		}

		if (silent) {
			if (code == 200) {
				book.setQuantity(0);
				context.bookDatabase.beginTransaction();
				context.bookDatabase.save(book);
				context.bookDatabase.endTransaction();
			}
		} else {
			Message message = (code == 200)?
					Message.obtain(handler, 0):
						Message.obtain(handler, 1);

			handler.sendMessage(message);
		}
	}

}
