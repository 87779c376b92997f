package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.StatusCodes;

/**
 *  트위터버튼을 눌렀을때의 동작을 정의한다.
 */
class DiaryTwitterClickListener implements View.OnClickListener {

	final DiaryDetailInfoActivity activity;
	
	DiaryTwitterClickListener(DiaryDetailInfoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// A book that has left the shelf gets the book-canceled message (dialog 1).
		if (activity.book == null) {
			activity.showDialog(1);
			return;
		}
		// Sets the same StatusCodes fields as sharing does, then opens the tweet screen for this
		// book.
		StatusCodes.statusCode = activity.book.getPath();
		StatusCodes.statusMessage = activity.book.getTitle();
		ActivityNavigator.openTwitter(activity, activity.book);
	}

}
