package com.mileno.B2BLib.ebook0027.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

/**
 * Messages of opening, revoking and downloading: 600 (obj = viewer APK URL) installs the viewer
 * app, 700 (device revoked) clears the session, 400 (DRM step of a download finished) and the
 * download errors close the download dialog, 3 (obj = server RESULT code) shows dialog 3; every
 * other code shows the activity's dialog of that id.
 */
class MyLibraryMessageHandler extends Handler {
    final MyLibraryActivity activity;

    MyLibraryMessageHandler(MyLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 600:
                activity.progressDialog = ProgressDialog.show(activity, "", activity.getText(R.string.message_isdownloading));
                activity.new InstallApkTask().execute((String) msg.obj);
                break;
            case 700:
                ActivityNavigator.clearSession(activity);
                break;
            case 400:
                dismissDownloadDialog();
                break;
            case 3:
                dismissDownloadDialog();
                MyLibraryActivity.downloadRequested = false; // a refused download lets the next one start
                MyLibraryActivity.reuseExistingBook = false;
                Bundle args = new Bundle();
                args.putInt("errorcode", (Integer) msg.obj);
                // The book being downloaded is the adapter's first item (as DownloadCancelListener takes it).
                if (!activity.bookAdapter.isEmpty()) {
                    args.putString("contentCode", activity.bookAdapter.getItem(0).getIsbn());
                }
                activity.removeDialog(3);
                activity.showDialog(3, args);
                break;
            default:
                if (msg.what >= 10007 && msg.what <= 10010) {
                    dismissDownloadDialog();
                    MyLibraryActivity.downloadRequested = false; // as dialog 10007 does, but on every failure
                    MyLibraryActivity.reuseExistingBook = false;
                }
                activity.showDialog(msg.what);
                break;
        }
    }

    private void dismissDownloadDialog() {
        if (activity.downloadDialog != null && activity.downloadDialog.isShowing()) {
            activity.downloadDialog.dismiss();
        }
    }
}
