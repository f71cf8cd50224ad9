/*
 * Tests buying a locked pack with points. A test seeds a returning player's saved preferences,
 * starts the app, opens the pack screen, and taps a locked pack icon. That tap starts the points
 * dialog, and the dialog's result is handed back to the pack screen by hand. The tests then check
 * the dialog's wording, the points and unlock flag kept in both GameState and SharedPreferences,
 * and whether the pack's level container shows. Any player(...) call must come before
 * AppDriver.startApp(), since the app is started only after the preferences are written.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UnlockPackTest {
    /** A player who has played before: this many points, this many levels completed. */
    private static SharedPreferences player(int points, int completed) {
        // Writes into the same preferences file the game uses, GameState.prefsName, in private
        // mode (0).
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(GameState.prefsName, 0);
        // commit() writes synchronously, so the values are stored before the caller starts the
        // app; skip_intro is set as a returning player's would be.
        prefs.edit().putInt(app.getString(R.string.installed_version_key), 23)
                .putInt(app.getString(R.string.total_points_key), points)
                .putInt(app.getString(R.string.highest_level_key), completed)
                .putBoolean(app.getString(R.string.skip_intro_key), true).commit();
        return prefs;
    }

    private static SelectPackLevel packScreen(MainBoard main) {
        main.findViewById(R.id.action_bar_select_pack).performClick();
        return AppDriver.follow(main, SelectPackLevel.class);
    }

    /**
     * Icons come in the order AppDriver.views walks the screen, and tests index them by pack
     * number; tapLocked cross-checks this against the dialog's packNumber extra.
     */
    private static List<View> packIcons(Activity screen) {
        List<View> icons = new ArrayList<>();
        for (View view : AppDriver.views(screen)) {
            if (view instanceof TintOnPressButton) {
                icons.add(view);
            }
        }
        return icons;
    }

    /** The level container right below a pack's icon. */
    private static View levels(SelectPackLevel screen, int pack) {
        View icon = packIcons(screen).get(pack);
        ViewGroup list = (ViewGroup) icon.getParent();
        // The level container is taken to be the icon's next sibling in the same parent.
        return list.getChildAt(list.indexOfChild(icon) + 1);
    }

    private static List<ImageView> buttons(Activity dialog) {
        List<ImageView> found = new ArrayList<>();
        for (View view : AppDriver.views(dialog)) {
            // Only clickable images count, so in the points dialog these are its buttons, in view
            // order: Cancel first, then Unlock when it is offered.
            if (view instanceof ImageView && view.isClickable()) {
                found.add((ImageView) view);
            }
        }
        return found;
    }

    /** Taps a locked pack and opens the points dialog it starts. */
    private static PointsDisplay tapLocked(SelectPackLevel screen, int pack) {
        packIcons(screen).get(pack).performClick();
        PointsDisplay dialog = AppDriver.follow(screen, PointsDisplay.class);
        assertEquals(pack, dialog.getIntent().getIntExtra("packNumber", -1));
        return dialog;
    }

    /** Hands the dialog's result back to the pack screen, as Android does when it closes. */
    private static void close(SelectPackLevel screen, Activity dialog) {
        // The dialog must have called finish() before its result is delivered.
        assertTrue(dialog.isFinishing());
        // The dialog's own start intent stands in as the request, and the result code and data are
        // read from the dialog's shadow.
        shadowOf(screen).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Idling lets the pack screen finish any expand animation the result starts.
        AppDriver.idle(1500);
    }

    /** Pack 1 shows unlocked; closed and tapped, it opens with no points dialog. */
    private static void opensWithoutPaying(SelectPackLevel screen) {
        assertEquals(GameState.pack2Bitmap, ((BitmapDrawable) ((ImageView) packIcons(screen).get(1)).getDrawable()).getBitmap());
        // A first tap on an open pack collapses it, so the tap after this one is always an expand.
        if (levels(screen, 1).getVisibility() == View.VISIBLE) {
            packIcons(screen).get(1).performClick();
            AppDriver.idle(1500);
        }
        packIcons(screen).get(1).performClick();
        AppDriver.idle(1500);
        assertEquals(View.VISIBLE, levels(screen, 1).getVisibility());
        noPointsDialog(screen);
    }

    private static void noPointsDialog(Activity screen) {
        Intent next;
        // Drains every queued started intent; after the loop the queue is empty.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            assertNotEquals(PointsDisplay.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void unlocksAPackWithPointsOnceAndForAll() {
        SharedPreferences prefs = player(150, 3);
        MainBoard main = AppDriver.startApp();
        SelectPackLevel screen = packScreen(main);
        PointsDisplay dialog = tapLocked(screen, 1);
        AppDriver.text(dialog, "Your balance is 150.");
        // 150 - 100 = 50, the balance the dialog predicts and the prefs hold after Unlock.
        AppDriver.text(dialog, "100 points are required to unlock this pack. Your balance will become 50.");
        List<ImageView> cancelUnlock = buttons(dialog);
        assertEquals(2, cancelUnlock.size());
        // Index 1 is the Unlock button; it sets RESULT_OK and deducts the points before the dialog
        // closes.
        cancelUnlock.get(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(50, prefs.getInt(main.getString(R.string.total_points_key), 0));
        assertTrue(prefs.getBoolean(AppUtils.getPackUnlockedKey(1, main), false));
        close(screen, dialog);
        assertEquals(View.VISIBLE, levels(screen, 1).getVisibility());
        AppDriver.text(screen, "50");

        // Collapse and tap again, leave and come back, restart the app: it opens without asking.
        opensWithoutPaying(screen);
        screen.finish();
        opensWithoutPaying(packScreen(main));
        main.finish();
        // Clears the in-memory state so that, after the restart, the unlock and the 50 points can
        // only come from the saved preferences.
        GameState.totalPoints = 0;
        GameState.packUnlocked[1] = false;
        opensWithoutPaying(packScreen(AppDriver.startApp()));
        assertEquals(50, GameState.totalPoints);
    }

    @Test
    public void tooFewPointsOrTooFewLevelsUnlockNothing() {
        SharedPreferences prefs = player(350, 9);
        MainBoard main = AppDriver.startApp();
        SelectPackLevel screen = packScreen(main);

        // Pack 3 costs 400: the dialog says so, and Cancel leaves points and pack as they were.
        PointsDisplay dialog = tapLocked(screen, 3);
        AppDriver.text(dialog, "Your balance is 350.");
        // 350 < 400, so the dialog gives the cost but no resulting balance.
        AppDriver.text(dialog, "Not Sufficient Balance");
        AppDriver.text(dialog, "400 points are required to unlock this pack.");
        // The only way out here is index 0, Cancel, which leaves RESULT_CANCELED.
        buttons(dialog).get(0).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        close(screen, dialog);
        assertEquals(View.INVISIBLE, levels(screen, 3).getVisibility());
        assertEquals(GameState.pack4LockedBitmap, ((BitmapDrawable) ((ImageView) packIcons(screen).get(3)).getDrawable()).getBitmap());
        assertEquals(350, GameState.totalPoints);
        assertEquals(350, prefs.getInt(main.getString(R.string.total_points_key), 0));
        assertFalse(GameState.packUnlocked[3]);
        assertFalse(prefs.getBoolean(AppUtils.getPackUnlockedKey(3, main), false));

        // My Creation (300 points) waits for ten completed levels, counted where GameBoard counts them.
        int myCreation = GameState.packCount - 1;
        dialog = tapLocked(screen, myCreation);
        assertTrue(dialog.getIntent().getBooleanExtra("isMyCreation", false));
        AppDriver.text(dialog, "You have completed 9 levels so far.");
        // With 9 of the 10 levels it needs, the dialog offers one button and no unlock.
        assertEquals(1, buttons(dialog).size());
        buttons(dialog).get(0).performClick();
        close(screen, dialog);
        // Raising the highest level to 10 lets the same 350 points buy it: 350 - 300 = 50.
        prefs.edit().putInt(main.getString(R.string.highest_level_key), 10).commit();
        dialog = tapLocked(screen, myCreation);
        AppDriver.text(dialog, "300 points are required to unlock this pack. Your balance will become 50.");
    }

    /** A screen as wide as the rooms need, so the list is sized by its rows. */
    @Test
    @Config(qualifiers = "w480dp-h470dp")
    public void aPackOpenedInAListScrolledDownIsScrolledJustToItsLastRow() {
        // No points, but pack 5 is marked unlocked in the preferences, so tapping it expands it
        // without a dialog.
        SharedPreferences.Editor edit = player(0, 30).edit();
        edit.putBoolean(AppUtils.getPackUnlockedKey(5, RuntimeEnvironment.getApplication()), true).commit();
        SelectPackLevel screen = packScreen(AppDriver.startApp());
        AppDriver.idle(2000);
        // Starts scrolled one room down, so the expand must scroll further from there.
        screen.scrollView.scrollTo(0, GameState.roomSize);
        int before = screen.scrollView.getScrollY();
        packIcons(screen).get(5).performClick();
        AppDriver.idle(3000);
        // It scrolls down, but only until the pack's last row reaches the rows the screen counts on.
        int y = screen.scrollView.getScrollY();
        assertTrue(y > before);
        // The upper bound keeps the pack's last row inside the view: with a container bottom of
        // 900, boardRows 10 and roomSize 40, y may be at most 900 - 8 * 40 = 580.
        assertTrue(y <= levels(screen, 5).getBottom() - (GameState.boardRows - 2) * GameState.roomSize);
    }
}
