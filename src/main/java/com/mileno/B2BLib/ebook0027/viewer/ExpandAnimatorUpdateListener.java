/*
 * Turns each animated fraction from 0 to 1 into ExpandLayout's currentWidth and currentHeight,
 * growing from 0 when expanding and shrinking when collapsing, then requests a layout so onMeasure
 * reports the new size.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.animation.ValueAnimator;

class ExpandAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final ExpandLayout.ExpandAnimator animator;
	final ExpandLayout layout;

	ExpandAnimatorUpdateListener(ExpandLayout.ExpandAnimator animator, ExpandLayout layout) {
		this.animator = animator;
		this.layout = layout;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator anim) {
		float value = (Float)anim.getAnimatedValue();
		if (layout.collapseWidth) {
			if (layout.expanded) {
				// Collapsing 400 px at fraction 0.25 gives 400 - 100 = 300; expanding at the same
				// fraction gives 100.
				layout.currentWidth = layout.measuredWidth - Math.round(layout.measuredWidth * value);
			} else {
				layout.currentWidth = Math.round(layout.measuredWidth * value);
			}
		}
		if (layout.collapseHeight) {
			if (layout.expanded) {
				layout.currentHeight = layout.measuredHeight - Math.round(layout.measuredHeight * value);
			} else {
				layout.currentHeight = Math.round(layout.measuredHeight * value);
			}
		}
		layout.requestLayout();
	}
}
