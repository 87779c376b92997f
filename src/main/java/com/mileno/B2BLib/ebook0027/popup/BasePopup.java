/*
 * Sets up a PopupWindow that takes focus, closes on touches outside it and pans the window when
 * the soft keyboard appears.
 */
package com.mileno.B2BLib.ebook0027.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup extends PopupWindow {
    public BasePopup(Context context) {
        super(context);

        // PopupWindow needs a background drawable for outside-touch dismissal on older Android
        // releases.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
