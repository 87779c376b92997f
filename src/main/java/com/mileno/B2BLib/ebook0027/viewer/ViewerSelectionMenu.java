/*
 * Shows actions for a text selection: copy, highlight, memo and search. Each constructor runs
 * initViews, which inflates view_selectionmenu and gives each button its own listener object built
 * with this menu. listener and annotation are package-private with no getters here, so classes in
 * this package read them directly; setEpubAnnotation stores the reference it receives.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.mitabex.epub.model.EpubAnnotation;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseCustomView;

public  class ViewerSelectionMenu extends BaseCustomView {
	public enum ButtonType {
		COPY,
		HIGHLIGHT,
		MEMO,
		SEARCH
	}

	public interface SelectionMenuListener {
		void onButtonClick(ButtonType buttonType, EpubAnnotation epubAnnotation);
	}
	
	private Button copyButton;
	private Button highlightButton;
	private Button memoButton;
	private Button searchButton;
	
	/**
	 * Null until setListener is called.
	 */
	SelectionMenuListener listener;
	EpubAnnotation annotation;
	
	public ViewerSelectionMenu(Context context) {
		super(context);
		initViews();
	}

	public void setEpubAnnotation(EpubAnnotation epubAnnotation) {
		this.annotation = epubAnnotation;
	}

	public void setListener(SelectionMenuListener selectionMenuListener) {
		this.listener = selectionMenuListener;
	}

	private void initViews() {
		// Inflation must come before findView so the button ids exist.
		inflateLayout(R.layout.view_selectionmenu);
		
		copyButton = (Button) findView(R.id.button_copy);
		copyButton.setOnClickListener(new SelectionCopyListener(this)); 
		highlightButton = (Button) findView(R.id.button_highlight);
		highlightButton.setOnClickListener(new SelectionHighlightListener(this));
		memoButton = (Button) findView(R.id.button_memo);
		memoButton.setOnClickListener(new SelectionMemoListener(this));
		searchButton = (Button) findView(R.id.button_search);
		searchButton.setOnClickListener(new SelectionSearchListener(this));
	}

	public ViewerSelectionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ViewerSelectionMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
}
