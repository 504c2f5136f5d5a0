/*
 * Sends the launcher install-shortcut broadcast and records a default-preferences flag, which
 * isMadeAppShortCut reads.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;

/**
 * Puts a home-screen shortcut to MainActivity once, and remembers in the preferences that it did.
 */
public class MakeShortcut {
    private static final String KEY_MADE_SHORTCUT = "made_app_shortcut";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static boolean isMadeAppShortCut(Context context) {
        // Returns false until makeAppShortCut has run once against these preferences.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MADE_SHORTCUT, false);
    }

    public static void makeAppShortCut(Context context) {
        // The target intent matches the app's launcher entry: the MAIN action, the LAUNCHER
        // category and MainActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setClass(context, MainActivity.class);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.logo));
        // Asks launchers that read this extra not to add a second copy of the shortcut.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);

        // The flag is written after sending whether or not any launcher acted, and commit writes
        // it synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_MADE_SHORTCUT, true).commit();
    }
}
