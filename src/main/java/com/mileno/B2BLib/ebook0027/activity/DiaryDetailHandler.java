/*
 * Handler bound to the diary detail activity that acts on two message codes: 0 deletes the current
 * diary by its title, and 1 marks it available and saves it. Each path opens and closes the
 * activity's database around its call, then reports RESULT_OK and finishes the activity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class DiaryDetailHandler extends Handler
{
    DiaryDetailHandler(DiaryDetailInfoActivity diaryActivity)
    {
        this.diaryActivity = diaryActivity;
    }

    private final DiaryDetailInfoActivity diaryActivity;

    /**
     * @see Handler#handleMessage(Message)
     */
    @Override
    public void handleMessage(Message msg)
    {
        // Any other message code is ignored and leaves the activity open.
        if (msg.what == 0 || msg.what == 1)
        {
            if (msg.what == 0)
            {
                this.diaryActivity.database.openDatabase();
                this.diaryActivity.database.deleteDiary(this.diaryActivity.diary.getTitle());
                this.diaryActivity.database.close();
            }
            else
            {
                this.diaryActivity.diary.setAvailable(1);
                this.diaryActivity.database.openDatabase();
                this.diaryActivity.database.updateDiary(this.diaryActivity.diary);
                this.diaryActivity.database.close();
            }
            this.diaryActivity.setResult(Activity.RESULT_OK);
            this.diaryActivity.finish();
        }
    }
}
