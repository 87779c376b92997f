package com.mileno.B2BLib.ebook0027.activity;

/**
 * Task to sync the UI with the latest PDF document state.
 * @类名 PdfViewerUpdateTask
 */
class PdfViewerUpdateTask implements Runnable {
	
	/** Parent Acitivity */
	final PdfViewerActivity activity;
	
	PdfViewerUpdateTask(PdfViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Bookmarks are pruned first so that the button refresh reflects what remains on the
		// current page.
		activity.removeBookmarksOnCurrentPage();
		activity.updateBookmarkButton();
		activity.saveProgress();
		if( activity.pageSlider != null ) {
			
        	// The previous-page control is enabled only when previousPage is greater than 0.
        	activity.pageSlider.setUndoVisible(activity.previousPage > 0);
        	activity.pageSlider.setCurrentPage(activity.pdfView.getPage());
        }
	}

}
