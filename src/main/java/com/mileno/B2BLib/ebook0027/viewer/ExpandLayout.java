/*
 * Animates a FrameLayout between its full measured size and a collapsed size along width, height
 * or both, as set by XML attributes. onMeasure lets the children measure normally, records that as
 * the full size, then reports the full, collapsed or in-progress size. expand and collapse start
 * ExpandAnimator, whose listeners update the current size and flip expanded at the end. Only the
 * expanded flag survives saved state.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mileno.B2BLib.ebook0027.R;

public class ExpandLayout extends FrameLayout {
	public interface ExpandLayoutListener {
		public void onExpanded();
		public void onCollapsed();
	}

	/**
	 * A field initializer runs before the constructor body, so the animator already exists when
	 * readAttributes sets its duration.
	 */
	private ExpandAnimator animator = new ExpandAnimator();

	/**
	 * Holds -1 until the first onMeasure; after that it is the size the children asked for, before
	 * any collapsing.
	 */
	int measuredWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	int measuredHeight = ViewGroup.LayoutParams.MATCH_PARENT;
	int currentWidth;
	int currentHeight;

	private int duration;
	private int collapsedWidth = 0;
	private int collapsedHeight = 0;
	boolean expanded;
	boolean animating;
	boolean collapseWidth;
	boolean collapseHeight;

	ExpandLayoutListener listener;

	public ExpandLayout(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public ExpandLayout(Context context, AttributeSet set) {
		super(context, set);
		readAttributes(context, set);
	}

	public ExpandLayout(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		readAttributes(context, set);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure must run first so getMeasuredWidth and getMeasuredHeight give the full,
		// uncollapsed size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();

		if (animating) {
			setMeasuredDimension(currentWidth, currentHeight);
		} else if (expanded) {
			setMeasuredDimension(measuredWidth, measuredHeight);
		} else {
			// A dimension shrinks to its collapsed size only when its collapse flag is set;
			// otherwise it keeps the full size.
			setMeasuredDimension(
					collapseWidth ? collapsedWidth : measuredWidth,
					collapseHeight ? collapsedHeight : measuredHeight
			);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		ExpandLayoutState savedState = (ExpandLayoutState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Restoring the flag alone is enough, since the next measure pass derives the sizes from
		// it.
		expanded = savedState.expanded;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		ExpandLayoutState ss = new ExpandLayoutState(super.onSaveInstanceState());
		ss.expanded = expanded;
		return ss;
	}

	public void setExpandLayoutListener(ExpandLayoutListener listener) {
		this.listener = listener;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void expand(boolean animate) {
		// Calls during an animation are ignored; with animation, expanded flips only when the
		// animation ends.
		if (!expanded && !animating) {
			if (animate) {
				animator.start();
			} else {
				expanded = true;
				requestLayout();
			}
		}
	}

	public void collapse(boolean animate) {
		if (expanded && !animating) {
			if (animate) {
				animator.start();
			} else {
				expanded = false;
				requestLayout();
			}
		}
	}

	private void readAttributes(Context context, AttributeSet set) {
		if (set != null) {
			TypedArray ta = context.obtainStyledAttributes(set, R.styleable.ExpandLayout);
			// Indexes follow the ExpandLayout styleable's order, and duration defaults to 1000 ms.
			// Without attributes the animator keeps ValueAnimator's default duration and neither
			// dimension collapses.
			duration = ta.getInteger(0, 1000);
			animator.setDuration(duration);
			collapseWidth = ta.getBoolean(1, false);
			collapseHeight = ta.getBoolean(2, false);
			collapsedWidth = ta.getDimensionPixelSize(4, 0);
			collapsedHeight = ta.getDimensionPixelSize(3, 0);
			ta.recycle();
		}
	}

	static class ExpandLayoutState extends View.BaseSavedState {
		boolean expanded;

		ExpandLayoutState(Parcelable superState) {
			super(superState);
		}

		ExpandLayoutState(Parcel in) {
			super(in);
			// The read order must match writeToParcel: the superclass state first, then the flag
			// as 1 or 0.
			expanded = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(expanded ? 1 : 0);
		}

		public static final Parcelable.Creator<ExpandLayoutState> CREATOR = new ExpandStateCreator();
	}

	class ExpandAnimator extends ValueAnimator {
		ExpandAnimator() {
			// Runs from 0 to 1; the listeners turn that fraction into pixel sizes.
			setFloatValues(0, 1);
			addUpdateListener(new ExpandAnimatorUpdateListener(this, ExpandLayout.this));
			addListener(new ExpandAnimatorListener(this, ExpandLayout.this));
		}
	}
}
