/*
 * Drives the game through its screens in Robolectric: it taps board cells through AppDriver and
 * checks the dog's position, the static GameState grid, the points text and the stored
 * preferences. GameState is static and shared by every screen and test, so start() resets the
 * points and the level before each test, and tests that change other shared values restore them.
 * Boards are opened in two ways: by following the intent the pack screen starts, or with board(),
 * which sets the pack selection first. reopen() creates the next board before destroying the
 * finished one. Positions are written as (x, y), while GameState.grid is indexed [y][x].
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Level 1: dog (8,9), box (8,8), red cell (7,8); the floor is (7..10,7), (9..10,8) and (9..10,9). */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {
    /**
     * The start screen made in start(); the first test reads the preferences through it.
     */
    private MainBoard main;

    @Before
    public void start() {
        // GameState outlives a test; the preferences do not.
        GameState.totalPoints = 0;
        GameState.gameLevel = 1;
        main = AppDriver.startApp();
    }

    @Test
    public void levelOneFromThePackScreenIsSolvedByTapsAndTheProgressIsKept() {
        // Reaches level 1 as a player does: the action bar's pack button, then the pack screen's
        // button labelled 1.
        main.findViewById(R.id.action_bar_select_pack).performClick();
        SelectPackLevel packs = AppDriver.follow(main, SelectPackLevel.class);
        level(packs, "1").performClick();
        GameBoard board = AppDriver.follow(packs, GameBoard.class);
        // A fresh level shows its full 30 points before any push.
        AppDriver.text(board, "+30");
        // The dog starts at (8,9). Two walking taps take it to (9,9) and then (9,8). Tapping the
        // red cell at (7,8) walks it left along row 8 and pushes the box from (8,8) onto (7,8) in
        // a single push.
        AppDriver.tapCell(board, 9, 9);
        AppDriver.tapCell(board, 9, 8);
        AppDriver.tapCell(board, 7, 8);

        // One push takes 30 down to 29. The message, the stored total and the completed flag all
        // show this, and the stored last level moves on to 2.
        Congratulations done = AppDriver.follow(board, Congratulations.class);
        AppDriver.text(done, "Solved in 1 moves");
        AppDriver.text(done, "earned 29 points");
        SharedPreferences prefs = main.getSharedPreferences(GameState.prefsName, 0);
        assertTrue(prefs.getBoolean(AppUtils.completedKey(1, main), false));
        assertEquals(29, prefs.getInt(main.getString(R.string.total_points_key), 0));
        assertEquals(2, prefs.getInt(main.getString(R.string.last_level_key), 0));

        // The pack button on Congratulations starts a new pack screen from Congratulations itself.
        AppDriver.image(done, GameState.selectPackBitmap).performClick();
        SelectPackLevel first = packs;
        packs = AppDriver.follow(done, SelectPackLevel.class);
        // CLEAR_TOP: Android destroys the first pack screen after the new one is created.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first);
        // Destroying the first pack screen must not leave the shared animations null for the
        // second one, and level 1's button now carries the completed bitmap.
        assertTrue(GameState.miningAnimation != null && GameState.goldBoxAnimation != null);
        assertSame(GameState.levelCompletedBitmap, ((BitmapDrawable) level(packs, "1").getBackground()).getBitmap());

        // The next start: a new process knows only what the preferences hold.
        GameState.totalPoints = 0;
        // Clearing the in-memory state leaves only the preferences written above, so the asserts
        // below show that startApp reads the points and the completion back from them.
        GameState.levelCompleted[0][0] = false;
        GameState.gameLevel = 1;
        MainBoard again = AppDriver.startApp();
        assertEquals(29, GameState.totalPoints);
        assertTrue(GameState.levelCompleted[0][0]);
        // Start opens the stored last level, 2. Its board shows the kept 29 points, and grid[5][5]
        // holds 5, the dog's value, because the dog starts at (5,5).
        AppDriver.image(again, GameState.startButtonImage).performClick();
        AppDriver.text(AppDriver.follow(again, GameBoard.class), "29");
        assertEquals(2, GameState.gameLevel);
        assertEquals(5, GameState.grid[5][5]);
    }

    @Test
    public void theTutorialHintRunsTheDemoAndHintsAreUnderConstruction() {
        // Pack 0, slot 0 is level 1, the tutorial. The controller is kept so the test can drive
        // this board's lifecycle later.
        ActivityController<GameBoard> tutorial = board(0, 0);
        GameBoard board = tutorial.get();
        // The tutorial's hint image opens HowToPlay, whose demo needs about six seconds of looper
        // time before its text appears.
        AppDriver.image(board, GameState.hintBitmap).performClick();
        HowToPlay howTo = AppDriver.follow(board, HowToPlay.class);
        AppDriver.idle(6000);
        AppDriver.text(howTo, "the box will move");

        // On the board the hint is labelled Hints, and it opens a message box instead of a hint.
        AppDriver.text(board, "Hints").performClick();
        AppDriver.text(AppDriver.follow(board, DisplayMsgBox.class), "Under Construction");

        // The demo's pack button leaves this board under the pack screen. A board opened from there
        // and closed frees the dog's animation before this one comes back.
        tutorial.pause().stop();
        board(0, 1).pause().stop().destroy();
        // Finding Hints again shows that this board resumed and redrew after the other board freed
        // the shared animation.
        tutorial.restart().resume().windowFocusChanged(true);
        AppDriver.text(board, "Hints");
    }

    /** Level 4: dog (7,7), boxes (6,7) and (4,7), floor (5,7), (3..8,6), (4..7,8); (8,7) is a wall. */
    @Test
    public void theDogWalksInLinePushesOneBoxAndNeverIntoAWallOrASecondBox() {
        GameBoard board = board(0, 3).get();
        // (6,6) is not in line with the dog at (7,7), and (8,7) is a wall, so neither tap moves
        // the dog and the points stay at 30.
        AppDriver.tapCell(board, 6, 6);
        AppDriver.tapCell(board, 8, 7);
        assertDog(7, 7);
        AppDriver.text(board, "+30");

        // The first box moves, the second one stops it; the dog halts behind the first.
        AppDriver.tapCell(board, 4, 7);
        assertDog(6, 7);
        assertEquals(3, GameState.grid[7][5]);
        assertEquals(3, GameState.grid[7][4]);
        AppDriver.text(board, "+29");

        // A walk costs nothing.
        AppDriver.tapCell(board, 6, 8);
        AppDriver.tapCell(board, 5, 8);
        assertDog(5, 8);
        AppDriver.text(board, "+29");

        // From (5,8), tapping (5,6) pushes the box at (5,7) up to (5,6) and leaves the dog at
        // (5,7), at the cost of one more point.
        AppDriver.tapCell(board, 5, 6);
        assertDog(5, 7);
        assertEquals(3, GameState.grid[6][5]);
        AppDriver.text(board, "+28");
        // (5,5) is a wall: the box stays, the dog too.
        AppDriver.tapCell(board, 5, 6);
        assertDog(5, 7);
        assertEquals(3, GameState.grid[6][5]);
        AppDriver.text(board, "+28");
    }

    @Test
    public void undoTakesBackPushesAndTheirPointsAndRestartResetsTheBoard() {
        // Full points one above the minimum: the second push takes no point, so its undo gives none.
        int full = GameState.levelPoints[0][0];
        GameState.levelPoints[0][0] = GameState.minPoints + 1;
        try {
            GameBoard board = board(0, 0).get();
            View undo = board.findViewById(R.id.action_bar_undo);
            // Tapping (8,7) pushes the box up from (8,8) to (8,7). Two walks then take the dog to
            // (9,7), and tapping (7,7) pushes the box left to (7,7). The text reads +5 after both
            // pushes, so the minimum here is five.
            AppDriver.tapCell(board, 8, 7);
            AppDriver.tapCell(board, 9, 8);
            AppDriver.tapCell(board, 9, 7);
            AppDriver.tapCell(board, 7, 7);
            assertDog(8, 7);
            assertEquals(3, GameState.grid[7][7]);
            AppDriver.text(board, "+5");

            // Undo takes back only the last push's dog and box. The points stay at +5 because that
            // push took none.
            undo.performClick();
            assertDog(9, 7);
            assertEquals(3, GameState.grid[7][8]);
            AppDriver.text(board, "+5");
            // The second undo returns to the start. The dog's cell holds 5 again, the point comes
            // back as +6, and with no push left, undo is no longer clickable.
            undo.performClick();
            assertDog(8, 9);
            assertEquals(3, GameState.grid[8][8]);
            assertEquals(5, GameState.grid[9][8]);
            AppDriver.text(board, "+6");
            assertFalse(undo.isClickable());

            // The test makes one push, then presses restart. The confirmation is another activity,
            // so its OK result is delivered by hand before the reset's queued work runs.
            AppDriver.tapCell(board, 8, 7);
            board.findViewById(R.id.action_bar_restart).performClick();
            shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivity(), Activity.RESULT_OK, null);
            AppDriver.idle(2500);
            assertDog(8, 9);
            assertEquals(8, GameBoard.boxList.get(0).getPositionY());
            // After the reset, every row of the grid must equal the level's initial grid.
            for (int y = 0; y < GameState.gridRows; y++) {
                assertEquals(Arrays.toString(GameState.initialGrid[y]), Arrays.toString(GameState.grid[y]));
            }
            AppDriver.text(board, "+6");
            assertFalse(undo.isClickable());
        } finally {
            GameState.levelPoints[0][0] = full;
        }
    }

    @Test
    public void replayPaysOnlyAnImprovementAndNextOpensAWorkingBoard() {
        ActivityController<GameBoard> board = board(0, 0);
        // Two moves: the box goes right, then back left onto the red cell.
        int[][] taps = {{9, 9}, {9, 7}, {7, 7}, {7, 8}, {8, 8}, {8, 7}, {10, 7}, {10, 8}, {7, 8}};
        // Each pair is (x, y). The walks between the pushes cost nothing, so two pushes leave 28.
        for (int[] t : taps) {
            AppDriver.tapCell(board.get(), t[0], t[1]);
        }
        Congratulations done = AppDriver.follow(board.get(), Congratulations.class);
        AppDriver.text(done, "earned 28 points");

        // The replay is solved in one push, which beats the best of two by one point: 28 + 1 = 29.
        board = reopen(board, done, GameState.replayBitmap);
        solveLevelOne(board.get());
        done = AppDriver.follow(board.get(), Congratulations.class);
        AppDriver.text(done, "last best move was 2. So you have earned 1 additional points");
        assertEquals(29, GameState.totalPoints);

        // A second one-push solve does not improve on one, so the total stays at 29.
        board = reopen(board, done, GameState.replayBitmap);
        solveLevelOne(board.get());
        done = AppDriver.follow(board.get(), Congratulations.class);
        AppDriver.text(done, "You did not earn any additional point");
        assertEquals(29, GameState.totalPoints);

        // The start button on Congratulations opens the next level, 2.
        board = reopen(board, done, GameState.startBitmap);
        assertEquals(2, GameState.gameLevel);
        // The dog is moved away from (5,5) so that the restart below has something to undo.
        AppDriver.tapCell(board.get(), 6, 5);
        assertDog(6, 5);
        // The board's window loses and regains focus around the confirm box.
        board.get().findViewById(R.id.action_bar_restart).performClick();
        board.windowFocusChanged(false);
        shadowOf(board.get()).receiveResult(shadowOf(board.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        board.windowFocusChanged(true);
        AppDriver.idle(2500);
        assertDog(5, 5);
    }

    /** A board opened as the pack screen opens it. */
    private static ActivityController<GameBoard> board(int pack, int slot) {
        // The board's intent carries no extras, so the board depends on this static selection,
        // which the pack screen would otherwise set.
        GameState.currentPack = pack;
        GameState.currentLevel = slot;
        GameState.gameLevel = GameState.levelNumbers[pack][slot];
        GameState.playerMode = GameState.LevelMode.Normal_Play;
        ActivityController<GameBoard> board = Robolectric.buildActivity(GameBoard.class,
                new Intent(RuntimeEnvironment.getApplication(), GameBoard.class)).setup().windowFocusChanged(true);
        // Lets the board's posted start-up work run before the caller taps.
        AppDriver.idle(200);
        return board;
    }

    /**
     * Taps a Congratulations button that starts a board; as Android does, the new board is made
     * before the old one, which Congratulations' result closes, is destroyed.
     */
    private static ActivityController<GameBoard> reopen(ActivityController<GameBoard> old, Congratulations done, Bitmap button) {
        AppDriver.image(done, button).performClick();
        // The intent Congratulations started is built into a real board before the old board gets
        // the result.
        Intent next = shadowOf(done).getNextStartedActivity();
        ActivityController<GameBoard> board = Robolectric.buildActivity(GameBoard.class, next).setup();
        // The old board finishes only when it receives Congratulations' own intent and result
        // code, as the next line asserts.
        shadowOf(old.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), null);
        assertTrue(old.get().isFinishing());
        old.pause().stop().destroy();
        board.windowFocusChanged(true);
        AppDriver.idle(200);
        return board;
    }

    /**
     * The one-push solution of level 1 from the dog's start: two walks, then the push onto the red
     * cell.
     */
    private static void solveLevelOne(GameBoard board) {
        AppDriver.tapCell(board, 9, 9);
        AppDriver.tapCell(board, 9, 8);
        AppDriver.tapCell(board, 7, 8);
    }

    /**
     * Compares "x,y" strings, so a failure shows both coordinates. The dog is read from
     * GameBoard's static playerBox.
     */
    private static void assertDog(int x, int y) {
        assertEquals(x + "," + y, GameBoard.playerBox.getPositionX() + "," + GameBoard.playerBox.getPositionY());
    }

    /** The pack screen's level button with this number. */
    private static TextView level(SelectPackLevel packs, String number) {
        for (View view : AppDriver.views(packs)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(number)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no level " + number);
    }
}
