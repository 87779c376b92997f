package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.util.Log;

import c.a.b.b_2;
import c.a.b.c_2;
import c.a.c.e_2;

class RegisterDeviceResponse extends b_2<e_2> {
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
	public void a(String theAddress, e_2 theResult,
			c_2 theResponse) {
		if (theResponse.b() != 200) {
			handler.sendEmptyMessage(10000);
			return;
		}

		Log.d("register_device2.html", theResult.a(4));
		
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
				String authKey = theResult.b("auth_key").a();
				// A null or empty auth_key rejects the registration before any preference is
				// written.
				if (authKey == null || authKey.equals("")) {
					handler.sendEmptyMessage(10003);
					return;
				}
				
				String clientCode = theResult.b("client_code").a();
				context.preferences.setClientCode(clientCode);
				context.preferences.setAuthKey(authKey);
				context.preferences.setRegistered(1L);
				context.preferences.setUserId(userId);
				
				handler.sendEmptyMessage(100);
			} break;
			default: {
				context.sendErrorMessage(handler, code, resultMessage);
			} break;
		}
	}
}
