/*
 * Handles the device registration reply and reports to a Handler by message code: 10000 for a
 * non-200 HTTP status, 10008 for an unparsable result_code, 10003 when result 200 lacks an
 * auth_key, and sendErrorMessage for other results. On success it stores client_code, auth_key,
 * logged-in user id 1 and the userId given at construction in preferences, then sends 100.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

class RegisterDeviceResponse extends AjaxCallback<XmlDom> {
	EbookApiClient context;
	Handler handler;
	final String userId;
	
	RegisterDeviceResponse(EbookApiClient theContext, Handler theHandler, String theUserId) {
		super();
		
		context = theContext;
		handler = theHandler;
		
		userId = theUserId;
	}
	
	@Override
	public void callback(String theAddress, XmlDom theResult,
			AjaxStatus theResponse) {
		if (theResponse.getCode() != 200) {
			handler.sendEmptyMessage(10000);
			return;
		}

		Log.d("register_device2.html", theResult.toString(4));
		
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
				String authKey = theResult.text("auth_key");
				// Credentials are saved only once an auth_key is present, so an empty key leaves
				// the stored login untouched.
				if (authKey == null || authKey.equals("")) {
					handler.sendEmptyMessage(10003);
					return;
				}
				
				String clientCode = theResult.tag("client_code").text();
				context.preferences.setClientCode(clientCode);
				context.preferences.setAuthKey(authKey);
				context.preferences.setLoginedUserId(1L);
				context.preferences.setLoginedUserName(userId);
				
				handler.sendEmptyMessage(100);
			} break;
			default: {
				context.sendErrorMessage(handler, code, resultMessage);
			} break;
		}
	}
}
