package com.mileno.B2BLib.ebook0027.widget;

import android.view.View;

/**
 * The history-back label of the EPUB page bar: asks the listener to go back.
 */
class EpubBackClickListener implements View.OnClickListener {
	final EpubPageNavigator navigator;

	EpubBackClickListener(EpubPageNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onClick(View view) {
		if (navigator.navigatorFunction != null) {
			navigator.navigatorFunction.onHistoryBack();
		}
	}
}
