/*
 * Checked exception whose message is looked up from a string resource at construction; getMessage
 * returns that text rather than anything held by Exception.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.content.Context;

public class IprEpubViewer_Main_CloseActivity_UIException extends Exception
{
	private static final long serialVersionUID = 1L;
	private String message = null;

	public IprEpubViewer_Main_CloseActivity_UIException(Context context, int resId)
	{
		message = context.getResources().getString(resId);
	}

	@Override
	public String getMessage()
	{
		return message;
	}
}
