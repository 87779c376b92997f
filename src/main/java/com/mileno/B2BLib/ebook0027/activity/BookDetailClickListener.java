/*
 * Handles a click on the book detail screen by logging the book's path and passing the activity
 * and its book to ActivityNavigator.openTwitter.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.util.Log;
import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

/**
 * Listener for click
 * @类名 BookDetailClickListener
 */
class BookDetailClickListener implements View.OnClickListener {
	/** Parent Acitivity */
	final BookDetailInfoActivity activity;
	
	BookDetailClickListener(BookDetailInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		Log.d("SRman", "book id :"+activity.book.getPath());
		ActivityNavigator.openTwitter(activity, activity.book);
	}

}
