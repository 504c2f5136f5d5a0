/*
 * Two-valued enum, group and individual, with no behaviour of its own.
 */
package jp.lorvevel.ringtone.downloader.common.media;

public enum ContactType {
	group,
	individual;
}
