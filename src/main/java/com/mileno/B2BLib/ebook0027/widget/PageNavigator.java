/*
 * Page navigation bar with a seek bar, page number text, remaining-pages text and a history-back
 * button. setMax sets the page count and setPage the current page; setPage and setHistory redraw
 * the texts through refreshText, which does nothing until a positive maximum is set. The back
 * button starts invisible and is shown by the first accepted setHistory. While the loading flag is
 * set, the page, maximum, history and visibility setters return early, and setLoadingMessage can
 * replace the page text. Seek bar and button events go to listeners that receive this view.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

import java.text.MessageFormat;

public class PageNavigator extends LinearLayout {
	private Activity activity;
	
	// メッセージのフォーマット
	private String historyBackFormat;
	private String pageNumberFormat;
	private String pageRemainderFormat;

	NavigatorFunction navigatorFunction;
	int page;
	int history;
	int unusedCounter;

	
	// ---------------------------
	// 画面部品の参照
	private SeekBar seekBar;
	private Button historyBackButton;
	private TextView pageNumberView;
	private TextView pageRemainderView;
	
	// ---------------------------
	
	private int maxPage = 0; 
	/**
	 * Gates the page, maximum, history and visibility setters, and is the only state in which
	 * setLoadingMessage writes.
	 */
	private boolean loading = false;
	
	public PageNavigator(Context context) {
		super(context);
		
		page = 0;
		history = 0;
		unusedCounter = 0;
		
		init();
	}

	public PageNavigator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		page = 0;
		history = 0;
		unusedCounter = 0;
		
		init();

	}

	public PageNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);

		page = 0;
		history = 0;
		unusedCounter = 0;
		
		init();
	}
	
	/**
	 * 履歴数を返します。
	 * 
	 * @return 履歴数
	 */
	public int getHistory() {
		return history;
	}
	
	/**
	 * ページ番号を返します。
	 * 
	 * @return ページ番号
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 履歴数を設定します。
	 * 
	 * @param newHistory
	 *            履歴数
	 */
	public void setHistory(int newHistory) {
		if (isLoading()) {
			return;
		}

		// Counts below 1 are dropped, so this method never hides the button again once shown.
		if (newHistory < 1) {
			return;
		}

		// Showing the button here overrides the INVISIBLE set in init, and also an INVISIBLE from
		// setShowPageOnly(true).
		historyBackButton.setVisibility(View.VISIBLE);
		
		history =newHistory;
		refreshText();
		
	}

	/**
	 * 状態が処理中かどうか
	 * 
	 * @return true:処理中 / false:処理中ではない
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * 状態を処理中に変更
	 * 
	 * @param newLoading
	 *            true:処理中に変更 / false:未処理中に変更
	 */
	public void setLoading(boolean newLoading) {
		loading = newLoading;
		
		// Only leaving the loading state touches the text: it writes the loading message formatted
		// with 100, which stays until the next refreshText.
		if (!newLoading) {
			String message = MessageFormat.format(getContext().getString(R.string.page_navigator_loading_message), Integer.valueOf(100));
			pageNumberView.setText(message);
		}
	}
	
	/**
	 * ページナビゲータのメッセージを変更
	 * 
	 * @param loadingMessage
	 *            メッセージ
	 */
	public void setLoadingMessage(String loadingMessage) {
		if (!isLoading()) {
			return;
		}
		pageNumberView.setText(loadingMessage);
	}

	/**
	 * 最大ページ数を設定します。
	 * 
	 * @param newMax
	 *            最大ページ数
	 */
	public void setMax(int newMax) {
		if (isLoading()) {
			return;
		}
		if (newMax < 1) {
			return;
		}

		maxPage = newMax;
		// Zero-based seek bar: 12 pages give max 11, with progress 0..11 for pages 1..12.
		seekBar.setMax(newMax - 1);
	}

	/**
	 * コンテンツ制御インターフェースを設定します。
	 * 
	 * @param navigatorFunction
	 *            コンテンツ制御インターフェース
	 */
	public void setNavigatorFunction(NavigatorFunction navigatorFunction) {
		this.navigatorFunction = navigatorFunction;
	}

	/**
	 * ページ番号を設定します。
	 * 
	 * @param newPage
	 *            ページ番号
	 */
	public void setPage(int newPage) {
		if (isLoading()) {
			return;
		}

		if (newPage < 1) {
			// Clamped to at least 1; e.g. -3 becomes page 1 with progress 0.
			newPage = 1;
		}

		page = newPage;
		seekBar.setProgress(newPage - 1);
		
		refreshText();
	}

	/**
	 * ページ遷移用のナビゲーションバーの状態を変更する。
	 * @param showOnly
	 */
	public void setShowPageOnly(boolean showOnly){
		if(isLoading()){
			return ;
		}
		
		if(showOnly){
			// ページ番号以外を非表示
			seekBar.setVisibility(INVISIBLE);
			pageRemainderView.setVisibility(INVISIBLE);
			historyBackButton.setVisibility(INVISIBLE);
		}else{
			seekBar.setVisibility(VISIBLE);
			pageRemainderView.setVisibility(VISIBLE);
			historyBackButton.setVisibility(VISIBLE);			
		}		
	}

	public interface NavigatorFunction {
		void onPageSelected(int page);
	}
	
	/**
	 * テキスト表示を更新します。 
	 */
	final void refreshText() {
		
		// Skips drawing while loading or before any maximum is set, leaving whatever text is
		// showing.
		if(loading || 1 > maxPage) {
			
			return;
		}
		
		// ページ番号[Text]
		String pageNumber = MessageFormat.format(this.pageNumberFormat, this.maxPage, this.page);
		pageNumberView.setText(pageNumber);
		
		// 残りページ[Text]
		String pageRemainder = MessageFormat.format(this.pageRemainderFormat, (this.maxPage - this.page));
		pageRemainderView.setText(pageRemainder);
		
		// ページ履歴[ボタン]
		if(0 < this.history) {

			String history = MessageFormat.format(this.historyBackFormat, this.history);
			historyBackButton.setText(history);
		}

	}	
	
	/**
	 * 初期化処理
	 */
	private void init() {
		// Requires an Activity context; any other Context makes this cast throw.
		activity = (Activity) getContext();

		// レイアウトを設定
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.widget_page_navigator, this, true);

		// メッセージテキストリソース取得
		historyBackFormat = getResources().getString(R.string.history_back);
		pageNumberFormat = getResources().getString(R.string.page_number);
		pageRemainderFormat = getResources().getString(R.string.page_remainder);

		// ---------------------------
		// 画面部品の参照を取得
		
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		this.historyBackButton = (Button) findViewById(R.id.button_history_back);
		this.pageNumberView = (TextView) findViewById(R.id.textview_page_number);
		this.pageRemainderView = (TextView) findViewById(R.id.textview_page_remainder);
		
		// ---------------------------

		// イベントリスナーを登録
		this.seekBar.setOnSeekBarChangeListener(
				new PageSeekBarListener(this)
		);

		// Hidden until setHistory receives a positive count.
		this.historyBackButton.setVisibility(View.INVISIBLE);
		this.historyBackButton.setOnClickListener(
				new PageBackClickListener(this)
		);
		
	}

}
