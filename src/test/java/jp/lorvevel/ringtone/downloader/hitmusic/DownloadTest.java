package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Downloading a ringtone from a link against the server stand-in, and the sdk's own download and
 * HTTP calls.
 */
@RunWith(AppTestRunner.class)
public class DownloadTest {
    /**
     * host:port of the StubServer, with no scheme; link puts it into the host parameter.
     */
    private static final String SERVER = "127.0.0.1:18080";
    private DownloaderActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.server();
    }

    private void open(String file, String title) {
        open(link(SERVER, file, title));
    }

    /** A download link; a null title leaves that parameter out. */
    private static Uri link(String host, String file, String title) {
        // appendQueryParameter percent-encodes each value, so the Japanese titles survive the
        // round trip.
        Uri.Builder link = Uri.parse("hitmusic://download").buildUpon().appendQueryParameter("host", host)
                .appendQueryParameter("file", file);
        if (title != null) {
            link.appendQueryParameter("title", title);
        }
        link.appendQueryParameter("title_kana", "きょく").appendQueryParameter("artist", "歌手")
                .appendQueryParameter("artist_kana", "かしゅ").appendQueryParameter("tieup", "")
                .appendQueryParameter("rid", "R100");
        return link.build();
    }

    private void open(Uri link) {
        // An ACTION_VIEW intent with the link as data, the way a tapped link reaches the activity.
        activity = Robolectric.buildActivity(DownloaderActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Device.idle();
    }

    /** A server on its own port that answers each request with 200, promises 1000 bytes and ends after 10. */
    private static String cutShortServer(int requests) throws Exception {
        // Port 0 lets the system choose a free port, and the socket listens on loopback only.
        ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The listening socket closes after the given number of requests, so later connections
            // are refused.
            try (ServerSocket socket = server) {
                for (int i = 0; i < requests; i++) {
                    try (Socket client = socket.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                        // Reads header lines up to the blank line that ends the request before
                        // answering.
                        while (!request.readLine().isEmpty()) { }
                        // Content-Length promises 1000 bytes but only 10 follow before the
                        // connection closes, so the client gets a short body after a 200.
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return "127.0.0.1:" + server.getLocalPort();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void linkDownloadsRegistersAndOpensTheNewSongsDetail() throws Exception {
        // 30000 bytes of a repeating 0 to 255 pattern (the byte cast wraps, so i = 256 gives 0),
        // so a truncated or reordered copy would not match.
        byte[] song = new byte[30000];
        for (int i = 0; i < song.length; i++) song[i] = (byte) i;
        Files.write(new File(Device.serverFolder(), "hit.3gp").toPath(), song);

        open("hit.3gp", "ヒット曲");

        String path = MusicManager.getMusicPath(activity, "R100", "ヒット曲");
        // The file at the path derived from R100 and the title holds exactly the served bytes.
        assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));
        Music row = new MusicModel(activity).singleWithFilepath(path);
        assertEquals("歌手", row.artist);
        // The DB row and the media store row carry the same content URI.
        assertEquals(row.content_uri, new SystemMusicModel(activity).single(path).content_uri);
        // Star 1 and star 5 both show the yellow drawable once the download is complete.
        for (int star : new int[] { R.id.star_1, R.id.star_5 }) {
            assertEquals(R.drawable.loading_star_yellow,
                    shadowOf(((ImageView) activity.findViewById(star)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(activity.getString(R.string.dialog_now_writing_title_complete),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // The next intent is read before MainActivity is built from it, and the downloader has
        // already finished itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.idle();
        // MainActivity started with that intent shows the new song's title.
        assertEquals("ヒット曲", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void linkWithoutTitleOrTieupShowsTheBrokenLinkDialog() {
        // The last one lacks tieup.
        for (Uri link : new Uri[] { link(SERVER, "hit.3gp", ""), link(SERVER, "hit.3gp", null), Uri.parse("hitmusic://download?host="
                + SERVER + "&file=hit.3gp&title=曲&title_kana=&artist=&artist_kana=&rid=R1") }) {
            // Each round builds a new activity, so finishing one does not affect the next.
            open(link);
            assertEquals(activity.getString(R.string.dialog_error_broken_url), dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Device.idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void fileTheServerLacksShowsTheServerErrorWithItsStatus() {
        open("missing.3gp", "無い曲");
        // The message begins with the HTTP status in brackets; passing it as the assertion text
        // shows it if the check fails.
        assertTrue(dialogMessage(), dialogMessage().startsWith("[404] "));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadCutShortShowsAnErrorAndRegistersNothing() throws Exception {
        // Two requests: one for the activity's download and one for the direct Http.get at the
        // end.
        String host = cutShortServer(2);
        open(link(host, "cut.3gp", "途切れ曲"));
        // A cut-short body is reported with status 0, not the 200 the server sent.
        assertTrue(dialogMessage(), dialogMessage().startsWith("[0] "));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // A failed download leaves no row in the music table.
        assertEquals(0, new MusicModel(activity).all().size());

        // Http.get on a short body returns status 0 instead of throwing.
        assertEquals(0, Http.get(Uri.parse("http://" + host + "/content/download?file=cut.3gp")).status);
    }

    @Test
    public void musicFolderThatCannotBeWrittenShowsTheErrorDialog() throws Exception {
        // An ordinary file made where the music directory should be leaves the app unable to
        // create that folder or write into it.
        File folder = new File(MusicManager.getMusicDir(RuntimeEnvironment.getApplication()));
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        Files.write(new File(Device.serverFolder(), "hit.3gp").toPath(), new byte[10]);

        open("hit.3gp", "ヒット曲");
        // The validation error is shown rather than a server error, since the served file exists.
        assertEquals(activity.getString(R.string.dialog_error_validation), dialogMessage());
    }

    @Test
    public void sdkDownloadFragmentAndHttpCalls() throws Exception {
        Files.write(new File(Device.serverFolder(), "sdk.txt").toPath(), "sdk body".getBytes(StandardCharsets.UTF_8));
        String url = "http://" + SERVER + "/content/download?file=sdk.txt";

        // A plain SherlockFragmentActivity is enough to host the sdk dialog fragment.
        ActivityController<SherlockFragmentActivity> hostController = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
        SherlockFragmentActivity host = hostController.get();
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
        // Leaving the activity and coming back while it downloads starts no second download.
        List<Runnable> background = new ArrayList<Runnable>();
        // Queued tasks wait in the background list instead of running, so the lifecycle round trip
        // happens while the download is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        fragment.show(host.getSupportFragmentManager(), "download");
        Device.idle();
        // Pause, stop, restart, start and resume while the download is queued.
        hostController.pause().stop().restart().start().resume();
        // In-place execution is restored before the queued tasks run, so work they start also runs
        // at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        Device.idle();
        // Exactly one onComplete arrives, so the lifecycle round trip did not start a second
        // download.
        assertEquals(1, results.size());
        assertEquals(200, results.get(0).status);
        // The fragment saves the body under the app's files folder with the given file name.
        assertEquals("sdk body", new String(Files.readAllBytes(host.getFileStreamPath("sdk.txt").toPath()), StandardCharsets.UTF_8));

        // A file that cannot be opened fails the download and closes the dialog.
        host.getFileStreamPath("folder").mkdirs();
        // A directory named folder already exists there, so the fragment cannot open that name as
        // a file.
        args.putString(SimpleDownloadDialogFragment.DOWNLOAD_FILENAME, "folder");
        SimpleDownloadDialogFragment failing = SimpleDownloadDialogFragment.newInstance(args);
        failing.setDownloadDialogListener(new SimpleDownloadDialogFragment.DownloadDialogListener() {
            public void onFailed() { results.add(null); }
            public void onComplete(HttpResult hres) { fail(); }
        });
        failing.show(host.getSupportFragmentManager(), "failing");
        Device.idle();
        // onFailed added null at index 1; removing it leaves indexes 1 and 2 for the two HttpTask
        // results that follow.
        assertEquals(null, results.remove(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        HttpTask task = new HttpTask(host, new HttpTask.HttpTaskListener() {
            public void onPrepare() { }
            public void onProgress(long finish, long total) { }
            public void onComplete(HttpResult result) { results.add(result); }
        });
        // get and post run in place one after the other, so their results arrive in that order.
        task.get(Uri.parse(url));
        // The bug endpoint stores the result parameter as a report and answers ok.
        task.post(Uri.parse("http://" + SERVER + "/help/tro/bug?result=posted"));
        Device.idle();
        assertEquals("sdk body", results.get(1).body);
        assertEquals("ok", results.get(2).body);
        assertEquals("posted", Device.server().reports.get(Device.server().reports.size() - 1));

        assertEquals("sdk body", Http.get(Uri.parse(url)).body);
        // %26 and %3D decode to & and =, and the stored report is the whole value a&b=c, not split
        // at those characters.
        assertNotNull(Http.post(Uri.parse("http://" + SERVER + "/help/tro/bug?result=a%26b%3Dc")).body);
        assertEquals("a&b=c", Device.server().reports.get(Device.server().reports.size() - 1));
        try {
            // Unlike the activity and HttpTask, Http.get throws HttpStatusException on a 404
            // instead of returning the status.
            Http.get(Uri.parse("http://" + SERVER + "/content/download?file=none"));
            fail();
        } catch (HttpStatusException e) {
            assertEquals("http status error: 404", e.getMessage());
        }
    }
}
