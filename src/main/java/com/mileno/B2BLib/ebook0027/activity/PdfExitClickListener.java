package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class PdfExitClickListener implements View.OnClickListener {
	final PdfViewerActivity activity;
	
	PdfExitClickListener(PdfViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The flag is cleared before finish(), so onDestroy locks the orientation on this exit path too.
		activity.keepOrientation = false;
		activity.finish();
	}
}
