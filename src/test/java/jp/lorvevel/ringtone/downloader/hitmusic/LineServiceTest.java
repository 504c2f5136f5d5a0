/*
 * Feeds hand-built accessibility events, marked as coming from the LINE package, to the app's
 * AccessibilityService and checks which sounds start and stop, the ring and music volumes, and the
 * caution toast. setUp resets the device, records every MediaPlayer as it is created so
 * players.get(i) is the i-th sound started, builds the service and calls onServiceConnected as the
 * system would. choose registers 60 seconds of media info for a song's content URI and stores that
 * URI's path in the app's package-named shared preferences under the MusicType name, which is
 * where the service looks up the sound for each kind of event.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.AccessibilityManager;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.hitmusic.app.service.AccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The LINE accessibility service playing the chosen sounds on LINE's events.
 */
@RunWith(AppTestRunner.class)
public class LineServiceTest {
    /**
     * The package name every event claims to come from.
     */
    private static final String LINE = "jp.naver.line.android";
    private Context context;
    private AccessibilityService service;
    private AudioManager audio;
    /**
     * Filled in creation order by the create listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        Device.setUp();
        context = RuntimeEnvironment.getApplication();
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Set before any sound plays so that no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = Robolectric.setupService(AccessibilityService.class);
        // The system connects the service once the user switches it on.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
    }

    private void choose(MusicType type, Music music) {
        // ShadowMediaPlayer needs media info for a data source before it can prepare it: 60000 ms
        // long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(music.content_uri)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(type.toString(), Uri.parse(music.content_uri).getPath()).commit();
    }

    /** An event from LINE; a null text gives one without any, as an icon button sends. */
    private void event(int type, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(LINE);
        // The class name that notification events carry.
        event.setClassName("android.app.Notification");
        if (text != null) {
            event.getText().add(text);
        }
        service.onAccessibilityEvent(event);
    }

    @Test
    public void callSoundPlaysInPlaceOfTheRingerAndStopsWhenAnswered() throws Exception {
        assertEquals(1, AccessibilityManager.getBootAccessibilityCount(context));
        choose(MusicType.line_ringtone, Device.addSong("R1", "着信曲", "ちゃくしん", "歌手", 1));
        choose(MusicType.line_notification, Device.addSong("R2", "通知曲", "つうち", "歌手", 1));

        // The incoming-call text starts the ringtone player and sets the ring stream to 0, so the
        // phone's own ringer stays quiet while it plays.
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田さんからの着信です。");
        assertTrue(players.get(0).isPlaying());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        // A message arriving during the call creates no second player.
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田：こんにちは");
        assertEquals(1, players.size());
        // Events with no text, as icon buttons send, leave the sound playing.
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, null);
        event(AccessibilityEvent.TYPE_VIEW_CLICKED, null);
        assertTrue(players.get(0).isPlaying());

        // Clicking the answer button releases the player (state END) and puts the ring volume back
        // to the 5 that Device.setUp set.
        event(AccessibilityEvent.TYPE_VIEW_CLICKED, "応答");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        // The second call creates players.get(1), and a missed-call text with an ASCII colon
        // releases it.
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田さんからの着信です。");
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田:不在着信");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void mutedCallLeavesTheVolumesAndAFullWidthMissedCallStopsTheSound() throws Exception {
        choose(MusicType.line_ringtone, Device.addSong("R1", "着信曲", "ちゃくしん", "歌手", 1));
        // With the ringer already muted, neither the ring volume nor the music volume is changed
        // by the call or by answering it.
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田さんからの着信です。");
        event(AccessibilityEvent.TYPE_VIEW_CLICKED, "応答");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田さんからの着信です。");
        // Once the ringer is back on, a new call plays again as the second player.
        assertTrue(players.get(1).isPlaying());
        // A missed-call text with a full-width colon stops the sound as well.
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田：不在着信");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void messageSoundPlaysOrTheCautionShowsWhenNoneIsChosen() throws Exception {
        // With no notification sound chosen, a message shows the caution toast and creates no
        // player.
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田：こんにちは");
        assertEquals(context.getString(R.string.toast_caution_setting), ShadowToast.getTextOfLatestToast());
        assertTrue(players.isEmpty());

        choose(MusicType.line_notification, Device.addSong("R2", "通知曲", "つうち", "歌手", 1));
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "山田：こんにちは");
        assertTrue(players.get(0).isPlaying());
    }
}
