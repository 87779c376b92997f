/*
 * Green variant: sets the annotation to a green highlight through the menu, then tells the menu's
 * listener, when one exists, that HIGHLIGHT was pressed.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

import com.mileno.B2BLib.ebook0027.R;

class GreenClickListener implements View.OnClickListener {
	final ViewerAnnotationMenu menu;

	GreenClickListener(ViewerAnnotationMenu menu) {
		this.menu = menu;
	}

	// Green highlight color listener
	@Override
	public void onClick(View v) {
		menu.highlight(menu.appResources.getColor2(menu.getContext(), R.color.highlight_green));
		if (menu.listener != null) {
				menu.listener.onButtonClick(ViewerAnnotationMenu.ButtonType.HIGHLIGHT, menu.annotation);
			}
	}
}
