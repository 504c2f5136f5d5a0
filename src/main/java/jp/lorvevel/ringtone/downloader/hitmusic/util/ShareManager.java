/*
 * Stores one boolean in the default preferences.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers that the user has shared the app, or asked not to be offered sharing again.
 */
public class ShareManager {
    /**
     * The key is public so that other code, tests included, can read the flag.
     */
    public static final String KEY_SHARED_BETWEEN_LINE = "shared_between_line";

    public static void setSharedBetweenLINE(Context context) {
        // This class only ever sets the flag to true and never clears it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHARED_BETWEEN_LINE, true).commit();
    }
}
