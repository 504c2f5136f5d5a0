/*
 * Finds installed launcher apps whose label looks like an alarm or clock app, off the UI thread.
 * The listener hears onSearchStart before the search and gets the result list afterwards on the UI
 * thread; both calls are skipped when the listener is null. The result is also kept in mAppList.
 */
package jp.lorvevel.ringtone.downloader.common.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

//非同期で起動時間のかかる検索処理を行う。
//InterFaceで起動前の処理を実装するか選択できる
public class AlarmSearchTask extends AsyncTask<Integer, Integer, List<AlarmSearchTask.AppInfo>> {

    protected Context mContext;
    protected OnSearchListener mListener;
    protected PackageManager mPackageManager;
    protected List<AppInfo> mAppList;

    public AlarmSearchTask(Context context, OnSearchListener searchListener)
    {
    	mContext = context;
        mPackageManager = mContext.getPackageManager();
        mListener = searchListener;
    }

    public interface OnSearchListener {
        void onSearchStart();
        void onSearchComplete(List<AppInfo> app_list);
    }
    /**
     * Holds one matched app; app_name is the lower-cased label. It is a non-static inner class, so
     * each instance belongs to a task instance.
     */
    public class AppInfo {
    		public Drawable icon;
    		public String package_name;
    		public String app_name;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onSearchStart();
        }
    }

    @Override
    protected List<AppInfo> doInBackground(Integer... arg0) {

		// Labels are lower-cased before matching, so the Latin candidates are written in lower
		// case; a label such as "World Clock" becomes "world clock" and matches "clock".
		String[] candidate_app_names = {"alarm", "アラーム", "目覚まし", "めざまし",
        										"clock", "時計"};

        // ランチャーに表示されるアプリケーションの一覧
        Intent alarm_clock_intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one entry per launcher activity, so an app with several matching launcher
        // activities is added once for each.
        List<ResolveInfo> infolist = mPackageManager.queryIntentActivities(alarm_clock_intent, 0);
        mAppList = new ArrayList<AppInfo>();
        for (ResolveInfo info : infolist) {
        		String app_name = info.loadLabel(mPackageManager).toString().toLowerCase();

        		boolean is_near_name = false;
        		// Stops at the first candidate found anywhere in the label; a label that contains
        		// none is skipped.
        		for (String candidate : candidate_app_names) {
        			if (app_name.contains(candidate)) {
        				is_near_name = true;
        				break;
        			}
        		}
        	
        		if (is_near_name) {
        			AppInfo appinfo = new AppInfo();
        			appinfo.package_name = info.activityInfo.packageName;
        			appinfo.icon = info.loadIcon(mPackageManager);
        			appinfo.app_name = app_name;
        			mAppList.add(appinfo);
        		}
        }

        return mAppList;
    }

    @Override
    protected void onPostExecute(List<AppInfo> result) {
        if (mListener != null) {
            mListener.onSearchComplete(result);
        }
    }
}
