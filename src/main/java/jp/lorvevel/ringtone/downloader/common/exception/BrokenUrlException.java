/*
 * Checked exception type that adds nothing to Exception beyond its serial version ID.
 */
package jp.lorvevel.ringtone.downloader.common.exception;

public class BrokenUrlException extends Exception {
    private static final long serialVersionUID = 858839396031610573L;

}
