package lanberex.jbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The levels with mechanics of their own, one test per family: each opens its levels from the
 * pack screen, plays the trigger by tapping cells, checks the board (GameState.grid, the tiles
 * and boxes drawn) and undoes it where the level has undo.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialLevelsTest {
    /**
     * Tile resources the board's GridView cells are made from: a closed cell (grid code 0) draws
     * WALL, an open floor cell draws FLOOR and a red cell draws RED.
     */
    private static final int WALL = GameState.topWallId;
    private static final int FLOOR = GameState.boxStyle1ImageId;
    private static final int RED = GameState.hollowBoxStyle1ImageId;

    private SelectPackLevel packs;

    @Before
    public void animateAsDrawn() {
        // Box animations end when a frame draws them, as on a device (see frame()).
        ShadowView.setUseRealViewAnimations(true);
    }

    @Test
    public void theTrapClosesEachStageBehindTheDogAndUndoOpensItAgain() {
        // Stepping from (7, 4) on to (8, 4) closes (7, 4); leaving (8, 4), then (8, 5), downward
        // closes them in turn.
        GameBoard board = open(10);
        tap(board, 8, 4);
        assertCell(board, 7, 4, 0, WALL);
        tap(board, 8, 5);
        assertCell(board, 8, 4, 0, WALL);
        tap(board, 8, 7);
        assertCell(board, 8, 5, 0, WALL);
        assertCell(board, 9, 5, 0, WALL);

        // Undo takes back only the last tap, so (8, 4), closed by the tap before it, stays closed.
        undo(board);
        assertCell(board, 8, 5, 5, FLOOR);
        assertCell(board, 9, 5, 1, FLOOR);
        assertCell(board, 8, 4, 0, WALL);
        // The last stage fires again once undone.
        tap(board, 8, 7);
        assertCell(board, 8, 5, 0, WALL);
    }

    @Test
    public void boxesOnRedOpenThePassageTheGateAndTheColumn() {
        // 15: box 0 on red opens the passage; undo closes it, a restart too, and it opens again.
        GameBoard board = open(15);
        tap(board, 3, 4);
        tap(board, 6, 4);
        assertCell(board, 5, 7, 1, FLOOR);
        assertCell(board, 6, 8, 1, FLOOR);
        undo(board);
        assertCell(board, 5, 7, 0, WALL);
        assertCell(board, 6, 8, 0, WALL);
        tap(board, 6, 4);
        assertCell(board, 6, 7, 1, FLOOR);
        restart(board);
        assertCell(board, 6, 7, 0, WALL);
        // A restart also clears the level's trigger flag, so the passage can open a second time.
        assertFalse(GameState.actionDone[0]);
        tap(board, 3, 4);
        tap(board, 6, 4);
        assertCell(board, 6, 7, 1, FLOOR);

        // 16: the gate (6, 11) is open while a box sits on the switch; undoing the push that
        // takes the box off opens it again.
        board = open(16);
        tap(board, 3, 10);
        assertCell(board, 6, 11, 1, FLOOR);
        tap(board, 2, 10);
        tap(board, 2, 9);
        tap(board, 3, 9);
        assertCell(board, 6, 11, 0, WALL);
        undo(board);
        assertCell(board, 6, 11, 1, FLOOR);
        // After the undo the box is back at (3, 9) and on red again.
        assertEquals(4, GameState.grid[9][3]);

        // 17: the third box on the line of red cells opens the column to the last box.
        board = open(17);
        tap(board, 3, 10);
        assertCell(board, 8, 5, 1, FLOOR);
        assertCell(board, 7, 3, 1, FLOOR);
        undo(board);
        assertCell(board, 8, 5, 0, WALL);
        assertCell(board, 7, 3, 0, WALL);
    }

    @Test
    public void boxesPushedUpSlideUpAndThoseLeftBelowTheDogFollowWhenItWalksOn() {
        // Pushed up from (4, 7), the box slides on up to row 3, on red.
        GameBoard board = open(19);
        BoxView box = GameBoard.boxList.get(1);
        tap(board, 4, 9);
        tap(board, 4, 7);
        assertEquals(3, box.getPositionY());
        // Grid codes as these asserts use them: 2 is an empty red cell, 3 a box, 4 a box on red.
        assertEquals(4, GameState.grid[3][4]);
        undo(board);
        assertEquals(7, box.getPositionY());
        assertEquals(3, GameState.grid[7][4]);
        assertEquals(2, GameState.grid[3][4]);

        // Pushed down it stays below the dog, and slides up as the dog walks away; undo takes
        // the slide back.
        tap(board, 3, 9);
        tap(board, 3, 6);
        tap(board, 4, 6);
        tap(board, 4, 7);
        assertEquals(8, box.getPositionY());
        tap(board, 5, 7);
        assertEquals(3, box.getPositionY());
        undo(board);
        assertEquals(8, box.getPositionY());
        assertEquals(3, GameState.grid[8][4]);
    }

    @Test
    public void colouredBoxesAreTaggedOnlyOnAMarkerOfTheirColourAndUndoRestoresTheTag() {
        // The dark slate grey box at (9, 10) goes on to its marker at (8, 10).
        GameBoard board = open(21);
        BoxView box = GameBoard.boxList.get(5);
        assertEquals(R.color.darkslategray, box.getBorderColor());
        tap(board, 10, 3);
        tap(board, 10, 10);
        tap(board, 9, 10);
        assertEquals(1, box.getStateTag());
        // assertSame demands the one shared bitmap instance, not just an equal image.
        assertSame(GameState.selectedDarkslategrayBitmap, ((BitmapDrawable) box.getDrawable()).getBitmap());
        // On to the black marker beside it: on red, but untagged and plain.
        tap(board, 8, 10);
        assertTrue(box.getOnHole());
        assertEquals(0, box.getStateTag());
        assertSame(GameState.holeDarkslategrayBitmap, ((BitmapDrawable) box.getDrawable()).getBitmap());
        undo(board);
        assertEquals(8, box.getPositionX());
        assertEquals(1, box.getStateTag());
    }

    @Test
    public void crossingRowEightClosesItBehindTheDogAndUndoOpensIt() {
        // Row 8 is open at columns 3 and 6; the dog walks down column 3.
        GameBoard board = open(26);
        tap(board, 3, 4);
        tap(board, 3, 9);
        assertCell(board, 3, 8, 0, WALL);
        assertCell(board, 6, 8, 0, WALL);
        undo(board);
        assertCell(board, 3, 8, 1, FLOOR);
        assertCell(board, 6, 8, 1, FLOOR);
    }

    @Test
    public void boxesVanishInTouchingPairsOrOnRedAndUndoBringsThemBack() {
        // 27: box 0 goes on to red at (3, 5), box 2 beside it at (4, 5): both vanish.
        GameBoard board = open(27);
        tap(board, 3, 6);
        tap(board, 3, 9);
        tap(board, 4, 9);
        tap(board, 4, 6);
        assertCell(board, 3, 5, 0, WALL);
        assertCell(board, 4, 5, 0, WALL);
        assertEquals(View.INVISIBLE, GameBoard.boxList.get(0).getVisibility());
        assertEquals(View.INVISIBLE, GameBoard.boxList.get(2).getVisibility());
        undo(board);
        assertCell(board, 3, 5, 4, RED);
        assertCell(board, 4, 5, 2, RED);
        assertEquals(View.VISIBLE, GameBoard.boxList.get(0).getVisibility());
        assertEquals(8, GameBoard.boxList.get(2).getPositionY());

        // 58: box 1 pushed on to the red cell (6, 7) vanishes and closes it.
        board = open(58);
        tap(board, 3, 7);
        tap(board, 5, 7);
        assertCell(board, 6, 7, 0, WALL);
        assertEquals(View.INVISIBLE, GameBoard.boxList.get(1).getVisibility());
        undo(board);
        assertCell(board, 6, 7, 2, RED);
        assertEquals(4, GameBoard.boxList.get(1).getPositionX());
    }

    @Test
    public void aPushedBoxMovesItsPartnerAndScattersOrPullsItsNeighbours() {
        // 31: box 1 pushed three cells right takes box 0 along.
        GameBoard board = open(31);
        tap(board, 6, 9);
        assertEquals(3, GameState.grid[4][6]);
        undo(board);
        assertEquals(3, GameBoard.boxList.get(0).getPositionX());
        assertEquals(3, GameState.grid[4][3]);

        // 38: the box two rows above flies one cell away, on to red; 42: it is pulled closer.
        board = open(38);
        tap(board, 5, 9);
        assertEquals(4, GameState.grid[5][7]);
        assertTrue(GameBoard.boxList.get(0).getOnHole());
        undo(board);
        assertEquals(6, GameBoard.boxList.get(0).getPositionX());
        assertEquals(3, GameState.grid[6][6]);
        board = open(42);
        tap(board, 5, 9);
        assertEquals(4, GameState.grid[7][5]);
        undo(board);
        assertEquals(3, GameState.grid[6][6]);

        // 35: the partner reaches the box on red beside it: both vanish, and with the pushed box
        // on red the level is solved.
        board = open(35);
        tap(board, 6, 8);
        assertCell(board, 6, 4, 0, WALL);
        assertCell(board, 7, 4, 0, WALL);
        // Following to Congratulations is what shows the level counts as solved.
        AppDriver.follow(board, Congratulations.class);
    }

    @Test
    public void tilesVanishOnATimerAndTheLevelHasNoUndo() {
        // Every 2.5 s a floor cell is taken; the solution pushes only from and on to cells the
        // timer leaves alone.
        GameBoard board = open(56);
        ImageView undo = (ImageView) board.findViewById(R.id.action_bar_undo);
        assertEquals(GameState.undoNoneIcon, shadowOf(undo.getDrawable()).getCreatedFromResId());
        // The grid is changed in place, so the rows are cloned to keep a picture of before.
        int[][] before = copy(GameState.grid);
        // 2600 ms covers a single 2.5 s tick, so exactly one cell should go.
        AppDriver.idle(2600);
        int taken = 0;
        for (int y = 0; y < GameState.gridRows; y++) {
            for (int x = 0; x < GameState.gridColumns; x++) {
                // Only cells that were open floor (1) and are now closed (0) count as taken.
                if (before[y][x] == 1 && GameState.grid[y][x] == 0) {
                    assertEquals(WALL, tile(board, x, y));
                    taken++;
                }
            }
        }
        assertEquals(1, taken);

        tap(board, 5, 10);
        // The undo button stays off even after a move has been made.
        assertFalse(undo.isClickable());
        tap(board, 5, 9);
        tap(board, 6, 9);
        AppDriver.follow(board, Congratulations.class);
    }

    @Test
    public void theBoardThatNextOpensAfterATimedLevelKeepsItsFloor() {
        GameBoard solved = open(62);
        tap(solved, 5, 12);
        tap(solved, 6, 12);
        tap(solved, 6, 11);
        tap(solved, 7, 11);
        Congratulations done = AppDriver.follow(solved, Congratulations.class);
        AppDriver.image(done, GameState.startBitmap).performClick();
        // As Android does, Next's board is made before the solved one is destroyed.
        AppDriver.follow(done, GameBoard.class);
        // The solved board is destroyed only after Next's board exists. Its teardown must not
        // start anything on the new level's grid.
        ReflectionHelpers.callInstanceMethod(solved, "performDestroy");
        assertEquals(63, GameState.gameLevel);
        int[][] drawn = copy(GameState.grid);
        // 30 s is twelve of the 2.5 s ticks seen on level 56, and the grid must stay as drawn
        // through all of them.
        AppDriver.idle(30000);
        assertArrayEquals(drawn, GameState.grid);
    }

    /** Opens a built-in level from the pack screen; the player bought every pack before. */
    private GameBoard open(int level) {
        if (packs == null) {
            MainBoard main = AppDriver.startApp();
            // The last pack is left out; the built-in levels searched below are in the packs
            // before it.
            for (int p = 0; p < GameState.packCount - 1; p++) {
                GameState.packUnlocked[p] = true;
            }
            main.findViewById(R.id.action_bar_select_pack).performClick();
            packs = AppDriver.follow(main, SelectPackLevel.class);
        }
        int pack = 0;
        int slot = 0;
        // A level that is not found leaves pack 0, slot 0, and the level check at the end then
        // fails. If a number appeared twice, its last place would win.
        for (int p = 0; p < GameState.packCount - 1; p++) {
            for (int s = 0; s < GameState.levelsPerPack[p]; s++) {
                if (GameState.levelNumbers[p][s] == level) {
                    pack = p;
                    slot = s;
                }
            }
        }
        // The pack's level buttons are in the view after its icon; a tap on the icon opens them.
        Bitmap[] icons = {GameState.pack1Bitmap, GameState.pack2Bitmap, GameState.pack3Bitmap,
            GameState.pack4Bitmap, GameState.pack5Bitmap, GameState.pack6Bitmap, GameState.pack7Bitmap};
        ImageView icon = AppDriver.image(packs, icons[pack]);
        ViewGroup list = (ViewGroup) icon.getParent();
        ViewGroup levels = (ViewGroup) list.getChildAt(list.indexOfChild(icon) + 1);
        // A tap on the icon toggles the levels, so it is tapped only when they are hidden. The
        // idle lets them open.
        if (levels.getVisibility() != View.VISIBLE) {
            icon.performClick();
            AppDriver.idle(600);
        }
        for (int i = 0; i < levels.getChildCount(); i++) {
            View button = levels.getChildAt(i);
            // The level buttons are labelled from 1, so slot s shows s + 1.
            if (button instanceof TextView && ((TextView) button).getText().toString().equals("" + (slot + 1))) {
                button.performClick();
            }
        }
        GameBoard board = AppDriver.follow(packs, GameBoard.class);
        assertEquals(level, GameState.gameLevel);
        return board;
    }

    private static void tap(GameBoard board, int x, int y) {
        AppDriver.tapCell(board, x, y);
        settle(board);
        // Fails here when the dog could not walk or push to the tapped cell.
        assertEquals("the dog reached " + x + "," + y, x, GameBoard.playerBox.getPositionX());
        assertEquals(y, GameBoard.playerBox.getPositionY());
    }

    private static void undo(GameBoard board) {
        View undo = board.findViewById(R.id.action_bar_undo);
        assertTrue("undo enabled", undo.isClickable());
        undo.performClick();
        settle(board);
    }

    private static void restart(GameBoard board) {
        board.findViewById(R.id.action_bar_restart).performClick();
        Intent confirm = shadowOf(board).getNextStartedActivity();
        assertEquals(DisplayMsgBox.class.getName(), confirm.getComponent().getClassName());
        shadowOf(board).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        AppDriver.idle(500);
    }

    /** Draws frames until no box is moving. */
    private static void settle(GameBoard board) {
        // Each round draws once to start pending animations at the frame time and once after 300
        // ms to end them. After ten rounds the assert below reports boxes still moving.
        for (int i = 0; i < 10 && BoxView.isAnimating(); i++) {
            frame(board);
            AppDriver.idle(300);
            frame(board);
        }
        assertFalse("boxes came to rest", BoxView.isAnimating());
    }

    /**
     * Draws the window as a frame does: the host's window has no surface and draws none, so the
     * test draws it with the frame clock's time, which is when a view's animation runs and ends.
     */
    private static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        try {
            // These are private framework fields. If a platform build names them differently, the
            // test fails with an AssertionError instead of drawing at a stale time.
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Bitmap.createBitmap rejects a zero width or height, which a window not yet laid out has.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    private static void assertCell(GameBoard board, int x, int y, int code, int tile) {
        assertEquals("grid at " + x + "," + y, code, GameState.grid[y][x]);
        assertEquals("tile at " + x + "," + y, tile, tile(board, x, y));
    }

    private static int tile(GameBoard board, int x, int y) {
        GridView grid = null;
        // If several GridViews were found, the last one would be used.
        for (View view : AppDriver.views(board)) {
            if (view instanceof GridView) {
                grid = (GridView) view;
            }
        }
        assertNotNull(grid);
        // Children are in row order: with 10 columns, cell (3, 5) would be child 53.
        // GameState.grid is indexed [y][x] in the same way.
        ImageView cell = (ImageView) grid.getChildAt(y * GameState.gridColumns + x);
        return shadowOf(cell.getDrawable()).getCreatedFromResId();
    }

    private static int[][] copy(int[][] grid) {
        int[][] out = new int[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            // clone() on the outer array alone would share the rows; each row is cloned instead.
            out[i] = grid[i].clone();
        }
        return out;
    }
}
