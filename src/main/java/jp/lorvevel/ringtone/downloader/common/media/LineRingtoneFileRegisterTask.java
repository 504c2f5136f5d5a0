/*
 * Copies a raw audio resource to a file named after the title and registers it with the media
 * provider through MusicManager. It then stores the registered URI's path in the app's
 * SharedPreferences under the MusicType's toString key. Last, it asks MusicManager to refresh its
 * external music list.
 */
package jp.lorvevel.ringtone.downloader.common.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;

public class LineRingtoneFileRegisterTask extends AsyncTask<Integer, Integer, Integer> {
	private int musicRawId;
	private String title, artist;
	protected Context mContext;
	private MusicManager mManager;
	private MusicType type;

	public LineRingtoneFileRegisterTask(Context context, MusicManager mManager, int musicRawId, 
			String title, String artist, MusicType type) {
		this.mContext = context;
		this.musicRawId = musicRawId;
		this.title = title;
		this.artist = artist;
		this.type = type;
		this.mManager = mManager;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		File file = mManager.createFilePathFromTitle(title);
		mManager.copyFileToSDCard(musicRawId, file);
		Uri content_uri = mManager.insertContentProviderIfNotExists(file, title, artist);
		Debug.logd("insert : " + content_uri);

		Debug.logd("context "+ mContext + " , type " + type + " , content_uri " + content_uri);

		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(type.toString(), content_uri.getPath());		
		editor.commit();

		mManager.updateExternalMusicList();
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {

	}

}
