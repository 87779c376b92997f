/*
 * Handles two message codes for the diary screen. Code 100 starts a book sync. Code 200 reloads
 * the diary list from the database and refreshes the adapter, the month view and the day list. Any
 * other code is ignored.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;

import com.mileno.B2BLib.ebook0027.model.BookItem;

import java.util.ArrayList;

class DiaryHandler extends Handler {

    /**
     * Owning screen; its database, list, adapter and calendar are all read and changed on the
     * handler's thread.
     */
    final DiaryMain diaryMain;

    DiaryHandler(DiaryMain diarymain) {
        this.diaryMain = diarymain;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                diaryMain.syncBooks();
                break;

            case 200:
                diaryMain.database.openDatabase();
                // Only rows whose delete flag is not 1 are kept, newest first by created_time. The
                // database is opened just for this query and closed before the UI is touched.
                ArrayList<BookItem> list = diaryMain.database.queryDiaries(null,
                        "diary_delete_flag!= 1", null, null,
                        null, "created_time DESC");
                diaryMain.database.close();
                // The adapter's list is refilled in place with clear and addAll rather than
                // replaced, so the adapter keeps showing the same list object.
                diaryMain.diaryList.clear();
                diaryMain.diaryList.addAll(list);
                diaryMain.diaryAdapter.notifyDataSetChanged();
                // the entries the sync stored, on the calendar too
                diaryMain.loadMonth(diaryMain.calendarView.getCurrentDate());
                diaryMain.showDayDiaries(diaryMain.calendarView.getCurrentDate());
                break;

            default:
                break;
        }
    }
}
