/*
 * Answers a JavaScript dialog shown for the web view by confirming its JsResult. The page script
 * waiting on it resumes, and for a confirm it receives true. The owning chrome client is held
 * alongside.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * 자바스크립트 대화창의 확인 단추 처리기
 */
class WebConfirmClickListener implements DialogInterface.OnClickListener {
	final JsResult result;
	final MainWebChromeClient owner;
	

	WebConfirmClickListener(MainWebChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	/*
	 * (non Java-doc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		result.confirm();
	}

}
