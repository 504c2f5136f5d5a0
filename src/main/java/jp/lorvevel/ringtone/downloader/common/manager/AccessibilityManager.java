/*
 * Keeps one counter under a fixed key. bootAccessibilityCountup increments it and
 * getBootAccessibilityCount reads it, each through a new PreservedCounter built for that key.
 */
package jp.lorvevel.ringtone.downloader.common.manager;

import android.content.Context;

import jp.lorvevel.ringtone.downloader.common.util.PreservedCounter;

public class AccessibilityManager {
    public static final String KEY_BOOT_ACCESSIBILITY_COUNT = "boot_accessibility_count";

    public static void bootAccessibilityCountup(Context context) {
        PreservedCounter pc = new PreservedCounter(context, KEY_BOOT_ACCESSIBILITY_COUNT);
        pc.countup();
    }

    public static int getBootAccessibilityCount(Context context) {
        PreservedCounter pc = new PreservedCounter(context, KEY_BOOT_ACCESSIBILITY_COUNT);
        return pc.get();
    }
}
