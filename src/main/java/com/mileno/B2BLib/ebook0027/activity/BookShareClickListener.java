/*
 * A click hands the activity and its current book to ActivityNavigator.openBook. Unlike
 * BookActionClickListener, it checks neither the finished state nor the auth key first.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class BookShareClickListener implements View.OnClickListener {

    final BookDetailInfoActivity activity;

    BookShareClickListener(BookDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        /*
        * 책의 상세정보를 갖고 ActivityNavigator 클래스의 openBook() 메소드를 실행해
        * */
        ActivityNavigator.openBook(activity, activity.book);
    }
}
