/*
 * Registers a bundled raw audio resource as a system default sound on a background thread. The
 * MusicManager picks a file path from the title, copies the resource there and adds the file to
 * the content provider if it is absent. The resulting uri is then set as the actual default for
 * type_id, and the external music list is refreshed. All inputs are fixed at construction, so
 * execute needs no parameters.
 */
package jp.lorvevel.ringtone.downloader.common.media;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;

/**
 * 呼び出し音を設定するためのファイルを作成し、
 * システムに登録Taskで、ファイルのコピーを行うためAsyncTaskで用意する
 */
public class RingtoneFileRegisterTask extends AsyncTask<Integer, Integer, Integer> {
    protected Context mContext;
	
	private int musicRawId;
    private String title;
    private String artist;
    private int type_id;
    private MusicManager mManager;
    
    public RingtoneFileRegisterTask(Context context, MusicManager manager,
    		int musicRawId, String title, String artist, int type_id) {
        super();
        mContext = context;

        this.musicRawId = musicRawId;
        this.title = title;
        this.artist = artist;
        this.type_id = type_id;
        mManager = manager;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // Each step feeds the next: the path must exist before the copy, and the copy must be
        // written before its content uri is registered and set as the default.
        File musicFile = mManager.createFilePathFromTitle(title);
    	mManager.copyFileToSDCard(musicRawId, musicFile);
    	Uri persist_uri = mManager.insertContentProviderIfNotExists(musicFile, title, artist);

    	Debug.logd("insert : " + persist_uri);
    	Debug.logd("context " + mContext + " , type_id " + type_id + " , content_uri " + persist_uri);
    	RingtoneManager.setActualDefaultRingtoneUri(mContext, type_id, persist_uri);

        mManager.updateExternalMusicList();
    	return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
	}
    
    
}
