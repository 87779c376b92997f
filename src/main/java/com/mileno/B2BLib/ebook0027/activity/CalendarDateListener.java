/*
 * Forwards calendar widget events to the diary screen. A month change reloads that month's data,
 * and a tapped date shows that day's diaries.
 */
package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.widget.CalendarView;

import org.joda.time.DateMidnight;

class CalendarDateListener implements CalendarView.CalendarListener
{
    CalendarDateListener(DiaryMain diaryMain)
    {
        this.diaryMain = diaryMain;
    }

    private final DiaryMain diaryMain;

    /**
     * @see CalendarView.CalendarListener#onMonthChanged(CalendarView, DateMidnight, boolean)
     */
    @Override
    public void onMonthChanged(CalendarView calendarView, DateMidnight currentMonth, boolean fromUser)
    {
        // The fromUser flag is not checked, so a month change made in code also triggers a reload.
        this.diaryMain.loadMonth(currentMonth);
    }

    /**
     * @see CalendarView.CalendarListener#onDateSelected(CalendarView, DateMidnight)
     */
    @Override
    public void onDateSelected(CalendarView calendarView, DateMidnight selectedDate)
    {
        this.diaryMain.showDayDiaries(selectedDate);
    }
}
