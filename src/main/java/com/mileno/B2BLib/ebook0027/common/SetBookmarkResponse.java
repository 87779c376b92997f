/*
 * Handles a bookmark save reply that reports nothing back: a non-200 HTTP status is only logged,
 * and otherwise result_code is read and parsed as an integer with no further action.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

class SetBookmarkResponse extends AjaxCallback<XmlDom> {
	EbookApiClient context;
	
	SetBookmarkResponse(EbookApiClient theContext) {
		super();
		
		context = theContext;
	}

	@Override
	public void callback(String theAddress, XmlDom theResult,
			AjaxStatus theResponse) {
		if (theResponse.getCode() != 200) {
			Log.d("set_bookmark.html", "Communication Fail.");
			return;
		}
		
		String resultCode = theResult.text("result_code");
		theResult.tag("result_message").text();
		
		try {
			Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			return;
		}
	}
}
