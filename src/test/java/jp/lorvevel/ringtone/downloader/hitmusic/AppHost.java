/*
 * Runs a single JUnit test under the Robolectric runner as a program. main records the chosen
 * screen in system properties, and start reads them back to build the first intent, follows the
 * app's own follow-up screens, prints what is visible and saves a picture. Songs named by the
 * songs property are copied in before any activity starts, so the app finds them on launch.
 */
package jp.lorvevel.ringtone.downloader.hitmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.DownloaderActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Robolectric hosts it (the start command, not a test): the device's
 * stand-ins and the server stand-in come up, the chosen screen starts and its tasks finish, then
 * the texts on screen are printed and the window is saved as a PNG.
 * Arguments: none or "main"; "download LINK"; "prefs". Properties: songs (a folder whose .3gp files
 * are put in the app's music folder first), server.files (the folder the server serves), png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) {
        // System properties carry the arguments because JUnit creates the test instance itself,
        // and a missing link becomes "".
        System.setProperty("app.screen", args.length > 0 ? args[0] : "main");
        System.setProperty("app.link", args.length > 1 ? args[1] : "");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits with 0 only when the test passed, after printing each failure's stack trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Device.setUp runs first, before songs are copied or any activity is built.
        Device.setUp();
        System.out.println("[host] server stand-in on http://127.0.0.1:" + stub.StubServer.DEFAULT_PORT
                + ", serving " + Device.serverFolder());
        String songs = System.getProperty("songs");
        if (songs != null) {
            File musicDir = new File(MusicManager.getMusicDir(RuntimeEnvironment.getApplication()));
            musicDir.mkdirs();
            // Only names ending in .3gp are copied, and REPLACE_EXISTING lets a rerun overwrite
            // earlier copies.
            for (File song : new File(songs).listFiles((dir, name) -> name.endsWith(".3gp"))) {
                Files.copy(song.toPath(), new File(musicDir, song.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        String screen = System.getProperty("app.screen");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Any screen value other than "download" or "prefs" keeps the MainActivity intent. The
        // download intent carries the link as ACTION_VIEW data, as a tapped link would.
        if ("download".equals(screen)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("app.link")));
            intent.setClass(RuntimeEnvironment.getApplication(), DownloaderActivity.class);
        } else if ("prefs".equals(screen)) {
            intent.setClass(RuntimeEnvironment.getApplication(), PreferenceActivity.class);
        }

        // Follows the app into each next screen of its own that it opens, as a device would.
        Activity activity = null;
        // The loop stops when nothing new was started or when the started intent names another
        // package, such as system settings, and activity is left as the last screen opened.
        // getNextStartedActivity also removes the intent it returns, so each intent is opened
        // once.
        for (Intent next = intent; next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(intent.getComponent().getPackageName());
                next = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("[host] opening " + next.getComponent().getShortClassName());
            // Class.forName yields Class<?>, hence the unchecked cast, and setup() takes the
            // activity through creation to a resumed, visible state.
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            Device.idle();
        }

        for (Music music : MusicManager.getInstance(activity).all()) {
            System.out.println("[host] registered song: " + music.title + " (" + music.content_uri + ")");
        }
        System.out.println("[host] screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        // Only the most recent dialog is printed, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[host] dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Without a png property the picture goes to target/screen.png, relative to the working
        // directory.
        savePng(activity.getWindow().getDecorView(), System.getProperty("png", "target/screen.png"));
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed as well, and texts come out
        // depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void savePng(View view, String path) {
        try {
            // Measuring and laying out at exactly 480 by 800 gives the drawing a fixed size,
            // whatever layout the window had before.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[host] window saved to " + new File(path).getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("[host] no PNG: native graphics did not load (" + e + ")");
        }
    }
}
