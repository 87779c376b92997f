/*
 * Opens the diary detail screen for the tapped row, using the diary screen's adapter to find the
 * item at that position.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class DiaryItemClickListener2 implements AdapterView.OnItemClickListener {

    final DiaryMain diaryMain;

    DiaryItemClickListener2(DiaryMain mContext) {
        diaryMain = mContext;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        ActivityNavigator.openDiaryDetail(diaryMain,
                diaryMain.diaryAdapter.getItem(position));
    }
}
