/*
 * Checks the app's music database once and rebuilds it when its file is missing or its data reads
 * as broken. The outcome is stored in default shared preferences under db_check_task_isdone.
 * checkDatabase does the work synchronously; run wraps it in InnerAsyncTask, which first tells the
 * Callback on the UI thread whether a check will happen, then reports success. A stored true skips
 * later checks unless isForceCheck is set; a stored false lets the check run again next time.
 */
package jp.lorvevel.ringtone.downloader.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;

public class DBCheckTask {
    private Context mContext;
    private String KEY_PREFERENCE_CHECKED = "db_check_task_isdone";

    public DBCheckTask(Context context) {
        super();

        mContext = context;
    }

    public boolean checkDatabase(boolean isForceCheck) {
        boolean isDone = isChecked(isForceCheck);
        if (!isDone) {
            // The missing-file test comes first, so the data check is made only when a file
            // exists.
            if (isDatabaseFileEmpty() || isDatabaseBroken()) {
                // データベースが無いか異常があれば、データベースを復活させる
                isDone = restoreDatabase();
            } else {
                isDone = true;
            }

            // プリファレンスに記録する。再度チェックをしないように
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The result is stored even when it is false, so a failed restore is tried again on
            // the next call.
            pref.edit().putBoolean(KEY_PREFERENCE_CHECKED, isDone).commit();
        }

        return isDone;
    }

    public boolean restoreDatabase() {
        // dbを再構築し、復活させる
        MusicDbHelper db_helper = new MusicDbHelper(mContext);
        // Deletes, recreates, then refills from files; a refill failure is only logged, and the
        // final data check alone decides the result.
        db_helper.deleteDb();
        db_helper.reCreate();

        MusicManager manager = MusicManager.getInstance(mContext);
        try {
            manager.forceRestoreFromFile();
        } catch (MusicManager.MusicManagerException e) {
            e.printStackTrace();
        }

        return checkRestored();
    }

    public boolean checkRestored() {
        // 復活し、問題なく取り出せるかを確認
        return !isDatabaseBroken();
    }

    public void run(Callback callback, boolean isForceCheck) {
        InnerAsyncTask task = new InnerAsyncTask(callback, isForceCheck);
        task.execute();
    }

    private boolean isChecked(boolean isForceCheck) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isDone = pref.getBoolean(KEY_PREFERENCE_CHECKED, false);

        // For example, stored true with isForceCheck false gives true, while isForceCheck true
        // always gives false, which forces a recheck.
        isDone &= !isForceCheck;

        return isDone;
    }

    public boolean isDatabaseBroken() {
        MusicModel music = new MusicModel(mContext);
        return music.isDataBroken();
    }

    public boolean isDatabaseFileEmpty() {
        File file = new File(MusicDbHelper.getDatabasePath(mContext));
        Debug.logd("database file empty? " + file.exists());
        return !file.exists();
    }

    protected class InnerAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Callback mCallback;
        private boolean mForceCheck;
        private boolean isChecked;

        protected InnerAsyncTask(Callback callback, boolean isForceCheck) {
            mCallback = callback;
            mForceCheck = isForceCheck;

            // setup
            isChecked = false;
        }

        @Override
        protected void onPreExecute() {
            // Reads the flag on the UI thread only to choose between onStart and onStartPassed;
            // doInBackground reads it again through checkDatabase.
            isChecked = isChecked(mForceCheck);

            if (mCallback != null) {
                if (!isChecked) {
                    mCallback.onStart();
                } else {
                    mCallback.onStartPassed();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return checkDatabase(mForceCheck);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result comes from checkDatabase, which returns a primitive boolean, so it is
            // never null here.
            boolean isSuccess = result.booleanValue();

            if (mCallback != null) {
                mCallback.onEnd(isSuccess);
            }
        }
    }

    public interface Callback {
        public void onStart();
        public void onStartPassed();
        public void onEnd(boolean is_success);
    }
}
