/*
 * Applies the blue highlight color to the menu's current annotation through highlight, then, if a
 * listener is set, reports a HIGHLIGHT click with that annotation.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

import com.mileno.B2BLib.ebook0027.R;

class BlueClickListener implements View.OnClickListener {
	final ViewerAnnotationMenu menu;

	BlueClickListener(ViewerAnnotationMenu menu) {
		this.menu = menu;
	}

	// Blue highlight color listener
	@Override
	public void onClick(View v) {
		menu.highlight(menu.appResources.getColor2(menu.getContext(), R.color.highlight_blue));
		if (menu.listener != null) {
				menu.listener.onButtonClick(ViewerAnnotationMenu.ButtonType.HIGHLIGHT, menu.annotation);
			}
	}
}
