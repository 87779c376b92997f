/*
 * Runs an AsyncTask on a chosen executor: executeTask picks the serial or the thread-pool
 * executor, and TimedRunnable gives subclasses a runnable that carries a start time.
 */
package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SuppressLint("NewApi")
    public void executeTask(boolean serial, Params... args) {
        // executeOnExecutor exists only from API 11, so older systems fall back to plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(serial
                    ? AsyncTask.SERIAL_EXECUTOR
                    : AsyncTask.THREAD_POOL_EXECUTOR, args);
        } else {
            execute(args);
        }
    }

    protected static abstract class TimedRunnable implements Runnable {

        protected long startTime;

        TimedRunnable(long startTime) {
            this.startTime = startTime;
        }
    }
}
