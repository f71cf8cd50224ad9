package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPointsTest {
    /** The pack screen, once MainBoard's reload loop has an ad loaded and the footer shows it. */
    private static SelectPackLevel packScreenWithAd() {
        MainBoard main = AppDriver.startApp();
        main.findViewById(R.id.action_bar_select_pack).performClick();
        SelectPackLevel screen = AppDriver.follow(main, SelectPackLevel.class);
        // The gold box appears only once an ad has loaded; this waits up to 15 s.
        waitFor(screen.goldBoxView);
        AppDriver.text(screen, "+" + GameState.pointsFromAd);
        return screen;
    }

    private static void waitFor(View view) {
        // Up to 30 rounds of 500 ms each, then the box must be shown.
        for (int t = 0; t < 30 && !view.isShown(); t++) {
            AppDriver.idle(500);
        }
        assertTrue(view.isShown());
    }

    /** Taps the gold box, says yes to the ad and returns the dialog once the ad has closed. */
    private static DisplayAd watch(SelectPackLevel screen) {
        screen.goldBoxView.performClick();
        DisplayAd dialog = AppDriver.follow(screen, DisplayAd.class);
        AppDriver.text(dialog, GameState.pointsFromAd + " points");
        AppDriver.text(dialog, "Yes, please show Ad").performClick();
        // Gives the test ad time to play and close.
        AppDriver.idle(500);
        return dialog;
    }

    /** Taps OK and hands the result back to the pack screen. */
    private static void ok(SelectPackLevel screen, DisplayAd dialog) {
        // Every clickable image in the dialog is clicked; OK is taken to be among them.
        for (View view : AppDriver.views(dialog)) {
            if (view instanceof ImageView && view.isClickable()) {
                view.performClick();
            }
        }
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Robolectric does not hand a finished activity's result back on its own, so it is passed
        // to the pack screen here.
        shadowOf(screen).receiveResult(dialog.getIntent(), Activity.RESULT_OK, null);
        AppDriver.idle(200);
    }

    private static void balance(SelectPackLevel screen, int points) {
        assertEquals(points, GameState.totalPoints);
        // -1 tells a missing key apart from a stored balance of 0.
        assertEquals(points, screen.getSharedPreferences(GameState.prefsName, 0)
                .getInt(screen.getString(R.string.total_points_key), -1));
        // The footer shows the balance as a bare number.
        for (View view : AppDriver.views(screen)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(Integer.toString(points))) {
                return;
            }
        }
        throw new AssertionError("the footer does not show " + points);
    }

    /** Taps the footer's box and reads the message it opens. */
    private static void says(SelectPackLevel screen, View box, String message) {
        box.performClick();
        AppDriver.text(AppDriver.follow(screen, DisplayMsgBox.class), message);
    }

    @Test
    public void earnsPointsByWatchingAnAd() {
        SelectPackLevel screen = packScreenWithAd();
        int before = GameState.totalPoints;
        int points = GameState.pointsFromAd;
        DisplayAd dialog = watch(screen);
        AppDriver.text(dialog, "Thanks for watching the Ad. " + points + " points will be now added to your balance!");
        ok(screen, dialog);
        balance(screen, before + points);
        SharedPreferences prefs = screen.getSharedPreferences(GameState.prefsName, 0);
        // A fresh test app starts with no ad views, so one ad gives 1.
        assertEquals(1, prefs.getInt(screen.getString(R.string.total_ad_views_key), 0));

        // The next ad loads: the footer mines while it loads, then shows the gold box again.
        RewardedVideoAd.nextLoadTakes(3000);
        waitFor(screen.miningView);
        says(screen, screen.miningView, "Mining is in progress");
        waitFor(screen.goldBoxView);
        assertTrue(GameState.adManager.isAdReady());
    }

    @Test
    public void anAdClosedEarlyOrNoAdEarnsNothing() {
        SelectPackLevel screen = packScreenWithAd();
        int before = GameState.totalPoints;
        // The next ad closes before its reward, so no points are due.
        RewardedVideoAd.nextAdClosedEarly();
        DisplayAd dialog = watch(screen);
        AppDriver.text(dialog, "No points are earned because you have closed the Ad too early.");
        ok(screen, dialog);
        balance(screen, before);

        // Until the next ad is loaded there is none to show: the box says so.
        says(screen, screen.unavailableView, "Mining is not available right now");
        balance(screen, before);
    }
}
