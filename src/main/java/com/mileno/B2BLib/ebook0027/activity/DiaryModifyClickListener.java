package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

/**
 * 책 보기 단추가 눌리웠을때의 처리기
 */
class DiaryModifyClickListener implements View.OnClickListener {

	final DiaryDetailInfoActivity activity;
	
	DiaryModifyClickListener(DiaryDetailInfoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// 종류가 4인 책이나 서재를 떠난 책(null)은 열지 않고 안내 대화창을 띄운다.
		if (activity.book == null || activity.book.getKind() == 4) {
			// Dialog 1 is DiaryDetailInfoActivity's book-canceled message.
			activity.showDialog(1);
		} else {
			ActivityNavigator.openBook(activity, activity.book);
		}
	}
}
