package lanberex.jbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Activity that creates/edits a level.
 *
 * IMPORTANT NOTE: To keep things consistent, do not ever use direct row/column number to address cells in the game board.
 *                 Use the (x,y) coordinates instead. This system fixes the direction those numbers increase, as follows:
 *                 - From left to right (of the game board), x coordinate increases.
 *                 - From top to bottom (of the game board), y coordinate increases.
 *                 To convert (x,y) coordinates into an array index, use formula: y * GameState.cellCountX + x
 *
 */
public class CreateLevel extends AppCompatActivity {

    /** Handles changes in this user interface */
    private static Handler handler = new Handler();
    /** Context of this activity */
    private static Context appContext;

    /** 2D grid view for the game board */
    private static GridView boardGrid;
    /** View that draws the background image of the board */
    public static ImageView boardImage;
    /** View that draws the dog in the game board */
    public static BoxView dogView;

    /** Room icon in the toolbar */
    private Bitmap roomIcon;
    /** Wall icon in the toolbar */
    private Bitmap wallIcon;
    /** Hole icon in the toolbar */
    private Bitmap holeIcon;
    /** Box icon in the toolbar */
    private Bitmap boxIcon;
    /** Player icon in the toolbar */
    private Bitmap playerIcon;
    /** Room icon in the toolbar (used when it's selected) */
    private Bitmap roomSelectIcon;
    /** Wall icon in the toolbar (used when it's selected) */
    private Bitmap wallSelectIcon;
    /** Hole icon in the toolbar (used when it's selected) */
    private Bitmap holeSelectIcon;
    /** Box icon in the toolbar (used when it's selected) */
    private Bitmap boxSelectIcon;
    /** Player icon in the toolbar (used when it's selected) */
    private Bitmap playerSelectIcon;
    /** Back arrow button (on the bottom bar) */
    private Bitmap backButtonIcon;
    /** Edit level info button (on the bottom bar) */
    private Bitmap editButtonIcon;
    /** Next play button (on the bottom bar) */
    private Bitmap nextPlayButtonIcon;
    /** Save draft button (on the bottom bar) */
    private Bitmap saveDraftButtonIcon;
    /** Help button (on the bottom bar) */
    private Bitmap questionButtonIcon;
    /** Help background (the message) */
    private Bitmap helpBackgroundIcon;

    /** 2D array of all the game board cells as shown by the grid. It is one cell wider than
     *  {@link GameState#editorBoard GameState.editorBoard} in all 4 directions, so cell (x,y) is boardTiles[y+1][x+1].
     *    0 =>  Wall
     *    1 =>  Room
     *    2 =>  Red
     *    3 =>  Box
     *    4 =>  Solved Box (Red)
     *    5 =>  Player
     *    6 =>  Player on Red cell
     */
    private int[][] boardTiles;

    /** Loading message view */
    TextView savedDraftView;
    /** Loading message view */
    TextView loadingView;

    /** Used to track if we're waiting for the activity result */
    private boolean awaitingSaveResult = false;
    /** Used to track if there are unsaved changes in this design */
    private boolean unsavedChanges = false;

    /** Tracks if the loading message box is shown */
    boolean loadingShown = false;

    /** Scale for the toolbar buttons and icons */
    private float sizeScale = 1.5f;
    /** Width of the help box in tiles */
    private int helpWidthTiles = 6;
    /** Height of the help box in tiles */
    private int helpHeightTiles = 4;
    /** Tracks the currently selected tool in the toolbar.
     *    0 means no tool selected,
     *    1 means Room,
     *    2 means Wall,
     *    3 means Hole,
     *    4 means Box,
     *    5 means Player.
     */
    int currentTool = 1;
    /** Number of red cells in the current design */
    int redCount = 0;
    /** Number of boxes in the current design */
    int boxCount = 0;
    /** Number of boxes placed on red cells */
    int solvedCount = 0;

    /** Tracks X position of the player */
    int playerX = -1;
    /** Tracks Y position of the player */
    int playerY = -1;

