package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

/**
 * 사용자가 비망록의 삭제를 승인한 것이 감지되였을때 호출되는 처리기
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final DiaryDetailInfoActivity activity;
	
	DeleteConfirmListener(DiaryDetailInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first, since syncDiary may finish the activity right away.
		dialog.dismiss();

		// 비망록을 삭제하고 결과를 서버에 반영한다.
		activity.syncDiary();
	}
}
