/*
 * Click handler for one calendar cell: a tap passes the cell's date to its CalendarView's
 * updateDate with true, and is ignored while the view has no current date.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.view.View;

/**
 * カレンダーの日付クリックイベント実装
 */
class CalendarItemClickListener implements View.OnClickListener {
	final CalendarView.CalendarCell dayItem;
	final CalendarView calendarView;

	CalendarItemClickListener(CalendarView.CalendarCell dayItem, CalendarView calendarView) {
		this.dayItem = dayItem;
		this.calendarView = calendarView;
	}

	// 押下されたデータをコールバック
	@Override
	public void onClick(View view) {
		if (this.calendarView.currentDate != null) {
			this.calendarView.updateDate(this.dayItem.date, true);
		}
	}
}
