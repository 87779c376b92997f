/*
 * Click listener that hands the clicked view to the activity's menuLayerOnclick, which picks the
 * action; the menu layer field is stored but never read by this class.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class MenuLayerClickListener implements View.OnClickListener {
  final Menu_Layer_FrameLayout layer;
  final EpubWebViewActivity activity;

  MenuLayerClickListener(Menu_Layer_FrameLayout layer_frameLayout, EpubWebViewActivity epubWebViewActivity) {
    this.layer = layer_frameLayout;
    this.activity = epubWebViewActivity;
  }

  @Override
  public void onClick(View view) {
    this.activity.menuLayerOnclick(view);
  }
}
