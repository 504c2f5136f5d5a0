/*
 * Public-field holder pairing a Music with its MusicType and int title and icon values;
 * SetMusicList lists default ringtone and notification, LINE ringtone and notification, and alarm.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.item;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;

public class SelectedMusicItem {
    public Music music;
    public MusicType type;
    public int title;
    public int icon;

    public static enum SetMusicList {
        DEFAULT_RINGTONE, DEFAULT_NOTIFICATION, LINE_RINGTONE, LINE_NOTIFICATION, ALARM,
    }
}
