/*
 * Checks how MainActivity starts. With normal storage, launching it shows the top screen's three
 * buttons with their labels. With external storage reported unmounted, it shows an error dialog
 * whose OK button finishes the activity.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Button;

import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void launcherReachesTopScreenWithItsThreeButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();

        assertEquals("着うたを選ぶ", ((Button) activity.findViewById(R.id.top_select_ringtone)).getText().toString());
        assertEquals("設定中の着うた", ((Button) activity.findViewById(R.id.top_show_selected_ringtone)).getText().toString());
        assertEquals("ほかの着うたを探す", ((Button) activity.findViewById(R.id.top_search_other_ringtone)).getText().toString());
    }

    @Test
    public void unmountedStorageShowsTheErrorDialogWhoseOkClosesTheApp() {
        // Set before the activity is built. The dialog is read right after setup() without idling,
        // so it is already showing once the lifecycle has run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_sdcard_unmounted_showapp),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // isFinishing is checked rather than destruction, because it turns true as soon as
        // finish() is called from the button's handler.
        assertTrue(activity.isFinishing());
    }
}
