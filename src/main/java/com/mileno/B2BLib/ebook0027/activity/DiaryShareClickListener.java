package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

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
		// Only stores the book's path and title in the shared StatusCodes fields. Nothing is
		// opened here.
		StatusCodes.statusCode = activity.book.getPath();
		StatusCodes.statusMessage = activity.book.getTitle();
	}
}
