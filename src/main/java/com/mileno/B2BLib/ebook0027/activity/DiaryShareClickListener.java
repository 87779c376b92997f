package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.StatusCodes;

/**
 * 비망록공유 단추가 눌리웠을때의 처리기
 */
class DiaryShareClickListener implements View.OnClickListener {

	final DiaryDetailInfoActivity activity;
	
	DiaryShareClickListener(DiaryDetailInfoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// A book that has left the shelf gets the book-canceled message (dialog 1).
		if (activity.book == null) {
			activity.showDialog(1);
			return;
		}
		// Stores the book's path and title in the shared StatusCodes fields, then hands the book's
		// link (by its book code) to the system's share chooser, as the library and portal do.
		StatusCodes.statusCode = activity.book.getPath();
		StatusCodes.statusMessage = activity.book.getTitle();
		ActivityNavigator.shareBook(activity, activity.book.getPath());
	}
}
