/*
 * Keeps two counters under fixed keys, one for the ringtone setting and one for the notification
 * setting. The setUpCountUp methods increment a counter and the get methods read it. Each call
 * builds a new PreservedCounter for its key, so a value lives only in whatever PreservedCounter
 * stores under that key, not in this class.
 */
package jp.lorvevel.ringtone.downloader.common.manager;

import android.content.Context;

import jp.lorvevel.ringtone.downloader.common.util.PreservedCounter;

public class RingtoneSetUpCountManager {
    /** 着信音の設定数をカウントアップするためのKEY */
    public static final String KEY_SET_UP_COUNT_OF_LINE_RINGTONE = "setted_count_of_line_ringtone";
    /** 通知音の設定数をカウントアップするためのKEY */
    public static final String KEY_SET_UP_COUNT_OF_LINE_NOTIFICATION = "setted_count_of_line_notification";

    // region 着信音・通知音カウントアップ
    public static void setUpCountUpOfLineRingtone(Context context) {
        PreservedCounter pc = new PreservedCounter(context, KEY_SET_UP_COUNT_OF_LINE_RINGTONE);
        // Increments the ringtone counter that getSetUpCountOfLineRingtone reads.
        pc.countup();
    }

    public static void setUpCountUpOfLineNotification(Context context) {
        PreservedCounter pc = new PreservedCounter(context, KEY_SET_UP_COUNT_OF_LINE_NOTIFICATION);
        // Increments the notification counter that getSetUpCountOfLineNotification reads.
        pc.countup();
    }
    // endregion

    /**
     * LINE着うたの着信音設定のカウント数を取得する
     * @param context
     * @return
     */
    public static int getSetUpCountOfLineRingtone(Context context) {
        PreservedCounter pc = new PreservedCounter(context, KEY_SET_UP_COUNT_OF_LINE_RINGTONE);
        return pc.get();
    }

    /**
     * LINE着うたの通知音設定のカウント数を取得する
     * @param context
     * @return
     */
    public static int getSetUpCountOfLineNotification(Context context) {
        PreservedCounter pc = new PreservedCounter(context, KEY_SET_UP_COUNT_OF_LINE_NOTIFICATION);
        return pc.get();
    }
}
