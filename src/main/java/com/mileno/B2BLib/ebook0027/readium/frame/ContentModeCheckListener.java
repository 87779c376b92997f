/*
 * Handles the view/content mode switch: each change passes the new checked state to the activity's
 * setViewModeFlag. Before that it shows a reminder dialog, unless the stored preference or the
 * layer's ttsActive flag says the reminder was already handled. The dialog's negative button sets
 * ttsActive, which suppresses the reminder for this layer, and its positive button stores the
 * preference, which suppresses it from then on.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class ContentModeCheckListener implements CompoundButton.OnCheckedChangeListener {
  final Menu_Layer_FrameLayout layer;
  final EpubWebViewActivity activity;

  ContentModeCheckListener(Menu_Layer_FrameLayout layer_frameLayout, EpubWebViewActivity epubWebViewActivity) {
    this.layer = layer_frameLayout;
    this.activity = epubWebViewActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    if (!(PreferenceStore.getWebviewViewmodeChecked(this.layer.getContext()) || this.layer.ttsActive)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.layer.getContext());
      builder.setTitle("알림");
      builder.setMessage("뷰어(V)모드에서 컨텐츠를 확인하기 힘든곳에서는 컨텐츠(C)모드로 변환하여 사용한다. \n 자세한 내용은 이용안내에서 확인가능합니다");
      builder.setNegativeButton("닫기", new DismissReminderClickListener(this));
      builder.setPositiveButton("다시보지 않기", new EnableReminderClickListener(this));
      builder.show();
    }
    // The dialog does not block, so the mode flag is set right away, whichever button is pressed
    // later.
    this.activity.setViewModeFlag(z);
  }
}
