/*
 * On click, turns the menu's annotation into a yellow highlight and notifies any registered menu
 * listener of a HIGHLIGHT click with that annotation.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

import com.mileno.B2BLib.ebook0027.R;

class YellowClickListener implements View.OnClickListener {
	final ViewerAnnotationMenu menu;

	YellowClickListener(ViewerAnnotationMenu menu) {
		this.menu = menu;
	}

	// Yellow highlight color listener
	@Override
	public void onClick(View v) {
		menu.highlight(menu.appResources.getColor2(menu.getContext(), R.color.highlight_yellow));
		if (menu.listener != null) {
				menu.listener.onButtonClick(ViewerAnnotationMenu.ButtonType.HIGHLIGHT, menu.annotation);
			}
	}
}
