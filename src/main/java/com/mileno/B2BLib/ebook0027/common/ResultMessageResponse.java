package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;

import c.a.b.b_2;
import c.a.b.c_2;
import c.a.c.e_2;

class ResultMessageResponse extends b_2<e_2> {
	EbookApiClient context;
	Handler handler;

	ResultMessageResponse(EbookApiClient theContext, Handler theHandler) {
		super();

		context = theContext;
		handler = theHandler;
	}

	@Override
	public void a(String theAddress, e_2 theResult,
			c_2 theResponse) {
		if (theResponse.b() != 200) {
			handler.sendEmptyMessage(10000);
			return;
		}

		String resultCode = theResult.a("result_code");
		String resultMessage = theResult.b("result_message").a();
		int code = 0;
		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			handler.sendEmptyMessage(10008);
			return;
		}

		switch (code) {
			case 200: {
				Message message = Message.obtain(handler, 700,
						resultMessage);
				handler.sendMessage(message);
			} break;
			default: {
				context.sendErrorMessage(handler, code, resultMessage);
			} break;
		}
	}
}
