/*
 * Maps a MusicTypeCategory to the layout and action bar title of the music-type selection screen.
 * default_ringtone and line_ringtone each have their own pair, and the wrapped value is compared
 * with equals, so it must not be null.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.media;

import android.content.Context;

import jp.lorvevel.ringtone.downloader.common.media.MusicTypeCategory;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

@SuppressWarnings("deprecation")
public class ApplicationMusicTypeCategory {
    MusicTypeCategory mMusicTypeCategory;
    
    public ApplicationMusicTypeCategory(MusicTypeCategory musicTypeCategory) {
        mMusicTypeCategory  = musicTypeCategory;
    }

    public int getLayout() {
        // Starts from the default layout, so any category other than line_ringtone gets it.
        int layout = R.layout.fragment_select_music_type_default;
        if (mMusicTypeCategory.equals(MusicTypeCategory.default_ringtone)) {
            layout = R.layout.fragment_select_music_type_default;
        } else if (mMusicTypeCategory.equals(MusicTypeCategory.line_ringtone)) {
            layout = R.layout.fragment_select_music_type_line;
        }
        return layout;
    }

    public String getActionBarTitle(Context context) {
        int title = 0;
        if (mMusicTypeCategory.equals(MusicTypeCategory.default_ringtone)) {
            title = R.string.actionbar_title_ringtone;
        } else if (mMusicTypeCategory.equals(MusicTypeCategory.line_ringtone)) {
            // The LINE title comes from square_line_ringtone rather than from an actionbar_
            // string.
            title = R.string.square_line_ringtone;
        }
        return context.getString(title);
    }
}
