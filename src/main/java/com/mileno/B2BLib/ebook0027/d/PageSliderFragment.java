/*
 * Maps book pages onto a seek bar and reports slider movement to the hosting activity. Each page
 * owns stepScale consecutive progress steps out of about 10000. sliderIndex turns progress back
 * into a page index, and pageNumber turns that index into a 1-based page, counted from the right
 * end when reversed. Setter values are kept in fields, saved across recreation, and pushed to the
 * views once they exist.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseFragment;

import java.text.MessageFormat;

/**
 * ページスライダーフラグメント.
 */
public class PageSliderFragment extends BaseFragment {

    public static final String TAG = "f";

    public interface PageSliderCallback {
        void onSliderStop(float toValue);

        void onSliderChange(float toValue);

        void onUndo();
    }

    // -----------------------------------------------------------------------

    PageSliderCallback callback;
    private SeekBar seekBar;
    private TextView pageText;

    private ImageButton undoButton;

    private boolean enabled = false;

    private boolean reversed = false;
    private int totalPages = 1;
    int currentPage = 1;

    // -----------------------------------------------------------------------

    /**
	 * インスタンスを生成.
	 *
	 * @return
	 */
    public static PageSliderFragment create() {
        return new PageSliderFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_viewer_pageslider;
    }

	/**
	 * 1ページあたりのシークバー目盛り数
	 */
    private int stepScale = 1;

    final int pageNumber() {
        // With 3 pages, index 0 gives page 1 (page 3 when reversed), and index 2 gives page 3
        // (page 1 when reversed).
        return reversed ? totalPages - sliderIndex() : sliderIndex() + 1;
    }

    final int sliderIndex() {
        // Uses integer division: with stepScale 3333, progress 0 to 3332 is index 0 and 6666 to
        // 9998 is index 2.
        return seekBar.getProgress() / stepScale;
    }

    final void updatePageText() {
        pageText.setText(Math.round(pageNumber()) + " / " + Math.round(totalPages));
    }

    // -----------------------------------------------------------------------


    @Override
    public void onResume() {
        super.onResume();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // reversed and totalPages must be set before setCurrentPage, because it uses both to place
        // the thumb. The keys match those written in onSaveInstanceState.
        if (savedInstanceState == null) {
            setEnabled(enabled);
            setReversed(reversed);
            setTotalPages(totalPages);
            setCurrentPage(currentPage);
        } else {
            setEnabled(savedInstanceState.getBoolean("enabled"));
            setReversed(savedInstanceState.getBoolean("reversed"));
            setTotalPages(savedInstanceState.getInt("total_page"));
            setCurrentPage(savedInstanceState.getInt("page"));
        }
	}

    /**
     * Before the views exist only the flag is kept. It is saved in onSaveInstanceState and reapplied in onActivityCreated.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (pageText != null) {
            seekBar.setEnabled(enabled);
        }
    }

	/**
	 * Undoボタン表示/非表示切替
	 * @param f 表示フラグ
	 * @return なし
	 */
    public void setUndoVisible(boolean f) {
        if (undoButton != null) {
            undoButton.setVisibility(f ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        pageText = (TextView) findView(R.id.text_page);
        undoButton = (ImageButton) findView(R.id.button_undo_page);
        // The button starts hidden, and setUndoVisible does nothing until this line has run.
        undoButton.setOnClickListener(new UndoPageListener(this));
        undoButton.setVisibility(View.INVISIBLE);

        seekBar = (SeekBar) findView(R.id.seek_page);
        seekBar.setOnSeekBarChangeListener(new PageSeekListener(this));
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        outState.putBoolean("enabled", enabled);
        outState.putBoolean("reversed", reversed);
        outState.putInt("total_page", totalPages);
        outState.putInt("page", currentPage);
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PageSliderCallback) {
            callback = (PageSliderCallback) activity;
        }
    }

    public void setTotalPages(int totalPages) {
        if (totalPages <= 0) {
            // A zero or negative count becomes one page.
            totalPages = 1;
        }

        this.totalPages = totalPages;
        // With 3 pages, stepScale is 3333 and the max is 9998. Above 10000 pages the division
        // gives 0, so stepScale falls back to 1 and the max becomes totalPages - 1.
        this.stepScale = 10000 / this.totalPages;
        if (stepScale <= 0) {
            stepScale = 1;
        }

        if (seekBar != null) {
            seekBar.setMax(Math.round(Math.max(0, totalPages * stepScale - 1)));
        }
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        if (seekBar != null) {
            // Pages below 1 clamp to index 0. The reversed formula mirrors the index, so page 1 of
            // 3 lands on index 2 (progress 6666), which pageNumber reads back as 1.
            float value = Math.max(0, currentPage - 1);
            if (reversed) {
                value = totalPages - value - 1;
            }

            seekBar.setProgress(Math.round(value * stepScale));
            // The listener sees this programmatic change with fromUser false and skips the text
            // update, so the text is refreshed here.
            updatePageText();
        }
    }

    public void showCalculating(int v) {
        // pageText is used without a null check, so this must only run after initViews.
        pageText.setText(MessageFormat.format(requireActivity().getResources()
                                              .getString(R.string.msg_page_calculating), v));
    }

}
