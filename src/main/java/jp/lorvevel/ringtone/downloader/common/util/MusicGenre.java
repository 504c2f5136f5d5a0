/*
 * Holds the selected genre in one static field shared across the process; the empty string means
 * no genre.
 */
package jp.lorvevel.ringtone.downloader.common.util;

/**
 * <p>Title: 現在選択されているジャンル</p>
 */
public class MusicGenre {
    /**
     * This may use the constant declared below because that constant is a compile-time constant.
     */
    private static String mMusicGenre = MusicGenre.MUSIC_GENRE_NONE;

    public static final String MUSIC_GENRE_NONE = "";

    public static void set(String music_genre) {
        mMusicGenre = music_genre;
    }

    public static String get() {
        return mMusicGenre;
    }

    public static boolean isNone() {
        return mMusicGenre.equals(MusicGenre.MUSIC_GENRE_NONE);
    }



}
