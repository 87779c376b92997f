/*
 * Draws a bitmap or drawable fitted into a frame area, with an optional frame drawable around it,
 * a progress bar along its bottom edge and an overlay with a centered icon. onMeasure sets the
 * view size and then calls layoutImage, which computes imageBounds and places every other drawable
 * relative to it; onDraw only paints what those bounds say. Setting an image, frame or progress
 * reruns whatever layout depends on it.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mileno.B2BLib.ebook0027.R;

public class ReScaledImageView extends ImageView {
	private Rect imageBounds = new Rect();
	private Rect framePadding = new Rect();

	private Bitmap bitmap;
	private Drawable drawable;
	private Drawable placeholderDrawable;
	private Drawable backgroundDrawable;
	private Drawable frameDrawable;

	private int fixedWidth;
	private int fixedHeight;

	private int frameOffset;
	private int progressBarHeight;

	private float progress;

	private int lastWidth;
	private int lastHeight;

	private int gravity = 0;
	private int scaleMode = 0;
	private boolean matchImageBounds = false;

	private boolean progressVisible;
	private boolean overlayVisible;

	private Drawable overlayDrawable;
	private Drawable overlayIcon;

	private Drawable progressTrackDrawable;
	private Drawable progressBarDrawable;

	public ReScaledImageView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public ReScaledImageView(Context context, AttributeSet set) {
		super(context, set);
		readAttributes(context, set);
	}

	public ReScaledImageView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		readAttributes(context, set);
	}

	private void layoutImage() {
		// The area is the measured size, or fixedWidth and fixedHeight when nonzero, inset by
		// frameOffset on every side.
		Rect rect = new Rect(
				frameOffset,
				frameOffset,
				(fixedWidth == 0 ? getMeasuredWidth() : fixedWidth) - frameOffset,
				(fixedHeight == 0 ? getMeasuredHeight() : fixedHeight) - frameOffset
		);
		
		int width = 0;
		int height = 0;
		// A bitmap takes priority over a drawable; a drawable with no intrinsic size reports -1
		// and counts as no image.
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else if (drawable != null) {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}

		if (width <= 0 || height <= 0) {
			// With no usable image size the bounds are emptied, unless matchImageBounds is set, in
			// which case the previous image's bounds stay.
			if (!matchImageBounds) {
				imageBounds.setEmpty();
			}
			if (!matchImageBounds) {
				if (frameDrawable != null) {
					frameDrawable.setBounds(0, 0, 0, 0);
				}
			}
		} else {
			float imgAspect = (float)width / height;
			float frameAspect = (float)rect.width() / rect.height();

			// scale mode 1 keeps images smaller than the frame unscaled
			if (scaleMode != 1 || width >= rect.width() || height >= rect.height()) {
				// The tighter side decides: for a 200x300 area and a 400x400 image, imgAspect 1.0
				// is at least frameAspect 0.67, so width becomes 200 and height 400*200/400 = 200.
				// Smaller images are scaled up too unless scaleMode is 1.
				if (imgAspect >= frameAspect) {
					height = (int)((float)height * rect.width() / width);
					width = rect.width();
				} else {
					width = (int)((float)width * rect.height() / height);
					height = rect.height();
				}
			}

			if (matchImageBounds) {
				// Here the image sits at the frame padding's top-left corner instead of following
				// gravity, and onMeasure then sizes the view around it.
				imageBounds.set(
						framePadding.left, framePadding.top,
						width + framePadding.left, height + framePadding.top
				);
			} else if (gravity == 1) { // bottom
				// Bottom and top gravity change only the vertical position; horizontally the image
				// is centered in the area.
				int l = rect.centerX() - width / 2;
				int b = rect.bottom;
				int r = l + width;
				int t = b - height;
				imageBounds.set(l, t, r, b);
			} else if (gravity == 2) { // top
				int l = rect.centerX() - width / 2;
				int t = rect.top;
				int r = l + width;
				int b = t + height;
				imageBounds.set(l, t, r, b);
			} else {
				// Centered both ways, e.g. a 200-wide image in an area with centerX 150 gets left
				// 50 and right 250.
				int l = rect.centerX() - width / 2;
				int t = rect.centerY() - height / 2;
				int r = l + width;
				int b = t + height;
				imageBounds.set(l, t, r, b);
			}

			if (drawable != null) {
				drawable.setBounds(imageBounds);
			}
			if (overlayDrawable != null) {
				overlayDrawable.setBounds(matchImageBounds ? imageBounds : rect);
			}

			if (overlayIcon != null) {
				int l = matchImageBounds ? imageBounds.centerX() : rect.centerX();
				l -= overlayIcon.getIntrinsicWidth() / 2;

				int r = l + overlayIcon.getIntrinsicWidth();

				int t = matchImageBounds ? imageBounds.centerY() : rect.centerY();
				t -= overlayIcon.getIntrinsicHeight() / 2;

				int b = t + overlayIcon.getIntrinsicHeight();
				overlayIcon.setBounds(l, t, r, b);
			}

			// The frame reaches frameOffset beyond the image on every side, back into the inset
			// taken from the area.
			if (frameDrawable != null) {
				frameDrawable.setBounds(
						imageBounds.left - frameOffset,
						imageBounds.top - frameOffset,
						imageBounds.right + frameOffset,
						imageBounds.bottom + frameOffset
				);
			}
		}

		// Runs in every case, so the progress bar always follows the current imageBounds.
		layoutProgressBar();
	}

	private void layoutProgressBar() {
		if (progressTrackDrawable != null) {
			progressTrackDrawable.setBounds(
					imageBounds.left,
					imageBounds.bottom - progressBarHeight,
					imageBounds.right,
					imageBounds.bottom
			);
		}
		if (progressBarDrawable != null) {
			// The filled part grows from the left: an image 200 wide at progress 0.35 gets a bar
			// 70 px wide.
			progressBarDrawable.setBounds(
					imageBounds.left,
					imageBounds.bottom - progressBarHeight,
					imageBounds.left + Math.round(imageBounds.width() * progress),
					imageBounds.bottom
			);
		}
	}

	public void clearImage() {
		if (bitmap != null) {
			// The view recycles the bitmap it holds, so a bitmap passed to setImageBitmap must not
			// be used by the caller once another image replaces it.
			bitmap.recycle();
			bitmap = null;
		}
		drawable = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, imageBounds, null);
		} else if (drawable != null) {
			drawable.draw(canvas);
		}

		// The frame is drawn only around a bitmap, not around a drawable.
		if (!imageBounds.isEmpty() && frameDrawable != null && bitmap != null) {
			frameDrawable.draw(canvas);
		}

		if (progressVisible) {
			if (progressTrackDrawable != null) {
				progressTrackDrawable.draw(canvas);
			}
			if (progressBarDrawable != null) {
				progressBarDrawable.draw(canvas);
			}
		}

		// The overlay shows only when enabled and after an image has been laid out.
		if (overlayVisible && !imageBounds.isEmpty()) {
			if (overlayDrawable != null) {
				overlayDrawable.draw(canvas);
			}
			if (overlayIcon != null) {
				overlayIcon.draw(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		// Zero-size specs do not overwrite the last nonzero size.
		if (width != 0 && height != 0) {
			lastWidth = width;
			lastHeight = height;
		}

		// With a fixed size and matchImageBounds, the view wraps the image from the preceding
		// layoutImage call plus frame padding; otherwise it takes the spec size plus padding.
		if (fixedWidth != 0 && fixedHeight != 0 && matchImageBounds) {
			width = imageBounds.width() + framePadding.left + framePadding.right;
			height = imageBounds.height() + framePadding.top + framePadding.bottom;
			setMeasuredDimension(width, height);
		} else {
			width = width + framePadding.left + framePadding.right;
			height = height + framePadding.top + framePadding.bottom;
			setMeasuredDimension(width, height);
		}

		// Runs after setMeasuredDimension because layoutImage reads the measured width and height.
		layoutImage();
	}

	public void setFrameDrawable(Drawable drawable) {
		frameDrawable = drawable;
		if (drawable != null) {
			// The frame's padding feeds the measured size and, with matchImageBounds, the image
			// position.
			drawable.getPadding(framePadding);
		}
		layoutImage();
		postInvalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		clearImage();
		this.bitmap = bitmap;
		layoutImage();
		postInvalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {

		clearImage();
		this.drawable = drawable;
		layoutImage();
		// A drawable triggers a new measure pass; a bitmap is only redrawn at the current view
		// size.
		requestLayout();
	}

	public void setOverlayVisible(boolean value) {
		overlayVisible = value;
	}

	public void setProgress(float progress) {
		// Clamped to 0..1, so 1.5 draws a full bar and -0.2 an empty one.
		if (progress > 1) {
			progress = 1;
		} else if (progress < 0) {
			progress = 0;
		}

		this.progress = progress;
		layoutProgressBar();
		postInvalidate();
	}

	public void setProgressVisible(boolean value) {
		// Changing visibility resets progress to 0 either way.
		progress = 0;
		progressVisible = value;
		layoutProgressBar();
		postInvalidate();
	}

	private void readAttributes(Context context, AttributeSet set) {
		if (set != null) {
			TypedArray ta = context.obtainStyledAttributes(set, R.styleable.ScaledImageView);
			// Indexes follow the ScaledImageView styleable's order; without attributes every
			// option keeps its field default and no drawables are set.
			matchImageBounds = ta.getBoolean(0, false);

			placeholderDrawable = ta.getDrawable(7);
			backgroundDrawable = ta.getDrawable(6);
			frameDrawable = ta.getDrawable(1);
			frameOffset = ta.getDimensionPixelSize(2, 0);
			if (frameDrawable != null) {
				frameDrawable.getPadding(framePadding);
			}

			overlayDrawable = ta.getDrawable(8);
			overlayIcon = ta.getDrawable(13);

			gravity = ta.getInt(3, 0);
			scaleMode = ta.getInt(12, 0);

			progressTrackDrawable = ta.getDrawable(9);
			progressBarDrawable = ta.getDrawable(10);

			progressBarHeight = ta.getDimensionPixelSize(11, 0);
			fixedWidth = ta.getDimensionPixelSize(5, 0);
			fixedHeight = ta.getDimensionPixelSize(4, 0);

			ta.recycle();
		}
	}
}
