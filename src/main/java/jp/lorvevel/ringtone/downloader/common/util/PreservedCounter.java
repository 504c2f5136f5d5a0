/*
 * Keeps an int counter under one key in a private shared preferences file named after the app
 * package, so the count persists across launches.
 */
package jp.lorvevel.ringtone.downloader.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreservedCounter {
	private Context mContext;
	private String mPreferenceKey;

	public PreservedCounter(Context context, String key) {
		mContext = context;
		mPreferenceKey = key;
	}

	public int countup() {
		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		int count = pref.getInt(mPreferenceKey, 0);
		
		// The count starts from 0 when the key is absent, so the first call returns 1.
		count++;
		
		pref.edit().putInt(mPreferenceKey, count).commit();
		
		return count;
	}
	
	public int get() {		
		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		return pref.getInt(mPreferenceKey, 0);
	}

	public void clear() {		
		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		// Writes 0 rather than removing the key; get returns 0 either way.
		pref.edit().putInt(mPreferenceKey, 0).commit();	
	}
}
