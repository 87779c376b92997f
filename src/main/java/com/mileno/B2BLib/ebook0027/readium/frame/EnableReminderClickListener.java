/*
 * Positive-button handler of the view mode reminder: stores the checked preference so
 * ContentModeCheckListener skips the reminder from then on; the AlertDialog button closes the
 * dialog on its own.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.DialogInterface;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class EnableReminderClickListener implements DialogInterface.OnClickListener {
  final ContentModeCheckListener checkListener;

  EnableReminderClickListener(ContentModeCheckListener contentModeCheckListener) {
    this.checkListener = contentModeCheckListener;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    PreferenceStore.setWebviewViewmodeChecked(this.checkListener.layer.getContext(), true);
  }
}
