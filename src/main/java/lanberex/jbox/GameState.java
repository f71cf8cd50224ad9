package lanberex.jbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The game's shared state: settings, sizes, the level catalogue, the live board and the loaded
 * images and sounds, all static.
 *
 * Some data goes by several names because the screens were written apart. A value that nobody
 * assigns gets the same value under each name here; an array gets one shared object under each
 * name. Whoever allocates a new array for one of those names must assign the other names too
 * (listed at each member). Members marked "loader" are filled by AppUtils (loadSettings,
 * loadImages, restoreState and the board setup), not here.
 */
public final class GameState {

    /**
     * Holds only statics and is never instantiated.
     */
    private GameState() {
    }

    /** How the current board is played; saved in every bundle under "player_mode". */
    public enum LevelMode {
        Normal_Play, My_Creation_Play, Create_Level, Edit_Level
    }

    /** Result of one tap in MoveController, kept there in an int. */
    static final class MoveResult {
        /**
         * Plain ints so MoveController can keep a result in an int; the four values must stay
         * distinct.
         */
        static final int FAILED = 0;
        static final int MOVED = 1;
        static final int PUSHED = 2;
        static final int CANCELLED = 3;

        private MoveResult() {
        }
    }

    /** The ad state the pack screen's footer asks about. */
    static final class AdManager {
        /** True while a rewarded ad is loaded and can be shown. */
        boolean isAdReady() {
            // Read once into a local so the null check and isLoaded use the same object even if
            // the field is reassigned meanwhile.
            RewardedVideoAd ad = rewardedVideoAd;
            return ad != null && ad.isLoaded();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Preferences and outside services

    /** The one preference file; all four names are the same file. */
    static final String prefsName = "jbox_preferences";
    /**
     * SharedPreferences are kept per file name, so changing prefsName moves every setting to a
     * new, empty file; the other three names are compile-time copies and follow it.
     */
    static final String PREFS_NAME = prefsName;
    static final String preferencesName = prefsName;
    static final String sharedPrefsName = prefsName;

    /** Push endpoint ShareLevel posts to; runs and tests point it at a local stand-in. */
    static String fcmUrl = "http://127.0.0.1/fcm/send";
    /** Key sent as "authorization: key=..." with each push. */
    static String serverKey = "jbox-local-server-key";
    /** Adds the store's error text to ShareLevel's messages. */
    static boolean debugMode = false;

    // ---------------------------------------------------------------------------------------
    // Board size. The editor and stored My Creation levels use the same size, row-major, one
    // digit per cell. The code names cells up to row 15 and column 10 inside a ring of walls.

    static final int gridColumns = 12;
    /**
     * A stored or built-in level is gridRows * gridColumns = 17 * 12 = 204 digits; changing either
     * size changes that length and where every digit of an existing layout lands.
     */
    static final int gridRows = 17;
    static final int boardColumns = gridColumns;
    static final int boardRows = gridRows;
    static final int cellCountX = gridColumns;
    static final int cellCountY = gridRows;
    /** Width of HowToPlay's tutorial room: the board width. */
    static final int columnCount = gridColumns;

    // ---------------------------------------------------------------------------------------
    // Level catalogue: packs of built-in levels, the last pack is My Creation.

    static final int packCount = 8;
    static final int flagCount = packCount;
    /**
     * One more than packCount; packExpanded is sized by it.
     */
    static final int MAX_PACKS = 9;
    /** Levels 1 to normalLevelCount are built in; the start button opens them directly. */
    static final int normalLevelCount = 65;
    /** Levels up to this one show the How-To-Play hint button. */
    static final int maxTutorialLevel = 3;
    /** Levels to complete before My Creation can be bought. */
    static final int myCreationRequiredLevels = 10;
    /** Points never drop below this while playing a level. */
    static final int minPoints = 5;

    /**
     * Level number of My Creation's "create level" slot and of the editor's working board; user
     * level k (from 1) is this plus k. One above every built-in level.
     */
    static final int myCreationBaseLevel = normalLevelCount + 1;
    /**
     * All three equal 65 + 1 = 66, so user level 1 is level 67.
     */
    static final int creationLevel = myCreationBaseLevel;
    static final int myCreationLevelOffset = myCreationBaseLevel;
    static final int lastLevelNum = myCreationBaseLevel;

    /** Slots in My Creation's rows of levelPoints and actionCounts: user levels plus "create". */
    private static final int myCreationSlots = 1000;

    /**
     * Level number by [pack][slot]; levelIds and packLevels are this array. The slots old
     * versions used keep their old numbers (MainBoard's migration): levelNumbers[1][6] is 10.
     * SelectPackLevel replaces the last row when it reads the user's levels.
     */
    static int[][] levelNumbers = {
        {1, 2, 3, 4, 5},
        {7, 8, 9, 11, 13, 14, 10, 15, 16, 17},
        {43, 44, 45, 19, 20, 25, 26, 27, 28, 29, 31, 32, 33, 34, 35},
        {21, 22, 46, 23, 47, 48, 51, 52},
        {6, 12, 18, 49, 24, 30, 36, 42},
        {50, 53, 54, 55, 56, 57, 58, 59, 60, 61},
        {37, 38, 39, 40, 41, 62, 63, 64, 65},
        {myCreationBaseLevel},
    };
    /**
     * The outer array is shared, so replacing a row such as levelNumbers[7] shows through every
     * name; assigning a new outer array to one name does not.
     */
    static int[][] levelIds = levelNumbers;
    static int[][] packLevels = levelNumbers;

    /** Levels per pack (My Creation: user levels plus "create"); packLevelCounts is this array. */
    static int[] levelsPerPack = new int[packCount];
    /**
     * Holds the row lengths of levelNumbers as they are when the class loads.
     */
    static int[] packLevelCounts = levelsPerPack;

    /** Full points of a level by [pack][slot]; levelMaxPoints is this array. */
    static int[][] levelPoints = new int[packCount][];
    static int[][] levelMaxPoints = levelPoints;

    /**
     * Completed flags by [pack][slot]; levelCompleted and packLevelsCompleted are this array.
     * A loader fills it in place (reallocating would drop the names' link).
     */
    static boolean[][] levelCleared = new boolean[packCount][];
    static boolean[][] levelCompleted = levelCleared;
    static boolean[][] packLevelsCompleted = levelCleared;

    /** Pack unlocked, pack 0 from the start; isPackUnlocked, flagValues and haloUnlocked too. */
    static boolean[] packUnlocked = new boolean[packCount];
    static boolean[] isPackUnlocked = packUnlocked;
    static boolean[] flagValues = packUnlocked;
    static boolean[] haloUnlocked = packUnlocked;

    /** Points a pack costs. */
    static int[] packUnlockPoints = {0, 100, 250, 400, 400, 600, 800, 300};

    /** Points old versions gave, by old level number - 1. */
    static int[] legacyLevelPoints = new int[normalLevelCount];

    /** My Creation's dates (non-zero = locked), times and earned points, by [pack][slot]. */
    static long[][] packLevelDates = new long[packCount][];
    /**
     * For My Creation these rows start with one entry, the length of its row of levelNumbers.
     */
    static int[][] packLevelTimes = new int[packCount][];
    static int[][] packLevelPoints = new int[packCount][];

    /**
     * Trigger count by [pack][slot] (from levelActions) and the current level's trigger rows;
     * the board setup makes actions the level's rows of levelActions.
     */
    static int[][] actionCounts = new int[packCount][];
    static final int pendingCount = 8;
    /**
     * Eight rows of eight values until the board setup replaces actions with the level's own rows,
     * which may be fewer or null.
     */
    static int[][] actions = new int[pendingCount][8];
    /** Trigger done flags; pendingFlags is this array. */
    static boolean[] actionDone = new boolean[pendingCount];
    /**
     * Eight flags; no built-in level has more than three trigger rows.
     */
    static boolean[] pendingFlags = actionDone;

    /**
     * Trigger rows of the built-in levels by level number, in the form MoveController reads:
     * {type, subtype, then the type's cells and values}; row n runs the helpers' case n. The
     * cells the helpers change themselves (gates, passages, row 8) are fixed in MoveController
     * and MoveQueue, and the layouts are drawn around them.
     */
    static final int[][][] levelActions = new int[normalLevelCount + 1][][];
    /**
     * Colour (an R.color id) or number of each box of the coloured and numbered levels by level
     * number, in the order the boxes are made (row-major); GameBoard places their markers.
     */
    static final int[][] boxColors = new int[normalLevelCount + 1][];

    static {
        // 10: the trap closes (7, 4) when the dog steps on to (8, 4), then (8, 4) and (8, 5)
        // when it leaves them downward.
        levelActions[10] = new int[][] {{1, 1, 8, 4, 7, 4, 0, 0}, {1, 2, 8, 0, 8, 4, 0, 0}, {1, 2, 8, 0, 8, 5, 0, 0}};
        // 15: box 0 on red opens the passage (5-6, 7-8). 16: a box on (3, 9) opens (6, 11).
        // 17: boxes on (4, 9), (4, 10) and (4, 11) open the column (8, 3-6) and (7, 3).
        levelActions[15] = new int[][] {{2, 1, 0, 0, 0, 0, 0, 0}};
        levelActions[16] = new int[][] {{2, 2, 3, 9, 0, 6, 11, 0}};
        levelActions[17] = new int[][] {{2, 3, 4, 4, 9, 4, 4, 11}};
        // Boxes pushed up slide up to row 3 (19) or row 5 (20).
        levelActions[19] = new int[][] {{3, 1, 0, 0, 0, 3, 0, 0}};
        levelActions[20] = new int[][] {{3, 1, 0, 0, 0, 5, 0, 0}};
        // Row 8 (columns 3-6) closes behind the dog crossing it downward.
        levelActions[25] = new int[][] {{1, 3, 0, 8, 3, 6, 0, 0}};
        // The same array object as levelActions[25], so editing a row of one edits both; the same
        // holds for every level assigned another's entry below.
        levelActions[26] = levelActions[25];
        // Touching boxes vanish; box i pushed moves box i - offset along; neighbours of the
        // pushed box move away (37-40) or closer (41, 42); a box pushed on to red vanishes.
        levelActions[27] = new int[][] {{5, 1, 0, 0, 0, 0, 0, 0}};
        levelActions[28] = levelActions[27];
        levelActions[29] = levelActions[27];
        levelActions[31] = new int[][] {{6, 1, 1, 0, 0, 0, 0, 0}};
        levelActions[32] = levelActions[31];
        levelActions[33] = new int[][] {{6, 1, 2, 0, 0, 0, 0, 0}};
        levelActions[34] = levelActions[31];
        levelActions[35] = new int[][] {{6, 1, 2, 0, 0, 0, 0, 0}, {5, 2, 0, 0, 0, 0, 0, 0}};
        levelActions[37] = new int[][] {{7, 1, 0, 0, 0, 0, 0, 0}};
        levelActions[38] = levelActions[37];
        levelActions[39] = levelActions[37];
        levelActions[40] = levelActions[37];
        levelActions[41] = new int[][] {{8, 1, 0, 0, 0, 0, 0, 0}};
        levelActions[42] = levelActions[41];
        levelActions[58] = new int[][] {{5, 3, 0, 0, 0, 0, 0, 0}};
        levelActions[59] = levelActions[58];
        // A box pushed on to a marker of its colour or number is tagged.
        int[][] tag = {{4, 1, 0, 0, 0, 0, 0, 0}};
        for (int level : new int[] {21, 22, 23, 47, 48, 51, 52, 63, 64, 65}) {
            // All ten levels share this one array.
            levelActions[level] = tag;
        }

        // Short local names for the colour ids the arrays below are written with.
        int m = R.color.maroon;
        int k = R.color.black;
        int d = R.color.darkslategray;
        int v = R.color.violet;
        // Each array must be at least as long as the number of boxes in that level's layout, since
        // BoardAdapter indexes it by box count.
        boxColors[21] = new int[] {m, k, d, m, k, d};
        boxColors[22] = new int[] {k, m, k, d, m, k, m, d, d};
        boxColors[23] = new int[] {v, d, m, k, d, v, v, d, k, m, m, k};
        // Levels 47, 48 and 63-65 hold the numbers 1-9 rather than colour ids.
        boxColors[47] = new int[] {1, 2, 3, 4, 5, 6, 7, 8};
        boxColors[48] = new int[] {5, 9, 8, 4, 2, 1, 7, 6, 3};
        boxColors[51] = new int[] {k, m, d, k, d, v, k, m, v, d};
        boxColors[52] = new int[] {d, v, d, m, m, d, m, v, v, k, k, k, m, k};
        boxColors[63] = new int[] {4, 3, 2, 1};
        boxColors[64] = new int[] {8, 9, 4, 6, 5, 7, 3, 1, 2};
        boxColors[65] = new int[] {5, 9, 8, 4, 2, 6, 1, 3, 7};
    }

    static {
        // Full points grow with the pack; My Creation levels earn none.
        int[] packPoints = {30, 40, 60, 70, 60, 80, 90, 0};
        // Static blocks run in source order, so levelNumbers and levelActions are already filled
        // when this loop reads them.
        for (int p = 0; p < packCount; p++) {
            int n = levelNumbers[p].length;
            // For My Creation (p = 7) n is 1, so levelPoints and actionCounts get 1000 entries
            // while levelCleared and the date, time and point rows get 1.
            int slots = p == packCount - 1 ? myCreationSlots : n;
            levelsPerPack[p] = n;
            levelPoints[p] = new int[slots];
            // packPoints[7] is 0, so every My Creation slot is worth 0 points.
            Arrays.fill(levelPoints[p], packPoints[p]);
            levelCleared[p] = new boolean[n];
            packLevelDates[p] = new long[n];
            packLevelTimes[p] = new int[n];
            packLevelPoints[p] = new int[n];
            actionCounts[p] = new int[slots];
            // My Creation is skipped: its level number 66 lies past the last index of
            // levelActions, 65, and its counts stay 0.
            for (int j = 0; j < n && p < packCount - 1; j++) {
                int[][] rows = levelActions[levelNumbers[p][j]];
                // Level 1 has no triggers and counts 0; level 10 counts 3.
                actionCounts[p][j] = rows == null ? 0 : rows.length;
            }
        }
        // Every other pack starts locked.
        packUnlocked[0] = true;
        // Old versions gave 10 points for levels 1-10, then 5 more per ten levels, up to 25.
        for (int i = 0; i < legacyLevelPoints.length; i++) {
            // i / 10 steps every ten levels: indexes 0-9 give 10, 10-19 give 15, 20-29 give 20,
            // and from 30 on the value is capped at 25.
            legacyLevelPoints[i] = Math.min(25, 10 + 5 * (i / 10));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Play state

    /**
     * Number of the level being played (its layout is level_layouts[gameLevel - 1] for built-in
     * levels). currentPack and currentLevel are its pack and slot. These are the only names:
     * the callers' level/levelId, packIndex/stageRow and levelIndex/stageCol read them now.
     */
    static int gameLevel = 1;
    static int currentPack = 0;
    static int currentLevel = 0;
    static LevelMode playerMode = LevelMode.Normal_Play;
    /** Pack and slot of the level after the solved one, and its level number. */
    static int nextPack = 0;
    static int nextLevel = 0;
    static int lastLevel = 1;
    static int totalPoints = 0;
    /** Points the next rewarded ad gives; drawn when an ad loads. */
    static int pointsFromAd = 0;
    /**
     * Bounds pointsFromAd is drawn between.
     */
    static int minAdPoints = 10;
    static int maxAdPoints = 30;
    /** Box index into GameBoard.boxList, -1 for none. */
    static int lastMovedBox = -1;
    static int lastSelectedIndex = -1;
    static int installedVersion = 0;
    static int myCreationLevelCount = 0;
    static boolean myCreationsChanged = false;
    static boolean editLevelRequested = false;
    static boolean selectPackLevelActive = false;
    static boolean[] packExpanded = new boolean[MAX_PACKS];

    /**
     * The live board [row][column], codes 0-6; boardGrid is the same array. Whoever allocates a
     * new one assigns both names: grid = boardGrid = new int[gridRows][gridColumns].
     */
    static int[][] grid = new int[gridRows][gridColumns];
    static int[][] boardGrid = grid;
    /** The board as it starts, for restart; rows are cloned into grid. */
    static int[][] initialGrid = new int[gridRows][gridColumns];
    /**
     * A stored My Creation level, loaded for My_Creation_Play; board is the same array. Assign
     * both names if a new one is allocated.
     */
    static int[][] boardCells = new int[boardRows][boardColumns];
    static int[][] board = boardCells;
    /** The level editor's design [row][column]. */
    static int[][] editorBoard = new int[cellCountY][cellCountX];

    /**
     * Undo slots, 0 = newest, as many as MoveQueue keeps trigger records. The history* arrays
     * are the same arrays: MoveController writes them, GameBoard undoes from them.
     */
    static final int undoSlots = 5;
    /**
     * historySize equals undoSlots, the length of every undo and history array.
     */
    static final int historySize = undoSlots;
    static int undoCount = 0;
    static int[] undoTargetX = new int[undoSlots];
    static int[] undoTargetY = new int[undoSlots];
    static int[] undoBoxIndex = new int[undoSlots];
    static int[] undoOriginX = new int[undoSlots];
    static int[] undoOriginY = new int[undoSlots];
    static boolean[] undoOnHole = new boolean[undoSlots];
    /**
     * Each history* name is the matching undo* array, so a write under one name is read under the
     * other.
     */
    static int[] historyX = undoTargetX;
    static int[] historyY = undoTargetY;
    static int[] historySelected = undoBoxIndex;
    static int[] historySelX = undoOriginX;
    static int[] historySelY = undoOriginY;
    static boolean[] historyChanged = undoOnHole;

    static {
        // Empty slots hold -1, since Java's default 0 would name the first box.
        Arrays.fill(undoBoxIndex, -1);
    }

    // ---------------------------------------------------------------------------------------
    // Outside requests. Written on callback threads and polled by AsyncTasks, hence volatile.

    /** A store request is pending; cleared by its callback. */
    static volatile boolean loading = false;
    /** The waiter gave up; callbacks then do nothing. */
    static volatile boolean released = false;
    static volatile boolean hasError = false;
    static volatile String errorMessage = "";
    /** The store's newest version code (0 when unknown or not fetched). */
    static volatile int versionCode = 0;
    /** Token of the player a level is sent to. */
    static volatile String userToken = "";
    static volatile boolean designerLevelsLoaded = false;
    static volatile boolean designerLevelsError = false;
    /** Levels other players sent to this one. */
    static ArrayList<LevelRecord> receivedLevels = new ArrayList<>();

    // ---------------------------------------------------------------------------------------
    // Rewarded ads

    /** Created by MainBoard; the stand-in reports loads on the main looper. */
    static RewardedVideoAd rewardedVideoAd;
    /**
     * One instance with no state of its own; isAdReady reads rewardedVideoAd anew on every call.
     */
    static final AdManager adManager = new AdManager();
    static boolean isAdInitialized = false;
    static boolean isAdLoading = false;
    static boolean adLoadFailed = false;
    static boolean adLoadAllowed = true;
    /** Milliseconds between MainBoard's ad load tries and the pack screen's footer checks. */
    static int adReloadInterval = 10000;
    static int adCheckInterval = 1000;

    /** Starts loading a rewarded ad; it neither waits nor touches isAdLoading. */
    static void loadRewardedAd(Context ctx) {
        RewardedVideoAd ad = rewardedVideoAd;
        if (ad != null) {
            // Does nothing while rewardedVideoAd is null, so a call before MainBoard creates it is
            // ignored.
            ad.loadAd(ctx.getString(R.string.adcolony_app_id));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Settings (loader: loadSettings, the Settings screen, restoreState). Each has one name.

    static boolean soundEnabled = true;
    static float soundVolume = 1.0f;
    /** Background: 1 and 3 show a picture, anything else plain black. */
    static int backgroundType = 1;
    /** Floor tiles of How-To-Play: styles 1 and 3, anything else the default pair. */
    static int boxStyle = 1;

    // ---------------------------------------------------------------------------------------
    // Screen and sizes. roomSize is the cell size in px; MainBoard computes it, then
    // updateScreenSizes sets everything that follows from it.

    static int screenWidth = 0;
    static int screenHeight = 0;
    static int displayHeight = 0;
    static int roomSize = 0;
    static int roomSizeHd = 0;
    static int cellSize = 0;
    static int minScreenWidth = 240;
    static int minScreenHeight = 320;
    static int maxScreenWidth = 4096;
    /** Shortest time the splash shows, in ms. */
    static int minSplashTime = 2000;
    static int scrollHintLimit = 3;

    static int innerBoxSize = 0;
    /** Height of the left action-bar items (about icon, title). */
    static int actionBarItemHeight = 0;
    static int actionBarHeight = 0;
    static int iconHeight = 0;
    static int actionBarIconHeight = 0;
    static int titleHeight = 0;
    /** Width of the about icon. */
    static int actionBarIconWidth = 0;
    static int aboutIconWidth = 0;
    static int aboutMeWidth = 0;
    /** Width of the title image. */
    static int actionBarTitleWidth = 0;
    static int titleWidth = 0;
    static int titleIconWidth = 0;
    static int highlightSize = 0;
    static int buttonSize = 0;
    static int signatureImageWidth = 0;
    static int signatureImageHeight = 0;
    static int messageHeight = 0;
    static float boxAnimationOffset = 0;

    // Button sizes in rooms.
    static int startButtonWidth = 4;
    static int startButtonHeight = 2;
    static int backButtonWidth = 2;
    static int backButtonHeight = 2;
    static int startButtonSize = 2;
    static int storeLevelButtonSize = 2;
    static float replayButtonSize = 1.5f;
    static float selectPackButtonSize = 1.5f;
    static float exitButtonSize = 1.5f;
    static int replayButtonLargeSize = 2;
    static int selectPackButtonLargeSize = 2;
    // Pack tiles are this many times 2 rooms wide and 2 rooms tall.
    static int pack1IconWidth = 3;
    static int pack2IconWidth = 3;
    static int pack3IconWidth = 3;
    static int pack4IconWidth = 3;
    static int pack5IconWidth = 3;
    static int pack6IconWidth = 3;
    static int pack7IconWidth = 3;
    static int pack8IconWidth = 3;
    static int pack9IconWidth = 3;
    static int packImageWidthFactor = 3;

    // Text scales multiply a view's current px size. The splash uses the first two before any
    // size is known; updateScreenSizes sets the rest from roomSize.
    static float loadingTextScale = 1.5f;
    static float messageTextScale = 1.0f;
    static float copyrightTextScale = 1.0f;
    static float smallTextScale = 1.0f;
    static float normalTextScale = 1.0f;
    static float textScale = 1.0f;
    static float textSizeScale = 1.0f;
    static float fontScale = 1.0f;
    static float bodyTextScale = 1.0f;
    static float inputTextScale = 1.0f;
    static float labelTextScale = 1.0f;
    static float mediumTextScale = 1.0f;
    static float pointsTextScale = 1.0f;
    static float adTextScale = 1.0f;
    static float levelTextScale = 1.0f;
    static float titleTextScale = 1.0f;
    static float headerTextScale = 1.0f;
    static float balanceTextScale = 1.0f;
    static float largeTextScale = 1.0f;
    static float bigTextScale = 1.0f;

    /**
     * Sets the sizes that follow from roomSize and the screen. Safe to call again, e.g. after
     * the restorer has read roomSize back from a bundle.
     */
    static void updateScreenSizes(Context ctx) {
        // roomSize is read once; every size below comes from r.
        int r = roomSize;
        roomSizeHd = r;
        cellSize = r;
        // With r = 80: innerBoxSize 60, icon widths 120, title widths 240, highlight and button
        // 160, signature 320 by 120, message height 240.
        innerBoxSize = r * 3 / 4;
        actionBarItemHeight = r;
        actionBarHeight = r;
        iconHeight = r;
        actionBarIconHeight = r;
        titleHeight = r;
        // The board's bar holds 7.25 rooms of icons on the right; about and title take 4.5.
        actionBarIconWidth = r * 3 / 2;
        aboutIconWidth = actionBarIconWidth;
        aboutMeWidth = actionBarIconWidth;
        actionBarTitleWidth = r * 3;
        titleWidth = actionBarTitleWidth;
        titleIconWidth = actionBarTitleWidth;
        highlightSize = r * 2;
        buttonSize = r * 2;
        signatureImageWidth = r * 4;
        signatureImageHeight = r * 3 / 2;
        messageHeight = r * 3;
        // Never negative: on a screen narrower than three rooms it is 0.
        boxAnimationOffset = Math.max(0, screenWidth - 3 * r);
        // The sizes above all become 0 when roomSize is 0; the button sizes and text scales below
        // divide by r, so in that case they keep their previous values.
        if (r <= 0) {
            return;
        }
        // Congratulations' button row is 4/5 of the screen with a room of margin each side:
        // three small buttons or two large ones with two rooms of margin must fit.
        float row = screenWidth * 4f / 5f / r;
        // Clamped to 1-3 rooms, so a narrow screen still gets buttons one room wide.
        replayButtonLargeSize = Math.max(1, Math.min(3, (int) ((row - 4) / 2)));
        selectPackButtonLargeSize = replayButtonLargeSize;
        startButtonSize = Math.max(1, Math.min(3, (int) ((row - 2) / 3.5f)));
        storeLevelButtonSize = startButtonSize;
        // Three quarters of the start button.
        replayButtonSize = startButtonSize * 0.75f;
        selectPackButtonSize = replayButtonSize;
        exitButtonSize = replayButtonSize;
        // A TextView starts at 14sp; each scale gives a text height in rooms.
        float density = ctx != null ? ctx.getResources().getDisplayMetrics().scaledDensity : 1f;
        // With r = 80 and scaledDensity 2, unit = 80 / 28 ≈ 2.86; normalTextScale 0.5 * unit turns
        // 14sp into 20sp, 40px, half a room.
        float unit = r / (14f * (density > 0 ? density : 1f));
        copyrightTextScale = 0.35f * unit;
        smallTextScale = 0.4f * unit;
        normalTextScale = 0.5f * unit;
        textScale = normalTextScale;
        textSizeScale = normalTextScale;
        fontScale = normalTextScale;
        bodyTextScale = normalTextScale;
        inputTextScale = normalTextScale;
        labelTextScale = normalTextScale;
        mediumTextScale = 0.6f * unit;
        pointsTextScale = mediumTextScale;
        adTextScale = mediumTextScale;
        levelTextScale = 0.65f * unit;
        titleTextScale = 0.7f * unit;
        headerTextScale = titleTextScale;
        balanceTextScale = titleTextScale;
        largeTextScale = 0.8f * unit;
        bigTextScale = 0.9f * unit;
    }

    // ---------------------------------------------------------------------------------------
    // Splash hints

    static final String[] loadingMessages = {
        "Tap a cell in the dog's row or column and it walks there.",
        "A box can be pushed, never pulled.",
        "Two boxes in a row are too heavy to push.",
        "Fewer moves leave more points.",
        "Undo takes back your last moves.",
        "Collect points to unlock new packs.",
        "Design your own levels in My Creation and send them to friends.",
    };
    /**
     * Follows the array, so a hint needs adding to loadingMessages only.
     */
    static final int loadingMessageCount = loadingMessages.length;

    // ---------------------------------------------------------------------------------------
    // Resource ids. Names for the same picture share one value.

    // Action bar
    static final int aboutMeIconRes = R.mipmap.box_icon_about;
    /**
     * Each alias is a compile-time copy of the id, so aliases cannot drift apart.
     */
    static final int aboutIcon = aboutMeIconRes;
    static final int aboutIconRes = aboutMeIconRes;
    static final int aboutMeIconId = aboutMeIconRes;
    static final int titleImageRes = R.mipmap.box_icon_title;
    static final int titleIcon = titleImageRes;
    static final int titleIconRes = titleImageRes;
    static final int titleImageId = titleImageRes;
    static final int titleImage = titleImageRes;
    static final int exitIconRes = R.mipmap.box_icon_exit;
    static final int exitIcon = exitIconRes;
    static final int exitIconId = exitIconRes;
    static final int settingsIconRes = R.mipmap.box_icon_settings;
    static final int settingsIcon = settingsIconRes;
    static final int settingsIconId = settingsIconRes;
    static final int selectPackIconRes = R.mipmap.box_icon_packs;
    static final int selectPackIcon = selectPackIconRes;
    static final int selectPackIconId = selectPackIconRes;
    static final int restartIcon = R.mipmap.box_icon_restart;
    static final int undoEnabledIcon = R.mipmap.box_icon_undo;
    static final int undoDisabledIcon = R.mipmap.box_icon_undo_disabled;
    /** Levels without undo. */
    static final int undoNoneIcon = R.mipmap.box_icon_undo_none;
    static final int hintIcon = R.mipmap.box_icon_hint;
    static final int coinIcon = R.mipmap.box_icon_coin;
    static final int pointsIconRes = coinIcon;
    static final int pointsImageResId = coinIcon;
    /** Effect shown over a tapped cell. */
    static final int selectionIcon = R.mipmap.box_icon_selection;
    static final int fadeBackground = R.color.white;
    static final int miningIconRes = R.mipmap.box_mining_frame_5;

    // Dialog buttons and pictures
    static final int okImageId = R.mipmap.box_button_ok;
    /**
     * Holds the same id as okImageId, written out rather than aliased.
     */
    static final int confirmImageId = R.mipmap.box_button_ok;
    static final int closeButtonRes = R.mipmap.box_button_ok;
    static final int cancelImageId = R.mipmap.box_button_cancel;
    static final int cancelButtonResId = cancelImageId;
    static final int signatureImageRes = R.mipmap.box_signature;
    static final int pointerImageId = R.mipmap.box_icon_pointer;

    // Boxes
    static final int boxDefaultDrawable = R.mipmap.box_box;
    static final int boxImageId = boxDefaultDrawable;
    static final int boxImageRes = boxDefaultDrawable;
    static final int holeDefaultDrawable = R.mipmap.box_box_on_red;
    static final int boxOnTargetImageId = holeDefaultDrawable;
    static final int selectedDefaultDrawable = R.mipmap.box_box_selected;
    static final int highlightedHoleDefaultDrawable = R.mipmap.box_box_on_red_selected;
    static final int blackBoxDrawable = R.mipmap.box_box_black;
    static final int maroonBoxDrawable = R.mipmap.box_box_maroon;
    static final int violetBoxDrawable = R.mipmap.box_box_violet;
    static final int darkslategrayBoxDrawable = R.mipmap.box_box_darkslategray;

    // Board tiles: one wall tile for every wall shape, and a floor and a red cell per box style;
    // the special levels redraw with style 1's, the style a new player has. Lawn (a wall with no
    // floor around it) draws no tile, so the background shows around the room.
    private static final int wallTile = R.mipmap.box_tile_wall;
    static final int floorTile = R.mipmap.box_tile_floor;
    static final int redTile = R.mipmap.box_tile_red;
    /**
     * Every wall shape gets the same wall tile; giving one shape its own picture means changing
     * only its line.
     */
    static final int topLeftWallId = wallTile;
    static final int topWallId = wallTile;
    static final int topRightWallId = wallTile;
    static final int leftWallId = wallTile;
    static final int rightWallId = wallTile;
    static final int bottomLeftWallId = wallTile;
    static final int bottomWallId = wallTile;
    static final int bottomRightWallId = wallTile;
    static final int innerLeftCornerId = wallTile;
    static final int innerRightCornerId = wallTile;
    /**
     * 0 names no resource, so a cell given it shows no image.
     */
    static final int lawnTileId = 0;
    static final int boxStyle1ImageId = floorTile;
    static final int boxStyle3ImageId = R.mipmap.box_tile_floor_3;
    static final int defaultBoxImageId = R.mipmap.box_tile_floor_2;
    static final int hollowBoxStyle1ImageId = redTile;
    static final int hollowBoxStyle3ImageId = R.mipmap.box_tile_red_3;
    static final int defaultHollowBoxImageId = R.mipmap.box_tile_red_2;

    // Walls the special levels redraw (MoveController tile*, MoveQueue's undo image*), beside
    // floorTile and redTile. Undo pairs share a value (tileCm = imageEdgeC, tileCB = imageCornerB,
    // tileBZ = imageTileD, tileCG = imageCornerC, tileBY = imageTileB, tileCj = imageEdgeB,
    // tileCb = imageFloor).
    static final int tileAX = wallTile;
    static final int tileBW = wallTile;
    static final int tileBX = wallTile;
    static final int tileBY = wallTile;
    static final int tileBZ = wallTile;
    static final int tileCA = wallTile;
    static final int tileCB = wallTile;
    static final int tileCb = wallTile;
    static final int tileCf = wallTile;
    static final int tileCG = wallTile;
    static final int tileCg = wallTile;
    static final int tileCh = wallTile;
    static final int tileCi = wallTile;
    static final int tileCj = wallTile;
    static final int tileCK = wallTile;
    static final int tileCm = wallTile;
    static final int tileCt = wallTile;
    static final int tileCv = wallTile;
    /**
     * Each image* undo name takes its tile* partner's value, so changing tileCm also changes
     * imageEdgeC, and so on for each pair.
     */
    static final int imageEdgeC = tileCm;
    static final int imageCornerB = tileCB;
    static final int imageTileD = tileBZ;
    static final int imageCornerC = tileCG;
    static final int imageTileB = tileBY;
    static final int imageEdgeB = tileCj;
    static final int imageFloor = tileCb;
    static final int imageCornerA = wallTile;
    static final int imageEdgeA = wallTile;
    static final int imageFloorAlt = wallTile;
    static final int imageTileA = wallTile;
    static final int imageTileC = wallTile;
    static final int imageWall = wallTile;

    // ---------------------------------------------------------------------------------------
    // Background block of GameBoard and CreateLevel. A failed background sets lowMemory, which
    // also turns off GameBoard's effects, and swaps the cell colours to a fallback pair.

    static boolean lowMemory = false;
    static final int defaultBackground = 0xFFD7CCC8;
    static final int defaultBorder = 0xFF8D6E63;
    static final int altBackground = 0xFFCFD8DC;
    static final int altBorder = 0xFF546E7A;
    /**
     * The same four colours as the default and alt pairs, under second names.
     */
    static final int imageFallbackColor = defaultBackground;
    static final int imageFallbackShade = defaultBorder;
    static final int themeFallbackColor = altBackground;
    static final int themeFallbackShade = altBorder;
    /** Cell colours (ARGB) the board is drawn with. */
    static int cellBackground = defaultBackground;
    static int cellBorder = defaultBorder;
    /** AboutMe's own flag: its theme picture could not be shown. */
    static boolean backgroundLoadFailed = false;

    // ---------------------------------------------------------------------------------------
    // Loader: pictures. loadImages assigns backgroundBitmapA, backgroundImage and
    // themeOneBackground the same bitmap, and backgroundBitmapB, themeImage and
    // themeThreeBackground the same bitmap.

    static Bitmap backgroundBitmapA;
    static Bitmap backgroundBitmapB;
    static Bitmap backgroundImage;
    static Bitmap themeImage;
    static Bitmap themeOneBackground;
    static Bitmap themeTwoBackground;
    static Bitmap themeThreeBackground;
    static Bitmap addLevelBitmap;
    static Bitmap backButtonBitmap;
    static Bitmap exitBitmap;
    static Bitmap happyFaceBitmap;
    static Bitmap hintBitmap;
    static Bitmap replayBitmap;
    static Bitmap selectPackBitmap;
    static Bitmap startBitmap;
    static Bitmap startButtonImage;
    static Bitmap storeLevelBitmap;
    static Bitmap levelCompletedBitmap;
    static Bitmap levelCompletedLockedBitmap;
    static Bitmap levelHighlightBitmap;
    static Bitmap levelOpenBitmap;
    static Bitmap levelOpenLockedBitmap;
    /** Pack tiles; packBitmap is My Creation's tile (the last pack's). */
    static Bitmap pack1Bitmap;
    static Bitmap pack1LockedBitmap;
    static Bitmap pack2Bitmap;
    static Bitmap pack2LockedBitmap;
    static Bitmap pack3Bitmap;
    static Bitmap pack3LockedBitmap;
    static Bitmap pack4Bitmap;
    static Bitmap pack4LockedBitmap;
    static Bitmap pack5Bitmap;
    static Bitmap pack5LockedBitmap;
    static Bitmap pack6Bitmap;
    static Bitmap pack6LockedBitmap;
    static Bitmap pack7Bitmap;
    static Bitmap pack7LockedBitmap;
    static Bitmap pack8Bitmap;
    static Bitmap pack8LockedBitmap;
    static Bitmap pack9Bitmap;
    static Bitmap pack9LockedBitmap;
    static Bitmap packBitmap;
    /** Coloured boxes of levels 21-23, 51, 52: plain, selected, on a hole and both. */
    static Bitmap holeBlackBitmap;
    static Bitmap holeDarkslategrayBitmap;
    static Bitmap holeMaroonBitmap;
    static Bitmap holeVioletBitmap;
    static Bitmap selectedBlackBitmap;
    static Bitmap selectedDarkslategrayBitmap;
    static Bitmap selectedMaroonBitmap;
    static Bitmap selectedVioletBitmap;
    static Bitmap holeSelectedBlackBitmap;
    static Bitmap holeSelectedDarkslategrayBitmap;
    static Bitmap holeSelectedMaroonBitmap;
    static Bitmap holeSelectedVioletBitmap;

    // Loader: animation frames. GameBoard.onDestroy nulls the effect frames (not bounce*), so
    // the board setup must load them again for each board.
    static Drawable dogFrame1;
    static Drawable dogFrame2;
    static Drawable dogFrame3;
    static Drawable dogFrame4;
    static Drawable dogFrame5;
    static Drawable dogFrame6;
    static Drawable dogFrame7;
    static Drawable dogFrame8;
    static Drawable dogFrame9;
    static Drawable dogFrame10;
    static Drawable dogFrame11;
    static Drawable dogFrame12;
    static Drawable bounce1;
    static Drawable bounce2;
    static Drawable bounce3;
    static Drawable flash1;
    static Drawable flash2;
    static Drawable confetti1;
    static Drawable confetti2;
    static Drawable confetti3;
    static Drawable confetti4;
    static Drawable sparkle1;
    static Drawable sparkle2;
    static Drawable sparkle3;
    static Drawable sparkle4;
    static Drawable sparkle5;
    static Drawable sparkle6;
    static Drawable sparkle7;
    static Drawable sparkle8;
    static Drawable sparkle9;
    static Drawable sparkle10;
    static Drawable puff1;
    static Drawable puff2;
    static Drawable puff3;
    static Drawable puff4;
    static Drawable puff5;
    static Drawable puff6;
    static Drawable puff7;
    static Drawable puff8;
    static Drawable puff9;
    static Drawable puff10;
    static Drawable puff11;
    static Drawable puff12;
    static Drawable puff13;
    static Drawable puff14;
    static Drawable puff15;
    static Drawable puff16;
    static Drawable hint1;
    static Drawable hint2;
    static Drawable hint3;
    static Drawable hint4;
    static Drawable hint5;
    static Drawable hint6;
    static Drawable hint7;
    static Drawable hint8;
    static Drawable hint9;
    static Drawable hint10;
    static Drawable hint11;
    static Drawable hint12;
    static Drawable hint13;
    static Drawable hint14;
    static Drawable hint15;

    // Animations. ambientAnimation is GameBoard's dog and dogAnimation the editor's and
    // How-To-Play's: two objects, since each screen nulls its own in onDestroy. The spinners are
    // also two: spinnerDrawable (ShareLevel) and spinnerAnimation (UpdateVersion), both skipped
    // while skipSpinnerAnimation, which the spinner builder sets when it fails.
    static AnimationDrawable ambientAnimation;
    static AnimationDrawable dogAnimation;
    static AnimationDrawable goldBoxAnimation;
    static AnimationDrawable miningAnimation;
    static AnimationDrawable loadingAnimation;
    static AnimationDrawable spinnerDrawable;
    static AnimationDrawable spinnerAnimation;
    static boolean skipSpinnerAnimation = false;
    static boolean loadingAnimationFailed = false;
    static boolean animationsDisabled = false;

    // ---------------------------------------------------------------------------------------
    // Loader: sounds. soundPush = pushSoundId, soundSmallMove = moveSoundId and soundStart =
    // startSound are the same sound (load once, assign both names).

    static MediaPlayer backgroundMusic;
    static SoundPool soundPool;
    /** Stream of the board's start sound, stopped when the board closes. */
    static int activeStreamId = 0;
    static int adSound;
    static int challengeSoundId;
    static int clickSoundId;
    static int closeSoundId;
    static int dialogSoundId;
    static int exitSound;
    static int finishSoundId;
    static int messageSound;
    static int moveSoundId;
    static int openSoundId;
    static int packOpenSoundId;
    static int popupSoundId;
    static int pushSoundId;
    static int screenOpenSoundId;
    static int soundBlocked;
    static int soundCancel;
    static int soundMove;
    static int soundOtherMove;
    static int soundPush;
    static int soundRestart;
    static int soundSelfMove;
    static int soundSmallMove;
    static int soundStart;
    static int soundTap;
    static int startSound;
    static int successSoundId;
}
