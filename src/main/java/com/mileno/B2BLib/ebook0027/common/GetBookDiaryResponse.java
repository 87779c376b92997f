package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import c.a.b.b_2;
import c.a.b.c_2;
import c.a.c.e_2;

import java.util.List;

/**
 * 노트 조회 API
 * get_book_diary
 */
class GetBookDiaryResponse extends b_2<e_2> {
	EbookApiClient context;
	Handler handler;
	GetBookDiaryResponse(EbookApiClient theContext, Handler theHandler) {
		super();
		context = theContext;
		handler = theHandler;
	}
	@Override
	public void a(String theAddress, e_2 theResult, c_2 theResponse) {
		if (theResponse.b() != 200) {
			Message message = Message.obtain(handler, 200);
			handler.sendMessage(message);
			return;
		}

		Log.d("get_book_diary", theResult.a(4));

		String resultCode = theResult.a("result_code");
		theResult.b("result_message").a();

		int code = 0;

		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// An unparsable result_code returns without notifying the handler.
			return;
		}

		List<e_2> noteArray = theResult.c("note");
		if (code == 200) {
			for (e_2 r: noteArray) {
			}
		}

		Message message = Message.obtain(handler, 200);
		handler.sendMessage(message);
	}
}
