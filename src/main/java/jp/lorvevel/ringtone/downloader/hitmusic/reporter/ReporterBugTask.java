/*
 * Runs a Reporter's post on a background thread, then shows a short toast with the outcome on the
 * main thread.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.reporter;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import jp.lorvevel.ringtone.downloader.common.http.HttpResult;
import jp.lorvevel.ringtone.downloader.common.util.Reporter;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

/**
 * Posts a reporter's report in the background, then tells the user whether it arrived.
 */
public class ReporterBugTask extends AsyncTask<Void, Void, HttpResult> {
    /**
     * These fields are protected so that subclasses can adjust the report before the post.
     */
    protected Activity mActivity;
    protected Reporter mReporter;

    public ReporterBugTask(Activity activity, Reporter reporter) {
        mActivity = activity;
        mReporter = reporter;
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        return mReporter.post();
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        // A null result counts as a failure, so report_failed is shown whenever post returns
        // nothing or a non-success result.
        boolean sent = result != null && result.isSuccess();
        Toast.makeText(mActivity, sent ? R.string.report_sent : R.string.report_failed, Toast.LENGTH_SHORT).show();
    }
}
