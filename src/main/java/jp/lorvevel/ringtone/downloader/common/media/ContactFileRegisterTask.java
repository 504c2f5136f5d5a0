/*
 * Copies a raw audio resource to a file named after the title and registers that file with the
 * media provider through MusicManager. It then sets the resulting content URI as the ringtone of a
 * group's members or of one contact. All of the work runs in doInBackground, which returns null;
 * onPostExecute does nothing.
 */
package jp.lorvevel.ringtone.downloader.common.media;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;

public class ContactFileRegisterTask extends AsyncTask<Integer, Integer, Integer> {
	private int musicRawId;
	private String title, artist;
	private int type_id;
	private String cid;
	protected Context mContext;
	private MusicManager mManager;

	public ContactFileRegisterTask(Context context, MusicManager mManager, int musicRawId, 
			String title, String artist, int type_id, String cid) {
		this.mContext = context;
		this.musicRawId = musicRawId;
		this.title = title;
		this.artist = artist;
		this.type_id = type_id;
		this.mManager = mManager;
		this.cid = cid;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		File file = mManager.createFilePathFromTitle(title);
		mManager.copyFileToSDCard(musicRawId, file);
		// This URI goes straight to ContactManager, whose setCustomRingtone calls toString on it,
		// so a null here throws there.
		Uri content_uri = mManager.insertContentProviderIfNotExists(file, title, artist);
		Debug.logd("insert : " + content_uri);
		
		Debug.logd("context "+ mContext + " , type_id " + type_id + " , content_uri " + content_uri);
		// group_ringtone_type treats cid as a group id. Any other value treats cid as a contact id,
		// which must parse as a long.
		if(MusicType.group_ringtone_type == type_id){
			ContactManager.getInstance(mContext).setCustomRingtoneGroup(cid,  content_uri);
		}else{
			ContactManager.getInstance(mContext).setCustomRingtone(Long.parseLong(cid), content_uri);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {

	}

}
