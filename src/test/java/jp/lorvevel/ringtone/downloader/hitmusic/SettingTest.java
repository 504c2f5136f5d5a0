/*
 * Drives MainActivity under Robolectric to check how one stored song is set as the phone's
 * ringtone, notification sound or alarm, and as a LINE sound. Most tests first call openDetail,
 * which opens the activity directly on the song's detail. They then click through Device and read
 * the results back from RingtoneManager defaults, toasts, shared preferences, the latest dialog
 * and started intents. install registers fake apps in the shadow package manager, so a clock app
 * or a given LINE version can be found. The activity field is set only by openDetail or a direct
 * build, so squareTitle must run after one of them.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.db.model.SystemMusicModel;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.manager.RingtoneSetUpCountManager;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.app.dialog.AccessibilitySettingDialog;
import jp.lorvevel.ringtone.downloader.hitmusic.app.dialog.SettingDialog;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.MusicDetailFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.SelectMusicTypeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting a registered song as the phone's ringtone, notification or alarm sound and as a LINE
 * sound, from its detail in MainActivity.
 */
@RunWith(AppTestRunner.class)
public class SettingTest {
    /**
     * Built again in each test, either by openDetail or by building MainActivity directly;
     * squareTitle reads views from it.
     */
    private MainActivity activity;
    /**
     * Replaced for every test by setUp. Its id, content_uri and filepath are the values the
     * assertions compare against.
     */
    private Music song;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Every test starts with this song. Its second argument, 設定曲, is the text the confirmation
        // message and the squares are expected to show.
        song = Device.addSong("R1", "設定曲", "せってい", "歌手", 1);
    }

    private void openDetail() {
        Bundle bundle = new Bundle();
        // The detail action and the song's id are nested in a bundle under KEY_INTENT_BUNDLE, so
        // the activity opens on this song's detail, where btn_set_ringtone and btn_set_alarm live.
        bundle.putInt(MainActivity.KEY_ACTION_TYPE, MainActivity.ACTION_TYPE_DETAIL);
        bundle.putInt(MainActivity.KEY_DETAIL_ID, song.id);
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.KEY_INTENT_BUNDLE, bundle)).setup().get();
        Device.idle();
    }

    /**
     * Each square id names a layout with its own inner view of id title, and that inner text is
     * returned. The text is empty when nothing is set for the square's kind, and 対応していません when the
     * kind is unsupported.
     */
    private String squareTitle(int square) {
        return ((TextView) activity.findViewById(square).findViewById(R.id.title)).getText().toString();
    }

    /** Installs an app with a launcher activity under the given label and version. */
    static void install(String packageName, String label, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The LINE tests vary versionName: 4.1.2 gives working squares, while 3.9.5 or no package
        // at all gives the unsupported ones.
        info.versionName = versionName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // addActivityIfNotPresent returns the activity's info; the label is set on it and written
        // back with addOrUpdateActivity.
        ActivityInfo activityInfo = packages.addActivityIfNotPresent(component);
        activityInfo.nonLocalizedLabel = label;
        packages.addOrUpdateActivity(activityInfo);
        // Without a MAIN/LAUNCHER filter the activity would not answer a launcher query, so the
        // alarm test's list of clock apps would stay empty.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void ringtoneAndNotificationAreSetFromTheSelectTypeScreen() {
        openDetail();
        Device.click(activity, R.id.btn_set_ringtone);
        assertTrue(Device.content(activity) instanceof SelectMusicTypeFragment);
        // No ringtone has been set yet, so the ringtone square's title is empty.
        assertEquals("", squareTitle(R.id.smt_square_ringtone));

        Device.click(activity, R.id.smt_square_ringtone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("「設定曲」を着信音に設定しますか？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirming must change the system default ringtone to the song's content uri, show a
        // toast and return to the detail screen.
        dialog.findViewById(R.id.btn_positive).performClick();
        Device.idle();
        assertEquals(Uri.parse(song.content_uri), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("設定しました", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.content(activity) instanceof MusicDetailFragment);

        // On the same screen opened again, the ringtone square now names the song, so the square
        // reflects the current default.
        Device.click(activity, R.id.btn_set_ringtone);
        assertEquals("設定曲", squareTitle(R.id.smt_square_ringtone));
        Device.click(activity, R.id.smt_square_notification);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Device.idle();
        assertEquals(Uri.parse(song.content_uri), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void alarmIsSetThenAClockAppIsOfferedOrNotFound() {
        openDetail();
        // With no launcher app installed, the alarm is still stored: flagged is_alarm in both
        // MusicModel and SystemMusicModel, and made the system alarm default. Only the toast says
        // that no clock app was found.
        Device.click(activity, R.id.btn_set_alarm);
        assertEquals(activity.getString(R.string.dialog_alarm_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(new MusicModel(activity).single(song.id).is_alarm);
        assertTrue(new SystemMusicModel(activity).single(song.filepath).is_alarm);
        assertEquals(Uri.parse(song.content_uri), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        // One launcher app gives a one-row list, and clicking that row starts an activity in its
        // package.
        install("com.example.clock", "時計", "1.0");
        Device.click(activity, R.id.btn_set_alarm);
        ListView apps = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(1, apps.getAdapter().getCount());
        shadowOf(apps).performItemClick(0);
        assertEquals("com.example.clock", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // An app whose label is styled text is found too.
        ResolveInfo styled = new ResolveInfo();
        // The ResolveInfo is added straight to the intent query with a SpannedString label, so the
        // list growing to two shows that a label which is not a String is still listed.
        styled.activityInfo = new ActivityInfo();
        styled.activityInfo.packageName = "com.example.alarm";
        styled.activityInfo.applicationInfo = new ApplicationInfo();
        styled.nonLocalizedLabel = new SpannedString("Alarm");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), styled);
        Device.click(activity, R.id.btn_set_alarm);
        assertEquals(2, ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getAdapter().getCount());

        // With its file gone the song cannot be set, and the user is told so.
        new File(song.filepath).delete();
        // With the file deleted, the click gives the dialog_cant_setted toast instead of the app
        // list.
        Device.click(activity, R.id.btn_set_alarm);
        assertEquals(activity.getString(R.string.dialog_cant_setted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineSoundIsStoredAndCountedAndTheGuideShowsTheFirstTime() {
        install("jp.naver.line.android", "LINE", "4.1.2");
        openDetail();
        // Here btn_set_notification leads to the LINE select-type screen, whose ringtone square
        // sets the LINE ringtone.
        Device.click(activity, R.id.btn_set_notification);
        Device.click(activity, R.id.smt_square_ringtone);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Device.idle();

        assertEquals(Uri.parse(song.content_uri).getPath(), activity.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE).getString(MusicType.line_ringtone.toString(), null));
        // This is the first LINE ringtone set, so the count is 1 and the accessibility guide is
        // shown.
        assertEquals(1, RingtoneSetUpCountManager.getSetUpCountOfLineRingtone(activity));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AccessibilitySettingDialog);
        guide.findViewById(R.id.btn_positive).performClick();
        // The guide's positive button opens the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lineMissingOrOlderShowsUnsupportedSquaresThatDoNothing() {
        // A null version means LINE is not installed; on the second pass the old version 3.9.5 is
        // installed before the screen opens.
        for (String version : new String[] { null, "3.9.5" }) {
            if (version != null) install("jp.naver.line.android", "LINE", version);
            openDetail();
            Device.click(activity, R.id.btn_set_notification);
            assertEquals("対応していません", squareTitle(R.id.smt_square_ringtone));
            assertEquals("対応していません", squareTitle(R.id.smt_square_notification));
            assertEquals(activity.getString(R.string.warning_title),
                    ((TextView) activity.findViewById(R.id.smt_warning_text)).getText().toString());
            // View.performClick returns false when no click listener is attached, so the
            // unsupported square has none.
            assertFalse(activity.findViewById(R.id.smt_square_ringtone).performClick());
            assertFalse(ShadowDialog.getLatestDialog() instanceof SettingDialog);
        }
    }

    @Test
    public void selectedListShowsTheSongSetForEachKind() throws Exception {
        Music other = Device.addSong("R2", "別の曲", "べつ", "歌手B", 2);
        MusicManager manager = MusicManager.getInstance(RuntimeEnvironment.getApplication());
        // Only the ringtone, the alarm and the LINE notification are set, leaving the notification
        // and the LINE ringtone without a song.
        manager.setRingtone(song);
        manager.setAlarm(other);
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(),
                Context.MODE_PRIVATE).edit().putString(MusicType.line_notification.toString(), Uri.parse(other.content_uri).getPath()).commit();
        // Built without the bundle, so it opens on the top screen, where
        // top_show_selected_ringtone is.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        Device.click(activity, R.id.top_show_selected_ringtone);

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        String[] titles = new String[list.getAdapter().getCount()];
        View row = null;
        // Passing the previous row back in as the view to reuse checks that the adapter clears the
        // title. Otherwise an empty kind would keep the title of the row before it.
        for (int i = 0; i < titles.length; i++) {
            // Each row reuses the one before, as a scrolling list does.
            row = list.getAdapter().getView(i, row, list);
            titles[i] = ((TextView) row.findViewById(R.id.title)).getText().toString();
        }
        // There are five rows: the ringtone row names the song, the two unset kinds are empty, and
        // the alarm and LINE notification rows both name the other song.
        assertArrayEquals(new String[] { "設定曲", "", "", "別の曲", "別の曲" }, titles);
    }
}
