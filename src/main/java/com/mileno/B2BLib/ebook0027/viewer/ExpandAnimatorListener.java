/*
 * Keeps ExpandLayout's animating and expanded flags in step with its animator. At start it seeds
 * currentWidth and currentHeight with the size the animation begins from; at end it flips expanded
 * and calls onExpanded or onCollapsed.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.animation.Animator;

class ExpandAnimatorListener implements Animator.AnimatorListener {
	final ExpandLayout.ExpandAnimator animator;
	final ExpandLayout layout;

	ExpandAnimatorListener(ExpandLayout.ExpandAnimator animator, ExpandLayout layout) {
		this.animator = animator;
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animator anim) {
		layout.animating = true;
		layout.currentWidth = layout.collapseWidth && !layout.expanded ? 0 : layout.measuredWidth;
		layout.currentHeight = layout.collapseHeight && !layout.expanded ? 0 : layout.measuredHeight;
	}

	@Override
	public void onAnimationRepeat(Animator anim) {

	}

	@Override
	public void onAnimationEnd(Animator anim) {
		layout.animating = false;
		// expanded changes only here, so during the animation it still holds the starting state.
		layout.expanded = !layout.expanded;
		if (layout.listener != null) {
			if (layout.expanded) {
				layout.listener.onExpanded();
			} else {
				layout.listener.onCollapsed();
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator anim) {

	}
}
