/*
 * Handles an XML reply that is only checked: on HTTP status 200 it reads result_code and
 * result_message and tries to parse the code as an integer, then returns without notifying anyone.
 */
package com.mileno.B2BLib.ebook0027.common;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

class CheckResultResponse extends AjaxCallback<XmlDom> {
	EbookApiClient context;

	CheckResultResponse(EbookApiClient theContext) {
		super();

		context = theContext;
	}

	@Override
	public void callback(String theAddress, XmlDom theResult,
			AjaxStatus theResponse) {
		if (theResponse.getCode() != 200) {
			return;
		}

		String resultCode = theResult.text("result_code");
		theResult.tag("result_message")
				.text();

		try {
			Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			return;
		}
	}
}
