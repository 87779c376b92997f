/*
 * Provides null and empty checks, localized relative-time and product-type labels, highlighted
 * search snippets and string repetition. formatTime turns the unit code from DateUtil.getTimeDiff
 * into a string resource label; the other methods stand alone.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.mileno.B2BLib.ebook0027.R;

import java.text.MessageFormat;

/**
 * Provides simple string manipulation methods.
 *
 */
public class StringUtil {
	/**
	 * Checks input string is null or zero length.
	 *
	 * @param string string to check
	 * @return if string is empty, <code>true</code> will be return
	 */
	public static boolean isEmpty(String string) {
		return ((string == null) || (string.length() == 0));
	}


	public static String formatTime(Resources resources,
			String date, String format) {
		// interval[0] is the unit code, from 0 for seconds to 6 for years, and interval[1] is the
		// count. For {3, 2}, {0} in format gets 2 and {1} gets the R.string.day text.
		int[] interval = DateUtil.getTimeDiff(date);


		try {
			switch (interval[0]) {
			case 0:
				return MessageFormat.format(format, interval[1],
						resources.getString(R.string.second));
			case 1:
				return MessageFormat.format(format, interval[1],
						resources.getString(R.string.minute));
			case 2:
				return MessageFormat.format(format, interval[1],
						resources.getString(R.string.hour));
			case 3:
				return MessageFormat.format(format, interval[1],
						resources.getString(R.string.day));
			case 4:
				return MessageFormat.format(format, interval[1],
						resources.getString(R.string.week));
			case 5:
				return MessageFormat.format(format, interval[1],
						resources.getString(R.string.month2));
			case 6:
				return MessageFormat.format(format, interval[1],
						resources.getString(R.string.year));
			}
		}
		catch (Exception e) {
		}

		// A unit code outside 0 to 6, or a formatting failure, gives an empty string.
		return "";
	}

	/**
	 * Converts product type to string.
	 *
	 * @param resources resources to get localized string
	 * @param type product type
	 * @return localized string copy of product type
	 */
	public static String getProductTypeName(Resources resources, int type) {
		try {
			if (type == 0) {
				return resources.getString(R.string.product_purchased);

			}
			else if (type == 1) {
				return resources.getString(R.string.product_presented);

			}
			else if (type == 2) {
				return resources.getString(R.string.product_rented);

			}
			else if (type == 3) {
				return resources.getString(R.string.product_flat_rate);
			}

		}
		catch (Exception e) {
		}

		// Type codes other than 0 to 3, or a failed lookup, give an empty string.
		return "";
	}


	public static Spannable buildHighlightedText(String prev, String word, String next,
			int maxLength, int color) {
		if (prev == null) {
			prev = "";
		}
		else {
			// Only the last maxLength characters are kept, behind "..."; with maxLength 5,
			// "abcdefgh" becomes "...defgh".
			if (prev.length() > maxLength) {
				prev = "..." + prev.substring(prev.length() - maxLength);
			}
		}

		// The character class matches newline, '|' and tab, so each of them becomes a space.
		prev = prev.replaceAll("[\n|\\t]", " ");

		// The replacement repeats until no double space is left, because one pass turns "   " into
		// "  ".
		while (prev.contains("  ")) {
			prev = prev.replaceAll("  ", " ");
		}

		if (next == null) {
			next = "";
		}
		else {
			if (next.length() > maxLength) {
				next = next.substring(0, maxLength) + "...";
			}
		}

		next = next.replaceAll("[\n|\\t]", " ");

		while (next.contains("  ")) {
			next = next.replaceAll("  ", " ");
		}

		String text = prev + word + next;

		Spannable span = new SpannableString(text);
		// The span starts after the final trimmed and collapsed prev, so it covers exactly the
		// characters of word.
		span.setSpan(new ForegroundColorSpan(color), prev.length(),
				prev.length() + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}

	public static String repeat(int repeat, String srcString){
		String strResult = "";

		for (int i=0; i <repeat ;i++){
			// A count of zero or less returns the empty string.
			strResult += srcString;
		}

		return strResult;

	}


}
