/*
 * Handles clicks on the footer's notice button by calling ActivityNavigator.openWebView with the
 * footer's context, the key "notice" and null as the third argument.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

/**
 * Footer notice button: opens the portal's notice page.
 */
class FooterNoticeClickListener implements View.OnClickListener {
	final Footer footer;

	FooterNoticeClickListener(Footer footer) {
		this.footer = footer;
	}

	@Override
	public void onClick(View view) {
		ActivityNavigator.openWebView(footer.getContext(), "notice", null);
	}
}
