/*
 * Groups sounds into two kinds: default system ringtones and LINE ringtones.
 */
package jp.lorvevel.ringtone.downloader.common.media;

/**
 * <p>Title: 設定する音楽の種別</p>
 * <p>Description: MusicTypeを種別ソートしたもの </p>
 */
public enum MusicTypeCategory {
    default_ringtone,
    line_ringtone;
}
