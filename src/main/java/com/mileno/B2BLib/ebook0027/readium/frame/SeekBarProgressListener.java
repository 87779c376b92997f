/*
 * Drives page navigation from the menu seek bar: while the user drags, the page label shows the
 * progress out of the max, and on release the activity opens that spine page. In RTL mode the
 * position is mirrored, so with max 100 a thumb at 30 shows 70/100 and opens page 70.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;
import android.widget.SeekBar;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
  final Menu_Layer_FrameLayout layer;
  final EpubWebViewActivity activity;

  SeekBarProgressListener(Menu_Layer_FrameLayout layer_frameLayout, EpubWebViewActivity epubWebViewActivity) {
    this.layer = layer_frameLayout;
    this.activity = epubWebViewActivity;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    // Only drags by the user update the label; progress changes made in code are ignored.
    if (z) {
      if (this.layer.pageInfoView.getVisibility() == 8) {
        this.layer.pageInfoView.setVisibility(View.VISIBLE);
      }
      if (this.activity.rtlMode) {
        this.layer.pageInfoView.setText((seekBar.getMax() - seekBar.getProgress()) + "/" + seekBar.getMax());
        return;
      }
      this.layer.pageInfoView.setText(seekBar.getProgress() + "/" + seekBar.getMax());
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // 8 is GONE; the label is shown empty until the first move sets its text.
    if (this.layer.pageInfoView.getVisibility() == 8) {
      this.layer.pageInfoView.setVisibility(View.VISIBLE);
      this.layer.pageInfoView.setText("");
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // 0 is VISIBLE; the label is hidden again once the drag ends, before the page is opened.
    if (this.layer.pageInfoView.getVisibility() == 0) {
      this.layer.pageInfoView.setVisibility(View.GONE);
    }
    if (this.activity.rtlMode) {
      this.activity.openSpinePage(seekBar.getMax() - seekBar.getProgress());
    } else {
      this.activity.openSpinePage(seekBar.getProgress());
    }
  }
}
