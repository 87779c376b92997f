package com.mileno.B2BLib.ebook0027.widget;

import android.widget.SeekBar;

/**
 * Follows the EPUB page bar: a drag updates the page labels, and letting go selects the page.
 */
class EpubSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final EpubPageNavigator navigator;

	EpubSeekBarListener(EpubPageNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress 0 is page 1.
			navigator.page = progress + 1;
			navigator.refreshText();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (navigator.navigatorFunction != null) {
			navigator.navigatorFunction.onPageSelected(navigator.page);
		}
	}
}
