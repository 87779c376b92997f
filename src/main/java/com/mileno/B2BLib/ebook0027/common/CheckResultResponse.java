package com.mileno.B2BLib.ebook0027.common;

import c.a.b.b_2;
import c.a.b.c_2;
import c.a.c.e_2;

class CheckResultResponse extends b_2<e_2> {
	EbookApiClient context;

	CheckResultResponse(EbookApiClient theContext) {
		super();

		context = theContext;
	}

	@Override
	public void a(String theAddress, e_2 theResult,
			c_2 theResponse) {
		if (theResponse.b() != 200) {
			return;
		}

		String resultCode = theResult.a("result_code");
		theResult.b("result_message")
				.a();

		try {
			Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			return;
		}
	}
}
