/*
 * Page navigation bar for the EPUB reader, made of a seek bar, current page text, optional
 * facing-page text, remaining pages and a history-back link. setMax sets the page count and
 * setPage the current page. Page, history and two-page changes redraw the texts through
 * refreshText, which does nothing until a positive maximum exists. While the loading flag is set,
 * the page, maximum, history and visibility setters are ignored. Seek bar and back-link events go
 * to listeners given this view, and accepted history changes can be reported to the
 * EpubNavigatorFunction.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

import java.text.MessageFormat;

public class EpubPageNavigator extends LinearLayout {
	private Activity activity;
	
	// メッセージのフォーマット
	private String historyBackFormat;
	private String pageNumberFormat;
	private String pageRemainderFormat;

	/**
	 * Receives the history-back notification from applyHistory; may be null, in which case the
	 * callback is skipped.
	 */
	EpubNavigatorFunction navigatorFunction;
	int page;
	int history;
	int historyCache;

	
	// ---------------------------
	// 画面部品の参照(footer)
	private SeekBar seekBar;
	private TextView historyBackView;
	private TextView pageNumberView;
	private TextView pageNumber2View; // 見開き時の2ページ目のページ番号
	private TextView pageRemainderView;
	
	// ---------------------------
	
	private int maxPage = 0; 
	/**
	 * While true, setPage, setMax, setShowPageOnly and applyHistory return without effect, and
	 * setLoadingMessage writes only then.
	 */
	private boolean loading = false;
	
	public EpubPageNavigator(Context context) {
		super(context);
		
		page = 0;
		history = 0;
		historyCache = 0;
		
		init();
	}

	public EpubPageNavigator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		page = 0;
		history = 0;
		historyCache = 0;
		
		init();

	}

	public EpubPageNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);

		page = 0;
		history = 0;
		historyCache = 0;
		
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
	 *             履歴数
	 */
	public void setHistory(int newHistory) {

		// Always requests the callback, so an accepted call fires onHistoryBack before the count
		// is stored.
		applyHistory(newHistory, true);
		return;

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
		this.loading = newLoading;
		
		// Entering loading clears the facing-page number; leaving it writes the loading message
		// formatted with 100 into the main page number, which stays until the next refreshText.
		if (newLoading) {
			pageNumber2View.setText("");
		} else {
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

		// The seek bar is zero-based: 10 pages give seek bar max 9, with progress 0..9 standing
		// for pages 1..10.
		maxPage = newMax;
		seekBar.setMax(newMax - 1);
	}

	/**
	 * コンテンツ制御インターフェースを設定します。
	 * 
	 * @param navigatorFunction
	 *            コンテンツ制御インターフェース
	 */
	public void setNavigatorFunction(EpubNavigatorFunction navigatorFunction) {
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

		// Values below 1 become 1, so the progress set below is at least 0; e.g. 0 gives page 1,
		// progress 0.
		if (newPage < 1) {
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
			historyBackView.setVisibility(INVISIBLE);
		}else{
			seekBar.setVisibility(VISIBLE);
			pageRemainderView.setVisibility(VISIBLE);
			historyBackView.setVisibility(VISIBLE);			
		}		
	}
	
	// 見開き表示かどうか
	private boolean twoPageMode = false;
	
	
	/**
	 * 見開きの場合、表示するページ番号の表示ビューを追加
	 * @param twoPageMode
	 */
	public void setTwoPageMode(boolean twoPageMode) {
		this.twoPageMode = twoPageMode;
		
		if (this.twoPageMode) {
			this.pageNumber2View.setVisibility(View.VISIBLE);
		} else {
			this.pageNumber2View.setVisibility(View.GONE);
		}

		this.refreshText();
	}

	public interface EpubNavigatorFunction {
		void onHistoryBack();
		void onPageSelected(int page);
	}
	
	/**
	 * テキスト表示を更新します。 
	 */
	final void refreshText() {
		
		if(loading || 1 > maxPage) {
			
			return;
		}

		// ページ番号[Text]
		String pageNumber = MessageFormat.format(this.pageNumberFormat, this.maxPage, this.page);

		
		pageNumberView.setText(pageNumber);
		
		
		// 見開きの場合、2ページ目のページ番号
		if(this.twoPageMode) {
			// The facing page is page + 1 only if it exists: page 9 of 10 shows 10, while page 10
			// of 10 leaves the second label blank.
			if(this.page + 1 <= this.maxPage) {
				pageNumber2View.setText(MessageFormat.format(this.pageNumberFormat, this.maxPage, (this.page + 1)));
			} else {
				pageNumber2View.setText("");
			}
		}

		
		
		// 残りページ[Text]
		String pageRemainder = MessageFormat.format(this.pageRemainderFormat, (this.maxPage - this.page));
		pageRemainderView.setText(pageRemainder);
		
		// ページ履歴[ボタン]

		if(0 < this.history) {
			String history = MessageFormat.format(this.historyBackFormat, this.history);
			historyBackView.setText(history);
		}

	}	
	
	/**
	 * 初期化処理
	 */
	private void init() {
		// The context must be an Activity, otherwise this cast throws during construction.
		activity = (Activity) getContext();

		// レイアウトを設定
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.widget_page_navigator_epub, this, true);

		// メッセージテキストリソース取得
		historyBackFormat = getResources().getString(R.string.history_back);
		pageNumberFormat = getResources().getString(R.string.page_number);
		pageRemainderFormat = getResources().getString(R.string.page_remainder);

		// ---------------------------
		// 画面部品の参照を取得 (Footer)
		
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		this.historyBackView = (TextView) findViewById(R.id.textview_history_back);
		this.pageNumberView = (TextView) findViewById(R.id.textview_page_number);
		this.pageNumber2View = (TextView) findViewById(R.id.textview_page_number2);
		this.pageRemainderView = (TextView) findViewById(R.id.textview_page_remainder);
		
		// ---------------------------

		// イベントリスナーを登録
		this.seekBar.setOnSeekBarChangeListener(
				new EpubSeekBarListener(this)
		);

		this.historyBackView.setOnClickListener(
				new EpubBackClickListener(this)
		);
		
		// Applies the default single-page mode, hiding the second page label; the refreshText
		// inside returns early because maxPage is still 0.
		this.setTwoPageMode(this.twoPageMode);
	}


	/**
	 * Ignored while loading or for counts below 1; with callMethod true the navigator function is
	 * notified before the new count is stored and drawn.
	 */
	public void applyHistory(int newHistory, boolean callMethod) {
		if (isLoading()) {
			return;
		}

		if (newHistory < 1) {
			return;
		}
		
		if(callMethod) {
			
			if(navigatorFunction != null){
				navigatorFunction.onHistoryBack();
			}	
			
		}

		history =newHistory;
		refreshText();		
	}
}
