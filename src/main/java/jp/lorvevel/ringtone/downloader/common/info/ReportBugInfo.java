/*
 * A bug report: it adds an exception section, filled by setException, to the common report data
 * and marks itself with the bug type.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ReportBugInfo extends ReportInfo {
    private static final String KEY_EXCEPTION = "exception";


    @SerializedName("exception")
    private ExceptionInfo exceptionInfo;

    public ReportBugInfo(Context context) {
        super(context);
    }

    /**
     * The ReportInfo constructor calls this before this class's constructor body runs, so it must
     * not use this class's fields.
     */
    protected void initReportType() {
        setReportType(ReportType.bug);
    }

    public void setException(Throwable t) {
        this.exceptionInfo = new ExceptionInfo(t);
    }

    public ExceptionInfo getException() {
        return exceptionInfo;
    }
}
