package com.tencent.qqpinyin.skinstore.http;

import android.os.AsyncTask;

/**
 * Base of the tasks that fetch or prepare data off the main thread (downloads, uploads, image
 * loads) and hand the result back on it. A task either overrides the AsyncTask methods itself, or
 * fills runInBackground and onResult (or onPostResult) and is started with start, which runs it on
 * the shared thread pool so a slow request does not hold up the others.
 */
public class HttpAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    /**
     * The work done off the main thread for a task that does not override doInBackground; the
     * base does nothing and gives null.
     */
    protected Result runInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        onPostResult(result);
    }

    /**
     * Called on the main thread with the result of a task that was not cancelled. It passes the
     * result on to onResult.
     */
    protected void onPostResult(Result result) {
        onResult(result);
    }

    protected void onResult(Result result) {
    }

    /**
     * Runs the task in parallel with the others, unlike execute, which queues it behind every task
     * started before it.
     */
    public final AsyncTask<Params, Progress, Result> start(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
