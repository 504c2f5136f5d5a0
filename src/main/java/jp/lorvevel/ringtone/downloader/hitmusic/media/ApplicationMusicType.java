/*
 * Maps a MusicType to the resources for its music list screen: page layout, row layout, play and
 * stop icons, action bar title and artist color. Each getter starts from the plain-ringtone
 * resource and overwrites it in an if-else chain, so a type with no branch falls back to that
 * default. The wrapped type is compared with equals, so it must not be null.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.media;

import android.content.Context;

import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

@SuppressWarnings("deprecation")
public class ApplicationMusicType {
    /**
     * Set once by the constructor; every getter reads it.
     */
    MusicType mMusicType;
    
    public ApplicationMusicType(MusicType musicType) {
        mMusicType  = musicType;
    }
    
    public int getLayout() {
        // Five types have their own layout; group_ringtone, individual_ringtone and any type not
        // listed get the default ringtone layout.
        int layout = R.layout.fragment_music_list_default_ringtone;

        if (mMusicType.equals(MusicType.ringtone)) {
            layout = R.layout.fragment_music_list_default_ringtone;
        } else if (mMusicType.equals(MusicType.notification)) {
            layout = R.layout.fragment_music_list_default_notification;
        } else if (mMusicType.equals(MusicType.alarm)) {
            layout = R.layout.fragment_music_list_alarm;
        } else if (mMusicType.equals(MusicType.line_ringtone)) {
            layout = R.layout.fragment_music_list_line_ringtone;
        } else if (mMusicType.equals(MusicType.line_notification)) {
            layout = R.layout.fragment_music_list_line_notification;
        }
        
        return layout;
    }
    
    public int getListItem() {
        // Same five-way mapping as getLayout, picking the row layout used for each list item.
        int item = R.layout.fragment_music_list_default_ringtone_item;
        if (mMusicType.equals(MusicType.ringtone)) {
            item = R.layout.fragment_music_list_default_ringtone_item;
        } else if (mMusicType.equals(MusicType.notification)) {
            item = R.layout.fragment_music_list_default_notification_item;
        } else if (mMusicType.equals(MusicType.alarm)) {
            item = R.layout.fragment_music_list_alarm_item;
        } else if (mMusicType.equals(MusicType.line_ringtone)) {
            item = R.layout.fragment_music_list_line_ringtone_item;
        } else if (mMusicType.equals(MusicType.line_notification)) {
            item = R.layout.fragment_music_list_line_notification_item;
        }
        
        return item;
    }

    public int getPlayIcon() {
        // ringtone and notification share the ringtone icon, alarm has its own, and both LINE
        // types share the LINE icon; getStopIcon below follows the same pairing.
        int playIcon = R.drawable.ic_ringtone_play;
        if (mMusicType.equals(MusicType.ringtone)) {
            playIcon = R.drawable.ic_ringtone_play;
        } else if (mMusicType.equals(MusicType.notification)) {
            playIcon = R.drawable.ic_ringtone_play;
        } else if (mMusicType.equals(MusicType.alarm)) {
            playIcon = R.drawable.ic_alarm_play;
        } else if (mMusicType.equals(MusicType.line_ringtone)) {
            playIcon = R.drawable.ic_line_ringtone_play;
        } else if (mMusicType.equals(MusicType.line_notification)) {
            playIcon = R.drawable.ic_line_ringtone_play;
        }
        return playIcon;
    }
    
    public int getStopIcon() {
        // Mirrors getPlayIcon: for example, line_notification gives ic_line_ringtone_stop, the
        // same as line_ringtone.
        int stopIcon = R.drawable.ic_ringtone_stop;
        if (mMusicType.equals(MusicType.ringtone)) {
            stopIcon = R.drawable.ic_ringtone_stop;
        } else if (mMusicType.equals(MusicType.notification)) {
            stopIcon = R.drawable.ic_ringtone_stop;
        } else if (mMusicType.equals(MusicType.alarm)) {
            stopIcon = R.drawable.ic_alarm_stop;
        } else if (mMusicType.equals(MusicType.line_ringtone)) {
            stopIcon = R.drawable.ic_line_ringtone_stop;
        } else if (mMusicType.equals(MusicType.line_notification)) {
            stopIcon = R.drawable.ic_line_ringtone_stop;
        }
        return stopIcon;
    }

    public String getActionBarTitle(Context context) {
        // This chain covers group and individual ringtone but not the LINE types, so line_ringtone
        // and line_notification take the ringtone title.
        int title = R.string.actionbar_title_ringtone;
        if (mMusicType.equals(MusicType.ringtone)) {
            title = R.string.actionbar_title_ringtone;
        } else if (mMusicType.equals(MusicType.notification)) {
            title = R.string.actionbar_title_notification;
        } else if (mMusicType.equals(MusicType.alarm)) {
            title = R.string.actionbar_title_alarm;
        } else if (mMusicType.equals(MusicType.group_ringtone)) {
            title = R.string.actionbar_title_group_ringtone;
        } else if (mMusicType.equals(MusicType.individual_ringtone)) {
            title = R.string.actionbar_title_individual_ringtone;
        }
        return context.getString(title);
    }
    
    public int getArtistColor() {
        // Only ringtone, notification and alarm have colors here; the LINE, group and individual
        // types keep the default ringtone color.
        int color = R.color.list_item_artist_default_ringtone;
        if (mMusicType.equals(MusicType.ringtone)) {
            color = R.color.list_item_artist_default_ringtone;
        } else if (mMusicType.equals(MusicType.notification)) {
            color = R.color.list_item_artist_default_notification;
        } else if (mMusicType.equals(MusicType.alarm)) {
            color = R.color.list_item_artist_alarm;
        }
        return color;
    }
}
