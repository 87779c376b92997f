/*
 * Closes the login activity when any button of the dialog it is attached to is clicked.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

/**
 * 다이알로그를 닫을때 실행되는 부분
 * @类名 LoginDialogDismissListener
 */
class LoginDialogDismissListener implements DialogInterface.OnClickListener{
	/** Parent Acitivity */
	final LoginActivity activity;
	
	LoginDialogDismissListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
