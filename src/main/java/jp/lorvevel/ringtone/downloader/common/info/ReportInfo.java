/*
 * Base class for reports. The constructor records the creation time, app data and device build
 * data, then asks the subclass for its report type. Logcat data is added only when setLogcat is
 * called; until then that field stays null.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ReportInfo extends BaseInfo {
    private static final String KEY_REPORT_TYPE = "report_type";
    private static final String KEY_APP = "app";
    private static final String KEY_BUILD = "build";
    private static final String KEY_LOGCAT = "logcat";
    private static final String KEY_CREATED_AT = "created_at";

    /**
     * Gson writes these by constant name, so renaming one changes the serialized report_type.
     */
    public enum ReportType {bug, db_check}

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("app")
    private AppInfo appInfo;

    @SerializedName("build")
    private BuildInfo buildInfo;

    @SerializedName("logcat")
    private LogcatInfo logcatInfo;

    @SerializedName("report_type")
    private ReportType reportType;

    public ReportInfo(Context context) {
        super();

        this.createdAt = getDate(new Date());
        this.appInfo = new AppInfo(context);
        this.buildInfo = new BuildInfo();
        // A virtual call made before the subclass constructor body runs. It comes last so the type
        // is set before construction finishes.
        initReportType();
    }

    private String getDate(Date date) {
        // Uses the default locale and time zone; Z appends the numeric offset, such as +0900.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        return format.format(date);
    }

    public AppInfo getAppInfo() {
        return this.appInfo;
    }

    public BuildInfo getBuildInfo() {
        return this.buildInfo;
    }

    public void setLogcat() {
        this.logcatInfo = new LogcatInfo();
    }

    public LogcatInfo getLogcat() {
        return this.logcatInfo;
    }

    public ReportType getReportType() {
        return this.reportType;
    }

    protected void setReportType(ReportType type) {
        this.reportType = type;
    }

    protected abstract void initReportType();
}
