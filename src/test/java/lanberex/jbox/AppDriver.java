package lanberex.jbox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives Jbox the way a player does, under Robolectric: starts it from the launcher, lets time
 * pass, follows the screens it opens and taps what is on them. Each test class runs in its own
 * JVM (pom.xml), so GameState starts fresh there.
 */
final class AppDriver {
    private AppDriver() {
    }

    /** Robolectric's media player plays what it is told a clip holds: an hour of music. */
    static void hostMedia() {
        // Every data source reports a duration of 3,600,000 ms (60 × 60 × 1000, one hour) and a
        // preparation delay of 0, so no clip ends or lags during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** Lets ms of main-looper time pass, in steps that give background tasks real time too. */
    static void idle(int ms) {
        // Time passes in whole 100 ms steps, so ms is rounded up: idle(150) passes 200 ms and
        // idle(0) passes none.
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time, not looper time: without it background threads get no turn while the
                // clock jumps ahead.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the app from its launcher intent and waits until the start screen is built. */
    static MainBoard startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return startApp(Robolectric.buildActivity(MainBoard.class, launch));
    }

    /** Starts the app as the given start screen and waits until it is built. */
    static MainBoard startApp(ActivityController<MainBoard> start) {
        // Background tasks run one at a time, so one left by an earlier test would hold up this
        // start.
        awaitBackground();
        // Set before setup, so any player the screen creates gets the hour-long clip.
        hostMedia();
        MainBoard main = start.setup().windowFocusChanged(true).get();
        // The action bar's custom view marks the start screen as built; this allows up to 100
        // rounds of 500 ms looper time.
        for (int t = 0; t < 100 && main.getSupportActionBar().getCustomView() == null; t++) {
            idle(500);
            sleep(50);
        }
        assertNotNull("start screen built", main.getSupportActionBar().getCustomView());
        return main;
    }

    /** The screen of that type the activity started last, created and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next;
        // Every intent read here is used up, whether it matches or not, so a later follow for a
        // skipped screen finds nothing.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            // Intents without a component never match.
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return open(type, next);
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
    }

    /** Creates and shows a screen from an intent, as Android does. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        idle(200);
        return activity;
    }

    static List<View> views(Activity activity) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        return all;
    }

    private static void collect(View view, List<View> all) {
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** The shown text view whose text contains the words. */
    static TextView text(Activity activity, String words) {
        for (View view : views(activity)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(words)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no text \"" + words + "\" on " + activity.getClass().getSimpleName());
    }

    /** The shown image view that draws this bitmap. */
    static ImageView image(Activity activity, Bitmap bitmap) {
        for (View view : views(activity)) {
            if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == bitmap) {
                return (ImageView) view;
            }
        }
        throw new AssertionError("no such image on " + activity.getClass().getSimpleName());
    }

    /** Taps the board cell at column x, row y, then lets the dog finish walking. */
    static void tapCell(Activity board, int x, int y) {
        GridView grid = null;
        // The last GridView in tree order is taken as the board.
        for (View view : views(board)) {
            if (view instanceof GridView) {
                grid = (GridView) view;
            }
        }
        assertNotNull("a board", grid);
        int position = y * GameState.gridColumns + x;
        // getChildAt counts shown children, so the position names the right cell only while the
        // whole board is on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(1500);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits until the background tasks already queued have run. AsyncTask runs them one at a time,
     * and a start-up check of an app that an earlier test started waits 10 s for a store answer
     * that the end of that test dropped, holding up the next start.
     */
    static void awaitBackground() {
        // An empty marker task: it finishes only after every task queued before it.
        AsyncTask<Void, Void, Void> mark = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        };
        mark.execute();
        // Up to 600 rounds of about 55 ms real time each, some 33 s in all, longer than the 10 s
        // wait.
        for (int t = 0; t < 600 && mark.getStatus() != AsyncTask.Status.FINISHED; t++) {
            idle(100);
            sleep(50);
        }
    }

    /** The button of My Creation level k (from 1) on the pack screen; the pack is opened first. */
    static TextView myCreationLevel(SelectPackLevel packs, int k) {
        View icon = null;
        for (View view : views(packs)) {
            if (view instanceof TintOnPressButton) {
                icon = view;
            }
        }
        // Throws a NullPointerException if the screen has no TintOnPressButton; the pack's level
        // buttons are in the view right after the icon.
        ViewGroup list = (ViewGroup) icon.getParent();
        ViewGroup pack = (ViewGroup) list.getChildAt(list.indexOfChild(icon) + 1);
        if (!pack.isShown()) {
            icon.performClick();
            idle(3000);
        }
        for (int i = 0; i < pack.getChildCount(); i++) {
            View view = pack.getChildAt(i);
            // An exact match, so k = 1 does not pick level 10.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(Integer.toString(k))) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no My Creation level " + k);
    }
}
