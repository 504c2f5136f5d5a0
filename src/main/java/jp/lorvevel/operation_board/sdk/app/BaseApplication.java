/*
 * Sets up the application process so that Debug is installed from the app's default
 * SharedPreferences before any other component runs, and gives components two shared helpers: one
 * fetches those same preferences and one shows a short toast.
 */
package jp.lorvevel.operation_board.sdk.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import jp.lorvevel.operation_board.sdk.Debug;

public class BaseApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
        Debug.install(pref());
    }
    public SharedPreferences pref() {
    	return PreferenceManager.getDefaultSharedPreferences(this);
    }
	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
