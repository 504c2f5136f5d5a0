/*
 * Drives MainActivity under Robolectric through its buttons, options menu and list, checking which
 * fragment fills the content area and what the list, images and media players show. start builds
 * the activity, optionally with a bundle under KEY_INTENT_BUNDLE that picks the first screen, and
 * idles so fragment transactions and the list's AsyncTask load are done before anything is read.
 * Songs come from Device.addSong, whose minutesAgo sets the download times the list sorts by. The
 * helpers read titles in adapter order, tell which drawable resource an ImageView was made from,
 * and send a down and up touch to the player buttons.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.task.LoadMusicListTask;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.HelpFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.MusicDetailFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.MusicListFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.SetMusicListFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.TopListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The top screen and its navigation, the music list with its sorting and delete, the detail with
 * its preview, and help, driven through MainActivity.
 */
@RunWith(AppTestRunner.class)
public class MusicListTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    private void start(Bundle bundle) {
        Intent intent = new Intent();
        // Without a bundle the activity opens on the top screen.
        if (bundle != null) {
            intent.putExtra(MainActivity.KEY_INTENT_BUNDLE, bundle);
        }
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Device.idle();
    }

    private void menu(int id) {
        // clickMenuItem also delivers android.R.id.home, the action bar's home button.
        shadowOf(activity).clickMenuItem(id);
        Device.idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        // Titles in adapter order, which is the order the list shows.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((Music) list().getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private int shownImage(int id) {
        // The resource id lets a highlighted image and the normal selector be told apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int id) {
        View view = activity.findViewById(id);
        // A down then up pair at (0, 0); the player buttons are driven by touches rather than by
        // performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void topButtonsMenuAndHomeNavigate() {
        start(null);
        Device.click(activity, R.id.top_select_ringtone);
        assertTrue(Device.content(activity) instanceof MusicListFragment);
        menu(android.R.id.home);
        assertTrue(Device.content(activity) instanceof TopListFragment);

        Device.click(activity, R.id.top_show_selected_ringtone);
        assertTrue(Device.content(activity) instanceof SetMusicListFragment);
        menu(android.R.id.home);
        Device.click(activity, R.id.top_search_other_ringtone);
        // The search button opens the external service link as an intent rather than a fragment.
        assertEquals(Uri.parse(activity.getString(R.string.link_external_service)),
                shadowOf(activity).getNextStartedActivity().getData());

        menu(R.id.menu_list);
        assertTrue(Device.content(activity) instanceof MusicListFragment);
        menu(R.id.menu_help);
        assertTrue(Device.content(activity) instanceof HelpFragment);
        // Help loads the bundled index page from the assets into its WebView.
        assertEquals("file:///android_asset/html/index.html",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        menu(R.id.menu_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeWithoutHistoryGoesToTheTop() {
        Bundle bundle = new Bundle();
        // Help opened straight from the bundle leaves no history, so home goes to the top screen
        // instead.
        bundle.putInt(MainActivity.KEY_ACTION_TYPE, MainActivity.ACTION_TYPE_HELP);
        start(bundle);
        assertTrue(Device.content(activity) instanceof HelpFragment);
        menu(android.R.id.home);
        assertTrue(Device.content(activity) instanceof TopListFragment);
    }

    @Test
    public void listShowsSongsWithFilesNewestFirstOrTheEmptyView() throws Exception {
        start(null);
        Device.click(activity, R.id.top_select_ringtone);
        // With no songs the empty text shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        menu(android.R.id.home);

        Device.addSong("R1", "古い曲", "ふるいきょく", "歌手A", 30);
        Device.addSong("R2", "新しい曲", "あたらしいきょく", "歌手B", 1);
        // R3's file is deleted after it is registered, so its row remains but the list leaves it
        // out.
        new File(Device.addSong("R3", "消えた曲", "きえたきょく", "歌手C", 5).filepath).delete();
        Device.click(activity, R.id.top_select_ringtone);
        // Newest first: R2 from 1 minute ago comes before R1 from 30 minutes ago.
        assertEquals(List.of("新しい曲", "古い曲"), titles());
        assertFalse(list().getEmptyView().isShown());
    }

    @Test
    public void sortButtonsSortReverseOnASecondTapAndHighlight() throws Exception {
        // Ages 3, 2 and 1 minutes, kana い, う and あ, and artists C, A and B give a different order
        // for each sort key.
        Device.addSong("R1", "B曲", "い", "歌手C", 3);
        Device.addSong("R2", "C曲", "う", "歌手A", 2);
        Device.addSong("R3", "A曲", "あ", "歌手B", 1);
        start(null);
        Device.click(activity, R.id.top_select_ringtone);
        // The default order is newest download first: A曲 (1 min), C曲 (2 min), B曲 (3 min).
        assertEquals(List.of("A曲", "C曲", "B曲"), titles());

        Device.click(activity, R.id.btn_sort_download);
        // The first tap on the download sort gives oldest first, and a second tap goes back to
        // newest first.
        assertEquals(List.of("B曲", "C曲", "A曲"), titles());
        assertEquals(R.drawable.btn_sort_download_on, shownImage(R.id.btn_sort_download));
        Device.click(activity, R.id.btn_sort_download);
        assertEquals(List.of("A曲", "C曲", "B曲"), titles());

        Device.click(activity, R.id.btn_sort_title);
        // The title sort follows the kana あ, い, う, giving A曲, B曲, C曲; a second tap reverses it.
        assertEquals(List.of("A曲", "B曲", "C曲"), titles());
        assertEquals(R.drawable.btn_sort_title_on, shownImage(R.id.btn_sort_title));
        // Choosing another sort returns the download button to its normal selector.
        assertEquals(R.drawable.selector_btn_sort_download, shownImage(R.id.btn_sort_download));
        Device.click(activity, R.id.btn_sort_title);
        assertEquals(List.of("C曲", "B曲", "A曲"), titles());

        Device.click(activity, R.id.btn_sort_artist);
        // The artist sort runs 歌手A, 歌手B, 歌手C, so C曲, A曲, B曲.
        assertEquals(List.of("C曲", "A曲", "B曲"), titles());
        assertEquals(R.drawable.btn_sort_artist_on, shownImage(R.id.btn_sort_artist));
    }

    @Test
    public void longPressDeletesTheFileAndBothRowsAndReloads() throws Exception {
        Music kept = Device.addSong("R1", "残す曲", "のこす", "歌手", 2);
        Music gone = Device.addSong("R2", "消す曲", "けす", "歌手", 1);
        start(null);
        Device.click(activity, R.id.top_select_ringtone);

        // Position 0 is the newest song, 消す曲, added 1 minute ago.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        // The first item of the long-press dialog deletes the song.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Device.idle();

        assertEquals(List.of("残す曲"), titles());
        assertFalse(new File(gone.filepath).exists());
        assertNull(new MusicModel(activity).single(gone.id));
        // The song's media store row is gone along with the DB row and the file.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " = ?", new String[] { gone.filepath }, null);
        assertEquals(0, cursor.getCount());
        assertTrue(new File(kept.filepath).exists());
    }

    @Test
    public void tapOpensTheDetailWhosePreviewPlaysAndStops() throws Exception {
        Music song = Device.addSong("R1", "試聴曲", "しちょう", "歌手", 1);
        // 30 seconds of media info for the song's content URI lets the preview player prepare; the
        // activity does not exist yet, so the application context is used.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activityContext(), Uri.parse(song.content_uri)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start(null);
        Device.click(activity, R.id.top_select_ringtone);

        shadowOf(list()).performItemClick(0);
        Device.idle();
        assertTrue(Device.content(activity) instanceof MusicDetailFragment);
        assertEquals("試聴曲", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("歌手", ((TextView) activity.findViewById(R.id.artist)).getText().toString());

        touch(R.id.btn_player_play);
        // While the preview plays, the play button shows its on image; stop releases the player
        // (END) and restores the selector.
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.btn_player_play_on, shownImage(R.id.btn_player_play));
        touch(R.id.btn_player_stop);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(R.drawable.selector_btn_player_play, shownImage(R.id.btn_player_play));
    }

    @Test
    public void detailOfASongThatIsGoneShowsNoTextsAndItsButtonsDoNothing() {
        Bundle bundle = new Bundle();
        bundle.putInt(MainActivity.KEY_ACTION_TYPE, MainActivity.ACTION_TYPE_DETAIL);
        // No song has id 999, so the detail has nothing to show.
        bundle.putInt(MainActivity.KEY_DETAIL_ID, 999);
        start(bundle);
        assertEquals("", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Device.click(activity, R.id.btn_set_ringtone);
        Device.click(activity, R.id.btn_set_notification);
        // The set buttons do nothing for a missing song, so the detail stays on screen.
        assertTrue(Device.content(activity) instanceof MusicDetailFragment);
    }

    @Test
    public void listsLoadedAfterTheScreenIsLeftAreDroppedAndListenersHearOnce() {
        start(null);
        // Background work waits until the test runs it, as a slow load would.
        List<Runnable> background = new ArrayList<Runnable>();
        // From here every AsyncTask waits in background until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Device.click(activity, R.id.top_select_ringtone);
        menu(android.R.id.home);
        Device.click(activity, R.id.top_show_selected_ringtone);
        menu(android.R.id.home);
        // Three list loads are queued, each followed by a return to the top screen before it
        // finishes.
        activity.initSelectMusicTypeDefault(false, null);
        Device.idle();
        menu(android.R.id.home);
        // The loads run only after their screens are left, and the content stays on the top
        // screen, so their results are dropped.
        background.forEach(Runnable::run);
        Device.idle();
        assertTrue(Device.content(activity) instanceof TopListFragment);

        // A listener set after the load but before its result is handed over hears of it once.
        LoadMusicListTask task = new LoadMusicListTask(activity);
        task.execute();
        // The newest queued runnable is this task's background work; its result is posted to the
        // main looper, so the listener set next still hears it.
        background.get(background.size() - 1).run();
        List<List<Music>> heard = new ArrayList<List<Music>>();
        task.setOnPreparedListener(heard::add);
        Device.idle();
        // Delivered exactly once, by the idle above.
        assertEquals(1, heard.size());
    }

    /**
     * The application context, usable before any activity is built.
     */
    private static android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
