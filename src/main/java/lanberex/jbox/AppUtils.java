package lanberex.jbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.util.Locale;

/**
 * Shared helpers of the screens: the saved-state restorer, the start-up loaders, bitmap helpers,
 * the board tile chooser, the spinner, device checks and the preference key builders.
 */
public final class AppUtils {

    /** Preference keys of the options that only Settings writes; loadSettings reads them. */
    static final String SOUND_KEY = "option_sound_enabled";
    static final String BACKGROUND_KEY = "option_background_type";
    static final String BOX_STYLE_KEY = "option_box_style";

    /** Set once settings, images and levels are loaded in this process. */
    private static volatile boolean loaded = false;

    private AppUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Saved state. Every onSaveInstanceState writes the same nine keys. The restorer never
    // touches views, so it runs before super.onCreate and on MainBoard's loader thread.

    public static void restoreState(Context ctx, Bundle saved) {
        // After a process restart every static is at its default: load what the screens read.
        // Settings first, so the values in the bundle win over the stored ones.
        boolean load = !loaded;
        // The flag is read once, so images and levels below load only when this call also loaded
        // the settings.
        if (load) {
            loadSettings(ctx);
        }
        if (saved != null) {
            // containsKey guards these two because the getters would return 0 and false for a
            // missing key, which would wipe the loaded level and turn sound off.
            if (saved.containsKey("game_level")) {
                GameState.gameLevel = saved.getInt("game_level");
            }
            if (saved.containsKey("is_sound_enabled")) {
                GameState.soundEnabled = saved.getBoolean("is_sound_enabled");
            }
            // A missing key keeps the current value.
            GameState.screenHeight = saved.getInt("screen_height", GameState.screenHeight);
            GameState.screenWidth = saved.getInt("screen_width", GameState.screenWidth);
            GameState.totalPoints = saved.getInt("total_points", GameState.totalPoints);
            GameState.lastMovedBox = saved.getInt("last_moved_box", GameState.lastMovedBox);
            // The type check also drops null and a value of another type, keeping the current
            // mode.
            Serializable mode = saved.getSerializable("player_mode");
            if (mode instanceof GameState.LevelMode) {
                GameState.playerMode = (GameState.LevelMode) mode;
            }
            Serializable adPoints = saved.getSerializable("points_from_ad");
            if (adPoints instanceof Integer) {
                GameState.pointsFromAd = (Integer) adPoints;
            }
            // One saved size sets all three room sizes together, and the screen sizes are derived
            // from it again.
            if (saved.containsKey("room_size_hd")) {
                GameState.roomSize = saved.getInt("room_size_hd");
                GameState.roomSizeHd = GameState.roomSize;
                GameState.cellSize = GameState.roomSize;
                GameState.updateScreenSizes(ctx);
            }
        }
        // Images come after the bundle because loadImages sizes every bitmap from roomSize, which
        // the bundle may have just set.
        if (load) {
            loadImages(ctx);
            initLevels();
        }
        // GameBoard and CreateLevel null these in onDestroy; the next board or editor gets new ones.
        Resources res = ctx.getResources();
        // If any one of these is missing, all effect frames are rebuilt; bounce is not checked
        // because it is never nulled.
        if (GameState.sparkle1 == null || GameState.confetti1 == null || GameState.flash1 == null
                || GameState.puff1 == null || GameState.hint1 == null) {
            loadEffects(res);
        }
        // This is built from dogFrame1..3, so it has frames only once loadImages has run in this
        // process.
        if (GameState.ambientAnimation == null) {
            GameState.ambientAnimation = dogAnimation(res);
        }
        // CreateLevel's dog; HowToPlay builds its own when there is none.
        if (GameState.dogAnimation == null && ctx instanceof CreateLevel) {
            GameState.dogAnimation = dogAnimation(res);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Start-up loaders (MainBoard's DataLoader, in this order; the restorer after a restart).

    /** Progress and the player's options from the one preference file. */
    public static void loadSettings(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
        // A wrong-typed value makes its getter throw; reads before it have already taken effect,
        // and it and every later one keep their old values.
        try {
            GameState.totalPoints = prefs.getInt(ctx.getString(R.string.total_points_key), GameState.totalPoints);
            // The first level when nothing was played yet.
            GameState.gameLevel = Math.max(1, prefs.getInt(ctx.getString(R.string.last_level_key), GameState.gameLevel));
            // No stored count means no created levels.
            GameState.myCreationLevelCount = prefs.getInt(ctx.getString(R.string.num_of_my_creation_level_key), 0);
            // The tables must have packCount rows and levelsPerPack[p] entries in row p.
            // Completion is keyed by level id, not by slot; unlocking is keyed by pack index.
            for (int p = 0; p < GameState.packCount; p++) {
                GameState.packUnlocked[p] = prefs.getBoolean(getPackUnlockedKey(p, ctx), GameState.packUnlocked[p]);
                for (int j = 0; j < GameState.levelsPerPack[p]; j++) {
                    GameState.levelCompleted[p][j] = prefs.getBoolean(completedKey(GameState.levelIds[p][j], ctx), false);
                }
            }
            // Sound is on until the player turns it off.
            GameState.soundEnabled = prefs.getBoolean(SOUND_KEY, true);
            GameState.backgroundType = prefs.getInt(BACKGROUND_KEY, GameState.backgroundType);
            GameState.boxStyle = prefs.getInt(BOX_STYLE_KEY, GameState.boxStyle);
        } catch (Exception e) {
            // a value of the wrong type keeps the defaults
        }
    }

    /** Every bitmap, animation frame, sound and the music that no screen creates itself. */
    public static void loadImages(Context ctx) {
        Resources res = ctx.getResources();
        // r is at least 1, so no size below reaches 0. For example, with r = 40 and
        // packImageWidthFactor 3, pack tiles are 240 x 80 and level buttons 80 x 80.
        int r = Math.max(1, GameState.roomSize);

        // Pack tiles (packImageWidthFactor x 1); the last pack, My Creation, is packBitmap.
        int pw = GameState.packImageWidthFactor * 2 * r;
        GameState.pack1Bitmap = scaled(res, R.mipmap.box_pack_1, pw, 2 * r);
        GameState.pack2Bitmap = scaled(res, R.mipmap.box_pack_2, pw, 2 * r);
        GameState.pack3Bitmap = scaled(res, R.mipmap.box_pack_3, pw, 2 * r);
        GameState.pack4Bitmap = scaled(res, R.mipmap.box_pack_4, pw, 2 * r);
        GameState.pack5Bitmap = scaled(res, R.mipmap.box_pack_5, pw, 2 * r);
        GameState.pack6Bitmap = scaled(res, R.mipmap.box_pack_6, pw, 2 * r);
        GameState.pack7Bitmap = scaled(res, R.mipmap.box_pack_7, pw, 2 * r);
        GameState.pack1LockedBitmap = scaled(res, R.mipmap.box_pack_1_locked, pw, 2 * r);
        GameState.pack2LockedBitmap = scaled(res, R.mipmap.box_pack_2_locked, pw, 2 * r);
        GameState.pack3LockedBitmap = scaled(res, R.mipmap.box_pack_3_locked, pw, 2 * r);
        GameState.pack4LockedBitmap = scaled(res, R.mipmap.box_pack_4_locked, pw, 2 * r);
        GameState.pack5LockedBitmap = scaled(res, R.mipmap.box_pack_5_locked, pw, 2 * r);
        GameState.pack6LockedBitmap = scaled(res, R.mipmap.box_pack_6_locked, pw, 2 * r);
        GameState.pack7LockedBitmap = scaled(res, R.mipmap.box_pack_7_locked, pw, 2 * r);
        GameState.packBitmap = scaled(res, R.mipmap.box_pack_my_creation, pw, 2 * r);
        // Packs 8 and 9 hold the same bitmap objects as My Creation, so drawing on one shows in
        // all three.
        GameState.pack8Bitmap = GameState.packBitmap;
        GameState.pack9Bitmap = GameState.packBitmap;
        GameState.pack8LockedBitmap = scaled(res, R.mipmap.box_pack_my_creation_locked, pw, 2 * r);
        GameState.pack9LockedBitmap = GameState.pack8LockedBitmap;

        // level buttons are 2 x 2 rooms
        GameState.levelOpenBitmap = scaled(res, R.mipmap.box_level_open, 2 * r, 2 * r);
        GameState.levelOpenLockedBitmap = scaled(res, R.mipmap.box_level_open_locked, 2 * r, 2 * r);
        GameState.levelCompletedBitmap = scaled(res, R.mipmap.box_level_completed, 2 * r, 2 * r);
        GameState.levelCompletedLockedBitmap = scaled(res, R.mipmap.box_level_completed_locked, 2 * r, 2 * r);
        GameState.levelHighlightBitmap = scaled(res, R.mipmap.box_level_highlight, 2 * r, 2 * r);
        GameState.addLevelBitmap = scaled(res, R.mipmap.box_level_add, 2 * r, 2 * r);

        GameState.backButtonBitmap = scaled(res, R.mipmap.box_button_back, r, r);
        GameState.hintBitmap = scaled(res, R.mipmap.box_hint_banner, 8 * r, 2 * r);
        GameState.startButtonImage = scaled(res, R.mipmap.box_button_start,
                GameState.startButtonWidth * r, GameState.startButtonHeight * r);
        GameState.startBitmap = scaled(res, R.mipmap.box_button_next_play, 2 * r, 2 * r);
        GameState.happyFaceBitmap = scaled(res, R.mipmap.box_happy_face, 2 * r, 2 * r);
        GameState.replayBitmap = scaled(res, R.mipmap.box_button_replay, 2 * r, 2 * r);
        GameState.selectPackBitmap = scaled(res, R.mipmap.box_button_select_pack, 2 * r, 2 * r);
        GameState.storeLevelBitmap = scaled(res, R.mipmap.box_button_store, 2 * r, 2 * r);
        GameState.exitBitmap = scaled(res, R.mipmap.box_button_exit, 2 * r, 2 * r);

        // Backgrounds at half the board size; the views crop and stretch them.
        int bw = Math.max(1, GameState.gridColumns * r / 2);
        // The sizes use integer division. With 20 columns, 12 rows and r = 40, backgrounds are 400
        // x 240. The minimum of 1 covers boards smaller than two pixels.
        int bh = Math.max(1, GameState.gridRows * r / 2);
        Bitmap backgroundA = scaled(res, R.mipmap.box_background_a, bw, bh);
        Bitmap backgroundB = scaled(res, R.mipmap.box_background_b, bw, bh);
        // A is shared by three fields and B by three; C is used only by theme two.
        GameState.backgroundBitmapA = backgroundA;
        GameState.backgroundImage = backgroundA;
        GameState.backgroundBitmapB = backgroundB;
        GameState.themeImage = backgroundB;
        GameState.themeOneBackground = backgroundA;
        GameState.themeTwoBackground = scaled(res, R.mipmap.box_background_c, bw, bh);
        GameState.themeThreeBackground = backgroundB;

        // Boxes of the coloured levels: the box images in their colour, selected ones (on a marker
        // of their colour) highlighted; one on a marker of another colour looks plain.
        GameState.holeBlackBitmap = scaled(res, GameState.blackBoxDrawable, r, r);
        GameState.holeDarkslategrayBitmap = scaled(res, GameState.darkslategrayBoxDrawable, r, r);
        GameState.holeMaroonBitmap = scaled(res, GameState.maroonBoxDrawable, r, r);
        GameState.holeVioletBitmap = scaled(res, GameState.violetBoxDrawable, r, r);
        // highlightBitmap draws on a copy, so the hole bitmaps stay plain. The holeSelected fields
        // point at those plain bitmaps.
        GameState.selectedBlackBitmap = highlightBitmap(GameState.holeBlackBitmap);
        GameState.selectedDarkslategrayBitmap = highlightBitmap(GameState.holeDarkslategrayBitmap);
        GameState.selectedMaroonBitmap = highlightBitmap(GameState.holeMaroonBitmap);
        GameState.selectedVioletBitmap = highlightBitmap(GameState.holeVioletBitmap);
        GameState.holeSelectedBlackBitmap = GameState.holeBlackBitmap;
        GameState.holeSelectedDarkslategrayBitmap = GameState.holeDarkslategrayBitmap;
        GameState.holeSelectedMaroonBitmap = GameState.holeMaroonBitmap;
        GameState.holeSelectedVioletBitmap = GameState.holeVioletBitmap;

        // Dog frames: three poses for each of the four groups of three frames.
        Bitmap[] dog = {
                scaled(res, R.mipmap.box_dog_1, r, r),
                scaled(res, R.mipmap.box_dog_2, r, r),
                scaled(res, R.mipmap.box_dog_3, r, r)};
        // Each frame is its own drawable, but frame n shares bitmap dog[(n - 1) % 3] with every
        // third frame: frames 1, 4, 7 and 10 show one pose.
        GameState.dogFrame1 = new BitmapDrawable(res, dog[0]);
        GameState.dogFrame2 = new BitmapDrawable(res, dog[1]);
        GameState.dogFrame3 = new BitmapDrawable(res, dog[2]);
        GameState.dogFrame4 = new BitmapDrawable(res, dog[0]);
        GameState.dogFrame5 = new BitmapDrawable(res, dog[1]);
        GameState.dogFrame6 = new BitmapDrawable(res, dog[2]);
        GameState.dogFrame7 = new BitmapDrawable(res, dog[0]);
        GameState.dogFrame8 = new BitmapDrawable(res, dog[1]);
        GameState.dogFrame9 = new BitmapDrawable(res, dog[2]);
        GameState.dogFrame10 = new BitmapDrawable(res, dog[0]);
        GameState.dogFrame11 = new BitmapDrawable(res, dog[1]);
        GameState.dogFrame12 = new BitmapDrawable(res, dog[2]);
        // This always rebuilds the effects, even when restoreState found them present.
        loadEffects(res);

        loadSounds(ctx);
        // The flag is set only after every loader has returned, so a failure above leaves it false
        // and the next restoreState loads again. It is volatile because the loader thread writes
        // it and the main thread reads it.
        loaded = true;
    }

    /** The one-shot effect frames of GameBoard (its onDestroy nulls all but bounce). */
    private static void loadEffects(Resources res) {
        // Effect sizes are in rooms. With r = 40, confetti is 400 x 240 and sparkle 120 x 120.
        int r = Math.max(1, GameState.roomSize);
        Drawable[] sparkle = frames(res, R.mipmap.box_fx_sparkle_1, R.mipmap.box_fx_sparkle_2, 3 * r, 3 * r);
        Drawable[] confetti = frames(res, R.mipmap.box_fx_confetti_1, R.mipmap.box_fx_confetti_2, 10 * r, 6 * r);
        Drawable[] flash = frames(res, R.mipmap.box_fx_flash_1, R.mipmap.box_fx_flash_2, 3 * r, 3 * r);
        Drawable[] puff = frames(res, R.mipmap.box_fx_puff_1, R.mipmap.box_fx_puff_2, 2 * r, 2 * r);
        Drawable[] hint = frames(res, R.mipmap.box_fx_hint_1, R.mipmap.box_fx_hint_2, 4 * r, 4 * r);
        Drawable[] bounce = frames(res, R.mipmap.box_fx_bounce_1, R.mipmap.box_fx_bounce_2, 3 * r, 3 * r);
        // Each effect has only two frames. Odd-numbered fields get the first and even-numbered the
        // second, so any run of them alternates.
        GameState.sparkle1 = sparkle[0];
        GameState.sparkle2 = sparkle[1];
        GameState.sparkle3 = sparkle[0];
        GameState.sparkle4 = sparkle[1];
        GameState.sparkle5 = sparkle[0];
        GameState.sparkle6 = sparkle[1];
        GameState.sparkle7 = sparkle[0];
        GameState.sparkle8 = sparkle[1];
        GameState.sparkle9 = sparkle[0];
        GameState.sparkle10 = sparkle[1];
        GameState.confetti1 = confetti[0];
        GameState.confetti2 = confetti[1];
        GameState.confetti3 = confetti[0];
        GameState.confetti4 = confetti[1];
        GameState.flash1 = flash[0];
        GameState.flash2 = flash[1];
        GameState.puff1 = puff[0];
        GameState.puff2 = puff[1];
        GameState.puff3 = puff[0];
        GameState.puff4 = puff[1];
        GameState.puff5 = puff[0];
        GameState.puff6 = puff[1];
        GameState.puff7 = puff[0];
        GameState.puff8 = puff[1];
        GameState.puff9 = puff[0];
        GameState.puff10 = puff[1];
        GameState.puff11 = puff[0];
        GameState.puff12 = puff[1];
        GameState.puff13 = puff[0];
        GameState.puff14 = puff[1];
        GameState.puff15 = puff[0];
        GameState.puff16 = puff[1];
        GameState.hint1 = hint[0];
        GameState.hint2 = hint[1];
        GameState.hint3 = hint[0];
        GameState.hint4 = hint[1];
        GameState.hint5 = hint[0];
        GameState.hint6 = hint[1];
        GameState.hint7 = hint[0];
        GameState.hint8 = hint[1];
        GameState.hint9 = hint[0];
        GameState.hint10 = hint[1];
        GameState.hint11 = hint[0];
        GameState.hint12 = hint[1];
        GameState.hint13 = hint[0];
        GameState.hint14 = hint[1];
        GameState.hint15 = hint[0];
        GameState.bounce1 = bounce[0];
        GameState.bounce2 = bounce[1];
        GameState.bounce3 = bounce[0];
    }

    private static Drawable[] frames(Resources res, int first, int second, int w, int h) {
        return new Drawable[] {
                new BitmapDrawable(res, scaled(res, first, w, h)),
                new BitmapDrawable(res, scaled(res, second, w, h))};
    }

    /** A looping dog animation of its own (GameBoard's and CreateLevel's must not be one object). */
    private static AnimationDrawable dogAnimation(Resources res) {
        // Each call gives new frame drawables around the shared bitmaps, so two animations never
        // share drawable state.
        AnimationDrawable animation = new AnimationDrawable();
        // The order 1, 2, 3, 2 loops back and forth. At 150 ms a frame, one cycle takes 600 ms. A
        // null pose fails instanceof and is skipped.
        Drawable[] poses = {GameState.dogFrame1, GameState.dogFrame2, GameState.dogFrame3, GameState.dogFrame2};
        for (Drawable pose : poses) {
            if (pose instanceof BitmapDrawable) {
                animation.addFrame(new BitmapDrawable(res, ((BitmapDrawable) pose).getBitmap()), 150);
            }
        }
        animation.setOneShot(false);
        return animation;
    }

    /** The sound pool with every sound id, and the music player; both are kept once made. */
    private static void loadSounds(Context ctx) {
        // The sound ids belong to this pool, so they are set only together with it. The many names
        // share four ids. Loading runs in the background, so an id exists before its sound is
        // ready.
        if (GameState.soundPool == null) {
            // At most 8 sounds play at once.
            SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
            int click = pool.load(ctx, R.raw.box_click, 1);
            int step = pool.load(ctx, R.raw.box_step, 1);
            int push = pool.load(ctx, R.raw.box_push, 1);
            int chime = pool.load(ctx, R.raw.box_chime, 1);
            GameState.clickSoundId = click;
            GameState.soundTap = click;
            GameState.openSoundId = click;
            GameState.screenOpenSoundId = click;
            GameState.packOpenSoundId = click;
            GameState.dialogSoundId = click;
            GameState.popupSoundId = click;
            GameState.messageSound = click;
            GameState.closeSoundId = click;
            GameState.soundCancel = click;
            GameState.exitSound = click;
            GameState.adSound = click;
            GameState.moveSoundId = step;
            GameState.soundMove = step;
            GameState.soundSmallMove = step;
            GameState.soundSelfMove = step;
            GameState.soundOtherMove = step;
            GameState.pushSoundId = push;
            GameState.soundPush = push;
            GameState.soundBlocked = push;
            GameState.successSoundId = chime;
            GameState.finishSoundId = chime;
            GameState.challengeSoundId = chime;
            GameState.soundStart = chime;
            GameState.startSound = chime;
            GameState.soundRestart = chime;
            GameState.soundPool = pool;
        }
        // MediaPlayer.create returns null when it fails. The fallback means backgroundMusic is
        // never null after this, though that player has no source.
        if (GameState.backgroundMusic == null) {
            MediaPlayer music = null;
            try {
                music = MediaPlayer.create(ctx, R.raw.box_music);
            } catch (Exception e) {
                // an idle player below
            }
            GameState.backgroundMusic = music != null ? music : new MediaPlayer();
        }
    }

    /**
     * The in-memory level tables that GameState's static catalogue does not hold, and the pack
     * and slot of the current level.
     */
    public static void initLevels() {
        // The first catalogue match wins.
        for (int p = 0; p < GameState.packCount; p++) {
            for (int j = 0; j < GameState.levelsPerPack[p]; j++) {
                if (GameState.levelIds[p][j] == GameState.gameLevel) {
                    GameState.currentPack = p;
                    GameState.currentLevel = j;
                    return;
                }
            }
        }
        // A level of My Creations (the add button has the base id itself)
        if (GameState.gameLevel >= GameState.myCreationBaseLevel) {
            GameState.currentPack = GameState.packCount - 1;
            GameState.currentLevel = GameState.gameLevel > GameState.myCreationBaseLevel
                    ? GameState.gameLevel - GameState.myCreationBaseLevel - 1 : GameState.myCreationLevelCount;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Bitmaps

    public static Bitmap decodeBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap loadBitmap(Resources res, int resId) {
        return decodeBitmap(res, resId);
    }

    /** A new w x h bitmap of src; always mutable, because BoxView draws on it. */
    public static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        // createScaledBitmap can return src itself when the size is unchanged. Copying then keeps
        // src untouched by later drawing. Sizes are clamped to at least 1.
        Bitmap b = Bitmap.createScaledBitmap(src, Math.max(1, w), Math.max(1, h), true);
        if (b == src || !b.isMutable()) {
            b = b.copy(Bitmap.Config.ARGB_8888, true);
        }
        return b;
    }

    /** A resource decoded and scaled; blank if it cannot be decoded, so that loading goes on. */
    private static Bitmap scaled(Resources res, int resId, int w, int h) {
        Bitmap src = decodeBitmap(res, resId);
        // A blank bitmap is fully transparent.
        return src != null ? scaleBitmap(src, w, h)
                : Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
    }

    /** A new, brighter copy of src (src is shared and stays as it is). */
    public static Bitmap highlightBitmap(Bitmap src) {
        Bitmap b = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        // SRC_ATOP tints only the pixels src covers, keeping their alpha. The tint is drawn over
        // the copy, so transparent areas stay transparent. Alpha 110 is about 43% of the pale
        // colour.
        paint.setColorFilter(new PorterDuffColorFilter(Color.argb(110, 255, 255, 160), PorterDuff.Mode.SRC_ATOP));
        new Canvas(b).drawBitmap(src, 0, 0, paint);
        return b;
    }

    // ---------------------------------------------------------------------------------------
    // Board tiles: one drawable id per interior cell of a code array (0 wall, 1 floor, 2 red,
    // +2 box, +4 dog). out[i][j] is the tile of cells[i + 1][j + 1]. In a game the boxes and the
    // dog are views on top, so their cells show floor or red; the editor shows box tiles.

    public static int[][] computeCellIcons(int[][] cells, int rows, int cols, boolean editorMode) {
        // Only styles 1 and 3 have their own tiles; any other value uses the defaults.
        int floor, red;
        if (GameState.boxStyle == 1) {
            floor = GameState.boxStyle1ImageId;
            red = GameState.hollowBoxStyle1ImageId;
        } else if (GameState.boxStyle == 3) {
            floor = GameState.boxStyle3ImageId;
            red = GameState.hollowBoxStyle3ImageId;
        } else {
            floor = GameState.defaultBoxImageId;
            red = GameState.defaultHollowBoxImageId;
        }
        // The border row and column get no tile and are read only as neighbours. Fewer than 3 rows
        // or columns gives an empty array. cells must be at least rows x cols.
        int[][] icons = new int[Math.max(0, rows - 2)][Math.max(0, cols - 2)];
        for (int i = 1; i < rows - 1; i++) {
            for (int j = 1; j < cols - 1; j++) {
                int code = cells[i][j];
                int icon;
                // In a game, 4 (box on red) and 6 (dog on red) show red, while 3 and 5 show floor.
                // In the editor, only boxes get their own tiles, and a dog shows its cell's floor
                // or red.
                if (code == 0) {
                    icon = wallIcon(cells, i, j);
                } else if (editorMode && code == 3) {
                    icon = GameState.boxImageId;
                } else if (editorMode && code == 4) {
                    icon = GameState.boxOnTargetImageId;
                } else if (code == 2 || code == 4 || code == 6) {
                    icon = red;
                } else {
                    icon = floor;
                }
                icons[i - 1][j - 1] = icon;
            }
        }
        return icons;
    }

    /** A wall is named by where the floor lies: floor below gives a top wall, and so on. */
    private static int wallIcon(int[][] c, int i, int j) {
        // Only interior cells are passed, so every neighbour index is in range. The order decides
        // the result: floor above and to the right gives innerLeftCorner, but floor below and to
        // the right gives a top wall. Floor only on a diagonal gives an outer corner, and none
        // around gives lawn.
        boolean up = c[i - 1][j] != 0, down = c[i + 1][j] != 0;
        boolean left = c[i][j - 1] != 0, right = c[i][j + 1] != 0;
        if (up && right) return GameState.innerLeftCornerId;
        if (up && left) return GameState.innerRightCornerId;
        if (down) return GameState.topWallId;
        if (up) return GameState.bottomWallId;
        if (right) return GameState.leftWallId;
        if (left) return GameState.rightWallId;
        if (c[i + 1][j + 1] != 0) return GameState.topLeftWallId;
        if (c[i + 1][j - 1] != 0) return GameState.topRightWallId;
        if (c[i - 1][j + 1] != 0) return GameState.bottomLeftWallId;
        if (c[i - 1][j - 1] != 0) return GameState.bottomRightWallId;
        return GameState.lawnTileId;
    }

    // ---------------------------------------------------------------------------------------
    // Spinner: the frame animation of the waiting screens, w x h. On failure the screens skip it.

    public static void resizeSpinner(Context ctx, int w, int h) {
        // OutOfMemoryError is caught as well, because every frame is a new bitmap.
        try {
            Resources res = ctx.getResources();
            AnimationDrawable spinner = new AnimationDrawable();
            int[] ids = {R.mipmap.box_spinner_1, R.mipmap.box_spinner_2, R.mipmap.box_spinner_3, R.mipmap.box_spinner_2};
            for (int id : ids) {
                spinner.addFrame(new BitmapDrawable(res, scaled(res, id, w, h)), 150);
            }
            spinner.setOneShot(false);
            GameState.spinnerDrawable = spinner;
            GameState.spinnerAnimation = spinner;
            GameState.skipSpinnerAnimation = false;
        } catch (Exception | OutOfMemoryError e) {
            GameState.skipSpinnerAnimation = true;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Device and network

    /** Calling codes by ISO country, for the countries the table holds. */
    private static final String CALLING_CODES =
            "us1 ca1 gb44 ie353 fr33 de49 it39 es34 pt351 nl31 be32 lu352 ch41 at43 dk45 se46 no47 fi358 "
            + "is354 pl48 cz420 sk421 hu36 ro40 bg359 gr30 tr90 ru7 ua380 by375 lt370 lv371 ee372 hr385 "
            + "si386 rs381 il972 ae971 sa966 qa974 kw965 eg20 ma212 dz213 tn216 ng234 gh233 ke254 za27 "
            + "et251 in91 pk92 bd880 lk94 np977 cn86 hk852 tw886 jp81 kr82 sg65 my60 id62 th66 vn84 "
            + "ph63 au61 nz64 mx52 br55 ar54 cl56 co57 pe51 ve58";

    /** The device's international calling code, digits only, or "" when it is not known. */
    public static String getCountryCode(Context ctx) {
        // The lookup tries the SIM country, then the network country, then the default locale.
        String iso = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                iso = tm.getSimCountryIso();
                if (iso == null || iso.isEmpty()) {
                    iso = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            iso = "";
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        // The table is lower case. Locale.US keeps the case mapping independent of the device's
        // language.
        iso = iso.toLowerCase(Locale.US);
        for (String entry : CALLING_CODES.split(" ")) {
            // A digit must follow the ISO code, so a code matches only its own entry, for example
            // "us1" gives "1". An empty ISO code never matches, because every entry starts with a
            // letter.
            if (entry.length() > 2 && entry.startsWith(iso) && Character.isDigit(entry.charAt(iso.length()))) {
                return entry.substring(iso.length());
            }
        }
        return "";
    }

    /** True when there is a connected network; false also for a null manager. */
    public static boolean isNetworkAvailable(ConnectivityManager cm) {
        // Any exception from the manager reads as no network.
        try {
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(ConnectivityManager cm) {
        return isNetworkAvailable(cm);
    }

    // ---------------------------------------------------------------------------------------
    // Preference keys. The builders of one datum return one key; distinct data keep distinct
    // keys. A level's name and description are its designer and hints, its published flag its
    // completion, its rating its points.

    private static String key(String datum, int n) {
        // For example, key("points", 12) is "level_points_12". Renaming a datum orphans every
        // value saved under the old key.
        return "level_" + datum + "_" + n;
    }

    // the board: one digit per cell, row-major
    public static String levelKey(int level, Context ctx) { return key("board", level); }
    /**
     * Every name in a group returns the same key, so writing through one is read through all the
     * others.
     */
    public static String levelDataKey(int level, Context ctx) { return levelKey(level, ctx); }
    public static String boardKey(int level, Context ctx) { return levelKey(level, ctx); }
    public static String getMapStringKey(int level, Context ctx) { return levelKey(level, ctx); }
    public static String boardPositionKey(int level, Context ctx) { return levelKey(level, ctx); }
    public static String getBoardPositionKey(int level, Context ctx) { return levelKey(level, ctx); }

    // the designer's name
    public static String designerKey(int level, Context ctx) { return key("designer", level); }
    public static String designerNameKey(int level, Context ctx) { return designerKey(level, ctx); }
    public static String getDesignerNameKey(int level, Context ctx) { return designerKey(level, ctx); }
    public static String levelNameKey(int level, Context ctx) { return designerKey(level, ctx); }
    public static String getLevelNameKey(int level, Context ctx) { return designerKey(level, ctx); }

    // the hints
    public static String hintKey(int level, Context ctx) { return key("hints", level); }
    public static String hintsKey(int level, Context ctx) { return hintKey(level, ctx); }
    public static String getHintsKey(int level, Context ctx) { return hintKey(level, ctx); }
    public static String noteKey(int level, Context ctx) { return hintKey(level, ctx); }
    public static String getLevelDescKey(int level, Context ctx) { return hintKey(level, ctx); }

    // the designer's phone number (long)
    public static String designerPhoneKey(int level, Context ctx) { return key("designer_phone", level); }
    public static String getDesignerNumberKey(int level, Context ctx) { return designerPhoneKey(level, ctx); }

    // the highest points of a shared level (int)
    public static String highestPointsKey(int level, Context ctx) { return key("highest_points", level); }
    public static String getHighestPointsKey(int level, Context ctx) { return highestPointsKey(level, ctx); }

    // completed (boolean)
    public static String completedKey(int level, Context ctx) { return key("completed", level); }
    public static String levelCompletedKey(int level, Context ctx) { return completedKey(level, ctx); }
    public static String levelUnlockedKey(int level, Context ctx) { return completedKey(level, ctx); }
    public static String unlockedKey(int level, Context ctx) { return completedKey(level, ctx); }
    public static String getLevelStateKey(int level, Context ctx) { return completedKey(level, ctx); }
    public static String getPublishedKey(int level, Context ctx) { return completedKey(level, ctx); }

    // points earned on the level (int)
    public static String levelPointsKey(int level, Context ctx) { return key("points", level); }
    public static String getLevelScoreKey(int level, Context ctx) { return levelPointsKey(level, ctx); }
    public static String getRatingKey(int level, Context ctx) { return levelPointsKey(level, ctx); }

    // the best (lowest) move count (int)
    public static String movesKey(int level, Context ctx) { return key("best_moves", level); }
    public static String bestMovesKey(int level, Context ctx) { return movesKey(level, ctx); }
    public static String minMovesKey(int level, Context ctx) { return movesKey(level, ctx); }

    // the level's date, locked when not 0 (long)
    public static String levelDateKey(int level, Context ctx) { return key("date", level); }
    public static String lastPlayDateKey(int level, Context ctx) { return levelDateKey(level, ctx); }
    public static String getCreationTimeKey(int level, Context ctx) { return levelDateKey(level, ctx); }

    // the number of plays (int)
    public static String getNumOfPlaysKey(int level, Context ctx) { return key("plays", level); }

    // a pack unlocked (boolean; the argument is the pack index)
    public static String getPackUnlockedKey(int pack, Context ctx) { return "pack_unlocked_" + pack; }
    /**
     * Pack keys take the pack index and do not use the level_ form, so they never collide with
     * level keys.
     */
    public static String haloUnlockedKey(int pack, Context ctx) { return getPackUnlockedKey(pack, ctx); }
}
