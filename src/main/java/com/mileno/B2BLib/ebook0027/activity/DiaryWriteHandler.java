package com.mileno.B2BLib.ebook0027.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mileno.B2BLib.ebook0027.R;

/**
 * Reply to set_book_diary sent by DiaryWriteActivity.saveDiary. 0: the server took the entry, the
 * screen closes. 1 (refused or unreachable) and 10001 (no auth key): the entry stays saved locally
 * with its insert flag set, so DiaryMain sends it again on its next sync, and dialog 3 tells why.
 */
class DiaryWriteHandler extends Handler {

    final DiaryWriteActivity activity;

    DiaryWriteHandler(DiaryWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.finish();
            return;
        }
        if (msg.what != 1 && msg.what != 10001) {
            return;
        }
        activity.diary.setQuantity(1);
        activity.database.openDatabase();
        activity.database.updateDiary(activity.diary);
        activity.database.close();

        Bundle bundle = new Bundle();
        bundle.putString("set_diary_failed", activity.getString(msg.what == 1
                ? R.string.message_communication_fail : R.string.message_auth_fail));
        activity.showDialog(3, bundle);
    }
}
