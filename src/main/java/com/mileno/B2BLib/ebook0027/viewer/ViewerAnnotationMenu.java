/*
 * Shows annotation actions: five highlight colors, add memo and delete. initViews inflates
 * view_annotationmenu and gives each button its own listener object holding this menu; those
 * listeners read the package-private listener and annotation fields. A color click goes through
 * highlight, which changes the current annotation in place, then reports ButtonType.HIGHLIGHT with
 * that annotation. setEpubAnnotation must be called before any color button is pressed.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.mitabex.epub.model.EpubAnnotation;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseCustomView;

public class ViewerAnnotationMenu extends BaseCustomView {
	public enum ButtonType {
		HIGHLIGHT,
		MEMO,
		DELETE_ANNOTATION
	}
	
	public interface AnnotationMenuListener {
		/**
		 * Notify when some button in the annotation menu was pressed.
		 */
		void onButtonClick(ButtonType aButtonType, EpubAnnotation anEpubAnnotation);
	}
	
	// Views
	private Button yellowButton, greenButton, blueButton, magentaButton, redButton, memoButton, deleteButton;
	
	// Listener.
	AnnotationMenuListener listener;

	// Currently selected annotation.
	EpubAnnotation annotation;
	
	public ViewerAnnotationMenu(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Get is Annotation Button visible.
	 */
	public boolean getAnnotationButtonVisible() {
		// Memo and delete visibility are always set together, so the memo button stands for both.
		return memoButton.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Get current epub annotation.
	 * 
	 * @return EpubAnnotation
	 */
	public EpubAnnotation getEpubAnnotation() {
		return annotation;
	}

	public void setAnnotationButtonVisible(boolean value) {
		// GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
		memoButton.setVisibility(value ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set epub annotation.
	 */
	public void setEpubAnnotation(EpubAnnotation currentAnnotation) {
		this.annotation = currentAnnotation;
	}

	public void setListener(AnnotationMenuListener aMenuListener) {
		this.listener = aMenuListener;
	}
	
	private void initViews() {
		// Must come before findView, which looks the buttons up in the inflated layout.
		inflateLayout(R.layout.view_annotationmenu);
		
		yellowButton = (Button) findView(R.id.button_yellow);
		yellowButton.setOnClickListener(new YellowClickListener(this)); 
		greenButton = (Button) findView(R.id.button_green);
		greenButton.setOnClickListener(new GreenClickListener(this));
		blueButton = (Button) findView(R.id.button_blue);
		blueButton.setOnClickListener(new BlueClickListener(this));
		magentaButton = (Button) findView(R.id.button_magenta);
		magentaButton.setOnClickListener(new MagentaHighlightListener(this));
		redButton = (Button) findView(R.id.button_red);
		redButton.setOnClickListener(new RedHighlightListener(this));
		memoButton = (Button) findView(R.id.button_add_memo);
		memoButton.setOnClickListener(new AnnotationMemoListener(this));
		deleteButton = (Button) findView(R.id.button_delete_annotation);
		deleteButton.setOnClickListener(new AnnotationDeleteListener(this));
	}

	final void highlight(int color) {
		// The stored annotation object itself is changed; setEpubAnnotation kept the caller's
		// reference, so the caller sees the new type and color.
		annotation.setAnnotationType(EpubAnnotation.Type.HIGHLIGHT);
		annotation.setColor(color);
	}

	public ViewerAnnotationMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ViewerAnnotationMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

}
