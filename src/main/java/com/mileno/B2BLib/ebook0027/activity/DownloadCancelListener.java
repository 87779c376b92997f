/*
 * Cancels a book download from a dialog button and resets the shared download state in
 * MyLibraryActivity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.DialogInterface;

import com.mileno.B2BLib.ebook0027.common.FileUtil;

class DownloadCancelListener implements DialogInterface.OnClickListener {

    final MyLibraryActivity.BookDownloadTask task;

    DownloadCancelListener(MyLibraryActivity.BookDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The book id comes from the adapter's first item. If no task is registered under that id,
        // the method returns before the flags are reset or task.cancel runs.
        long id = task.adapter.getItem(0).getBookId();
        if (!MyLibraryActivity.downloadTasks.containsKey(id)) {
            return;
        }

        MyLibraryActivity.BookDownloadTask downloadTask = MyLibraryActivity.downloadTasks.get(id);
        if (downloadTask != null) {
            downloadTask.cancel(true);
            MyLibraryActivity.downloadTasks.remove(id);
            // Raises the FileUtil cancel flag, which DownloadProgressListener.onCancelled clears
            // again.
            FileUtil.setCancelled(true);
        }

        MyLibraryActivity.downloadRequested = false;
        MyLibraryActivity.reuseExistingBook = false;

        task.cancel(true);
    }
}
