/*
 * Click handler that moves the diary screen's calendar back one month, reaching the calendar
 * through the activity's field on each click.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class DiaryCalendarClickListener implements View.OnClickListener
{
    DiaryCalendarClickListener(DiaryMain diaryMain)
    {
        this.diaryMain = diaryMain;
    }

    private final DiaryMain diaryMain;

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        this.diaryMain.calendarView.showPreviousMonth();
    }
}
