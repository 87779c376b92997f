/*
 * Base LinearLayout for custom views. Each constructor builds a ResourceHelper from the view's
 * resources. Subclasses call inflateLayout to attach a layout inside this view, then use findView
 * to reach its children.
 */
package com.mileno.B2BLib.ebook0027.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mileno.B2BLib.ebook0027.BaseApplication;

abstract public class BaseCustomView extends LinearLayout {
    public BaseApplication.ResourceHelper appResources;
    private View rootView;

    public BaseCustomView(Context context) {
        super(context);
        this.initResources();
    }

    /**
     * rootView is set only by inflateLayout, so calling this earlier throws a
     * NullPointerException.
     */
    protected <T extends View> T findView(int id) {
        try {
            return this.rootView.findViewById(id);
        } catch (ClassCastException ex) {
            return null;
        }
    }

    protected View inflateLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so rootView is the container
        // and lookups search the inflated children.
        rootView = inflater.inflate(resId, this, true);

        return rootView;
    }

    private void initResources() {
        this.appResources = new BaseApplication.ResourceHelper(this.getResources());
    }

    public BaseCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initResources();
    }

    public BaseCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initResources();
    }
}
