/*
 * Acts on a tap in the PDF view by splitting the visible area into bands: the outer quarter on
 * each side turns the page, with the direction swapped when the right-to-left setting is on, and
 * the middle half toggles the menus.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.graphics.Rect;

import udk.android.reader.view.pdf.PDFViewEvent;

/**
 * 모드 이동 및 상태 바 보여주기.
 * @类名 PdfTapActionTask
 */
class PdfTapActionTask implements Runnable
{
	
	/** Parent Acitivity */
	final PdfViewerActivity activity;
	/** Touch event */
	final PDFViewEvent event;
	
	PdfTapActionTask(PdfViewerActivity activity, PDFViewEvent globalEvent) {
		this.activity = activity;
		this.event = globalEvent;
	}

	@Override
	public void run() {
		Rect visibleArea = new Rect();
		activity.pdfView.getGlobalVisibleRect(visibleArea);
		
		int middleX = visibleArea.centerX();
		// Worked example: a visible area from x 0 to 800 gives middleX 400 and leftAreaWidth 200,
		// so taps left of 200 or right of 600 turn pages.
		int leftAreaWidth = (middleX - visibleArea.left) / 2;
		int touchX = (int) event.motionEvent.getX();
		
		if (touchX < middleX - leftAreaWidth)
		{
			
			if( activity.dataComponent.isSettingUsePdfRtl() )
				activity.goToNextPage();
			else
				activity.pdfView.prevPage();
			
			// The page reached after the turn is recorded in previousPage.
			activity.previousPage = activity.pdfView.getPage();
		}
		else if (touchX > middleX + leftAreaWidth)
		{
			if( activity.dataComponent.isSettingUsePdfRtl() )
				activity.pdfView.prevPage();
			else
				activity.goToNextPage();
			
			activity.previousPage = activity.pdfView.getPage();
		}
		else
		{
			if( activity.topMenu.isExpanded() )
				activity.showMenus();
			else
				activity.hideMenus();
		}
	}
}
