/*
 * Hides the PDF viewer's help panel and records in the data component that it is not showing,
 * keeping the saved flag and the view in step.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class PdfHideControlsListener implements View.OnClickListener {
	final PdfViewerActivity activity;
	
	PdfHideControlsListener(PdfViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.helpLayout.setVisibility(View.GONE);
		activity.dataComponent.setPdfViewerHelpShowing(false);
	}
}
