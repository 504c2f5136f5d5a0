/*
 * Loads the full music list from MusicManager on a background thread and hands it to a listener on
 * the UI thread. A listener may be registered before, during or after the load; the list stays in
 * mList, so a late listener still gets it.
 */
package jp.lorvevel.ringtone.downloader.common.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;

/**
 * <p>Title: 音楽リスト読み込みTask</p>
 * <p>Description: 非同期にMusicManager#all()で内部音楽リストを取り出す </p>
 */
public class LoadMusicListTask extends AsyncTask<Void, Void, Long>{
    // private protected variable
    private Context mContext;
    /**
     * It is volatile because the background thread writes it and setOnPreparedListener reads it
     * from another thread.
     */
    private volatile List<Music> mList = null;

    private OnPreparedListener mRegisteredListener;

    // 定型メソッド
    public LoadMusicListTask(Context context) {
        mContext = context;
    }

    public interface OnPreparedListener {
        public void onPreparedMusicList(List<Music> list);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(Void... params) {
        MusicManager manager = MusicManager.getInstance(mContext);
        mList = manager.all();

        // The count is only the task result; listeners receive mList itself.
        return Long.valueOf(mList.size());
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (mRegisteredListener != null) {
            // 終了後に通知している
            mRegisteredListener.onPreparedMusicList(mList);
        }
    }

    /**
     * リスナーを登録する。
     * 取得が完了していれば、すぐに通知する。
     * 完了していなければ、取得完了時に通知される。
     *
     * @param listener
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Until onPostExecute has run, it notifies the listener itself, so only a finished task
        // notifies here.
        if (mList != null && getStatus() == Status.FINISHED) {
            listener.onPreparedMusicList(mList);
        }

        mRegisteredListener = listener;
    }

}
