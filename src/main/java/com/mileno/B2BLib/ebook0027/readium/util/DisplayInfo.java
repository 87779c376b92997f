/*
 * Measures the default display once, at construction, and derives sizes for layout. These are the
 * raw pixel width and height, status-bar and title-bar heights taken from fixed per-density
 * tables, the height left for content, and dp equivalents computed by DensityUtil. The derived
 * values sit in public fields, and the pixel and dp sizes sit behind getters and setters. update
 * re-reads only the pixel width and height. The bar heights, content heights and dp values keep
 * what the constructor computed.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo
{
	/**
	 * Set to true to log every computed value under the "inno" tag.
	 */
	private static boolean DEBUG = false;
	private static String TAG = "InnDisplayInfoUtil";
	
	private int widthDp = 0;
	private int heightDp = 0;
	private int widthPixels = 0;
	private int heightPixels = 0;

	public int titleBarHeight = 0;
	public int statusBarHeight = 0;
	public int contentAndTitleHeight = 0;
	public int contentHeightPixel = 0;
	public int titleAndContentHeightDp = 0;
	public float density = 0f;
	public int densityDpi = 0;

	/**
	 * Kept from the constructor so update can query the same display again.
	 */
	private WindowManager windowManager = null;

	public DisplayInfo(Activity activity)
	{
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;

		setWidthPixels(displayWidth);
		if(DEBUG) Log.v("inno", TAG + ", displayWidth : "+getWidthPixels());

		setHeightPixels(displayHeight);
		if(DEBUG) Log.v("inno", TAG + ", displayHeight : "+getHeightPixels());

		// A second metrics read from the same default display; the bar heights and density values
		// below all come from it.
		DisplayMetrics realMatrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(realMatrics);


		if (realMatrics.densityDpi == DisplayMetrics.DENSITY_LOW)
		{
			statusBarHeight = 19;
		}
		else if (realMatrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		{
			// At medium density, release strings that begin with "3." get no status-bar allowance.
			if (Build.VERSION.RELEASE.startsWith("3."))
			{
				statusBarHeight = 0;
			}
			else
			{
				statusBarHeight = 25;
			}
		}
		else if (realMatrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
		{
			statusBarHeight = 38;
		}
		else if (realMatrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
		{
			statusBarHeight = 50;
		}
		else if (realMatrics.densityDpi > DisplayMetrics.DENSITY_XHIGH)
		{
			// Above extra-high density the height is 25 dp scaled by density, so density 3.0 gives
			// 75 px.
			statusBarHeight = Math.round(25 * realMatrics.density);
		}
		else
		{
			// Densities that fall between the listed buckets take the high-density value.
			statusBarHeight = 38;
		}
		if(DEBUG) Log.v("inno", TAG + ", displayStatusBarHeight : "+statusBarHeight);


		if (realMatrics.densityDpi == DisplayMetrics.DENSITY_LOW)
		{
			titleBarHeight = 36;
		}
		else if (realMatrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		{
			titleBarHeight = 48;
		}
		else if (realMatrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
		{
			titleBarHeight = 72;
		}
		else if (realMatrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
		{
			titleBarHeight = 96;
		}
		else
		{
			// This branch also catches densities above extra-high, because the title bar has no
			// scaled case.
			titleBarHeight = 72;
		}
		if(DEBUG) Log.v("inno", TAG + ", displayTitleBarHeightPixel : "+titleBarHeight);


		contentAndTitleHeight = getHeightPixels() - statusBarHeight;
		if(DEBUG) Log.v("inno", TAG + ", displayContentAndTitleHeight : "+contentAndTitleHeight);

		// e.g. a 1920 px tall extra-high screen gives 1920 - 50 - 96 = 1774 px.
		contentHeightPixel = getHeightPixels() - statusBarHeight - titleBarHeight;
		if(DEBUG) Log.v("inno", TAG + ", displayContentHeightPixel : "+contentHeightPixel);

		density = realMatrics.density;
		if(DEBUG) Log.v("inno", TAG + ", density : "+density);

		densityDpi = realMatrics.densityDpi;
		if(DEBUG) Log.v("inno", TAG + ", densityDpi : "+densityDpi);

		// e.g. 1080 px at density 2.0 gives 540 dp.
		setWidthDp(DensityUtil.convertPixelsToDp(density, getWidthPixels()));
		setHeightDp(DensityUtil.convertPixelsToDp(density, getHeightPixels()));
		titleAndContentHeightDp = DensityUtil.convertPixelsToDp(density, contentAndTitleHeight);
		if(DEBUG) 
		{
			Log.v("inno", TAG + ", displayFullWidthDp : "+getWidthDp() + ", displayFullWidthPixel : " + getWidthPixels());
			Log.v("inno", TAG + ", displayFullHeightDp : "+getHeightDp() + ", displayFullHeightPixel : " + getHeightPixels());
			Log.v("inno", TAG + ", displayTitleAndContentHeightDp : "+titleAndContentHeightDp + ", displayTitleAndContentHeightPixel : " + contentAndTitleHeight);
		}
	}

	/**
	 * Re-reads the default display's size, e.g. after a rotation.
	 */
	public void update()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		setWidthPixels(metrics.widthPixels);
		setHeightPixels(metrics.heightPixels);
	}

	public int getHeightDp()
	{
		return heightDp;
	}

	public int getHeightPixels()
	{
		return heightPixels;
	}

	public int getWidthDp()
	{
		return widthDp;
	}

	public int getWidthPixels()
	{
		return widthPixels;
	}

	public void setHeightDp(int heightDp)
	{
		this.heightDp = heightDp;
	}

	public void setHeightPixels(int heightPixels)
	{
		this.heightPixels = heightPixels;
	}

	public void setWidthDp(int widthDp)
	{
		this.widthDp = widthDp;
	}

	public void setWidthPixels(int widthPixels)
	{
		this.widthPixels = widthPixels;
	}
}
