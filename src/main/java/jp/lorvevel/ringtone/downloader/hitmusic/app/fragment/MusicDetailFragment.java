/*
 * Shows one track's title and artist, plays and stops it with two touch buttons, and fills the
 * activity's shared footer with buttons that set the track as ringtone, notification or alarm, or
 * open an outside search link. getItem loads the track once from the fragment arguments and caches
 * it in mMusic, which the player and the footer handlers then read. The player is built in onStart
 * and dropped in onStop, so each return to the screen makes a fresh MusicPlayer. The play and stop
 * images are swapped by the touch listeners and by the completion callback, all looked up through
 * getView, so they need the fragment view to exist.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.app.ChooserDialogBuilder;
import jp.lorvevel.operation_board.sdk.util.ProgressDialogMaker;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.db.model.SystemMusicModel;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.media.MusicPlayer;
import jp.lorvevel.ringtone.downloader.common.task.AlarmSearchTask;
import jp.lorvevel.ringtone.downloader.common.util.IntentUtil;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;

public class MusicDetailFragment extends SherlockFragment {

    // Argument keys.
    public static final String MUSIC_ID = "music_id";
    /**
     * Read only when the MUSIC_ID argument is negative; see getItem.
     */
    public static final String MUSIC_FILE_PATH = "music_file_path";

    /**
     * Null until onStart finds a track, and null again after onStop; every player call here checks
     * it first.
     */
    private MusicPlayer mPlayer;
    /**
     * Cache for getItem, kept for the fragment's life, so a restart does not query again; the
     * footer handlers read it directly and do nothing while it is null.
     */
    private Music mMusic;

    /**
     * Only play selects the lit image in changePlayButtonState; stop and press both fall to the
     * selector drawable.
     */
    enum PlayButtonState {
        play, stop, press
    }

    /**
     * Attaches the arguments that getItem reads later; without MUSIC_ID, Bundle.getInt returns 0,
     * so a library lookup of id 0 is made.
     */
    public static MusicDetailFragment getInstance(Bundle args) {
        MusicDetailFragment fragment = new MusicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs here and also sets the action bar and the activity's footer, so the host
        // activity must already be attached.
        View root = inflater.inflate(R.layout.fragment_music_detail, container, false);
        init(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: a player is created only when none exists and a track was found.
        preparePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any playback and drops the player so that the next onStart builds a new one.
        releasePlayer();
    }

    private void init(View root) {
        initActionbar();
        initContent(root);
        initFooter();
    }

    private void initActionbar() {
        /*actionbar setting*/
        final ActionBar actionbar = getSherlockActivity().getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);

        actionbar.setTitle(R.string.actionbar_detail_tile);
        actionbar.setIcon(R.drawable.logo);
    }

    private void initContent(View root) {
        final Music music = getItem();
        // A track that is no longer there, for example deleted, leaves both texts empty.
        final TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(music == null ? null : music.title);
        final TextView artist = (TextView) root.findViewById(R.id.artist);
        artist.setText(music == null ? null : music.artist);

        root.findViewById(R.id.btn_player_play).setOnTouchListener(mTouchPlayButton);
        root.findViewById(R.id.btn_player_stop).setOnTouchListener(mTouchStopButton);
    }

    private void initFooter() {
        // The footer belongs to the activity and other screens fill it too, so the old buttons are
        // cleared before this screen's footer is inflated into it.
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.footer);
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
        View.inflate(getActivity(), R.layout.footer_music_detail, linearLayout);

        initFooterButton(linearLayout, R.id.btn_set_ringtone, mClickRingtoneButton);
        initFooterButton(linearLayout, R.id.btn_set_notification, mClickNotificationButton);
        initFooterButton(linearLayout, R.id.btn_set_alarm, mClickAlarmButton);
        initFooterButton(linearLayout, R.id.btn_search_more, mClickSearchButton);
    }

    /**
     * A null listener leaves the button unchanged; each call here passes a listener field, and
     * these are set when the fragment is constructed, before init runs.
     */
    private void initFooterButton(View root, int btn_id, View.OnClickListener listener) {
        View btn = root.findViewById(btn_id);
        if (listener != null) {
            btn.setOnClickListener(listener);
        }
    }

    private void preparePlayer() {
        final Music music = getItem();
        if (mPlayer == null && music != null) {
            // The completion callback resets the play image when the track ends by itself.
            mPlayer = new MusicPlayer(getActivity(), music.getUri());
            mPlayer.registerOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayer();
                }
            });
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer = null;
        }
    }

    /**
     * Chooses the source by the id argument: id 7 loads row 7 through MusicModel, while id -1
     * loads the file at MUSIC_FILE_PATH through SystemMusicModel. A null result is not cached, so
     * the next call tries the lookup again.
     */
    private Music getItem() {
        if (mMusic == null) {
            final Bundle args = getArguments();
            final int id = args.getInt(MUSIC_ID);
            if (id >= 0) {
                MusicModel model = new MusicModel(getActivity());
                mMusic = model.single(id);
            } else {
                final String filePath = args.getString(MUSIC_FILE_PATH);
                mMusic = new SystemMusicModel(getActivity().getApplicationContext()).single(filePath);
            }
        }
        return mMusic;
    }

    /**
     * Lights the play image only after start; nothing happens before onStart or when no track was
     * found.
     */
    private void startPlayer() {
        if (mPlayer != null) {
            mPlayer.start();
            changePlayButtonState(PlayButtonState.play);
        }
    }

    /**
     * Called from the stop button and from track completion; the image is reset even when playback
     * had already ended.
     */
    private void stopPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            changePlayButtonState(PlayButtonState.stop);
        }
    }

    private void changePlayButtonState(PlayButtonState state) {
        // Looks the button up in the fragment view on every call, so this needs that view to
        // exist.
        ImageView playView = (ImageView) getView().findViewById(R.id.btn_player_play);
        if (state.equals(PlayButtonState.play)) {
            playView.setImageResource(R.drawable.btn_player_play_on);
        } else {
            playView.setImageResource(R.drawable.selector_btn_player_play);
        }
    }

    private void changeStopButtonState(boolean on) {
        ImageView stopView = (ImageView) getView().findViewById(R.id.btn_player_stop);
        if (on) {
            stopView.setImageResource(R.drawable.btn_player_stop_on);
        } else {
            stopView.setImageResource(R.drawable.selector_btn_player_stop);
        }
    }

    private View.OnTouchListener mTouchPlayButton = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true claims the gesture, so the ACTION_UP that follows an ACTION_DOWN
            // comes back to this listener; press shows the selector image, and release lights the
            // image and starts playback.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changePlayButtonState(PlayButtonState.press);
                break;
            case MotionEvent.ACTION_UP:
                changePlayButtonState(PlayButtonState.play);
                startPlayer();
                break;
            default:
                break;
            }
            return true;
        }
    };

    private View.OnTouchListener mTouchStopButton = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The stop image is lit only while the finger is down; release restores it and then
            // stops playback.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeStopButtonState(true);
                break;
            case MotionEvent.ACTION_UP:
                changeStopButtonState(false);
                stopPlayer();
                break;
            default:
                break;
            }
            return true;
        }
    };

    /*------ FooterButton Actions ------*/
    private View.OnClickListener mClickRingtoneButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity activity = (MainActivity) getActivity();
            // The cast assumes the host is MainActivity. Like the alarm button, it does nothing
            // without a track.
            if (mMusic != null) {
                activity.initSelectMusicTypeDefault(false, mMusic.content_uri);
            }
        }
    };

    private View.OnClickListener mClickNotificationButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity activity = (MainActivity) getActivity();
            // Same pattern as the ringtone button, but through initSelectMusicTypeApplication.
            if (mMusic != null) {
                activity.initSelectMusicTypeApplication(false, mMusic.content_uri);
            }
        }
    };

    private View.OnClickListener mClickAlarmButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets the alarm first. If setAlarm throws, neither the app search nor the analytics
            // event runs, and a toast says it could not be set.
            if (mMusic != null) {
                final MusicManager manager = MusicManager.getInstance(getActivity());
                try {
                    manager.setAlarm(mMusic);
                    // Runs only after setAlarm returns, then offers the apps that AlarmSearchTask
                    // finds.
                    alarmClickAction();
                    MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_set_alarm));
                } catch (MusicManager.MusicManagerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.dialog_cant_setted, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /*
     * Search Intent
     * */
    private View.OnClickListener mClickSearchButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the link held in the string resource, then logs the find-music analytics
            // event.
            new IntentUtil(getActivity()).externalLink(R.string.link_external_service).startIt();
            MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_find_music));
        }
    };

    /**
     * The listener relies on onSearchStart running before onSearchComplete, because dialog is only
     * assigned in onSearchStart. A non-empty list opens a chooser with one entry per app (package
     * name, app name, icon); a null or empty list dismisses the wait dialog and shows a toast.
     */
    private void alarmClickAction() {
        final AlarmSearchTask.OnSearchListener listener = new AlarmSearchTask.OnSearchListener() {

            ProgressDialog dialog;
            ChooserDialogBuilder chooseBuilder;

            @Override
            public void onSearchStart() {
                Debug.logd("search start");
                dialog = ProgressDialogMaker.createWaitDialog(getActivity(), R.string.dialog_please_wait);
                dialog.show();
            }

            @Override
            public void onSearchComplete(List<AlarmSearchTask.AppInfo> appList) {
                Debug.logd("search complete");
                dialog.dismiss();
                if (appList != null && !appList.isEmpty()) {
                    // A new builder for each result, so entries from an earlier search are not
                    // carried over.
                    chooseBuilder = new ChooserDialogBuilder(getActivity());
                    for(AlarmSearchTask.AppInfo info : appList) {
                        chooseBuilder.add(info.package_name, info.app_name, info.icon);
                    }
                    chooseBuilder.build().show();
                } else {
                    toast(R.string.dialog_alarm_not_found);
                }
            }
        };
        final AlarmSearchTask task = new AlarmSearchTask(getActivity(), listener);
        task.execute();
    }

    private void toast(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }
}
