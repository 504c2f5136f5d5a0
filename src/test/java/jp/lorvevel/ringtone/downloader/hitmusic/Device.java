/*
 * Static helpers that every test class calls to put the Robolectric runtime into a known state and
 * to drive it. setUp mounts external storage, makes AsyncTask work run at once on the calling
 * thread, sets the ring and notification volumes, registers the two content providers and nulls
 * the app's static singletons by reflection, so it must run before any activity or service is
 * built. server and serverFolder lazily start one StubServer that all tests share. addSong writes
 * a song file and registers it through MusicManager, and idle, click and content drive the main
 * looper and read MainActivity's content area.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import jp.lorvevel.ringtone.downloader.ApplicationConfig;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.media.ContactManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.ContactsProvider;
import stub.MediaStoreProvider;
import stub.StubServer;

/**
 * The device the app runs on under Robolectric: mounted storage, the media and contacts stores'
 * stand-ins, background tasks run in place, and the server stand-in on this machine.
 */
public class Device {
    /**
     * Nothing here stops it once started, so its report list grows across tests.
     */
    private static StubServer sServer;
    private static File sServerFolder;

    /** Readies a fresh device; the app's own singletons from an earlier test are dropped. */
    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runnable::run executes each queued task in the caller, so after idle() its result has
        // been delivered; tests that must hold work back swap in another executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The ringer and notification sounds are on, as on a phone in normal use.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 on both streams is the level LineServiceTest expects to find restored after an
        // answered call.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        // Nulling these static fields drops the instances an earlier test left behind.
        setStatic(MusicManager.class, "MusicManagerInstance", null);
        setStatic(MusicManager.class, "MusicManagerSubInstance", null);
        setStatic(ApplicationConfig.class, "mConfig", null);
        setStatic(ContactManager.class, "mInstance", null);
    }

    /** The server stand-in, started once on config.xml's port. */
    public static synchronized StubServer server() throws IOException {
        if (sServer == null) {
            // The server.files system property, when set, picks the served folder; otherwise a new
            // temp directory is made on the first call only.
            String folder = System.getProperty("server.files");
            sServerFolder = folder != null ? new File(folder) : Files.createTempDirectory("stub-server").toFile();
            sServer = new StubServer(StubServer.DEFAULT_PORT, sServerFolder);
        }
        return sServer;
    }

    public static File serverFolder() throws IOException {
        // Makes sure sServerFolder is set before it is returned.
        server();
        return sServerFolder;
    }

    /**
     * A song file in the app's music folder, registered through the app's MusicManager into its DB
     * and the media store, downloaded minutesAgo minutes ago.
     */
    public static Music addSong(String rid, String title, String titleKana, String artist, int minutesAgo) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = MusicManager.getMusicPath(context, rid, title);
        // getMusicPath only gives a path, so the parent folders are created before the write.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), ("song " + title).getBytes(StandardCharsets.UTF_8));
        Music music = new Music(rid, title, titleKana, artist, null, "", path);
        // For example, minutesAgo 30 sets created_at 1,800,000 ms before now; the newest-first
        // list order in MusicListTest depends on these times.
        music.created_at = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        // The id from insertOrUpdate is kept so tests can look the row up or delete it later.
        music.id = MusicManager.getInstance(context).insertOrUpdate(music);
        return music;
    }

    /**
     * Runs what the main thread has been handed, delayed messages included, and the messages those
     * post in turn (a bounded number of rounds, as animations keep posting).
     */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops once nothing is scheduled (next task time zero) or after 10 rounds, so a view that
        // keeps posting cannot hang the test.
        for (int round = 0; round < 10 && !looper.getNextScheduledTaskTime().isZero(); round++) {
            looper.runToEndOfTasks();
        }
    }

    /** The screen that MainActivity shows in its content area. */
    public static Fragment content(FragmentActivity activity) {
        // Null when nothing has been placed in R.id.content yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after the click so the fragment changes and tasks it starts have run before the
        // caller checks.
        idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField finds only fields declared on that class, private ones included,
            // and setAccessible lets the private static be written.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into IllegalStateException, so setUp fails instead
            // of leaving an old instance in place.
            throw new IllegalStateException(e);
        }
    }
}
