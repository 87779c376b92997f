package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import c.a.b.b_2;
import c.a.b.c_2;
import c.a.c.e_2;
import com.mileno.B2BLib.ebook0027.model.BookItem;

/**
 * 노트 삭제 API - remove_book_diary
 */
class RemoveBookDiaryResponse extends b_2<e_2> {
	
	EbookApiClient context;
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
	public void a(String theAddress, e_2 theResult,
			c_2 theResponse) {
		if (theResponse.b() != 200) {
			if (silent == false) {
				Message message = Message.obtain(handler, 1);
				handler.sendMessage(message);
			}
			
			return;
		}

		Log.d("remove_book_diary", theResult.a(4));
		
		String resultCode = theResult.a("result_code");
		theResult.b("result_message").a();

		int code = 0;

		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// A non-numeric result_code ends the call with no message in either mode.
			return;
		}
		
		if (silent) {
			if (code == 200) {
				context.bookDatabase.beginTransaction();
				context.bookDatabase.remove(book.getTitle());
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
