/*
 * Month calendar drawn as rows of seven CalendarCell views, each row a whole week from Sunday to
 * Saturday. A listener is told about month changes and day selections. updateDate is the one path
 * for changing dates: within the shown month it only swaps two cell backgrounds; otherwise it
 * rebuilds every row. Cells are found by their day offset from gridStart, so getCell and selectDay
 * depend on the rows from the last rebuild.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

import java.util.ArrayList;

import org.joda.time.DateMidnight;
import org.joda.time.Days;

public class CalendarView extends LinearLayout {

    public CalendarView(Context context) {
        super(context);
        initView();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * onMonthChanged fires only after a full rebuild and is followed by onDateSelected. A new day
     * inside the shown month fires onDateSelected alone.
     */
    public interface CalendarListener {
        void onDateSelected(CalendarView calendar, DateMidnight date);

        void onMonthChanged(CalendarView calendar, DateMidnight date, boolean isForward);
    }

    private Context context;
    private CalendarListener listener;

    /**
     * Null until the first updateDate. showNextMonth and showPreviousMonth skip when it is null,
     * and selectDay needs it set.
     */
    DateMidnight currentDate;

    public DateMidnight getCurrentDate() {
        return currentDate;
    }

    /**
     * Bounds of the shown month and of the whole-week grid around it; gridStart is the origin for
     * every cell offset.
     */
    private DateMidnight monthStart;
    private DateMidnight gridStart;
    private DateMidnight monthEnd;
    private DateMidnight gridEnd;
    /**
     * The Saturday one week before gridEnd; days after it lie in the bottom row and get the bottom
     * backgrounds.
     */
    private DateMidnight gridEndExclusive;

    private int centerLeftBackground;
    private int centerBackground;
    private int centerRightBackground;
    private int bottomLeftBackground;
    private int bottomCenterBackground;
    private int bottomRightBackground;

    /**
     * bind gives today selectedBackground, the current date normalBackground and every other day
     * pressedBackground.
     */
    private int selectedBackground;
    private int normalBackground;
    private int pressedBackground;

    private int todayTextColor;
    private int normalTextColor;
    private int sundayTextColor;
    private int otherMonthTextColor;

    private ArrayList<DateMidnight> cells;

    private void initView() {
        context = getContext();
        Resources resources = context.getResources();

        this.setOrientation(VERTICAL);

        centerLeftBackground = R.drawable.calendar_center_left;
        centerBackground = R.drawable.calendar_center_center;
        centerRightBackground = R.drawable.calendar_center_right;
        bottomLeftBackground = R.drawable.calendar_bottom_left;
        bottomCenterBackground = R.drawable.calendar_bottom_center;
        bottomRightBackground = R.drawable.calendar_bottom_right;
        selectedBackground = R.drawable.calendar_sel_1;
        normalBackground = R.drawable.calendar_sel_0;
        pressedBackground = R.drawable.calendar_sel_2;

        todayTextColor = resources.getColor(R.color.white);
        normalTextColor = resources.getColor(R.color.black);
        sundayTextColor = resources.getColor(R.color.red);
        otherMonthTextColor = resources.getColor(R.color.gray);

        cells = new ArrayList<DateMidnight>();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setCurrentDate(DateMidnight date) {
        updateDate(date, false);
    }

    /**
     * Day 1 of the next month is always in a different month, so updateDate rebuilds the grid.
     */
    public void showNextMonth() {
        if (currentDate == null)
            return;
        updateDate(currentDate.plusMonths(1).withDayOfMonth(1), false);
    }

    public void showPreviousMonth() {
        if (currentDate == null)
            return;
        updateDate(currentDate.minusMonths(1).withDayOfMonth(1), false);
    }

    /**
     * A null date resets to today. currentDate is cleared first so the old value cannot cause an
     * early return. Joda's isEqual treats a null argument as the current instant.
     */
    final void updateDate(DateMidnight date, boolean animated) {
        if (date == null) {
            currentDate = null;
            setCurrentDate(DateMidnight.now());
        } else {
            if (date.isEqual(currentDate)) {
                return;
            } else if (currentDate != null && date.getMonthOfYear() == currentDate.getMonthOfYear()
                    && date.getYear() == currentDate.getYear()) {
                // Only two cells change here, matching what bind would give them: the old day goes
                // back to pressedBackground and the new one gets normalBackground. Today's cell
                // ignores both calls. Offsets count days from gridStart; for example, 10 days
                // after it is row 1, column 3.
                getCell(Days.daysBetween(gridStart, currentDate).getDays())
                        .setPressedBackground();
                currentDate = date;
                getCell(Days.daysBetween(gridStart, date).getDays()).setNormalBackground();

                if (listener != null) {
                    listener.onDateSelected(this, date);
                }
            } else {
                currentDate = date;
                // Example: a 31-day month that starts on a Wednesday (getDayOfWeek 3) starts the
                // grid 3 days earlier. It ends on a Friday (5), so gridEnd is 1 day later and the
                // grid holds 35 cells in 5 rows.
                monthStart = currentDate.withDayOfMonth(1);
                // the grid starts on the Sunday on or before the first day of the month
                gridStart = monthStart.minusDays(monthStart.getDayOfWeek() % 7);
                monthEnd = monthStart.plusMonths(1).minusDays(1);
                // the grid ends on the Saturday on or after the last day of the month
                gridEnd = monthEnd.plusDays(6 - (monthEnd.getDayOfWeek() % 7));
                gridEndExclusive = gridEnd.minusDays(7);

                // A row is created on each Sunday and added on each Saturday. Because the grid
                // starts on a Sunday and ends on a Saturday, every cell gets a row and every row
                // is added.
                removeAllViews();
                LinearLayout row = null;
                for (DateMidnight current = gridStart; !current.isAfter(gridEnd); current = current.plusDays(1)) {

                    if (current.getDayOfWeek() == 7) {
                        row = new LinearLayout(context);
                        row.setLayoutParams(new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        row.setOrientation(HORIZONTAL);
                        row.setGravity(Gravity.CENTER_HORIZONTAL);
                        row.setBaselineAligned(false);
                    }

                    CalendarCell cell = new CalendarCell();
                    // currentDate already holds the new date, which bind needs to pick colours and
                    // backgrounds.
                    cell.bind(current);
                    row.addView(cell);

                    if (current.getDayOfWeek() == 6) {
                        addView(row);
                    }

                    cells.add(current);
                }

                // onMonthChanged receives the animated flag as its third argument; the public
                // methods here all pass false.
                if (listener != null) {
                    listener.onMonthChanged(this, currentDate, animated);
                    listener.onDateSelected(this, currentDate);
                }
            }

        }
    }

    /**
     * The day must exist in the shown month, or withDayOfMonth throws.
     */
    public void selectDay(int day) {
        DateMidnight date = currentDate.withDayOfMonth(day);
        getCell(Days.daysBetween(gridStart, date).getDays()).showMark();
    }

    /**
     * Assumes every child is a row of seven CalendarCells, as the rebuild lays them out.
     */
    public void hideAllMarks() {
        for (int index = 0; index < getChildCount(); index++) {
            for (int cell = 0; cell < 7; cell++) {
                ((CalendarCell) ((LinearLayout) getChildAt(index))
                        .getChildAt(cell)).hideMark();
            }
        }
    }

    /**
     * One day square holding the day number and a mark icon. Its clicks go to
     * CalendarItemClickListener with the cell and the calendar.
     */
    class CalendarCell extends FrameLayout {
        boolean isToday = false;
        DateMidnight date;

        private TextView dayText;
        private ImageView markIcon;

        public CalendarCell() {
            super(context);
            ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.calendar_cell, this);

            dayText = (TextView) findViewById(R.id.textview);
            markIcon = (ImageView) findViewById(R.id.imageview);

            this.setOnClickListener(new CalendarItemClickListener(this, CalendarView.this));
        }

        public void setNormalBackground() {
            if (!isToday)
                dayText.setBackgroundResource(normalBackground);
        }

        public void hideMark() {
            markIcon.setVisibility(INVISIBLE);
        }

        public void setPressedBackground() {
            if (!isToday)
                dayText.setBackgroundResource(pressedBackground);
        }

        /**
         * Text colour: today is white, days of another month are gray, Sundays (getDayOfWeek 7)
         * are red and the rest are black. The today rule takes precedence.
         */
        public void bind(DateMidnight current) {
            isToday = DateMidnight.now().equals(current);
            date = current;

            dayText.setText(String.valueOf(current.getDayOfMonth()));
            
            if (isToday) {
                dayText.setTextColor(todayTextColor);
            } else {
                if (current.getMonthOfYear() != currentDate.getMonthOfYear()) {
                    dayText.setTextColor(otherMonthTextColor);
                } else {
                    if (current.getDayOfWeek() == 7) {
                        dayText.setTextColor(sundayTextColor);
                    } else {
                        dayText.setTextColor(normalTextColor);
                    }
                }
            }

            if (current.isAfter(gridEndExclusive)) {
                if (current.getDayOfWeek() == 7) {
                    setBackgroundResource(bottomLeftBackground);
                } else if (current.getDayOfWeek() == 6) {
                    setBackgroundResource(bottomRightBackground);
                } else {
                    setBackgroundResource(bottomCenterBackground);
                }
            } else {
                if (current.getDayOfWeek() == 7) {
                    setBackgroundResource(centerLeftBackground);
                } else if (current.getDayOfWeek() == 6) {
                    setBackgroundResource(centerRightBackground);
                } else {
                    setBackgroundResource(centerBackground);
                }
            }

            if (isToday) {
                dayText.setBackgroundResource(selectedBackground);
            } else {
                if (current.isEqual(currentDate)) {
                    dayText.setBackgroundResource(normalBackground);
                } else {
                    dayText.setBackgroundResource(pressedBackground);
                }
            }
        }

        public void showMark() {
            markIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Row is index / 7 and column is index % 7; for example, offset 17 is row 2, column 3.
     */
    private CalendarCell getCell(int index) {
        return (CalendarCell) ((LinearLayout) this.getChildAt(index / 7))
                .getChildAt(index % 7);
    }
}
