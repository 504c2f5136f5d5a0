/*
 * Turns a DownloadUri and the saved file path into a Music record, then inserts or updates it
 * through MusicManager. register does this synchronously. The task runs register in the background
 * and passes the resulting id to the CompleteListener on the UI thread.
 */
package jp.lorvevel.ringtone.downloader.common.task;

import android.content.Context;
import android.os.AsyncTask;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.util.DownloadUri;

/**
 * ダウンロードしたファイルを登録する<br>
 * 登録処理はMusicManagerのモデルメソッドを使い、MusicManager#insertOrUpdateを実行している
 *
 */
public class MusicRegisterTask extends AsyncTask<String, Integer, Integer> {

	private Context mContext;
	private DownloadUri mDownloadUri;
	private String mFilePath;

	public interface CompleteListener {
		public void complete(int music_id);
	}
	private CompleteListener mListener;

	/**
	 * @param context
	 * @param download_uri
	 * @param filepath
	 */
	public MusicRegisterTask(Context context, DownloadUri download_uri, String filepath) {
		super();
		mContext = context;
		
		mDownloadUri = download_uri;
		mFilePath = filepath;
	}
	
	public static int register(Context context, DownloadUri download_uri, String filepath) {
		Debug.logd("music register: " + download_uri.toString());
		Music music = download_uri.toMusic(filepath);
		
		Debug.logd("title:" + music.title);

		// The id stays -1 when insertOrUpdate throws, so callers and the listener must treat -1 as
		// failure.
		int music_id = -1;
		MusicManager mm = MusicManager.getInstance(context);
		try {
			music_id = mm.insertOrUpdate(music);
		} catch (MusicManager.MusicManagerException e) {
			e.printStackTrace();
		}

		return music_id;		
	}

	@Override
	protected Integer doInBackground(String... arg0) {
	
	    return MusicRegisterTask.register(mContext, mDownloadUri, mFilePath);
	}

	@Override
	protected void onPostExecute(Integer id) {
		Debug.logd("Success to put data to db.");

	    if (mListener != null) {
	    	// register returns a primitive int, so id is never null. Only a listener set before
	    	// this point is called; a later one is never notified.
	    	mListener.complete(id);
	    }

	}

	public void setCompleteListener(CompleteListener listener) {
		mListener = listener;
	}
}
