/*
 * Decodes a drawable resource to a bitmap sized for detail or thumbnail display, resizes its own
 * layout to match, and draws it at the top-left corner. setImage recycles the old bitmap, decodes
 * the new one through BitmapUtil at the chosen mode's target size, then sets the layout size. A
 * decode with no usable result is replaced by a placeholder sized at 90% of the target. The bitmap
 * belongs to this view and is recycled on replacement and on detach.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.common.BitmapUtil;

public class ScaledImageView extends View {
	// 画像のサイズ
	// 詳細カタログ画面の表示サイズ
	private int detailWidth;
	private int detailHeight;

	// サムネイルの表示サイズ
	private int thumbnailWidth;
	private int thumbnailHeight;

	// リソースの中のスケーリングした実サイズ
	private int scaledWidth;
	private int scaledHeight;

	// 画像オブジェクト
	private Bitmap bitmap;

	public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ScaledImageView(Context context) {
		super(context);

		init();
	}

	// 初期化
	private void init() {
		Resources resources = getResources();

		this.bitmap = null;
		this.detailWidth = resources.getDimensionPixelSize(R.dimen.detail_image_width);
		this.detailHeight = resources.getDimensionPixelSize(R.dimen.detail_image_height);
		this.thumbnailWidth = resources.getDimensionPixelSize(R.dimen.thumbnail_width);
		this.thumbnailHeight = resources.getDimensionPixelSize(R.dimen.thumbnail_height);
	}

	// 表示サイズ制御
	private void setScaledImageLayoutParams(boolean thumbnailMode) {
		// Fallback when decoding gave nothing usable: a 200x300 detail target gives 180x270, and
		// the placeholder is decoded for that size.
		if (this.bitmap == null || this.bitmap.getWidth() <= 0) {
			this.scaledWidth = (int) (this.getImageWidth(thumbnailMode) * 0.9);
			this.scaledHeight = (int) (this.getImageHeight(thumbnailMode) * 0.9);

			// リソースの画像でその場をしのぐ
			this.bitmap = BitmapUtil.decodeResource(getResources(),
					R.drawable.no_thumbnail_image, scaledWidth, scaledHeight);
		} else {
			// Otherwise the view takes the decoded bitmap's actual pixel size.
			this.scaledWidth = this.bitmap.getWidth();
			this.scaledHeight = this.bitmap.getHeight();
		}

		// Requires existing layout params from a parent or XML, or this throws a
		// NullPointerException.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.width = this.scaledWidth;
		layoutParams.height = this.scaledHeight;

		this.setLayoutParams(layoutParams);
	}

	// 画像リソースの読み込み
	public void setImage(int imageResourceId, boolean thumbnailMode) {
		// The previous bitmap is recycled first, so only one decoded image is held at a time.
		this.recycleBitmap();
		this.bitmap = BitmapUtil.decodeResource(getResources(), imageResourceId,
				getImageWidth(thumbnailMode), getImageHeight(thumbnailMode));

		this.setScaledImageLayoutParams(thumbnailMode);
	}

	// Bitmapオブジェクトの開放
	public void recycleBitmap() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			// Clearing the reference makes onDraw skip drawing and makes a repeat call do nothing.
			this.bitmap = null;
		}
	}
	
	public int getScaledHeight() {
		return this.scaledHeight;	
	}
	
	public int getScaledWidth() {
		return this.scaledWidth;
	}

	// ---------------------------
	// サムネイルモードの切り替え
	private int getImageWidth(boolean thumbnailMode) {
		return thumbnailMode ? this.thumbnailWidth : this.detailWidth;
	}
	private int getImageHeight(boolean thumbnailMode) {
		return thumbnailMode ? this.thumbnailHeight : this.detailHeight;
	}

	// ---------------------------
	// 画面制御処理

	// 対象画面終了処理
	@Override
	protected void onDetachedFromWindow() {
		// 利用画像解放
		this.recycleBitmap();

		super.onDetachedFromWindow();
	}

	// 描画処理
	@Override
	protected void onDraw(Canvas canvas) {
		// 画像が未設定の場合、処理を行わない
		if (this.bitmap == null) {
			return;
		}
		
		// 描画処理
		canvas.drawBitmap(this.bitmap, 0, 0, null);

	}

}
