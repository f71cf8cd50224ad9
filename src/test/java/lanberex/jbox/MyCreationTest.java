/*
 * Drives the My Creation pack end to end: designing a level in CreateLevel, testing it on
 * GameBoard, storing it from Congratulations, editing its info in EditLevelInfo, and editing or
 * deleting it through ManageLevel, all reached from the pack screen. Tests seed levels straight
 * into the app's shared preferences with store and board, then check the preferences and
 * GameState's static fields after each step. When a child screen ends, its result code is handed
 * back by hand with receiveResult, because Robolectric does not return it to the parent. tool and
 * tap work the editor's bar and grid, and message reads the text of the last message box a screen
 * started.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My Creation: design, test, store, edit the info, play, edit and delete a level. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    /**
     * The working board that "+" opens is kept under level CREATE, and stored level k (from 1)
     * under CREATE + k.
     */
    private static final int CREATE = GameState.myCreationBaseLevel;

    @Test
    public void designTestAndStoreANewLevel() {
        SelectPackLevel packs = myCreation();
        // With nothing stored, the only button in the pack, at index 0, is "+".
        level(packs, 0).performClick();
        Intent toEditor = shadowOf(packs).getNextStartedActivity();
        // The controller is kept so that the editor can be taken through pause, stop and destroy
        // once it finishes.
        ActivityController<CreateLevel> first = Robolectric.buildActivity(CreateLevel.class, toEditor).setup();
        CreateLevel editor = first.get();
        assertEquals(GameState.LevelMode.Create_Level, GameState.playerMode);
        // A fresh design starts with row 2 all zeros.
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(GameState.editorBoard[2]));
        assertFalse(editor.findViewById(R.id.action_bar_about_me).isShown());
        // The help box is offered; "Stop this msg" is kept.
        ClickableSpan stop = ((Spanned) helpBox(editor).getText()).getSpans(0, 99, ClickableSpan.class)[0];
        stop.onClick(helpBox(editor));

        // Trace: tool 5 at (4,2) and then at (1,2) moves the dog, leaving 1 in the cell it left
        // and 5 at column 1; tool 4 writes 3 at (2,2), and tool 3 writes 2 at (3,2).
        tool(editor, 5);
        tap(editor, 4, 2);
        tap(editor, 1, 2);
        tool(editor, 4);
        tap(editor, 2, 2);
        tool(editor, 3);
        tap(editor, 3, 2);
        // The dog left (4,2) for (1,2): one dog only.
        assertEquals("[0, 5, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(GameState.editorBoard[2]));
        // Save Draft stores the working board, so the second open of "+" finds the same row.
        button(editor, "saveDraftButtonIcon").performClick();
        button(editor, "backButtonIcon").performClick();
        assertTrue(editor.isFinishing());
        // Android ends the editor, whose onDestroy drops the editor's dog animation.
        first.pause().stop().destroy();
        // The editor's result goes back against the intent that opened it.
        shadowOf(packs).receiveResult(toEditor, shadowOf(editor).getResultCode(), null);

        level(packs, 0).performClick();
        editor = AppDriver.follow(packs, CreateLevel.class);
        assertEquals("[0, 5, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(GameState.editorBoard[2]));
        // Stop this msg was tapped before, so no help box is offered the second time.
        assertNull(helpBox(editor));
        assertTrue(CreateLevel.dogView.isShown());
        button(editor, "editButtonIcon").performClick();
        EditLevelInfo info = AppDriver.follow(editor, EditLevelInfo.class);
        fields(info).get(0).setText("Ann");
        fields(info).get(1).setText("Push it right");
        button(info, "saveBitmap").performClick();

        // Play carries the editor's board into GameBoard's grid unchanged, still in Create_Level
        // mode.
        button(editor, "nextPlayButtonIcon").performClick();
        GameBoard board = AppDriver.follow(editor, GameBoard.class);
        assertEquals(GameState.LevelMode.Create_Level, GameState.playerMode);
        assertEquals("[0, 5, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(GameState.grid[2]));
        AppDriver.text(board, "Designed by: Ann");
        // With the dog at column 1, a box at 2 and a red cell at 3, one tap on (2,2) ends the
        // level, so Congratulations opens.
        AppDriver.tapCell(board, 2, 2);
        // A test play earns no points.
        assertEquals(0, GameState.totalPoints);
        Congratulations done = AppDriver.follow(board, Congratulations.class);
        AppDriver.image(done, GameState.storeLevelBitmap).performClick();

        // Store returns to the pack screen, where the new level "1" now sits before "+".
        packs = AppDriver.follow(done, SelectPackLevel.class);
        assertEquals("1", level(packs, 0).getText().toString());
        assertTrue(level(packs, 0).isShown());
        assertEquals(1, prefs().getInt(key(R.string.num_of_my_creation_level_key), 0));
        // The design is stored as level CREATE + 1, and its designer and hint come from the info
        // screen.
        assertEquals(board("05321"), prefs().getString(AppUtils.levelKey(CREATE + 1, null), ""));
        assertEquals("Ann", prefs().getString(AppUtils.designerKey(CREATE + 1, null), ""));
        assertEquals("Push it right", prefs().getString(AppUtils.hintKey(CREATE + 1, null), ""));
        // The working board is emptied for the next design.
        assertEquals(board(""), prefs().getString(AppUtils.levelKey(CREATE, null), ""));
    }

    @Test
    public void editedInfoReachesTheStoredLevelsFooterAndHint() {
        store(1, "05321", "Ann", "Push it right", true);
        SelectPackLevel packs = myCreation();
        CreateLevel editor = edit(packs, 0);
        button(editor, "editButtonIcon").performClick();
        EditLevelInfo info = AppDriver.follow(editor, EditLevelInfo.class);
        assertEquals("Ann", fields(info).get(0).getText().toString());
        assertEquals("Push it right", fields(info).get(1).getText().toString());
        fields(info).get(0).setText("Bob");
        // Cancel must drop "Bob", so the screen opened again still shows "Ann".
        button(info, "cancelBitmap").performClick();
        button(editor, "editButtonIcon").performClick();
        info = AppDriver.follow(editor, EditLevelInfo.class);
        assertEquals("Ann", fields(info).get(0).getText().toString());
        fields(info).get(0).setText("Bob");
        fields(info).get(1).setText("Left first");
        button(info, "saveBitmap").performClick();
        button(editor, "backButtonIcon").performClick();
        // Back from the editor: its result goes to the pack screen against the intent that opened
        // the editor.
        shadowOf(packs).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);

        level(packs, 0).performClick();
        GameBoard board = AppDriver.follow(packs, GameBoard.class);
        AppDriver.text(board, "Designed by: Bob");
        // Taps every shown image made from the hint icon; the hint then appears in a message box.
        for (View view : AppDriver.views(board)) {
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == GameState.hintIcon) {
                view.performClick();
            }
        }
        assertEquals("Left first", message(board));
    }

    @Test
    public void tapAStoredLevelToPlayIt() {
        store(1, "05321", "Ann", "", true);
        store(2, "0235", "Bob", "", false);
        SelectPackLevel packs = myCreation();
        level(packs, 1).performClick();
        GameBoard board = AppDriver.follow(packs, GameBoard.class);
        assertEquals(GameState.LevelMode.My_Creation_Play, GameState.playerMode);
        assertEquals(CREATE + 2, GameState.gameLevel);
        // The row "0235" puts a red cell at column 1, a box at 2 and the dog at 3, so tapping
        // (2,2) ends the level.
        assertEquals("[0, 2, 3, 5, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(GameState.grid[2]));
        AppDriver.text(board, "Designed by: Bob");
        AppDriver.tapCell(board, 2, 2);
        AppDriver.follow(board, Congratulations.class);
    }

    @Test
    public void editAndDeleteFromManageLevel() {
        for (int k = 1; k <= 3; k++) {
            // Levels 1 and 3 are completed and level 2 is not; each level gets distinct moves
            // (10k), phone (15550000000 + k) and points (100 + k) so that the move after deletion
            // can be traced.
            store(k, "0532" + k, "D" + k, "H" + k, k != 2);
            prefs().edit().putInt(AppUtils.movesKey(CREATE + k, null), 10 * k)
                    .putLong(AppUtils.designerPhoneKey(CREATE + k, null), 15550000000L + k)
                    .putInt(AppUtils.highestPointsKey(CREATE + k, null), 100 + k).commit();
        }
        // A draft on "+" that must survive the whole test.
        prefs().edit().putString(AppUtils.levelKey(CREATE, null), board("0111")).commit();
        SelectPackLevel packs = myCreation();
        CreateLevel editor = edit(packs, 0);
        // Opened through ManageLevel's Edit, the editor works in Edit_Level mode on the stored
        // board of level 1.
        assertEquals(GameState.LevelMode.Edit_Level, GameState.playerMode);
        assertEquals("[0, 5, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(GameState.editorBoard[2]));
        tool(editor, 1);
        tap(editor, 5, 2);
        // Save, Play and Store write to the edited level, and the draft of "+" stays.
        button(editor, "saveDraftButtonIcon").performClick();
        // Trace: tool 1 at (5,2) writes 1 there, so Save stores "053211" under CREATE + 1.
        assertEquals(board("053211"), prefs().getString(AppUtils.levelKey(CREATE + 1, null), ""));
        tool(editor, 2);
        tap(editor, 5, 2);
        button(editor, "nextPlayButtonIcon").performClick();
        // Tool 2 at (5,2) clears that cell back to 0, and Play stores the board as it stands.
        assertEquals(board("05321"), prefs().getString(AppUtils.levelKey(CREATE + 1, null), ""));
        GameBoard board = AppDriver.follow(editor, GameBoard.class);
        AppDriver.tapCell(board, 2, 2);
        Congratulations done = AppDriver.follow(board, Congratulations.class);
        AppDriver.image(done, GameState.storeLevelBitmap).performClick();
        packs = AppDriver.follow(done, SelectPackLevel.class);
        // Storing an edited level keeps the count at 3 and leaves the "+" draft as it was.
        assertEquals(3, prefs().getInt(key(R.string.num_of_my_creation_level_key), 0));
        assertEquals(board("05321"), prefs().getString(AppUtils.levelKey(CREATE + 1, null), ""));
        assertEquals(board("0111"), prefs().getString(AppUtils.levelKey(CREATE, null), ""));

        // Delete level 2: level 3 moves up with all it holds.
        level(packs, 1).performLongClick();
        ManageLevel manage = AppDriver.follow(packs, ManageLevel.class);
        AppDriver.text(manage, "Share");
        AppDriver.text(manage, "Delete").performClick();
        DisplayMsgBox sure = AppDriver.follow(manage, DisplayMsgBox.class);
        // The confirm box's OK is handed straight to ManageLevel, and ManageLevel's result to the
        // pack screen, as Android would return them.
        shadowOf(manage).receiveResult(sure.getIntent(), Activity.RESULT_OK, null);
        shadowOf(packs).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(), null);
        assertEquals(2, prefs().getInt(key(R.string.num_of_my_creation_level_key), 0));
        // Two stored levels plus "+" make three buttons.
        assertEquals(3, levels(packs).size());
        assertEquals(board("05323"), prefs().getString(AppUtils.levelKey(CREATE + 2, null), ""));
        assertEquals("D3", prefs().getString(AppUtils.designerKey(CREATE + 2, null), ""));
        assertEquals("H3", prefs().getString(AppUtils.hintKey(CREATE + 2, null), ""));
        assertTrue(prefs().getBoolean(AppUtils.completedKey(CREATE + 2, null), false));
        assertEquals(30, prefs().getInt(AppUtils.movesKey(CREATE + 2, null), 0));
        assertEquals(15550000003L, prefs().getLong(AppUtils.designerPhoneKey(CREATE + 2, null), 0));
        assertEquals(103, prefs().getInt(AppUtils.highestPointsKey(CREATE + 2, null), 0));
        // Level 1 keeps its own designer, phone and points.
        assertEquals("D1", prefs().getString(AppUtils.designerKey(CREATE + 1, null), ""));
        assertEquals(15550000001L, prefs().getLong(AppUtils.designerPhoneKey(CREATE + 1, null), 0));
        assertEquals(101, prefs().getInt(AppUtils.highestPointsKey(CREATE + 1, null), 0));
    }

    @Test
    public void playNeedsBoxesRedCellsInPairsAnUnsolvedBoardAndTheDog() {
        SelectPackLevel packs = myCreation();
        level(packs, 0).performClick();
        CreateLevel editor = AppDriver.follow(packs, CreateLevel.class);
        View play = button(editor, "nextPlayButtonIcon");
        play.performClick();
        assertEquals("Please add some boxes in the design.", message(editor));
        tool(editor, 4);
        tap(editor, 2, 2);
        play.performClick();
        assertEquals("Please add some Red cells in the design.", message(editor));
        tool(editor, 3);
        tap(editor, 3, 2);
        tap(editor, 4, 2);
        play.performClick();
        assertEquals("Number of boxes must match the number of Red cells.", message(editor));
        // A second tap with the red-cell tool on (3,2) makes the counts agree, so the check moves
        // on to the dog.
        tap(editor, 3, 2);
        play.performClick();
        assertEquals("Where is the dog ? Please add it.", message(editor));
        // These two taps with the same tool leave a board the editor reports as already solved,
        // with no dog placed yet.
        tap(editor, 4, 2);
        tap(editor, 2, 2);
        play.performClick();
        assertEquals("The board is already solved. Please create a challenge.", message(editor));
        // Tool 0 deselects the current tool, after which a tap on the grid brings a message
        // instead of a change.
        tool(editor, 0);
        tap(editor, 4, 2);
        assertTrue(message(editor).startsWith("No drawing tool is selected."));
    }

    @Test
    public void helpShowsItsThreeSectionsAndScrolls() {
        SelectPackLevel packs = myCreation();
        level(packs, 0).performClick();
        CreateLevel editor = AppDriver.follow(packs, CreateLevel.class);
        button(editor, "questionButtonIcon").performClick();
        HowToCreateLevel help = AppDriver.follow(editor, HowToCreateLevel.class);
        AppDriver.text(help, ":: Design ::");
        AppDriver.text(help, ":: Play & Store ::");
        AppDriver.text(help, ":: Share ::");
        for (int id : new int[] {R.id.action_bar_restart, R.id.action_bar_undo, R.id.action_bar_settings,
                R.id.action_bar_select_pack}) {
            assertFalse(help.findViewById(id).isShown());
        }
        button(help, "downBitmap").performClick();
        // Lets the scroll started by the tap run on the looper.
        AppDriver.idle(1000);
        ScrollView page = null;
        // Keeps the last ScrollView in tree order.
        for (View view : AppDriver.views(help)) {
            page = view instanceof ScrollView ? (ScrollView) view : page;
        }
        // what the next frame's draw pass does with the scroll the tap started
        page.computeScroll();
        assertTrue(page.getScrollY() > 0);
        help.onBackPressed();
        // The help screen's result goes back to the editor.
        shadowOf(editor).receiveResult(help.getIntent(), shadowOf(help).getResultCode(), null);
        assertFalse(editor.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    private static SharedPreferences prefs() {
        // The same preferences file the app reads, named by GameState.prefsName; mode 0 is
        // private.
        return RuntimeEnvironment.getApplication().getSharedPreferences(GameState.prefsName, 0);
    }

    private static String key(int id) {
        // Preference key names are string resources, so they are read from the app's resources.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A stored board: row 2 begins with these digits, every other cell is wall. */
    private static String board(String row2) {
        // E.g. board("05") gives all '0' except '5' at offset 2 * boardColumns + 1, the cell at
        // column 1 of row 2.
        char[] cells = new char[GameState.boardRows * GameState.boardColumns];
        Arrays.fill(cells, '0');
        row2.getChars(0, row2.length(), cells, 2 * GameState.boardColumns);
        return new String(cells);
    }

    /** My Creation level k (from 1) as Store leaves it. */
    private static void store(int k, String row2, String designer, String hints, boolean completed) {
        // Also sets the level count to k, so levels must be seeded from k = 1 upward for the count
        // to end at the highest k.
        prefs().edit().putString(AppUtils.levelKey(CREATE + k, null), board(row2))
                .putString(AppUtils.designerKey(CREATE + k, null), designer)
                .putString(AppUtils.hintKey(CREATE + k, null), hints)
                .putBoolean(AppUtils.completedKey(CREATE + k, null), completed)
                .putInt(key(R.string.num_of_my_creation_level_key), k).commit();
    }

    /** The pack screen from the start screen, My Creation unlocked (the flag the loaders read). */
    private static SelectPackLevel myCreation() {
        // installed as after a first run, whose migration writes every pack's flag
        prefs().edit().putInt(key(R.string.installed_version_key), 23)
                .putBoolean(AppUtils.getPackUnlockedKey(GameState.packCount - 1, null), true).commit();
        MainBoard main = AppDriver.startApp();
        main.findViewById(R.id.action_bar_select_pack).performClick();
        return AppDriver.follow(main, SelectPackLevel.class);
    }

    /** My Creation's level buttons, "+" last; the pack is opened first if it is closed. */
    private static List<TextView> levels(SelectPackLevel packs) {
        // The My Creation pack's level buttons sit in the view right after its icon in the same
        // parent.
        View icon = AppDriver.image(packs, GameState.pack8Bitmap);
        ViewGroup list = (ViewGroup) icon.getParent();
        ViewGroup pack = (ViewGroup) list.getChildAt(list.indexOfChild(icon) + 1);
        // A closed pack is opened by tapping its icon, then given time to lay out its buttons.
        if (pack.getVisibility() != View.VISIBLE) {
            icon.performClick();
            AppDriver.idle(500);
        }
        List<TextView> buttons = new ArrayList<>();
        for (int i = 0; i < pack.getChildCount(); i++) {
            if (pack.getChildAt(i) instanceof TextView) {
                buttons.add((TextView) pack.getChildAt(i));
            }
        }
        return buttons;
    }

    private static TextView level(SelectPackLevel packs, int k) {
        // k counts from 0, and the last index is "+".
        return levels(packs).get(k);
    }

    /** Long-press level k, Edit: the editor that the pack screen opens. */
    private static CreateLevel edit(SelectPackLevel packs, int k) {
        // A long press opens ManageLevel; its Edit result goes back to the pack screen, which then
        // starts the editor.
        level(packs, k).performLongClick();
        ManageLevel manage = AppDriver.follow(packs, ManageLevel.class);
        AppDriver.text(manage, "Edit").performClick();
        shadowOf(packs).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(), null);
        return AppDriver.follow(packs, CreateLevel.class);
    }

    /** Picks tool n of the editor's bar (1 room ... 5 dog), or none for 0. */
    private static void tool(CreateLevel editor, int n) {
        // Index 0 is never clicked; tool n's button is the bar item at index n.
        int[] bar = {0, R.id.action_bar_undo, R.id.action_bar_restart, R.id.action_bar_select_pack,
                R.id.action_bar_settings, R.id.action_bar_exit};
        // No click when n is already picked, since clicking the picked tool's button is what the n
        // == 0 case uses to deselect it.
        if (editor.currentTool != n) {
            editor.findViewById(bar[n == 0 ? editor.currentTool : n]).performClick();
        }
    }

    private static void tap(Activity editor, int x, int y) {
        for (View view : AppDriver.views(editor)) {
            if (view instanceof GridView) {
                // position counts row-major: cell (x, y) is y * cellCountX + x.
                int position = y * GameState.cellCountX + x;
                ((GridView) view).performItemClick(((GridView) view).getChildAt(position), position, position);
            }
        }
    }

    /** The shown image view that draws the screen's bitmap of that name. */
    private static View button(Activity activity, String bitmap) {
        try {
            // The bitmap is read from a field of the screen by reflection, and image then finds
            // the shown view drawing that exact object.
            java.lang.reflect.Field field = activity.getClass().getDeclaredField(bitmap);
            field.setAccessible(true);
            return AppDriver.image(activity, (Bitmap) field.get(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static TextView helpBox(Activity editor) {
        for (View view : AppDriver.views(editor)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().contains("Stop this msg")) {
                return (TextView) view;
            }
        }
        // null when the help box is not shown.
        return null;
    }

    private static List<EditText> fields(Activity info) {
        List<EditText> fields = new ArrayList<>();
        for (View view : AppDriver.views(info)) {
            if (view instanceof EditText) {
                fields.add((EditText) view);
            }
        }
        return fields;
    }

    /** The message of the last message box the screen opened. */
    private static String message(Activity activity) {
        // Drains every started intent and keeps the "displayMessage" extra of the last
        // DisplayMsgBox, or null if none was started, so a later follow only sees screens started
        // after this call.
        String message = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotNull(next.getComponent());
            if (next.getComponent().getClassName().equals(DisplayMsgBox.class.getName())) {
                message = next.getStringExtra("displayMessage");
            }
        }
        return message;
    }
}
