package jp.lorvevel.ringtone.downloader.common.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays music on STREAM_MUSIC in place of a ringtone. It mutes the ringtone stream, raises music
 * to the matching level, and restores both on stop.
 */
public class CoveredRingtonePlayer {
	private MediaPlayer mPlayer; // 再生管理をするプレイヤー
	private Context mContext;	// コンテキスト
	private Uri mUri; 	// 再生する音楽ファイルのURI
	private AudioManager mAudioManager;
	private Timer mStopTimer;
	private TimerTask mStopTask;
	private int mStreamType;
	private int mBeforeMusicVolume, mBeforeRingtoneVolume;

	/**
	 * コンストタクタ
	 * @param context コンテキスト
	 */
	public CoveredRingtonePlayer(Context context) {
		init(context);
	}

	public void init(Context context) {
		mUri      = null;
		mStreamType       = 0;
		mBeforeMusicVolume    = 0;
		mBeforeRingtoneVolume = 0;
		mPlayer = null;
		mContext = context;
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mStopTask = null;
	}

	/**
	 * 指定された音楽ファイルのメディアプレイヤーを構築します。
	 * @throws IOException ファイル読み込みエラー
	 */
	private void openMediaPlayer() throws IOException {
		if(mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}		
		mPlayer = new MediaPlayer();
		// Looping means only stop() or the stop timer ends playback.
		mPlayer.setLooping(true);
		// With no URI, prepare runs without a data source. playRingtoneCover catches any exception
		// and plays nothing.
		if(mUri != null) {
			mPlayer.setDataSource(mContext, mUri);
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.prepare();
	}

	// player getter
	public boolean isPlaying() {
		return (mPlayer == null) ? false : mPlayer.isPlaying();
	}

	/**
	 * 着信音の補完を行います。
	 * @param streamType 元のリングトーンの音量種別
	 * @param musicUri 再生する音楽ファイルのURI
	 * @param second 自動停止秒数
	 */
	public synchronized void playRingtoneCover(int streamType, Uri musicUri, float second) {
		// Only the notification and ring streams are swapped. With STREAM_MUSIC, the swap sets
		// music back to its own volume.
		if(streamType != AudioManager.STREAM_NOTIFICATION && 
				streamType != AudioManager.STREAM_RING)
		{
			streamType = AudioManager.STREAM_MUSIC;
		}

		// 再生中なら止める
		if(this.isPlaying()) {
			this.stop();
		}

		mUri = musicUri;
		mStreamType = streamType;

		try {
			openMediaPlayer();
		} catch(Exception e) {
			e.printStackTrace();
			if(mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = null;
		}

		// A muted stream means nothing is played and no volume is changed.
		if(mPlayer != null && !this.isVolumeZero()) {
			replaceVolume(mStreamType);    // volume書き換え
			mPlayer.start();
			startStopTimer(second);	// カウントダウン開始
		} else if(mPlayer != null) {
			// No player is kept, so a later stop() restores no volume.
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isVolumeZero() {
		return (mAudioManager.getStreamVolume(mStreamType) <= 0);
	}

	/**
	 * プレイヤーを停止し、音量を元に戻します。
	 */
	public synchronized void stop() {
		// Also runs on the Timer thread, so it is synchronized with the main thread's calls. The
		// early return keeps a second call from restoring volumes twice.
		if(mPlayer == null) return;
		mPlayer.reset();
		mPlayer.release();
		mPlayer = null;

		// タイマーはnullじゃない時に解除
		if(mStopTask != null) {
			mStopTask.cancel();
			mStopTimer.cancel();
		}
		backVolume(mStreamType);		// 音量を戻す
	}

	/**
	 * 指定された秒数後にプレイヤーを停止するタイマーを設定します。
	 * @param second 自動停止秒数
	 */
	private void startStopTimer(float second) {
		// The previous timer's thread ends with its cancel, so threads don't pile up.
		if(mStopTask != null) {
			mStopTask.cancel();
			mStopTimer.cancel();
		}
		mStopTimer = new Timer();
		mStopTask = new TimerTask() { @Override	public void run() {	stop();	} };
		// Example: 2.5 seconds gives 2500 ms, and fractions of a millisecond are truncated.
		mStopTimer.schedule(mStopTask, (int)(second * 1000)); // 指定された秒後にplayerをストップ
	}

	/**
	 * 指定されたストリームの音量を自身のそれと置き換えます
	 * @param streamType ストリーム種別
	 */
	private void replaceVolume(int streamType) {
		// Both volumes must be saved before either is changed, because backVolume restores exactly
		// these values.
		mBeforeMusicVolume    = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mBeforeRingtoneVolume = mAudioManager.getStreamVolume(streamType);

		mAudioManager.setStreamVolume(streamType, 0, 0);
		// Example: ring at 5 of max 7 with music max 15 gives 5 * 15 / 7 = 10.7, truncated to 10.
		mAudioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, 
				(int)(mBeforeRingtoneVolume * getVolumeRatio(streamType)), 
				0);
	}

	/**
	 * 指定されたストリームの音量と音楽の音量を置き換え前に戻します
	 * @param streamType ストリーム種別
	 */
	private void backVolume(int streamType) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mBeforeMusicVolume, 0);
		mAudioManager.setStreamVolume(streamType, mBeforeRingtoneVolume, 0);
	}

	/**
	 * 音楽ストリームの最大音量を指定されたストリームの最大音量で割った値を返します。
	 * @param streamType ストリーム種別
	 */
	private float getVolumeRatio(int streamType) {
		int musicMaxVol    = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int ringtoneMaxVol = mAudioManager.getStreamMaxVolume(streamType);
		// Ratio of maximum volumes, e.g. 15 / 7 ≈ 2.14, which scales a ring level into music
		// steps.
		return (float)musicMaxVol / ringtoneMaxVol;
	}
}
