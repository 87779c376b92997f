/*
 * Negative-button handler of the view mode reminder: sets the menu layer's ttsActive flag so the
 * reminder is skipped for that layer, then closes the dialog.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.DialogInterface;

class DismissReminderClickListener implements DialogInterface.OnClickListener {
  final ContentModeCheckListener checkListener;

  DismissReminderClickListener(ContentModeCheckListener contentModeCheckListener) {
    this.checkListener = contentModeCheckListener;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    this.checkListener.layer.ttsActive = true;
    dialogInterface.dismiss();
  }
}
