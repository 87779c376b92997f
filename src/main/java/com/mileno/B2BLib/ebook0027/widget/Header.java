/*
 * Top bar with no state or listeners: every constructor inflates widget_header_new into this
 * FrameLayout, so all of its content comes from that layout.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mileno.B2BLib.ebook0027.R;

public class Header extends FrameLayout 
{
	
	public Header(Context context)
	{
		super(context);
		
		init();
	}
	
	public Header(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	
		init();
	}
	
	public Header(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	private void init()
	{
		
		getContext().getResources();

		// レイアウトを設定
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the inflated views as children of this header.
		layoutInflater.inflate(R.layout.widget_header_new, this, true);		
		
	}
	


}
