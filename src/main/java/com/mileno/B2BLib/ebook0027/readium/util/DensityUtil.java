/*
 * Converts pixels to whole dp using BigDecimal rounding, and scales a float value down by the
 * screen's dpi relative to the 160 dpi baseline.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.math.BigDecimal;

public class DensityUtil
{
	public static int convertPixelsToDp(float density, int px)
	{
		if(px == 0) return 0;
		
		float result = px/density;
		// A non-zero pixel count that would shrink below one dp is kept at 1, e.g. 1 px at density
		// 3.0.
		if(result > 0 && result < 1) return 1;
		
		// Rounds half-up to three decimals, then the int cast truncates, so 5 px at density 2.0
		// gives 2.5 and then 2.
		return (int)DensityUtil.roundDouble(result, 3, 2);
	}
		
	private static double roundDouble(double value, int precision, int roundingType) 
	{
		BigDecimal bd = new BigDecimal(value);
		BigDecimal rounded = null;
		
		if(roundingType == 1)
		{
			rounded = bd.setScale(precision, BigDecimal.ROUND_DOWN);
		}
		else if(roundingType == 2)
		{
			rounded = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
		}
		else if(roundingType == 3)
		{
			rounded = bd.setScale(precision, BigDecimal.ROUND_UP);
		}
		
		return rounded.doubleValue();
	}
	
	public static float getDensityScaledValue(float value, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// e.g. 320 dpi gives a factor of 2, so 100 becomes 50.
		float result = value / (metrics.densityDpi / 160f);
		
		return result;
	}
}
