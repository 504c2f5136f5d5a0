/*
 * Builds a ReporterBugTask around a DbCheckReporter bound to the application context and adds one
 * step before posting.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.reporter;

import android.app.Activity;

import jp.lorvevel.ringtone.downloader.common.http.HttpResult;
import jp.lorvevel.ringtone.downloader.common.info.ReportDbCheckInfo;
import jp.lorvevel.ringtone.downloader.common.util.DbCheckReporter;

/**
 * Posts the database-check report, with the storage status filled in first.
 */
public class ReporterDbCheckTask extends ReporterBugTask {

    public ReporterDbCheckTask(Activity activity) {
        super(activity, new DbCheckReporter(activity.getApplicationContext()));
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        ((ReportDbCheckInfo) mReporter.getReport()).setSdStatus(mActivity);
        return super.doInBackground(params);
    }
}
