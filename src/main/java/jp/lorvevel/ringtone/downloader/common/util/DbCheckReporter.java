/*
 * A Reporter whose report is a ReportDbCheckInfo built from the context passed to initReport.
 */
package jp.lorvevel.ringtone.downloader.common.util;

import android.content.Context;

import jp.lorvevel.ringtone.downloader.common.info.ReportDbCheckInfo;

public class DbCheckReporter extends Reporter {

	public DbCheckReporter(Context applicationContext) {
		super(applicationContext);
	}

	@Override
	protected void initReport(Context context) {
		setReport(new ReportDbCheckInfo(context));
	}

}
