/*
 * Click listener that forwards any click to the activity's addBookmark method; the menu layer
 * reference is stored but never read by this class.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class ActivityUClickListener implements View.OnClickListener {
  final Menu_Layer_FrameLayout layer;
  final EpubWebViewActivity activity;

  ActivityUClickListener(Menu_Layer_FrameLayout layer_frameLayout, EpubWebViewActivity epubWebViewActivity) {
    this.layer = layer_frameLayout;
    this.activity = epubWebViewActivity;
  }

  @Override
  public void onClick(View view) {
    this.activity.addBookmark();
  }
}
