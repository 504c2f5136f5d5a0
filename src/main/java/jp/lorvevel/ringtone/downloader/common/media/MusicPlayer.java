/*
 * Plays one audio source on the ring stream: a URI, a raw resource id or a file path, chosen by
 * the constructor. The MediaPlayer is opened lazily on the first start. A completion wrapper
 * forwards to the registered listener and restarts playback when repeat is on. stop releases the
 * player, so the next start reopens the source.
 */
package jp.lorvevel.ringtone.downloader.common.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;

import java.io.IOException;

public class MusicPlayer {
	private MediaPlayer mPlayer;
	private Context mContext;
	private Uri mUri;
	private int mAudioRawId;
	private String mFilePath;
	private boolean mIsRepeatable;
	private OnCompletionListener mCompleteListener, mCompleteListenerWrapper;
	private AudioManager mAudioManager;

	/**
	 * コンストタクタ
	 * @param context コンテキスト
	 */
	public MusicPlayer(Context context, Uri uri) {
		init(context);
		mUri = uri;
	}	

	public MusicPlayer(Context context, int audioRawId) {
		init(context);
		mAudioRawId = audioRawId;
	}

	public MusicPlayer(Context context, String filepath) {
		init(context);
		mFilePath = filepath;
	}
	
	private void init(Context context) {
		mUri = null;
		mAudioRawId = -1;
		mFilePath = null;
		mPlayer = null;
		mContext = context;
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mIsRepeatable = false;
		mCompleteListener = null;
		// After playback completes, mPlayer is still set, so start skips reopening and restarts
		// the same prepared player.
		mCompleteListenerWrapper = new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	if(mCompleteListener != null) {
            		mCompleteListener.onCompletion(mp);
            	}
            	if(mIsRepeatable) {
        			start();
        		}
            }
        };
	}

	public void registerOnCompletionListener(OnCompletionListener listener) {
		mCompleteListener = listener;
	}
	
	public void unregisterOnCompletionListener() {
		mCompleteListener = null;
	}
	
	/**
	 * 指定された音楽ファイルのメディアプレイヤーを構築します。
	 * @throws IOException ファイル読み込みエラー
	 */
	private void openMediaPlayer() throws IOException {
		if(mPlayer != null) {
			mPlayer.release();
		}

		mPlayer = new MediaPlayer();
		// The first source that is set wins, in the order URI, raw id, path. With none set,
		// prepare fails and start catches the failure.
		if(mUri != null) {
			mPlayer.setDataSource(mContext, mUri);
		} else if(mAudioRawId != -1) {
			AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mAudioRawId);
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} else if(mFilePath != null) {
			mPlayer.setDataSource(mFilePath);
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		mPlayer.prepare();
	}

	/**
	 * プレイヤーの再生終了後のループ設定
	 * @param is_repeatable　ループさせたい時true
	 */
	public void setRepeat(boolean is_repeatable) {
		mIsRepeatable = is_repeatable;
	}

	public void start() {
		if(mPlayer == null) {
			try {
				openMediaPlayer();
			} catch(Exception e) {
				e.printStackTrace();
				if(mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = null;
			}
		}
		// At ring volume 0 the opened player is kept but not started, so a later start can play it
		// without reopening.
		if(mPlayer != null && mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
			mPlayer.start();
			// The wrapper is attached only when a listener exists at start, so without one, repeat
			// never loops.
			if(mCompleteListener != null) {
				mPlayer.setOnCompletionListener(mCompleteListenerWrapper);
			}
		}
	}
	
	public void stop() {
		if(mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
			if(mCompleteListener != null) {
				// mPlayer is already null here, so the listener receives null.
				mCompleteListener.onCompletion(mPlayer);
			}
		}
	}

	public boolean isPlaying() {
		return (mPlayer == null) ? false : mPlayer.isPlaying();
	}
}
