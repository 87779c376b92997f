/*
 * Receives FileUtil download callbacks for one book, identified by taskId. It mirrors each event
 * onto the matching BookInfo in the task's adapter and publishes the change through the task.
 * Failure, cancel and success remove the entry from the static downloadTasks map, and success also
 * forwards the result to the activity's message handler.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Message;

import com.mileno.B2BLib.ebook0027.common.FileUtil;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

class DownloadProgressListener implements FileUtil.DownloadListener {
    final MyLibraryActivity.BookDownloadTask task;
    final long taskId;
    /**
     * The last percent that was published. It starts at 0, so the first publish happens at 5
     * percent.
     */
    int lastProgress;

    DownloadProgressListener(MyLibraryActivity.BookDownloadTask task, long taskId) {
        this.task = task;
        this.taskId = taskId;
        this.lastProgress = 0;
    }

    @Override
    public void onProgress(float progress) {
        BookInfo item = task.adapter.findBookById(taskId);
        if (item == null) {
            return;
        }

        int percent = (int) (progress * 100);
        // Progress is published only in steps of at least 5 points: with lastProgress at 10, 0.14
        // gives 14 and is skipped, while 0.157 gives 15 and is published.
        if (percent >= this.lastProgress + 5) {
            item.setProgress(percent);
            task.publish(this.taskId, percent);
            this.lastProgress = percent;
        }
    }

    @Override
    public void onFailed() {
        BookInfo item = task.adapter.findBookById(taskId);
        if (item == null) {
            return;
        }
        // On failure the map entry is removed only if the item is still in the adapter. Status 2
        // and progress 0 are then published.
        MyLibraryActivity.downloadTasks.remove(taskId);
        item.setProgress(0);
        item.setStatus(2);
        task.publish(this.taskId);
    }

    @Override
    public void onCancelled() {
        MyLibraryActivity.downloadTasks.remove(taskId);
        BookInfo item = task.adapter.findBookById(taskId);
        if (item != null) {
            item.setStatus(0);
            item.setProgress(0);
            task.publish(this.taskId);
        }
        // Clears the FileUtil cancel flag that DownloadCancelListener raises.
        FileUtil.setCancelled(false);
    }

    @Override
    public void onResult(String s) {
        MyLibraryActivity.downloadTasks.remove(taskId);
        BookInfo item = task.adapter.findBookById(taskId);
        if (item != null) {
            item.setStatus(0);
            item.setProgress(0);
            task.publish(this.taskId);
        }
        // s must parse as an int, or parseInt throws after the item has already been reset. The
        // value is sent as obj of a what 3 message.
        Message msg = Message.obtain(task.activity.messageHandler, 3, Integer.valueOf(Integer.parseInt(s)));
        task.activity.messageHandler.sendMessage(msg);
    }
}
