/*
 * Launches the app under Robolectric the way the launcher does and waits until MainBoard's action
 * bar has a custom view. It then captures that start screen, and captures any activity MainBoard
 * started by building it the same way. show runs pending main-looper work, lays the window out at
 * display size and draws it into a PNG under target/. It then prints every visible non-empty text
 * through printTexts.
 */
package lanberex.jbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command's host part, not a test: starts Jbox the way Android's launcher does, under
 * Robolectric, runs the main looper until the start screen is built, saves a picture of each
 * screen that opens under target/ and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Robolectric's media player plays what it is told a clip holds: the music is an hour long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The package manager's launch intent gives MainBoard the same intent a launcher tap would
        // send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainBoard.class, launch).setup().windowFocusChanged(true).get();
        show(main, "splash");
        // The wait is bounded at 120 rounds, each 500 ms of looper time plus 100 ms of real sleep.
        // That allows up to 60 s simulated and about 12 s real, and the "start" capture happens
        // whether or not the view appeared.
        for (int i = 0; i < 120 && ((MainBoard) main).getSupportActionBar().getCustomView() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The real sleep gives work off the main looper time to finish between idles.
            Thread.sleep(100);
        }
        show(main, "start");
        // Only the first started activity is taken and opened; any later ones are ignored.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().windowFocusChanged(true).get();
            // A class inside the package has a short name like ".HowToPlay", which becomes the
            // file name "HowToPlay".
            show(opened, next.getComponent().getShortClassName().substring(1));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // Nothing lays out the window here, so the view is measured and laid out at exactly the
        // display size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target/ directory must already exist, or opening the file throws and the run fails.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (target/" + name + ".png)");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so texts inside it are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
