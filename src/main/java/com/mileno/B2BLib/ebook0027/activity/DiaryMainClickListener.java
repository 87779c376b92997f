/*
 * Moves the diary screen's calendar forward by one month on each click.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class DiaryMainClickListener implements View.OnClickListener {

    final DiaryMain diaryMain;

    DiaryMainClickListener(DiaryMain mContext) {
        diaryMain = mContext;
    }

    @Override
    public void onClick(View v) {

        diaryMain.calendarView.showNextMonth();
    }
}
