package com.mileno.B2BLib.ebook0027.widget;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

/**
 * Footer home button: opens the portal's main page (as the portal logo does).
 */
class FooterMainClickListener implements View.OnClickListener {
	final Footer footer;

	FooterMainClickListener(Footer footer) {
		this.footer = footer;
	}

	@Override
	public void onClick(View view) {
		ActivityNavigator.openWebView(footer.getContext(), "main2", null);
	}
}