    /**
     * Recomputes the icons of the cell at (x,y) and its 8 neighbours.
     */
    private void updateCellIcons(int x, int y) {
        /* Copy the 5x5 area around the cell (boardTiles is offset by one cell) */
        int[][] area = new int[5][5];
        // The 5x5 block is read from boardTiles, which has a one-cell border. Its rows y-1..y+3
        // and columns x-1..x+3 are board cells (x-2..x+2, y-2..y+2). This stays in bounds only
        // when 1 <= x <= cellCountX-2 and 1 <= y <= cellCountY-2, which the board click handler
        // enforces.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                area[row][col] = boardTiles[y - 1 + row][x - 1 + col];
            }
        }
        // Only the 3x3 result is written back, and it matches board cells (x-1..x+1, y-1..y+1).
        // The outer ring of the 5x5 copy only gives those cells their neighbours.
        int[][] icons = AppUtils.computeCellIcons(area, 5, 5, true);
        /* Update the 3x3 cells around the cell */
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Grid children are laid out row-major, so board cell (x-1+col, y-1+row) is child
                // index y*cellCountX+x as the class note says. With cellCountX = 10, cell (3,2) is
                // child 23.
                int index = (y - 1 + row) * GameState.cellCountX + (x - 1 + col);
                ((ImageView) boardGrid.getChildAt(index)).setImageResource(icons[row][col]);
            }
        }
    }

    /**
     * Saves the level.
     * @return True if level was saved successfully, false otherwise
     */
    final boolean saveLevel() {
        // Stays true unless building or writing the board string throws. The return value of
        // commit() itself is not checked.
        boolean isSaved = true;
        SharedPreferences pref = getSharedPreferences(GameState.prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        /* Save the current board */
        try {
            /* Build the string to save */
            String tempString = "";
            // The board is stored as one digit per cell in row-major order with no separators. A
            // 3x2 board with rows {0,1,0} and {2,3,0} becomes "010230". onCreate reads it back
            // with the same cellCountX stride, so both loops must keep the same order.
            for (int r=0; r<GameState.cellCountY; r++) {
                for (int c=0; c<GameState.cellCountX; c++)
                    tempString += GameState.editorBoard[r][c];
            }
            /* Save it */
            editor.putString(AppUtils.levelKey(GameState.gameLevel, appContext), tempString);
            /* Save the changes */
            editor.commit();
            /* Set the flag */
            unsavedChanges = false;
        }
        catch (Exception ex) {
            /* Display the error */
            String displayMessageString = appContext.getString(R.string.read_write_error_msg);
            Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
            intent.putExtra("displayMessage", displayMessageString);
            intent.putExtra("messageBoxType", 1);
            startActivity(intent);
            isSaved = false;
        }
        /* Return if the save was successful */
        return isSaved;
    }

    /**
     * Called when an activity launched from here exits.
     *
     * @param requestCode Request code
     * @param resultCode  Result - Are we supposed to exit or stay ?
     * @param data Result data
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // RESULT_OK with awaitingSaveResult set means the save prompt from onBackPressed answered
        // "yes". RESULT_OK without it comes from an activity started with request code 0, such as
        // the test play or help screen, and closes this editor as well.
        if (resultCode == RESULT_OK) {
            if (awaitingSaveResult) {
                // Cleared before any other work so a later result is not mistaken for the save
                // prompt's answer.
                awaitingSaveResult = false;
                /* Attempt to save the current design */
                saveLevel();
                /* Exit immediately */
                setResult(RESULT_CANCELED);
                // RESULT_CANCELED is passed up even after a save, so the caller treats it the same
                // as a plain back exit.
                finish();
            } else {
                /* Exit the activity */
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            // A cancel with no pending prompt, for example returning from test play, leaves the
            // editor open.
            if (awaitingSaveResult) {
                awaitingSaveResult = false;
                /* Exit the activity without saving anything */
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        /* Hide the loading view (if shown) */
        if (loadingShown) {
            // Hidden for every result, so the "Loading..." cover from the play button never stays
            // over the board after returning.
            loadingView.setVisibility(View.INVISIBLE);
            loadingShown = false;
        }
    }

    /**
     * Called by Android when the back key was pressed
     */
    @Override
    public void onBackPressed() {
        /* Are there any unsaved changes to this design ? */
        if (unsavedChanges) {
            /* Set the flag to true so that we don't miss the activity result */
            awaitingSaveResult = true;
            /* Yes. Ask if they want to save */
            String displayMessageString = "Do you want to save the changes before we go back ?";
            // The flag is set before launching so that onActivityResult treats this box's result
            // as the save answer.
            Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
            intent.putExtra("displayMessage", displayMessageString);
            intent.putExtra("messageBoxType", 2);
            // Request code 0 is shared with the play and help launches. awaitingSaveResult is what
            // tells the results apart.
            startActivityForResult(intent, 0);
        } else {
            /* No unsaved changes in this design. Exit immediately */
            setResult(RESULT_CANCELED);
            // Nothing changed, so the editor leaves without a prompt and without writing to
            // preferences.
            finish();
        }
    }

    /**
     * Called by Android when this activity is created
     *
     * @param savedInstanceState Saved state information
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same local is reused for every raw bitmap before scaling, so only the scaled copies
        // stay in the fields.
        Bitmap rawBitmap;
        /* Super class */
        super.onCreate(savedInstanceState);
        /* Calculate various sizes */
        AppUtils.restoreState(this, savedInstanceState);
        /* Calculate the button sizes */
        final int toolbarButtonSize = (int) (GameState.roomSize * sizeScale);
        /* Scale the menu icons */
        Resources resources = getResources();
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_room);
        roomIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_wall);
        wallIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_hole);
        holeIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_box);
        boxIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_player);
        playerIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_room_select);
        roomSelectIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_wall_select);
        wallSelectIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_hole_select);
        holeSelectIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_box_select);
        boxSelectIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_toolbar_player_select);
        playerSelectIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);

        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_button_back);
        // The back and help icons use one room size. The edit, play and draft icons use the larger
        // toolbar size.
        backButtonIcon = AppUtils.scaleBitmap(rawBitmap, GameState.roomSize, GameState.roomSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_button_edit);
        editButtonIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_button_next_play);
        nextPlayButtonIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_button_save_draft);
        saveDraftButtonIcon = AppUtils.scaleBitmap(rawBitmap, toolbarButtonSize, toolbarButtonSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_button_question);
        questionButtonIcon = AppUtils.scaleBitmap(rawBitmap, GameState.roomSize, GameState.roomSize);
        rawBitmap = AppUtils.loadBitmap(resources, R.mipmap.box_help_msg_box);
        // The help background is helpWidthTiles x helpHeightTiles rooms. With roomSize = 64 that
        // is 384 x 256 px, and it must match the help box layout below.
        helpBackgroundIcon = AppUtils.scaleBitmap(rawBitmap, GameState.roomSize * helpWidthTiles, GameState.roomSize * helpHeightTiles);
        /* Save the context */
        appContext = this;

        /* Load the design and set it in the Gameboard icons array */
        int row;
        int col;
        final SharedPreferences pref = getSharedPreferences(GameState.prefsName, MODE_PRIVATE);
        /* Save the draft info in case we've to restart */
        try {
            SharedPreferences.Editor editor = pref.edit();
            // Stores gameLevel under the last-level key before loading, so a restart can reopen
            // this design. A failure here is ignored and the load still runs.
            editor.putInt(getString(R.string.last_level_key), GameState.gameLevel);
            editor.commit();
        } catch (Exception ignored) {}
        /* Load the saved design */
        try {
            // If nothing is stored, the empty string makes the first array read throw, and the
            // catch block fills the board with walls. A stored string shorter than
            // cellCountX*cellCountY cells is handled the same way.
            String game_editor_info = pref.getString(AppUtils.levelKey(GameState.gameLevel, appContext), "");
            char[] game_editor_array = new char[game_editor_info.length()];
            game_editor_info.getChars(0, game_editor_info.length(), game_editor_array, 0);
            for (row = 0; row < GameState.cellCountY; row++) {
                for (col = 0; col < GameState.cellCountX; col++) {
                    // Each cell is one decimal digit. The counters are rebuilt from the codes: 2
                    // and 4 add a red cell, 3 and 4 add a box, 4 adds a solved box, and 5 and 6
                    // set the player position.
                    GameState.editorBoard[row][col] = Character.getNumericValue(game_editor_array[row*GameState.cellCountX + col]);
                    switch (GameState.editorBoard[row][col]) {
                        case 2:
                            redCount++;
                            break;
                        case 3:
                            boxCount++;
                            break;
                        case 4:
                            redCount++;
                            boxCount++;
                            solvedCount++;
                            break;
                        case 5:
                            playerX = col;
                            playerY = row;
                            break;
                        case 6:
                            redCount++;
                            playerX = col;
                            playerY = row;
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            /* Initialise the game board, fill it with walls */
            int[] emptyRow = new int[GameState.cellCountX];
            // Code 0 is a wall. Each row gets its own clone, so editing one cell never changes the
            // other rows.
            for (int i = 0; i < GameState.cellCountX; i++)
                emptyRow[i] = 0;
            for (row = 0; row < GameState.cellCountY; row++) {
                GameState.editorBoard[row] = emptyRow.clone();
            }
            // The loop may have counted part of the string before it threw, so the counters are
            // reset to match the all-wall board.
            redCount = 0;
            boxCount = 0;
            solvedCount = 0;
            playerX = -1;
            playerY = -1;
        }

        /* CONSTANTS for the customised action bar */
        ViewGroup customView = (ViewGroup) getLayoutInflater().inflate(R.layout.game_action_bar, null);
        /* Get action bar */
        ActionBar actionBar = getSupportActionBar();
        /* Set custom action bar */
        if (actionBar != null) {
            /* Disable a lot of stuff */
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            /* Allow custom view */
            actionBar.setCustomView(customView);
            /* Remove the padding around the custom view */
            Toolbar parent = (Toolbar) customView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            parent.setPadding(0,0,0,0);
            /* Set the background color */
            int applicationColor = getResources().getColor(R.color.darkslategray);
            actionBar.setBackgroundDrawable(new ColorDrawable(applicationColor));
        }
        /* Customise title text */
        final ImageView actionBarTitle = (ImageView) findViewById(R.id.action_bar_title);
        /* Customise room tool button */
        final ImageView roomToolButton = (ImageView) findViewById(R.id.action_bar_undo);
        /* Customise wall tool button */
        final ImageView wallToolButton = (ImageView) findViewById(R.id.action_bar_restart);
        /* Customise hole tool button */
        final ImageView holeToolButton = (ImageView) findViewById(R.id.action_bar_select_pack);
        /* Customise box tool button */
        final ImageView boxToolButton = (ImageView) findViewById(R.id.action_bar_settings);
        /* Customise player tool button */
        final ImageView playerToolButton = (ImageView) findViewById(R.id.action_bar_exit);
        /* Hide the about icon (the title opens About here) */
        findViewById(R.id.action_bar_about_me).setVisibility(View.INVISIBLE);
        /* Title */
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(GameState.titleWidth, GameState.titleHeight);
        // The title image sits at the left. Tapping it opens the About screen and does not change
        // the board.
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        actionBarTitle.setLayoutParams(lp);
        actionBarTitle.setImageResource(GameState.titleImage);
        actionBarTitle.setPadding(0, 0, 0, 0);
        actionBarTitle.setClickable(true);
        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                Intent intent = new Intent(getApplicationContext(), AboutMe.class);
                startActivity(intent);
            }
        });
        /* Player tool button */
        lp = new RelativeLayout.LayoutParams(toolbarButtonSize + (GameState.roomSize * 3) / 8, toolbarButtonSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        playerToolButton.setLayoutParams(lp);
        playerToolButton.setImageBitmap(playerIcon);
        playerToolButton.setPadding(GameState.roomSize / 8, 0, GameState.roomSize / 4, 0);
        playerToolButton.setClickable(true);
        playerToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Tapping the selected tool clears the selection (tool 0). Selecting a tool
                // redraws all five icons so only one ever shows as selected.
                if (currentTool == 5) {
                    currentTool = 0;
                    playerToolButton.setImageBitmap(playerIcon);
                } else {
                    currentTool = 5;
                    roomToolButton.setImageBitmap(roomIcon);
                    wallToolButton.setImageBitmap(wallIcon);
                    holeToolButton.setImageBitmap(holeIcon);
                    boxToolButton.setImageBitmap(boxIcon);
                    playerToolButton.setImageBitmap(playerSelectIcon);
                }
            }
        });
        /* Box tool button */
        lp = new RelativeLayout.LayoutParams(toolbarButtonSize + GameState.roomSize / 4, toolbarButtonSize);
        // The buttons are chained right to left with LEFT_OF, so each one must have its layout set
        // after the button it is anchored to.
        lp.addRule(RelativeLayout.LEFT_OF, playerToolButton.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        boxToolButton.setLayoutParams(lp);
        boxToolButton.setImageBitmap(boxIcon);
        boxToolButton.setPadding(GameState.roomSize / 8, 0, GameState.roomSize / 8, 0);
        boxToolButton.setClickable(true);
        boxToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (currentTool == 4) {
                    currentTool = 0;
                    boxToolButton.setImageBitmap(boxIcon);
                } else {
                    currentTool = 4;
                    roomToolButton.setImageBitmap(roomIcon);
                    wallToolButton.setImageBitmap(wallIcon);
                    holeToolButton.setImageBitmap(holeIcon);
                    boxToolButton.setImageBitmap(boxSelectIcon);
                    playerToolButton.setImageBitmap(playerIcon);
                }
            }
        });
        /* Hole tool button */
        lp = new RelativeLayout.LayoutParams(toolbarButtonSize + GameState.roomSize / 4, toolbarButtonSize);
        lp.addRule(RelativeLayout.LEFT_OF, boxToolButton.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        holeToolButton.setLayoutParams(lp);
        holeToolButton.setImageBitmap(holeIcon);
        holeToolButton.setPadding(GameState.roomSize / 8, 0, GameState.roomSize / 8, 0);
        holeToolButton.setClickable(true);
        holeToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (currentTool == 3) {
                    currentTool = 0;
                    holeToolButton.setImageBitmap(holeIcon);
                } else {
                    currentTool = 3;
                    roomToolButton.setImageBitmap(roomIcon);
                    wallToolButton.setImageBitmap(wallIcon);
                    holeToolButton.setImageBitmap(holeSelectIcon);
                    boxToolButton.setImageBitmap(boxIcon);
                    playerToolButton.setImageBitmap(playerIcon);
                }
            }
        });
        /* Wall tool button */
        lp = new RelativeLayout.LayoutParams(toolbarButtonSize + GameState.roomSize / 4, toolbarButtonSize);
        lp.addRule(RelativeLayout.LEFT_OF, holeToolButton.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        wallToolButton.setLayoutParams(lp);
        wallToolButton.setImageBitmap(wallIcon);
        wallToolButton.setPadding(GameState.roomSize / 8, 0, GameState.roomSize / 8, 0);
        wallToolButton.setClickable(true);
        wallToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (currentTool == 2) {
                    currentTool = 0;
                    wallToolButton.setImageBitmap(wallIcon);
                } else {
                    currentTool = 2;
                    roomToolButton.setImageBitmap(roomIcon);
                    wallToolButton.setImageBitmap(wallSelectIcon);
                    holeToolButton.setImageBitmap(holeIcon);
                    boxToolButton.setImageBitmap(boxIcon);
                    playerToolButton.setImageBitmap(playerIcon);
                }
            }
        });
        /* Room tool button */
        lp = new RelativeLayout.LayoutParams(toolbarButtonSize + GameState.roomSize / 8, toolbarButtonSize);
        lp.addRule(RelativeLayout.LEFT_OF, wallToolButton.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        roomToolButton.setLayoutParams(lp);
        // Room (tool 1) is selected at start to match the initial value of currentTool.
        roomToolButton.setImageBitmap(roomSelectIcon);
        roomToolButton.setPadding(0, 0, GameState.roomSize / 8, 0);
        roomToolButton.setClickable(true);
        roomToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (currentTool == 1) {
                    currentTool = 0;
                    roomToolButton.setImageBitmap(roomIcon);
                } else {
                    currentTool = 1;
                    roomToolButton.setImageBitmap(roomSelectIcon);
                    wallToolButton.setImageBitmap(wallIcon);
                    holeToolButton.setImageBitmap(holeIcon);
                    boxToolButton.setImageBitmap(boxIcon);
                    playerToolButton.setImageBitmap(playerIcon);
                }
            }
        });

        /* Layout object to put the draft message and the game areas */
        RelativeLayout gameArea = new RelativeLayout(this);
        /* Parameters for the game board grid */
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        /* Game board background image */
        boardImage = new ImageView(this);
        // The background is sized to the whole board, cellCountX x cellCountY rooms, so it lines
        // up with the grid columns.
        RelativeLayout.LayoutParams boardImageParams = new RelativeLayout.LayoutParams(GameState.roomSize * GameState.cellCountX, GameState.roomSize * GameState.cellCountY);
        boardImageParams.rightMargin = 0;
        boardImageParams.topMargin = 0;
        boardImage.setLayoutParams(boardImageParams);
        boardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        /* Cache the application context */
        Context cacheContext = appContext;

        /* Do as user prefers */
        if (GameState.backgroundType == 1) {
            /* Is the image available ? */
            if (!GameState.lowMemory) {
                /* Draw it */
                try {
                    boardImage.setImageBitmap(GameState.backgroundImage);
                } catch (Exception ignored) {
                    /* Something went wrong. Don't draw the image */
                    GameState.lowMemory = true;
                    boardImage.setBackgroundDrawable(cacheContext.getResources().getDrawable(R.color.black));
                    // When the image cannot be shown, the fallback colour and shade replace the
                    // active ones. Code elsewhere that uses cellBackground will see the change.
                    GameState.cellBackground = GameState.imageFallbackColor; GameState.cellBorder = GameState.imageFallbackShade;
                } catch (OutOfMemoryError ignored) {
                    /* Oops, the system is running out of memory. Don't draw the image */
                    GameState.lowMemory = true;
                    boardImage.setBackgroundDrawable(cacheContext.getResources().getDrawable(R.color.black));
                    GameState.cellBackground = GameState.imageFallbackColor; GameState.cellBorder = GameState.imageFallbackShade;
                }
            } else {
                /* Can't draw the image */
                boardImage.setBackgroundDrawable(cacheContext.getResources().getDrawable(R.color.black));
                GameState.cellBackground = GameState.imageFallbackColor; GameState.cellBorder = GameState.imageFallbackShade;
            }
        } else if (GameState.backgroundType == 3) {
            /* Is the theme available ? */
            if (!GameState.lowMemory) {
                /* Draw it */
                try {
                    boardImage.setImageBitmap(GameState.themeImage);
                } catch (Exception ignored) {
                    /* Something went wrong. Don't draw the theme */
                    GameState.lowMemory = true;
                    boardImage.setBackgroundDrawable(cacheContext.getResources().getDrawable(R.color.black));
                    GameState.cellBackground = GameState.themeFallbackColor; GameState.cellBorder = GameState.themeFallbackShade;
                } catch (OutOfMemoryError ignored) {
                    /* Oops, the system is running out of memory. Don't draw the theme */
                    GameState.lowMemory = true;
                    boardImage.setBackgroundDrawable(cacheContext.getResources().getDrawable(R.color.black));
                    GameState.cellBackground = GameState.themeFallbackColor; GameState.cellBorder = GameState.themeFallbackShade;
                }
            } else {
                /* Can't draw the theme */
                boardImage.setBackgroundDrawable(cacheContext.getResources().getDrawable(R.color.black));
                GameState.cellBackground = GameState.themeFallbackColor; GameState.cellBorder = GameState.themeFallbackShade;
            }
        } else {
            // Background types other than 1 and 3 always use plain black.
            boardImage.setBackgroundDrawable(cacheContext.getResources().getDrawable(R.color.black));
        }
        gameArea.addView(boardImage);
        /* Initialise the grid that creates the board */
        boardGrid = new GridView(this);
        /* Board size should increase in all directions */
        boardGrid.setStretchMode(GridView.NO_STRETCH);
        boardGrid.setLayoutParams(gridParams);
        final int numColumns = GameState.cellCountX;
        boardGrid.setNumColumns(numColumns);
        boardGrid.setColumnWidth(GameState.roomSize);
        boardGrid.setHorizontalSpacing(0);
        boardGrid.setVerticalSpacing(0);
        boardGrid.setHorizontalScrollBarEnabled(false);
        boardGrid.setVerticalScrollBarEnabled(false);
        final BoardAdapter cadapter = new BoardAdapter(this, handler, true);
        boardGrid.setAdapter(cadapter);
        // The adapter's array is shared, not copied here, so writes to boardTiles change the tiles
        // the adapter supplies.
        boardTiles = cadapter.boardTiles;
        /* Register Item click listener */
        boardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                /* Calculate X, Y coordinates of the clicked cell */
                int x = position % GameState.cellCountX;
                int y = position / GameState.cellCountX;
                /* Cell click should be honoured only when it lies from 1 to cellCount-2 rows and 1 to cellCount-2 columns */
                if ((x != 0) &&
                        (x != GameState.cellCountX - 1) &&
                        (y != 0) &&
                        (y != GameState.cellCountY - 1)) {
                    int newCellType;
                    /* Do as the toolbar tool is set */
                    switch (currentTool) {
                        case 0:
                            /* No tool selected, display a warning */
                            final String displayMessageString = "No drawing tool is selected. Please select a drawing tool from the toolbar first.";
                            Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                            intent.putExtra("displayMessage", displayMessageString);
                            intent.putExtra("messageBoxType", 1);
                            startActivity(intent);
                            break;

                        case 1:
                            /* Room tool is selected, do as per existing cell icon */
                            newCellType = -1;
                            // Room erases any content. Counters drop for each red cell, box or
                            // player removed, and removing the player hides the dog.
                            switch (GameState.editorBoard[y][x]) {
                                case 0:
                                    newCellType = 1;
                                    break;
                                case 1:
                                    newCellType = 1;
                                    break;
                                case 2:
                                    redCount--;
                                    newCellType = 1;
                                    break;
                                case 3:
                                    boxCount--;
                                    newCellType = 1;
                                    break;
                                case 4:
                                    redCount--;
                                    boxCount--;
                                    solvedCount--;
                                    newCellType = 1;
                                    break;
                                case 5:
                                    playerX = -1; playerY = -1;
                                    dogView.setPositionX(0);
                                    dogView.setPositionY(0);
                                    dogView.updateLayout();
                                    dogView.setVisibility(View.INVISIBLE);
                                    newCellType = 1;
                                    break;
                                case 6:
                                    playerX = -1; playerY = -1;
                                    redCount--;
                                    dogView.setPositionX(0);
                                    dogView.setPositionY(0);
                                    dogView.updateLayout();
                                    dogView.setVisibility(View.INVISIBLE);
                                    newCellType = 1;
                                    break;
                            }
                            // Painting a room over a room changes nothing, so unsavedChanges stays
                            // unset.
                            if (GameState.editorBoard[y][x] != 1) {
                                GameState.editorBoard[y][x] = newCellType;
                                boardTiles[y+1][x+1] = newCellType;
                                /* Update adjacent cells */
                                updateCellIcons(x, y);
                                unsavedChanges = true;
                            }
                            break;

                        case 2:
                            /* Wall tool is selected, do as per existing cell icon */
                            newCellType = -1;
                            switch (GameState.editorBoard[y][x]) {
                                case 0:
                                    newCellType = 0;
                                    break;
                                case 1:
                                    newCellType = 0;
                                    break;
                                case 2:
                                    redCount--;
                                    newCellType = 0;
                                    break;
                                case 3:
                                    boxCount--;
                                    newCellType = 0;
                                    break;
                                case 4:
                                    redCount--;
                                    boxCount--;
                                    solvedCount--;
                                    newCellType = 0;
                                    break;
                                case 5:
                                    playerX = -1; playerY = -1;
                                    dogView.setPositionX(0);
                                    dogView.setPositionY(0);
                                    dogView.updateLayout();
                                    dogView.setVisibility(View.INVISIBLE);
                                    newCellType = 0;
                                    break;
                                case 6:
                                    playerX = -1; playerY = -1;
                                    redCount--;
                                    dogView.setPositionX(0);
                                    dogView.setPositionY(0);
                                    dogView.updateLayout();
                                    dogView.setVisibility(View.INVISIBLE);
                                    newCellType = 0;
                                    break;
                            }
                            // Painting a wall over a wall changes nothing, so unsavedChanges stays
                            // unset.
                            if (GameState.editorBoard[y][x] != 0) {
                                GameState.editorBoard[y][x] = newCellType;
                                boardTiles[y+1][x+1] = newCellType;
                                /* Update adjacent cells */
                                updateCellIcons(x, y);
                                unsavedChanges = true;
                            }
                            break;

                        case 3:
                            /* Hole tool is selected, do as per existing cell icon */
                            newCellType = -1;
                            // Hole toggles the red layer and keeps the content. 1↔2, 3↔4 and 5↔6
                            // swap, and a wall becomes a red cell. redCount and solvedCount change
                            // with it.
                            switch (GameState.editorBoard[y][x]) {
                                case 0:
                                    redCount++;
                                    newCellType = 2;
                                    break;
                                case 1:
                                    redCount++;
                                    newCellType = 2;
                                    break;
                                case 2:
                                    redCount--;
                                    newCellType = 1;
                                    break;
                                case 3:
                                    redCount++;
                                    solvedCount++;
                                    newCellType = 4;
                                    break;
                                case 4:
                                    newCellType = 3;
                                    redCount--;
                                    solvedCount--;
                                    break;
                                case 5:
                                    redCount++;
                                    newCellType = 6;
                                    break;
                                case 6:
                                    newCellType = 5;
                                    redCount--;
                                    break;
                            }
                            GameState.editorBoard[y][x] = newCellType;
                            boardTiles[y+1][x+1] = newCellType;
                            /* Update adjacent cells */
                            updateCellIcons(x, y);
                            unsavedChanges = true;
                            break;

                        case 4:
                            /* Box tool is selected, do as per existing cell icon */
                            newCellType = -1;
                            // Box toggles a box on the cell. It keeps the red layer (1↔3, 2↔4),
                            // turns a wall into a box, and replaces the player (5→3, 6→4) and
                            // hides the dog.
                            switch (GameState.editorBoard[y][x]) {
                                case 0:
                                    boxCount++;
                                    newCellType = 3;
                                    break;
                                case 1:
                                    boxCount++;
                                    newCellType = 3;
                                    break;
                                case 2:
                                    boxCount++;
                                    solvedCount++;
                                    newCellType = 4;
                                    break;
                                case 3:
                                    boxCount--;
                                    newCellType = 1;
                                    break;
                                case 4:
                                    boxCount--;
                                    solvedCount--;
                                    newCellType = 2;
                                    break;
                                case 5:
                                    boxCount++;
                                    playerX = -1; playerY = -1;
                                    dogView.setPositionX(0);
                                    dogView.setPositionY(0);
                                    dogView.updateLayout();
                                    dogView.setVisibility(View.INVISIBLE);
                                    newCellType = 3;
                                    break;
                                case 6:
                                    boxCount++;
                                    solvedCount++;
                                    playerX = -1; playerY = -1;
                                    dogView.setPositionX(0);
                                    dogView.setPositionY(0);
                                    dogView.updateLayout();
                                    dogView.setVisibility(View.INVISIBLE);
                                    newCellType = 4;
                                    break;
                            }
                            GameState.editorBoard[y][x] = newCellType;
                            boardTiles[y+1][x+1] = newCellType;
                            /* Update adjacent cells */
                            updateCellIcons(x, y);
                            unsavedChanges = true;
                            break;

                        case 5:
                            /* Player tool is selected, do as per existing cell icon */
                            newCellType = -1;
                            /* If we were showing player previously somewhere, then remove it */
                            if ((playerX >= 0) && (playerY >= 0) && ((playerX != x) || (playerY != y))) {
                                GameState.editorBoard[playerY][playerX] -= 4;
                                boardTiles[playerY+1][playerX+1] -= 4;
                                /* Update adjacent cells */
                                updateCellIcons(playerX, playerY);
                                unsavedChanges = true;
                            }
                            // Placing the player removes any box on the cell but keeps the red
                            // layer. Tapping the current player cell removes the player (5→1,
                            // 6→2).
                            switch (GameState.editorBoard[y][x]) {
                                case 0:
                                    newCellType = 5;
                                    playerX = x;
                                    playerY = y;
                                    break;
                                case 1:
                                    newCellType = 5;
                                    playerX = x;
                                    playerY = y;
                                    break;
                                case 2:
                                    newCellType = 6;
                                    playerX = x;
                                    playerY = y;
                                    break;
                                case 3:
                                    boxCount--;
                                    newCellType = 5;
                                    playerX = x;
                                    playerY = y;
                                    break;
                                case 4:
                                    boxCount--;
                                    solvedCount--;
                                    newCellType = 6;
                                    playerX = x;
                                    playerY = y;
                                    break;
                                case 5:
                                    playerX = -1; playerY = -1;
                                    newCellType = 1;
                                    break;
                                case 6:
                                    playerX = -1; playerY = -1;
                                    newCellType = 2;
                                    break;
                            }
                            GameState.editorBoard[y][x] = newCellType;
                            boardTiles[y+1][x+1] = newCellType;
                            /* Update adjacent cells */
                            updateCellIcons(x, y);
                            unsavedChanges = true;
                            /* Adjust the dog */
                            if ((playerX >= 0) && (playerY >= 0)) {
                                dogView.setPositionX(x);
                                dogView.setPositionY(y);
                                dogView.updateLayout();
                                dogView.setVisibility(View.VISIBLE);
                            } else {
                                dogView.setPositionX(0);
                                dogView.setPositionY(0);
                                dogView.updateLayout();
                                dogView.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }
                }
            }
        });
        gameArea.addView(boardGrid);
        /* Draw the dog */
        dogView = new BoxView(appContext, 0, false, 0);
        dogView.setBackgroundDrawable(GameState.dogAnimation);
        // Set from the loaded design. When no player was found, playerX and playerY are -1 and the
        // view stays hidden.
        dogView.setPositionX(playerX);
        dogView.setPositionY(playerY);
        dogView.updateLayout();
        if ((playerX >= 0) && (playerY >= 0)) {
            dogView.setVisibility(View.VISIBLE);
        } else {
            dogView.setVisibility(View.INVISIBLE);
        }
        gameArea.addView(dogView);
        /* Animated Saved as draft TextView */
        savedDraftView = new TextView(this);
        savedDraftView.setBackgroundColor(getResources().getColor(R.color.black));
        savedDraftView.setTextColor(getResources().getColor(R.color.white));
        savedDraftView.setText(" Saved as draft ");
        savedDraftView.setGravity(Gravity.CENTER);
        savedDraftView.setClickable(false);
        RelativeLayout.LayoutParams savedDraftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        savedDraftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Lines the "Saved as draft" label up above the draft button, whose right margin is
        // screenWidth/4 - roomSize/4. The label is one extra room further in. topMargin puts it 16
        // rooms from the top.
        savedDraftParams.rightMargin = (GameState.screenWidth / 4) - (GameState.roomSize/4) - GameState.roomSize;
        savedDraftParams.topMargin = GameState.roomSize * 16;
        savedDraftView.setLayoutParams(savedDraftParams);
        savedDraftView.setVisibility(View.INVISIBLE);
        gameArea.addView(savedDraftView);

        /* Calculate scales for the bottom bar and its buttons (using the actual canvas size) */
        final float barScale;
        final float helpButtonScale;
        final float backButtonScale;
        final float nextPlayButtonScale;
        final float saveDraftButtonScale;
        final float editButtonScale;
        /* Is there enough room below the board ? */
        if (GameState.screenHeight >= GameState.roomSize * (GameState.cellCountY + 1)) {
            backButtonScale = 1.0f;
            helpButtonScale = backButtonScale;
            nextPlayButtonScale = 1.5f;
            saveDraftButtonScale = 1.3f;
            editButtonScale = saveDraftButtonScale;
            barScale = 1.8f;
        } else {
            /* Small screen (scale to the space left) */
            final float fittedScale = helpButtonScale = backButtonScale = barScale = ((float)(GameState.screenHeight - GameState.roomSize * (GameState.cellCountY - 1)) / GameState.roomSize) - 0.2f;
            // Keeps the 1.5 : 1.8 ratio of the edit and draft buttons to the bar height that the
            // full-size layout uses (there the bar is 1.8 and these buttons are 1.3).
            editButtonScale = saveDraftButtonScale = 1.5f * fittedScale / 1.8f;
            nextPlayButtonScale = fittedScale;
        }

        /* Create the bottom bar area (Back + Edit + Play + Draft + Help) */
        RelativeLayout bottomBar = new RelativeLayout(this);
        bottomBar.setGravity(Gravity.CENTER);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.darkslategray));
        /* Back arrow icon */
        final ImageView backButtonImage = new ImageView(this);
        backButtonImage.setImageBitmap(backButtonIcon);
        backButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams backButtonLayout = new RelativeLayout.LayoutParams((int) (GameState.roomSize * backButtonScale), (int) (GameState.roomSize * backButtonScale));
        backButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        backButtonLayout.leftMargin = GameState.roomSize / 4;
        backButtonImage.setLayoutParams(backButtonLayout);
        bottomBar.addView(backButtonImage);
        /* Edit level info icon */
        final ImageView editButtonImage = new ImageView(this);
        editButtonImage.setImageBitmap(editButtonIcon);
        editButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                Intent intent = new Intent(getApplicationContext(), EditLevelInfo.class);
                startActivity(intent);
            }
        });
        RelativeLayout.LayoutParams editButtonLayout = new RelativeLayout.LayoutParams((int) (GameState.roomSize * editButtonScale), (int) (GameState.roomSize * editButtonScale));
        editButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        editButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        editButtonLayout.leftMargin = (GameState.screenWidth / 4) - (GameState.roomSize/4);
        editButtonImage.setLayoutParams(editButtonLayout);
        bottomBar.addView(editButtonImage);
        /* Next play play button */
        final ImageView nextPlayButtonImage = new ImageView(this);
        nextPlayButtonImage.setImageBitmap(nextPlayButtonIcon);
        nextPlayButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                /* Are there any boxes at all ? */
                if (boxCount <= 0) {
                    Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                    final String displayMessageString = "Please add some boxes in the design.";
                    intent.putExtra("displayMessage", displayMessageString);
                    intent.putExtra("messageBoxType", 1);
                    startActivity(intent);
                } else if (redCount <= 0) {
                    /* Are there any red cells at all ? */
                    Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                    final String displayMessageString = "Please add some Red cells in the design.";
                    intent.putExtra("displayMessage", displayMessageString);
                    intent.putExtra("messageBoxType", 1);
                    startActivity(intent);
                } else if (boxCount != redCount) {
                    /* These 2 counts should be equal */
                    Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                    final String displayMessageString = "Number of boxes must match the number of Red cells.";
                    intent.putExtra("displayMessage", displayMessageString);
                    intent.putExtra("messageBoxType", 1);
                    startActivity(intent);
                } else if (solvedCount == boxCount) {
                    /* Currently all Red cells are completely filled out by the boxes - SOLVED ALREADY ! */
                    Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                    final String displayMessageString = "The board is already solved. Please create a challenge.";
                    intent.putExtra("displayMessage", displayMessageString);
                    intent.putExtra("messageBoxType", 1);
                    startActivity(intent);
                } else {
                    // The dog's visibility is also checked, so a player position whose view was
                    // hidden still counts as missing.
                    if ((playerX < 0) || (playerY < 0) || (dogView.getVisibility() != View.VISIBLE)) {
                        Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                        final String displayMessageString = "Where is the dog ? Please add it.";
                        intent.putExtra("displayMessage", displayMessageString);
                        intent.putExtra("messageBoxType", 1);
                        startActivity(intent);
                    } else {
                        /* Save the design first, attempt to play */
                        if (saveLevel()) {
                            /* Show the loading message */
                            loadingView.setVisibility(View.VISIBLE);
                            loadingShown = true;
                            /* Try testing the new challenge */
                            Intent intent = new Intent(getApplicationContext(), GameBoard.class);
                            // The result comes back through onActivityResult, which closes the
                            // editor on RESULT_OK and hides the loading cover.
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        });
        RelativeLayout.LayoutParams nextPlayButtonLayout = new RelativeLayout.LayoutParams((int) (GameState.roomSize * nextPlayButtonScale), (int) (GameState.roomSize * nextPlayButtonScale));
        nextPlayButtonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nextPlayButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        nextPlayButtonImage.setLayoutParams(nextPlayButtonLayout);
        bottomBar.addView(nextPlayButtonImage);
        /* Save draft icon */
        final ImageView savedDraftButtonImage = new ImageView(this);
        savedDraftButtonImage.setImageBitmap(saveDraftButtonIcon);

        /* "Saved as draft" animation */
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(100);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(final Animation animation) {}
            @Override
            public final void onAnimationEnd(final Animation animation) {
                savedDraftView.setVisibility(View.VISIBLE);
            }
            @Override
            public final void onAnimationRepeat(final Animation animation) {}
        });
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(400);
        // The fade-in lasts 100 ms and the fade-out starts at 1100 ms and runs 400 ms, so the
        // label is shown for about 1.5 s. The listeners set the visibility so the label stays
        // hidden after the set ends.
        fadeOut.setStartOffset(1100);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(final Animation animation) {}
            @Override
            public final void onAnimationEnd(final Animation animation) {
                savedDraftView.setVisibility(View.INVISIBLE);
            }
            @Override
            public final void onAnimationRepeat(final Animation animation) {}
        });
        final AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        savedDraftButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                /* Save the design */
                if (saveLevel())
                    savedDraftView.startAnimation(animation);
            }
        });
        RelativeLayout.LayoutParams saveDraftButtonLayout = new RelativeLayout.LayoutParams((int)(GameState.roomSize * saveDraftButtonScale), (int)(GameState.roomSize * saveDraftButtonScale));
        saveDraftButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        saveDraftButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        saveDraftButtonLayout.rightMargin = (GameState.screenWidth / 4) - (GameState.roomSize/4);
        savedDraftButtonImage.setLayoutParams(saveDraftButtonLayout);
        bottomBar.addView(savedDraftButtonImage);
        /* Help button */
        final ImageView helpButtonImage = new ImageView(this);
        helpButtonImage.setImageBitmap(questionButtonIcon);
        helpButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                /* Display the Help activity */
                Intent intent = new Intent(getApplicationContext(), HowToCreateLevel.class);
                startActivityForResult(intent, 0);
            }
        });
        RelativeLayout.LayoutParams helpButtonLayout = new RelativeLayout.LayoutParams((int) (GameState.roomSize * helpButtonScale), (int) (GameState.roomSize * helpButtonScale));
        helpButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        helpButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        helpButtonLayout.rightMargin = GameState.roomSize / 4;
        helpButtonImage.setLayoutParams(helpButtonLayout);
        bottomBar.addView(helpButtonImage);
        /* Add to the game area */
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (GameState.roomSize * barScale));
        // The bar is anchored to the bottom of the screen with a top margin, screenHeight minus
        // the bar height. It is barScale rooms tall.
        layoutParams.topMargin = GameState.screenHeight - (int) (GameState.roomSize * barScale);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomBar.setLayoutParams(layoutParams);
        gameArea.addView(bottomBar);
        
        /* Has the user stopped the help message ? */
        boolean isHelpSuppressed = false;
        try {
            // If the stored flag cannot be read, the help box is shown.
            isHelpSuppressed = pref.getBoolean(getString(R.string.create_level_suppress_help_key), false);
        } catch (Exception ignored) {}
        if (!isHelpSuppressed) {
            /* Layout for the help message */
            final TextView messageBoxView = new TextView(this);
            messageBoxView.setTextColor(getResources().getColor(R.color.black));
            messageBoxView.setGravity(Gravity.CENTER);
            messageBoxView.setClickable(false);
            /* Setting a drawable background needs API 16 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                messageBoxView.setBackground(new BitmapDrawable(helpBackgroundIcon));
            } else {
                messageBoxView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            /* Hide initially */
            messageBoxView.setVisibility(View.INVISIBLE);
            /* Set the text (and a clickable link) */
            SpannableString ss = new SpannableString("New here ? Visit the\nHelp section first.\n\n(Stop this msg)\n");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public final void onClick(final View widget) {
                    messageBoxView.clearAnimation();
                    messageBoxView.setVisibility(View.INVISIBLE);
                    try {
                        SharedPreferences.Editor editor = pref.edit();
                        // Once set, this flag suppresses the help box on every later visit.
                        // Nothing shown here clears it.
                        editor.putBoolean(getString(R.string.create_level_suppress_help_key), true);
                        editor.commit();
                    } catch (Exception ignored) {}
                }
            };
            /* Make the link clickable */
            ss.setSpan(clickableSpan, 43, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageBoxView.setText(ss);
            messageBoxView.setLinkTextColor(getResources().getColor(R.color.blue));
            messageBoxView.setClickable(true);
            messageBoxView.setMovementMethod(LinkMovementMethod.getInstance());
            messageBoxView.setHighlightColor(getResources().getColor(R.color.transparent));
            /* Layout on screen */
            RelativeLayout.LayoutParams helpBoxParams = new RelativeLayout.LayoutParams(GameState.roomSize * helpWidthTiles, GameState.roomSize * helpHeightTiles);
            helpBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            helpBoxParams.rightMargin = GameState.roomSize / 4;
            // The box sits helpHeightTiles + 1.5 rooms above the bottom of the screen. With
            // roomSize = 64 and 4 tiles, that is 352 px up.
            helpBoxParams.topMargin = GameState.screenHeight - (int) (GameState.roomSize * (helpHeightTiles + 1.5));
            messageBoxView.setLayoutParams(helpBoxParams);
            gameArea.addView(messageBoxView);

            /* Show / hide animation */
            Animation helpFadeIn = new AlphaAnimation(0, 1);
            helpFadeIn.setDuration(100);
            Animation helpFadeOut = new AlphaAnimation(1, 0);
            helpFadeOut.setDuration(400);
            // The help box fades in over 100 ms, stays about 10 s, then fades out over 400 ms. It
            // is not made VISIBLE, so it shows only while the animation runs.
            helpFadeOut.setStartOffset(10100);
            final AnimationSet helpAnimation = new AnimationSet(true);
            helpAnimation.addAnimation(helpFadeIn);
            helpAnimation.addAnimation(helpFadeOut);

            /* Show it after a short delay */
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    messageBoxView.startAnimation(helpAnimation);
                    /* Remove callback so that we don't miss things in Handler */
                    handler.removeCallbacks(this);
                }
            }, 2000);
        }

        /* Play sound (if enabled) */
        if (GameState.soundEnabled) {
            try {
                /* Stop existing sounds (if any) */
                if (GameState.activeStreamId != 0)
                    GameState.soundPool.stop(GameState.activeStreamId);
                /* Play the start sound */
                GameState.activeStreamId = GameState.soundPool.play(GameState.startSound, GameState.soundVolume, GameState.soundVolume, 1, 0, 1);
            } catch (Exception ignored) {}
        }

        /* Bundle the Game Area */
        gameArea.setBackgroundColor(getResources().getColor(R.color.black));

        /* Create the loading message TextView */
        loadingView = new TextView(appContext);
        loadingView.setTextColor(getResources().getColor(R.color.white));
        loadingView.setText("Loading...");
        // The size is read in pixels and scaled by textScale, so applying this twice would scale
        // it twice.
        loadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (loadingView.getTextSize() * GameState.textScale));
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setBackgroundColor(getResources().getColor(R.color.black));
        loadingView.setVisibility(View.INVISIBLE);
        // The loading cover spans the display and is added last, so it sits above the board and
        // the bottom bar while shown.
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(GameState.screenWidth, GameState.displayHeight);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        gameArea.addView(loadingView);

        /* View */
        setContentView(gameArea);
    }

    /**
     * Runs just before the UI is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending task on both static handlers, including the delayed help box.
        handler.removeCallbacksAndMessages(null);
        BoxView.uiHandler.removeCallbacksAndMessages(null);
        /* Stop the sound (if enabled) */
        try {
            if (GameState.activeStreamId != 0)
                GameState.soundPool.stop(GameState.activeStreamId);
        } catch (Exception ignored) {}
        /* Release cell icons */
        cellIconsRelease();
        /* Play the exit sound (if enabled) */
        if (GameState.soundEnabled) {
            try {
                GameState.soundPool.play(GameState.exitSound, GameState.soundVolume, GameState.soundVolume, 1, 0, 1);
            } catch (Exception ignored) {}
        }
        /* Stop animations */
        if (GameState.dogAnimation != null) {
            GameState.dogAnimation.stop();
            // The shared animation is set to null here. onResume and onWindowFocusChanged call it
            // without a null check, so a new instance must assign it before those run.
            GameState.dogAnimation = null;
        }
    }

    /**
     * Release resources held by the image icons
     */
    private void cellIconsRelease() {
        roomIcon = null;
        wallIcon = null;
        holeIcon = null;
        boxIcon = null;
        playerIcon = null;
        roomSelectIcon = null;
        wallSelectIcon = null;
        holeSelectIcon = null;
        boxSelectIcon = null;
        playerSelectIcon = null;
        backButtonIcon = null;
        editButtonIcon = null;
        nextPlayButtonIcon = null;
        saveDraftButtonIcon = null;
        questionButtonIcon = null;
        helpBackgroundIcon = null;
    }

    /**
     * Runs when the activity comes to front
     */
    @Override
    protected void onResume() {
        super.onResume();
        /* Dog animation */
        if (!GameState.dogAnimation.isRunning()) {
            GameState.dogAnimation.stop();
            GameState.dogAnimation.start();
        }
        GameState.dogAnimation.setVisible(true, false);
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed so that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle)
     * @param outState Saved state information
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These GameState values are written to the bundle that onCreate passes to
        // AppUtils.restoreState, so they are restored after the process is killed. The keys must
        // match what the reader expects.
        outState.putInt("game_level", GameState.gameLevel);
        outState.putBoolean("is_sound_enabled", GameState.soundEnabled);
        outState.putInt("screen_height", GameState.screenHeight);
        outState.putInt("screen_width", GameState.screenWidth);
        outState.putInt("room_size_hd", GameState.roomSize);
        outState.putInt("total_points", GameState.totalPoints);
        outState.putInt("last_moved_box", GameState.lastMovedBox);
        /* Player mode */
        outState.putSerializable("player_mode", GameState.playerMode);
        /* Points acquired through ad(s) */
        outState.putSerializable("points_from_ad", GameState.pointsFromAd);
    }

    /**
     * Called as part of the activity lifecycle when the user is about to leave the activity.
     * It is called right before the activity's onPause() callback.
     */
    @Override
    protected void onUserLeaveHint () {
        /* Stop the sound */
        try {
            // Only the sound is stopped when the user leaves. The design is not saved here.
            if (GameState.activeStreamId != 0)
                GameState.soundPool.stop(GameState.activeStreamId);
        } catch (Exception ignored) {}
    }

    /**
     * Called when the current window gains or loses focus.
     * @param hasFocus Does the window have the focus now ?
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged (hasFocus);
        if (hasFocus) {
            /* Restart the animations */
            if (!GameState.dogAnimation.isRunning()) {
                GameState.dogAnimation.stop();
                GameState.dogAnimation.start();
            }
            GameState.dogAnimation.setVisible(true, false);
        } else
            GameState.dogAnimation.setVisible(false, false);
    }
}
