/*
 * Bottom bar that inflates widget_footer_new into itself and wires its home and notice image
 * buttons to separate click listeners, each given this Footer. Construction requires the layout to
 * hold ImageViews with ids home and notice; otherwise the lookup or cast fails inside init.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mileno.B2BLib.ebook0027.R;

public class Footer extends FrameLayout {

	// -----------------
	// 最下段のフッター部用オブジェクト
	// ホームボタン
	private ImageView homeButton;
	// 通知情報ボタン
	private ImageView noticeButton;

	public Footer(Context context) {
		super(context);
		init();
	}

	public Footer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getContext().getResources();

		// レイアウトを設定
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.widget_footer_new, this, true);

		// フッター部の画面オブジェクトを生成し、イベントリスナーを登録
		// (ホームボタン)
		this.homeButton = (ImageView) findViewById(R.id.home);
		// Each listener receives the Footer, not the tapped ImageView.
		this.homeButton.setOnClickListener(new FooterMainClickListener(this));

		// (通知情報ボタン)
		this.noticeButton = (ImageView) findViewById(R.id.notice);
		this.noticeButton.setOnClickListener(new FooterNoticeClickListener(this));
	}
}
