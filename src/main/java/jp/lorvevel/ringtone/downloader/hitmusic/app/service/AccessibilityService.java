/*
 * Listens to click and notification-state events, acts only on those from jp.naver.line.android,
 * and drives one shared CoveredRingtonePlayer. A notification whose first text ends with the
 * incoming-call phrase looks up the line_ringtone URI and plays it on the ring stream.
 * Message-like notifications play the line_notification URI on the notification stream unless a
 * call sound is active. Missed-call or call-record notifications, or a click on an answer, decline
 * or confirm button while a call sound plays, stop the player and clear isVoipCalling. A missing
 * URI shows a caution toast instead of playing.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.service;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.manager.AccessibilityManager;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.media.CoveredRingtonePlayer;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

/**
 * Plays the chosen line_ringtone and line_notification sounds for package jp.naver.line.android by
 * reading its notification and click events; isVoipCalling is true while a call sound started here
 * is playing.
 */
public class AccessibilityService extends android.accessibilityservice.AccessibilityService{

    /**
     * Static, so each onServiceConnected replaces the player shared by all instances; it stays
     * null until the service is connected.
     */
    private static CoveredRingtonePlayer ringtonePlayer;
    /**
     * Instance state carried between events: set when a call sound starts, cleared by the first
     * end-of-call text or answer/decline click.
     */
    private boolean isVoipCalling;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        ringtonePlayer = new CoveredRingtonePlayer(getApplicationContext());
        AccessibilityManager.bootAccessibilityCountup(getApplicationContext());

        // オプションをセットする
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Requests every event type and feedback type; onAccessibilityEvent then filters down to
        // clicks and notification changes itself.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        info.flags = AccessibilityServiceInfo.DEFAULT;
        setServiceInfo(info);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED
                || event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Debug.logd("[Accessibility] event:" + event.getEventType() + event.getText() + " class ="
                    + event.getClassName() + ", package=" + event.getPackageName());
            List texts = event.getText();

            // The package is compared with a literal, so events from any other app are logged but
            // otherwise ignored.
            if (event.getPackageName().equals("jp.naver.line.android")) {

                if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                    // Takes the first text entry as the notification text, or "" when there is none.
                    String text = texts.isEmpty() ? "" : texts.get(0).toString();
                    // A call notification starts the call sound and sets isVoipCalling, which
                    // blocks message sounds until the call is handled.
                    if (text.endsWith("からの着信です。")) {
                        try {
                            Uri musicUri = MusicManager.getSubInstance(getApplicationContext()).getCurrentRingtoneUri(MusicType.line_ringtone);
                            if (musicUri == null) {
                                Toast.makeText(getApplicationContext(), R.string.toast_caution_setting, Toast.LENGTH_LONG).show();
                            } else {
                                // The flag is set only when a URI was found, so a missing setting
                                // never blocks later message sounds.
                                isVoipCalling = true;
                                ringtonePlayer.playRingtoneCover(AudioManager.STREAM_RING, musicUri, 60f);
                            }
                        } catch (NullPointerException e) {
                            Debug.logd("[Accessibility] null pointer exception");
                        }
                    }

                    // Unlike the call check, this tests the string form of the whole text list,
                    // matching either colon width or either message phrase. It runs after the call
                    // check, so a call notification that also matches here finds isVoipCalling
                    // already set and plays no message sound.
                    if (event.getText().toString().contains("：") || event.getText().toString().contains(":") || event.getText().toString().contains("を送信しました。")
                            || event.getText().toString().contains("新着メッセージがあります。")) {
                        if (event.getClassName().equals("android.app.Notification")) {
                            try {
                                Uri musicUri = MusicManager.getSubInstance(getApplicationContext()).getCurrentRingtoneUri(MusicType.line_notification);
                                if (musicUri == null) {
                                    Toast.makeText(getApplicationContext(), R.string.toast_caution_setting, Toast.LENGTH_LONG).show();
                                } else if (!isVoipCalling) {
                                    ringtonePlayer.playRingtoneCover(AudioManager.STREAM_NOTIFICATION, musicUri, 5f);
                                }
                            } catch (NullPointerException e) {
                                Debug.logd("[Accessibility] null pointer exception");
                            }
                        }
                    }

                    // These endings mark missed-call or call-record notifications; the stop runs
                    // only if this service started a call sound.
                    if (text.endsWith(":不在着信") || text.endsWith("との無料通話") || text.endsWith("：不在着信")) {
                        if (isVoipCalling) {
                            isVoipCalling = false;
                            ringtonePlayer.stop();
                        }
                    }
                } else {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        // Clicks are ignored unless a call sound is playing; then only the
                        // decline, answer, confirm and camera-off-answer labels stop it.
                        if (isVoipCalling) {
                            // A button without text, such as an icon, gives "".
                            String text = texts.isEmpty() ? "" : texts.get(0).toString();
                            if (text.equals("拒否") || text.equals("応答") || text.equals("確認")
                                    || text.equals("カメラをオフにして応答")) {
                                isVoipCalling = false;
                                ringtonePlayer.stop();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

}
