/*
 * Downloads one ringtone named by the launching intent's data URI, registers it, and hands over to
 * the main screen. init parses the URI into mDownloadUri and adds a download fragment configured
 * with the target file path, URL and title; the fragment reports back through mListener. A 200
 * result leads to saveData, which runs MusicRegisterTask on the same file path. On success it
 * opens MainActivity's detail screen for the new music id and finishes this activity. A parse
 * error, a non-200 status or a validation failure shows an error dialog that finishes the
 * activity.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.app.SimpleDownloadNoDialogFragment;
import jp.lorvevel.operation_board.sdk.http.HttpResult;
import jp.lorvevel.operation_board.sdk.util.AlertDialogMaker;
import jp.lorvevel.ringtone.downloader.common.exception.BrokenUrlException;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.task.MusicRegisterTask;
import jp.lorvevel.ringtone.downloader.common.util.DownloadUri;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.CoolDownloadDialogFragment;

import org.apache.http.HttpStatus;

public class DownloaderActivity extends TetsujinActivity {

    private CoolDownloadDialogFragment mFragment;
    /**
     * Set in init and read again when the download completes; when the URI fails to parse it stays
     * null, but no fragment is added then.
     */
    private DownloadUri mDownloadUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCheck();
    }

    @Override
    protected int getSDCardUnmountMessageId() {
        return R.string.error_sdcard_unmounted_download;
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.fragment_master_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // This second call replaces the master layout set just above, so R.id.main_root comes from
        // R.layout.main.
        setContentView(R.layout.main);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The download fragment goes on the back stack, so Back removes it before leaving the
        // activity.
        ft.addToBackStack(null);
        // URIを読み取る
        try {
            Uri uri = getIntent().getData();
            mDownloadUri = new DownloadUri(uri);
        } catch (BrokenUrlException e) {
            e.printStackTrace();
            AlertDialogMaker
                    .createErrorDialog(this, R.string.dialog_error_broken_url,
                            AlertDialogMaker.getFinishListener(this))
                    .show();
            // Stops before any fragment is created; the dialog's listener finishes the activity.
            return;
        }
        Bundle args = new Bundle();
        // saveData computes the same getMusicPath value again, so the register task reads the file
        // this download writes.
        args.putString(SimpleDownloadNoDialogFragment.DOWNLOAD_FILENAME, MusicManager.getMusicPath(this, mDownloadUri.content_rid, mDownloadUri.title));
        args.putString(SimpleDownloadNoDialogFragment.DOWNLOAD_URL, mDownloadUri.url(this));
        args.putString(SimpleDownloadNoDialogFragment.DOWNLOAD_TITLE, getResources().getString(R.string.dialog_download_title));
        mFragment = CoolDownloadDialogFragment.getInstance(args);
        mFragment.setDownloadDialogListener(mListener);
        ft.add(R.id.main_root, mFragment);
        ft.commit();
    }

    private SimpleDownloadNoDialogFragment.DownloadDialogListener mListener = new SimpleDownloadNoDialogFragment.DownloadDialogListener() {
        @Override
        public void onComplete(HttpResult result) {
            Debug.logd("complete");
            // Only HTTP 200 counts as success; any other status, such as 404, shows a server error
            // dialog with that code and then finishes the activity.
            switch (result.status) {
                case HttpStatus.SC_OK:
                    saveData(mDownloadUri);

                    break;
                default:
                    AlertDialogMaker
                            .createServerErrorDialog(DownloaderActivity.this, result.status,
                                    AlertDialogMaker.getFinishListener(DownloaderActivity.this))
                            .show();
                    break;
            }
        };
        @Override
        public void onFailed() {
            Debug.loge("validation error");
            AlertDialogMaker
                    .createErrorDialog(
                            DownloaderActivity.this,
                            R.string.dialog_error_validation,
                            AlertDialogMaker.getFinishListener(DownloaderActivity.this))
                    .show();
        }
    };

    /**
     * t1_writing marks when the writing indicator appears, so the completion can be delayed until
     * it has been visible for at least 500 ms.
     */
    private void saveData(DownloadUri uri) {
        // Bound to the Looper of the thread that calls saveData; both delayed runnables run on
        // that thread.
        final Handler handler = new Handler();
        long t1_writing = System.currentTimeMillis();

        mFragment.showWriting(R.string.dialog_now_writing_title, true);
        MusicRegisterTask task = new MusicRegisterTask(this, uri,
                MusicManager.getMusicPath(this, uri.content_rid, uri.title));
        task.setCompleteListener(new MusicRegisterTask.CompleteListener() {
            @Override
            public void complete(final int music_id) {
                // A music id of -1 means registration failed: only a log is written, and the
                // writing indicator is left showing.
                if (music_id == -1) {
                    Debug.loge("register music_id is null");
                } else {
                    final Runnable run2 = new Runnable() {
                        @Override
                        public void run() {
                            goNextActivity(music_id);
                        }
                    };
                    final Runnable run1 = new Runnable() {
                        @Override
                        public void run() {
                            mFragment.showWriting(R.string.dialog_now_writing_title_complete, false);
                            // The completed message then stays for 500 ms before the main screen
                            // opens.
                            handler.postDelayed(run2, 500);
                        }
                    };
                    // 書き込み表示が最低500ms見えるように待つ
                    long t2_writing = System.currentTimeMillis();
                    // Example: if registration took 120 ms, the wait is 380 ms; if it took 700 ms,
                    // the raw value is -200 and is clamped to 0.
                    long wait_writing = 500 - (t2_writing - t1_writing);
                    if (wait_writing < 0) {
                        wait_writing = 0;
                    }

                    handler.postDelayed(run1, wait_writing);
                }
            }
        });
        // Passes a one-element array whose only element is null.
        task.execute(new String[1]);
    }

    /**
     * Packs the detail action and id into a nested bundle under KEY_INTENT_BUNDLE, the shape
     * MainActivity.init reads, then finishes so Back does not return to the download screen.
     */
    private void goNextActivity(int music_id) {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle args = new Bundle();
        args.putInt(MainActivity.KEY_ACTION_TYPE, MainActivity.ACTION_TYPE_DETAIL);
        args.putInt(MainActivity.KEY_DETAIL_ID, music_id);
        intent.putExtra(MainActivity.KEY_INTENT_BUNDLE, args);

        startActivity(intent);
        finish();
    }
}
