/*
 * Each test starts from Device.setUp and drives MainActivity, or the report and HTTP classes,
 * directly. It calls Device.idle before asserting on dialogs, database rows, toasts or the bodies
 * the local server received.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.db.model.SystemMusicModel;
import jp.lorvevel.ringtone.downloader.common.http.Http;
import jp.lorvevel.ringtone.downloader.common.http.HttpGetBuilder;
import jp.lorvevel.ringtone.downloader.common.http.HttpPostBuilder;
import jp.lorvevel.ringtone.downloader.common.http.HttpResult;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.util.BugReporter;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.reporter.ReporterBugTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start-up database check and the reports it and the crash handler make.
 */
@RunWith(AppTestRunner.class)
public class CheckAndReportTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the newest entry in the server's reports list, and throws if that list is empty.
     */
    private String lastReport() throws Exception {
        List<String> reports = Device.server().reports;
        return reports.get(reports.size() - 1);
    }

    @Test
    public void missingDatabaseIsRebuiltFromTheSongFilesWithTheWaitDialog() throws Exception {
        // Two empty song files exist under rids R9 and R8 while the database is missing, so
        // start-up must recover both rows from the file names alone.
        File file = new File(MusicManager.getMusicPath(context, "R9", "復元曲"));
        file.getParentFile().mkdirs();
        file.createNewFile();
        new File(MusicManager.getMusicPath(context, "R8", "my_song")).createNewFile();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();

        // The first dialog shown during the rebuild is a progress dialog.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        Map<String, String> titles = new HashMap<String, String>();
        for (Music row : new MusicModel(activity).all()) {
            titles.put(row.rid, row.title);
        }
        // The expected map pairs each rid with the title taken from its file name, including the
        // non-ASCII one.
        assertEquals(Map.of("R9", "復元曲", "R8", "my_song"), titles);
        // The rebuilt row carries the same content URI as the media store's row for that file.
        assertEquals(new MusicModel(activity).singleWithFilepath(file.getAbsolutePath()).content_uri,
                new SystemMusicModel(activity).single(file.getAbsolutePath()).content_uri);
        // After the rebuild the normal top screen is showing.
        assertTrue(activity.findViewById(R.id.top_select_ringtone).isShown());

        // With the music folder gone, syncing drops the rows whose files went with it.
        for (File song : file.getParentFile().listFiles()) {
            song.delete();
        }
        file.getParentFile().delete();
        MusicManager.getInstance(activity).synchronizeAll();
        assertTrue(new MusicModel(activity).all().isEmpty());
    }

    @Test
    public void databaseThatStaysBrokenShowsTheDialogWhoseOkPostsTheCheckReport() throws Exception {
        Device.server();
        // A folder where the database file belongs can be neither removed nor opened.
        File db = new File(MusicDbHelper.getDatabasePath(context));
        db.mkdirs();
        new File(db, "blocker").createNewFile();

        Robolectric.buildActivity(MainActivity.class).setup();
        Device.idle();
        // The app's error dialog is the latest alert dialog, and it is identified by its message
        // text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_error_database_broken), shadowOf(dialog).getMessage().toString());
        // Pressing OK starts the check report, and idling gives its post and toast the chance to
        // finish before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();

        assertTrue(lastReport(), lastReport().contains("\"report_type\":\"db_check\""));
        // exist is true because a folder now stands at the database path.
        assertTrue(lastReport(), lastReport().contains("\"database_file\":{\"exist\":true"));
        // The report_sent toast shows that the post's result counted as a success.
        assertEquals(context.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        // Saving a song into the broken database fails with -1, the failure that callers check.
        assertEquals(-1, new MusicModel(context).insertOrUpdate(new Music("R1", "曲", "", "", "", "", db.getPath() + ".3gp")));
    }

    @Test
    public void bugReportIsPostedAndUncaughtExceptionsAreLogged() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bug report is posted through the task the app uses and must be tagged with
        // report_type bug.
        new ReporterBugTask(activity, new BugReporter(context)).execute();
        Device.idle();
        assertTrue(lastReport(), lastReport().contains("\"report_type\":\"bug\""));

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Starting MainActivity installed a BugReporter as the default handler.
        assertTrue(handler instanceof BugReporter);
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        // The reporter logs at error level with "uncaughtException" in the message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.msg.contains("uncaughtException")));

        // The handler that was the default before the reporter still gets the exception, as the
        // system's one ends the crashed app.
        List<Throwable> passedOn = new ArrayList<Throwable>();
        // This handler is installed before the new BugReporter is built, so it is the previous
        // default, and that reporter must hand boom to it exactly once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        RuntimeException boom = new RuntimeException("boom");
        new BugReporter(context).uncaughtException(Thread.currentThread(), boom);
        assertEquals(List.of(boom), passedOn);
    }

    @Test
    public void reportHttpKeepsEscapedQueriesAndAnErrorPageIsNoDownload() throws Exception {
        // The file name contains "&", so the query below finds it only if %26 reaches the server
        // still escaped rather than splitting into a second parameter.
        Files.write(new File(Device.serverFolder(), "a&b.txt").toPath(), "escaped".getBytes(StandardCharsets.UTF_8));
        String download = "http://127.0.0.1:18080/content/download?file=";
        // A POST to the escaped URL returns the file's text as its body.
        assertEquals("escaped", new HttpPostBuilder(download + "a%26b.txt").build().request().getBody());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<HttpResult> ended = new ArrayList<HttpResult>();
        // The callback form streams the body into out and reports the final result through onEnd.
        new HttpGetBuilder(download + "none.txt").build().request(new Http.Callback() {
            public void onStart() { }
            public void onProgress(long total, long maxLength) { }
            public void onEnd(HttpResult result) { ended.add(result); }
        }, out);
        assertEquals(404, ended.get(0).getStatus());
        // A 404 ends the request with nothing written, so an error page is never saved as a
        // download.
        assertEquals(0, out.size());
    }
}
