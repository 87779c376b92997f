/*
 * Hides the PDF viewer's info panel when clicked, using GONE so the panel also gives up its layout
 * space.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class PdfHideButtonListener implements View.OnClickListener {
	final PdfViewerActivity activity;
	
	PdfHideButtonListener(PdfViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.infoLayout.setVisibility(View.GONE);
	}
}
