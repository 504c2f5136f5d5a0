/*
 * Lists the kinds of sound the app can set and gives each an int type id. The three system kinds
 * map to the RingtoneManager constants. The LINE, group and individual kinds map to the fixed ids
 * declared at the bottom of the enum.
 */
package jp.lorvevel.ringtone.downloader.common.media;

import android.media.RingtoneManager;

/**
 * <p>Description: 音楽の種類 </p>
 */
public enum MusicType {
    // enum
    music,
    ringtone,
    notification,
    alarm,
    line_ringtone,
    line_notification,
    group_ringtone,
    individual_ringtone;

    // public method
    public int getRingtoneManagerType() {
        // The value starts as TYPE_RINGTONE, so music, which no branch below matches, also yields
        // TYPE_RINGTONE.
        int current_music_type = RingtoneManager.TYPE_RINGTONE;

        if (this.equals(ringtone)) {
            current_music_type = RingtoneManager.TYPE_RINGTONE;
        } else if (this.equals(notification)) {
            current_music_type = RingtoneManager.TYPE_NOTIFICATION;
        } else if (this.equals(alarm)) {
            current_music_type = RingtoneManager.TYPE_ALARM;
        } else if (this.equals(line_ringtone)) {
            current_music_type = line_ringtone_type;
        } else if (this.equals(line_notification)) {
            current_music_type = line_notification_type;
        } else if (this.equals(group_ringtone)) {
            current_music_type = group_ringtone_type;
        } else if (this.equals(individual_ringtone)) {
            current_music_type = individual_ringtone_type;
        }

        return current_music_type;
    }

    /**
     * These are the ids returned for the non-system kinds; getRingtoneManagerType never returns
     * the two reset ids.
     */
    public static final int line_ringtone_type = 1000;
    public static final int line_notification_type = 1010;
    public static final int group_ringtone_type    = 1100;
    public static final int reset_group_ringtone_type = 1120;
    public static final int individual_ringtone_type = 1110;
    public static final int reset_individual_ringtone_type = 1130;
}
