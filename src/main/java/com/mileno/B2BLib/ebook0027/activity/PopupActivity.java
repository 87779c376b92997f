/*
 * Shows the popup_activity layout in a window without a title bar, with its single button wired to
 * PopupCloseListener, which receives this activity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;

public class PopupActivity extends BaseActivity {

	private Button closeButton;

	private void initCloseButton() {
		closeButton = (Button) findViewById(R.id.button1);
		closeButton.setOnClickListener(new PopupCloseListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.popup_activity);

		initCloseButton();
	}
}
