/*
 * Handles messages sent to the activity by their what code: code 12 stops text-to-speech and
 * resets the reading state, and code 13 shows a short toast. Any other code is ignored.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ActivityMessageHandler extends Handler {
    final EpubWebViewActivity activity;

    ActivityMessageHandler(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 12: {
                activity.stopTtsAndReset();
                break;
            }
            case 13: {
                Toast.makeText(activity, "\ucee8\ud150\uce20 \ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
