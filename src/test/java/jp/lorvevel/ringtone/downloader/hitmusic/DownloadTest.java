package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.operation_board.sdk.app.SimpleDownloadDialogFragment;
import jp.lorvevel.operation_board.sdk.http.Http;
import jp.lorvevel.operation_board.sdk.http.HttpResult;
import jp.lorvevel.operation_board.sdk.http.HttpStatusException;
import jp.lorvevel.operation_board.sdk.http.HttpTask;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.db.model.SystemMusicModel;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.DownloaderActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Downloading a ringtone from a link against the server stand-in, and the sdk's own download and
 * HTTP calls.
 */
@RunWith(AppTestRunner.class)
public class DownloadTest {
    private static final String SERVER = "127.0.0.1:18080";
    private DownloaderActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.server();
    }

    /** Opens a download link; a null title leaves that parameter out. */
    private void open(String file, String title) {
        Uri.Builder link = Uri.parse("hitmusic://download").buildUpon().appendQueryParameter("host", SERVER)
                .appendQueryParameter("file", file);
        if (title != null) {
            link.appendQueryParameter("title", title);
        }
        link.appendQueryParameter("title_kana", "きょく").appendQueryParameter("artist", "歌手")
                .appendQueryParameter("artist_kana", "かしゅ").appendQueryParameter("tieup", "")
                .appendQueryParameter("rid", "R100");
        activity = Robolectric.buildActivity(DownloaderActivity.class, new Intent(Intent.ACTION_VIEW, link.build())).setup().get();
        Device.idle();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void linkDownloadsRegistersAndOpensTheNewSongsDetail() throws Exception {
        byte[] song = new byte[30000];
        for (int i = 0; i < song.length; i++) song[i] = (byte) i;
        Files.write(new File(Device.serverFolder(), "hit.3gp").toPath(), song);

        open("hit.3gp", "ヒット曲");

        String path = MusicManager.getMusicPath(activity, "R100", "ヒット曲");
        assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));
        Music row = new MusicModel(activity).singleWithFilepath(path);
        assertEquals("歌手", row.artist);
        assertEquals(row.content_uri, new SystemMusicModel(activity).single(path).content_uri);
        for (int star : new int[] { R.id.star_1, R.id.star_5 }) {
            assertEquals(R.drawable.loading_star_yellow,
                    shadowOf(((ImageView) activity.findViewById(star)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(activity.getString(R.string.dialog_now_writing_title_complete),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.idle();
        assertEquals("ヒット曲", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void linkWithoutTitleShowsTheBrokenLinkDialog() {
        for (String title : new String[] { "", null }) {
            open("hit.3gp", title);
            assertEquals(activity.getString(R.string.dialog_error_broken_url), dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Device.idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void fileTheServerLacksShowsTheServerErrorWithItsStatus() {
        open("missing.3gp", "無い曲");
        assertTrue(dialogMessage(), dialogMessage().startsWith("[404] "));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sdkDownloadFragmentAndHttpCalls() throws Exception {
        Files.write(new File(Device.serverFolder(), "sdk.txt").toPath(), "sdk body".getBytes(StandardCharsets.UTF_8));
        String url = "http://" + SERVER + "/content/download?file=sdk.txt";

        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString(SimpleDownloadDialogFragment.DOWNLOAD_URL, url);
        args.putString(SimpleDownloadDialogFragment.DOWNLOAD_FILENAME, "sdk.txt");
        args.putString(SimpleDownloadDialogFragment.DOWNLOAD_TITLE, "download");
        SimpleDownloadDialogFragment fragment = SimpleDownloadDialogFragment.newInstance(args);
        List<HttpResult> results = new ArrayList<HttpResult>();
        fragment.setDownloadDialogListener(new SimpleDownloadDialogFragment.DownloadDialogListener() {
            public void onFailed() { fail(); }
            public void onComplete(HttpResult hres) { results.add(hres); }
        });
        fragment.show(host.getSupportFragmentManager(), "download");
        Device.idle();
        assertEquals(200, results.get(0).status);
        assertEquals("sdk body", new String(Files.readAllBytes(host.getFileStreamPath("sdk.txt").toPath()), StandardCharsets.UTF_8));

        HttpTask task = new HttpTask(host, new HttpTask.HttpTaskListener() {
            public void onPrepare() { }
            public void onProgress(long finish, long total) { }
            public void onComplete(HttpResult result) { results.add(result); }
        });
        task.get(Uri.parse(url));
        task.post(Uri.parse("http://" + SERVER + "/help/tro/bug?result=posted"));
        Device.idle();
        assertEquals("sdk body", results.get(1).body);
        assertEquals("ok", results.get(2).body);
        assertEquals("posted", Device.server().reports.get(Device.server().reports.size() - 1));

        assertEquals("sdk body", Http.get(Uri.parse(url)).body);
        assertNotNull(Http.post(Uri.parse("http://" + SERVER + "/help/tro/bug?result=again")).body);
        try {
            Http.get(Uri.parse("http://" + SERVER + "/content/download?file=none"));
            fail();
        } catch (HttpStatusException e) {
            assertEquals("http status error: 404", e.getMessage());
        }
    }
}
