/*
 * A database-check report: its extra section, set by setSdStatus, records storage state, and its
 * report type is db_check.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ReportDbCheckInfo extends ReportInfo {
    private static final String KEY_SDSTATUS = "sdstatus";

    @SerializedName("sdstatus")
    private SdStatusInfo sdstatusInfo;

    public ReportDbCheckInfo(Context context) {
        super(context);
    }

    protected void initReportType() {
        setReportType(ReportType.db_check);
    }

    /**
     * Probing writes and deletes a temporary file next to the music directory, so calling this
     * changes storage.
     */
    public void setSdStatus(Context context) {
        this.sdstatusInfo = new SdStatusInfo(context);
    }

    public SdStatusInfo getSdStatus() {
        return sdstatusInfo;
    }
}
