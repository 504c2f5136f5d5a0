/*
 * Keeps one bug report object, stores it as JSON in the app-private file report.txt, reads it
 * back, and posts it to the server. saveData writes mReport as JSON. loadData reads the file and
 * replaces mReport with a Gson-parsed instance of the given class. post sends the current mReport
 * and then deletes the file. The in-memory object and the file are separate state: saveData and
 * loadData move data between them, and post uses only the object, so a report kept on disk must go
 * through loadData before post sends it.
 */
package jp.lorvevel.ringtone.downloader.common.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.ApplicationConfig;
import jp.lorvevel.ringtone.downloader.common.http.Http;
import jp.lorvevel.ringtone.downloader.common.http.HttpBuilder;
import jp.lorvevel.ringtone.downloader.common.http.HttpPostBuilder;
import jp.lorvevel.ringtone.downloader.common.http.HttpResult;
import jp.lorvevel.ringtone.downloader.common.info.ContextUserAgentInfo;
import jp.lorvevel.ringtone.downloader.common.info.ReportBugInfo;
import jp.lorvevel.ringtone.downloader.common.info.ReportInfo;

public class Reporter {

    /**
     * Appended to the configured site_url to form the POST target in post().
     */
    public static final String REPORT_PATH = "/help/tro/bug";
    public static final String REPORT_FILE = "report.txt";
    /**
     * In-memory report: set by initReport at construction, replaced by setReport or loadData, and
     * serialized by saveData and post.
     */
    private ReportInfo mReport;
    private Context mContext;

    public Reporter(Context context) {
        mContext = context;
        initReport(context);
    }

    /**
     * Runs from the constructor after mContext is assigned, which is why reading mContext here
     * instead of the parameter works; a subclass may override it to start with a different
     * ReportInfo.
     */
    protected void initReport(Context context) {
        mReport = new ReportBugInfo(mContext);
    }

    public void setReport(ReportInfo report) {
        mReport = report;
    }
    public ReportInfo getReport() {
        return mReport;
    }

    public boolean existReport() {
        return getReportFile().exists();
    }

    public void clearReport() {
        File file = getReportFile();
        file.delete();
    }

    /**
     * Resolves to the same file that openFileOutput and openFileInput reach with REPORT_FILE,
     * since both place names inside getFilesDir.
     */
    private File getReportFile() {
        return new File(mContext.getFilesDir().getPath() + File.separator + REPORT_FILE);
    }

    /**
     * Overwrites any earlier report. I/O failures are only printed, and this still returns itself.
     * The file is closed on failure too.
     */
    public Reporter saveData() {
        Debug.logd("[report] savedata");
        FileOutputStream fos = null;
        try {
            // 上書き保存
            fos = mContext.openFileOutput(REPORT_FILE, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            // jsonにして入れる
            osw.write(mReport.toJson());
            osw.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
        return this;
    }

    /**
     * Returns null and leaves mReport unchanged when the file is absent or cannot be read;
     * otherwise Gson builds a new classOfT from the stored JSON, and this returns itself for
     * chaining.
     */
    public <T extends ReportInfo> Reporter loadData(Class<T> classOfT) {

        String json = readFile();
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        mReport = gson.fromJson(json, classOfT);
        return this;
    }

    /**
     * Reads the whole file and joins its lines with no separator, dropping the line breaks;
     * returns null when the file is absent or reading fails.
     */
    protected String readFile() {
        if (existReport()) {
            FileInputStream fis = null;
            try {
                fis = mContext.openFileInput(REPORT_FILE);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);

                StringBuilder result = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                br.close();
                isr.close();
                fis.close();
                return result.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(fis);
            }
        }
        return null;
    }

    /**
     * Null-tolerant close used by the finally blocks; a failure here is only printed, so it cannot
     * replace the method's result.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null without any request when there is no report; otherwise posts the JSON as the
     * form field result, with a user agent of MF/1.0 followed by the device info string.
     */
    public HttpResult post() {
        if ( mReport == null) {
            return null;
        }
        String url = ApplicationConfig.getInstance(mContext).params().site_url() + REPORT_PATH;
        HttpBuilder<Http> builder = new HttpPostBuilder(url);
        ContextUserAgentInfo info = new ContextUserAgentInfo(mContext);
        builder.setUserAgent(String.format("MF/1.0 %s", info.toString()));
        builder.addBodyQuery("result", mReport.toJson());
        Debug.logd("[report] %s", mReport.toJson());

        HttpResult result = post(builder);


        // The stored file is deleted after any response, whatever its status, so existReport turns
        // false once a post has been attempted.
        if (existReport()) {
            clearReport();
        }

        return result;
    }

    /**
     * Blocks until the built request returns its result, then logs the status code.
     */
    public HttpResult post(HttpBuilder<Http> builder) {
        HttpResult result = builder.build().request();
        Debug.logd("[status] %d", result.getStatus());
        return result;
    }
}
