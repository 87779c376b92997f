package com.mileno.B2BLib.ebook0027.widget;

import android.view.View;

/**
 * The history-back button of the page bar: selects the page kept as history.
 */
class PageBackClickListener implements View.OnClickListener {
	final PageNavigator navigator;

	PageBackClickListener(PageNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onClick(View view) {
		if (navigator.navigatorFunction != null) {
			navigator.navigatorFunction.onPageSelected(navigator.history);
		}
	}
}
