/*
 * Click handler that asks the diary detail activity to show dialog id 0, leaving the dialog's
 * content to that activity's onCreateDialog.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class DiaryDetailDialogClickListener implements View.OnClickListener
{
    DiaryDetailDialogClickListener(DiaryDetailInfoActivity diaryActivity)
    {
        this.diaryActivity = diaryActivity;
    }

    private final DiaryDetailInfoActivity diaryActivity;

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        this.diaryActivity.showDialog(0);
    }
}
