package com.mileno.B2BLib.ebook0027.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.File;
import java.io.IOException;

/**
 * Provides bitmap decode related methods.
 *
 */
public class BitmapUtil {
	/**
	 * Recycles all bitmap drawable then sets null.
	 *
	 * @param imageView bitmap drawable as image
	 */
	public static void recycleImage(ImageView imageView) {
		if (imageView == null)
			return;

		// Assumes any drawable on the view is a BitmapDrawable. Any other type makes this cast
		// throw.
		final BitmapDrawable drawable = (imageView.getDrawable() != null) ? (BitmapDrawable)imageView.getDrawable() : null;


		// The drawable is detached before recycling so the view never draws a recycled bitmap.
		imageView.setImageDrawable(null);

		if ((drawable != null) && (drawable.getBitmap() != null)) {
			drawable.getBitmap().recycle();
		}
	}


	public static Bitmap loadThumbnail(Context context, BookInfo info) {
		// Sizes of -1 mean decode at full size.
		return loadThumbnail(context, info, -1, -1);
	}


	/**
	 * Loads thumbnail of book as bitmap.
	 *
	 * @param context application or activity context
	 * @param info book information
	 * @return bitmap thumbnail
	 */
	public static Bitmap loadThumbnail(Context context, BookInfo info, int width, int height) {
		// Finished books always show the lock image, before any file lookup.
		if (info.isFinished()) {
			return decodeResource(context.getResources(),
					R.drawable.lockimage_list, width, height);
		}
		else if (StringUtil.isEmpty(info.getSummary())) {
			return decodeResource(context.getResources(),
					R.drawable.no_thumbnail_image, width, height);
		}

		String fileName = EbookApiClient.md5(info.getSummary());

		if (StringUtil.isEmpty(fileName)) {
			return decodeResource(context.getResources(),
					R.drawable.no_thumbnail_image, width, height);
		}

		// The extension comes from getSeries() and is appended unless the name already ends with
		// it.
		if (!(fileName.endsWith(info.getSeries().toLowerCase()) ||
				fileName.endsWith(info.getSeries().toUpperCase())))
			fileName = fileName + "." + info.getSeries();

		/* Find directory path where file will be located. */
		String dataDirPath = ActivityNavigator.getDataDirPath(context);
		String dirPath =  dataDirPath + info.getPath() + "/";

		// A path resolving outside the data directory falls back to the placeholder.
		if (!isInsideDir(new File(dataDirPath), new File(dirPath + fileName))) {
			return decodeResource(context.getResources(),
					R.drawable.no_thumbnail_image, width, height);
		}

		File dirFile = new File(dirPath);

		if (dirFile.exists() == false) {
			// Creates the book directory as a side effect, even when the thumbnail does not exist.
			dirFile.mkdirs();
		}

		/* Load file if it exists. */
		String filePath = dirPath + fileName;
		File file = new File(filePath);

		if (file.exists()) {
			// The file is decoded without width and height, so the requested size applies only to
			// the placeholder resources.
			return decodeFile(file.getAbsolutePath());
		}
		else {
			return decodeResource(context.getResources(),
					R.drawable.no_thumbnail_image, width, height);
		}
	}

	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

	public static Bitmap decodeFile(String path) {
		return decodeFile(path, -1, -1);
	}

	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		// Scaling applies only when both sizes are positive. The first pass reads the bounds
		// without allocating pixels.
		if (reqWidth > 0 && reqHeight > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			BitmapFactory.Options options2 = new BitmapFactory.Options();

			// For example, a 1000 px wide image with a requested width of 300 gives 3, which
			// calculateSampleSize turns into a sample size of 2.
			int sampleSize = (int) ((float) options.outWidth / reqWidth);

			options2.inSampleSize = calculateSampleSize(sampleSize);

			return scaleBitmap(BitmapFactory.decodeFile(path, options2), reqWidth, reqHeight);
		}
		else {
			return BitmapFactory.decodeFile(path);
		}
	}

	public static Bitmap decodeResource(Resources res, int id, int reqWidth, int reqHeight) {
		if (reqWidth > 0 && reqHeight > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, id, options);

			BitmapFactory.Options options2 = new BitmapFactory.Options();

			int sampleSize = (int) ((float)options.outWidth / reqWidth);

			options2.inSampleSize = calculateSampleSize(sampleSize);

			return scaleBitmap(BitmapFactory.decodeResource(res, id, options2), reqWidth, reqHeight);
		}
		else {
			return BitmapFactory.decodeResource(res, id);
		}
	}

	private static Bitmap scaleBitmap(Bitmap original, int reqWidth, int reqHeight) {
		if (original == null)
			return null;

		int originWidth = original.getWidth();
		int originHeight = original.getHeight();
		float originRatio = (float)originWidth / (float)originHeight;

		float requestRatio = (float)reqWidth / (float)reqHeight;

		// Fits inside the requested box while keeping the aspect ratio. A 400x200 image into
		// 100x100 has ratio 2 >= 1, so it becomes 100x50.
		if (originRatio >= requestRatio) {
			// request width is base of scaling.
			reqHeight = (int)((float)originHeight * ((float)reqWidth / (float)originWidth));
		}
		else {
			// request height is base of scaling.
			reqWidth = (int)((float)originWidth * ((float)reqHeight / (float)originHeight));
		}

		Bitmap newBitmap = Bitmap.createScaledBitmap(original, reqWidth, reqHeight, true);

		// The source bitmap is recycled unless createScaledBitmap handed it back (already at size).
		if (newBitmap != original)
			original.recycle();

		return newBitmap;
	}

	/**
	 * Returns the largest power of two not above originSize, at least 1. For example, 3 gives 2, 4
	 * gives 4 and 0 gives 1.
	 */
	private static int calculateSampleSize(int originSize) {
		int division = 1;

		while (division <= originSize) {
			division *= 2;
		}
		// Divide once more due of termination of above while statement.
		// If demanded division is 2, sampleSize will be 4 except dividing once more.
		// Thus we must need to divide it once more.
		division /= 2;

		return Math.max(division, 1);
	}
}
