package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.db.model.SystemMusicModel;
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

    private String lastReport() throws Exception {
        List<String> reports = Device.server().reports;
        return reports.get(reports.size() - 1);
    }

    @Test
    public void missingDatabaseIsRebuiltFromTheSongFilesWithTheWaitDialog() throws Exception {
        File file = new File(MusicManager.getMusicPath(context, "R9", "復元曲"));
        file.getParentFile().mkdirs();
        file.createNewFile();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();

        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        List<Music> rows = new MusicModel(activity).all();
        assertEquals(1, rows.size());
        assertEquals("R9", rows.get(0).rid);
        assertEquals("復元曲", rows.get(0).title);
        assertEquals(rows.get(0).content_uri, new SystemMusicModel(activity).single(file.getAbsolutePath()).content_uri);
        assertTrue(activity.findViewById(R.id.top_select_ringtone).isShown());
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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_error_database_broken), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();

        assertTrue(lastReport(), lastReport().contains("\"report_type\":\"db_check\""));
        assertTrue(lastReport(), lastReport().contains("\"database_file\":{\"exist\":true"));
        assertEquals(context.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bugReportIsPostedAndUncaughtExceptionsAreLogged() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new ReporterBugTask(activity, new BugReporter(context)).execute();
        Device.idle();
        assertTrue(lastReport(), lastReport().contains("\"report_type\":\"bug\""));

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof BugReporter);
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.msg.contains("uncaughtException")));
    }
}
