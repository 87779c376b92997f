/*
 * Relays a server message to a Handler: a non-200 HTTP status sends 10000, an unparsable
 * result_code sends 10008, result 200 sends 700 with result_message as the message object, and
 * other results go to sendErrorMessage with that message.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

class ResultMessageResponse extends AjaxCallback<XmlDom> {
	EbookApiClient context;
	Handler handler;

	ResultMessageResponse(EbookApiClient theContext, Handler theHandler) {
		super();

		context = theContext;
		handler = theHandler;
	}

	@Override
	public void callback(String theAddress, XmlDom theResult,
			AjaxStatus theResponse) {
		if (theResponse.getCode() != 200) {
			handler.sendEmptyMessage(10000);
			return;
		}

		String resultCode = theResult.text("result_code");
		String resultMessage = theResult.tag("result_message").text();
		int code = 0;
		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			handler.sendEmptyMessage(10008);
			return;
		}

		switch (code) {
			case 200: {
				// The text is passed as Message.obj, so the receiver must cast it to String.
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
