/*
 * Reacts to any check change in a RadioGroup on the book detail screen by hiding the no-selection
 * view and showing the selection view and its action view; the checked id is not used.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Listener for RadioGroup Check
 * @类名 BookDetailRadioListener
 */
class BookDetailRadioListener implements RadioGroup.OnCheckedChangeListener {

	/** Parent Acitivity */
	final BookDetailInfoActivity activity;
	
	BookDetailRadioListener(BookDetailInfoActivity activity)
	{
		this.activity =  activity;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.noSelectionView.setVisibility(View.INVISIBLE);
        activity.selectionView.setVisibility(View.VISIBLE);
        activity.selectionActionView.setVisibility(View.VISIBLE);
	}
}
