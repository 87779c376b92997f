package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

import java.util.List;

/**
 * 노트 조회 API
 * get_book_diary
 */
class GetBookDiaryResponse extends AjaxCallback<XmlDom> {
	EbookApiClient context;
	Handler handler;
	GetBookDiaryResponse(EbookApiClient theContext, Handler theHandler) {
		super();
		context = theContext;
		handler = theHandler;
	}
	@Override
	public void callback(String theAddress, XmlDom theResult, AjaxStatus theResponse) {
		if (theResponse.getCode() != 200) {
			Message message = Message.obtain(handler, 200);
			handler.sendMessage(message);
			return;
		}

		Log.d("get_book_diary", theResult.toString(4));

		String resultCode = theResult.text("result_code");
		theResult.tag("result_message").text();

		int code = 0;

		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// An unparsable result_code returns without notifying the handler.
			return;
		}

		List<XmlDom> noteArray = theResult.tags("note");
		if (code == 200) {
			for (XmlDom r: noteArray) {
			}
		}

		Message message = Message.obtain(handler, 200);
		handler.sendMessage(message);
	}
}
