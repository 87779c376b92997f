/*
 * Opens the detail screen for a tapped row in the diary day list, looking up the item in the
 * activity's day adapter.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class DiaryItemClickListener implements AdapterView.OnItemClickListener
{
    DiaryItemClickListener(DiaryMain diaryMain)
    {
        this.diaryMain = diaryMain;
    }

    private final DiaryMain diaryMain;

    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The clicked position is used directly as an index into dayAdapter, so the list must be
        // backed by that adapter.
        ActivityNavigator.openDiaryDetail(this.diaryMain, this.diaryMain.dayAdapter.getItem(position));
    }
}
