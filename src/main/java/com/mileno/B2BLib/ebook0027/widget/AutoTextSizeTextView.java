/*
 * TextView that shrinks its text until the trimmed text fits inside the measured width minus
 * padding. On each onMeasure pass it calls fitTextToWidth, which lowers the size one pixel per
 * step and switches to end ellipsizing once the size is below 14 px.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoTextSizeTextView extends TextView {

    public AutoTextSizeTextView(Context context) {
        super(context);
    }

    public AutoTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Recursive: while the summed glyph widths exceed width, the size drops by 1 px and the check
     * repeats. For example, text too wide at 16 px is tried at 15, 14 and 13, and is then
     * ellipsized if still too wide. No code here enlarges the size again.
     */
    private void fitTextToWidth(String text, int width) {

        Paint p = getPaint();
        float widthOfString = 0;
        float[] widths = new float[text.length()];
        p.getTextWidths(text, 0, text.length(), widths);

        // The glyph widths are summed as floats, so fractional widths are kept.
        for (int i = 0; i < widths.length; i++) widthOfString += widths[i];
        if ( widthOfString > width ) {
            if (getTextSize() < 14) {
                setEllipsize(TextUtils.TruncateAt.END);
            }else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() -1);
                fitTextToWidth(text, width);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // Padding is subtracted so that the text is fitted to the content area only.
        width -= paddingLeft + paddingRight;
        String test = getText().toString().trim();

        fitTextToWidth(test, width);
    }

    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

    }
}
