/*
 * Drives the debug preferences screen of PreferenceActivity under Robolectric, with Device
 * resetting the app's static singletons, starting the local StubServer and running queued
 * main-thread work. setUp resets the device and the server before open() builds the activity and
 * taps its single header, so every test works on the PreferenceFragment that open() leaves in
 * fragment. click looks a preference up by key, performs its click and idles, so any dialog or
 * started activity is in place before the asserts read it. The last test calls open() again
 * partway through, so fragment and activity then point at the second screen.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.PreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The debug settings screen: config.xml's entries, their values as summaries, and its actions.
 */
@RunWith(AppTestRunner.class)
public class DebugSettingsTest {
    /**
     * Replaced on every open(); dialogs and started intents are read from the newest instance.
     */
    private PreferenceActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the activity is built, because it nulls ApplicationConfig's
        // mConfig and other static instances that the screen would otherwise reuse from an earlier
        // test.
        Device.setUp();
        // Gives the site links and report posts a listening server; server() starts it only on its
        // first call, so later tests reuse the same one.
        Device.server();
        open();
    }

    /** Opens the screen with nothing picked in the config list. */
    private void open() {
        activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // Lets the header list finish loading on the main looper before getHeaders is read.
        Device.idle();
        // The screen's one header opens the debug preferences, as a tap on it does.
        assertEquals(1, activity.getHeaders().size());
        activity.onHeaderClick(activity.getHeaders().get(0), 0);
        Device.idle();
        // The header click adds the debug fragment, and it is the only fragment, so index 0 is
        // that fragment.
        fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private Preference click(String key) {
        Preference preference = fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        Device.idle();
        return preference;
    }

    private void okDialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compares the dialog's title, not its message, with the string resource, because the
        // removal dialogs carry their text in the title.
        assertEquals(activity.getString(message), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void configEntriesAndTheSelectedEntrysUrlAreShownAndOpened() {
        ListPreference config = (ListPreference) fragment.findPreference("config");
        List<CharSequence> entries = Arrays.asList(config.getEntries());
        // Exactly two entries, in either order.
        assertTrue(entries.contains("release") && entries.contains("debug") && entries.size() == 2);
        // Nothing picked: ApplicationConfig's default entry and its site_url.
        assertEquals("release", config.getSummary());
        assertEquals("http://127.0.0.1:18080", fragment.findPreference("site_url").getSummary());

        config.setValue("debug");
        Device.idle();
        assertEquals("debug", config.getSummary());
        assertEquals("http://localhost:18080", fragment.findPreference("site_url").getSummary());
        config.setValue("release");
        Device.idle();
        assertEquals("http://127.0.0.1:18080", fragment.findPreference("site_url").getSummary());

        click("site_url");
        // The click starts an activity whose data is exactly the site URL shown in the summary.
        assertEquals("http://127.0.0.1:18080", shadowOf(activity).getNextStartedActivity().getDataString());
        click("goto_debugpage");
        // The debug page is the site URL with /debug/ appended.
        assertEquals("http://127.0.0.1:18080/debug/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void removeActionsDeleteTheDatabaseAndTheSongFiles() throws Exception {
        // One song file and one DB row give both removal actions something to delete.
        Music song = Device.addSong("R1", "曲", "きょく", "歌手", 1);
        File db = new File(MusicDbHelper.getDatabasePath(activity));
        assertTrue(db.exists());

        click("remove_db");
        // The database file is already gone right after the click, before its dialog is dismissed.
        assertFalse(db.exists());
        okDialog(R.string.dialog_remove_db);
        click("remove_file");
        assertFalse(new File(song.filepath).exists());
        okDialog(R.string.dialog_remove_file);
        // Confirming the last dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debugLogWhenSwitchedOnNamesTheCallersPlaceInTagAndMessageAlike() {
        click("enable_debuglog");
        // The click alone turns the Debug flag on.
        assertTrue(Debug.enableDebugLog());
        Debug.logm();
        Debug.logm(0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only the two newest log entries are checked, those from logm() and logm(0); each message
        // is "MF: " followed by its own tag, so both name the same caller place.
        for (ShadowLog.LogItem log : logs.subList(logs.size() - 2, logs.size())) {
            assertEquals("MF: " + log.tag, log.msg);
        }
    }

    @Test
    public void throwExceptionThrowsAndDatabaseBrokenPostsTheCheckReport() throws Exception {
        try {
            // The exception comes straight out of performClick to the test; fail() is reached only
            // if nothing is thrown.
            click("throw_exception");
            fail();
        } catch (RuntimeException e) {
            assertEquals("this is debug exception", e.getMessage());
        }

        // The server is shared by all tests, so its report list may already hold entries; the
        // count is taken first and compared afterwards.
        int before = Device.server().reports.size();
        click("post_database_broken");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_error_database_broken), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Confirming the broken-database dialog posts exactly one report, which carries
        // report_type db_check.
        assertEquals(before + 1, Device.server().reports.size());
        assertTrue(Device.server().reports.get(before).contains("\"report_type\":\"db_check\""));

        // Opened again, ApplicationConfig kept: the report still reaches the server.
        open();
        // The second screen posts a second report, so it sees the kept config and server.
        click("post_database_broken");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(before + 2, Device.server().reports.size());
    }
}
