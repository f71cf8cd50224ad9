/*
 * Drives the game's start screen from launch to the welcome page. onCreate shows a splash with a
 * looping twenty-frame animation, starts DataLoader in the background and polls the shared static
 * handler every 500 ms until that task sets dataLoaded. DataLoader first waits for
 * onWindowFocusChanged to derive the usable screen height and roomSize and set layoutReady. It
 * then migrates old stored progress, restores saved state, starts music and loads settings, images
 * and levels. The poller then builds a custom action bar and the welcome page, sets up rewarded
 * ads with a repeating reload task, and starts the intro, UpdateChecker and LevelSender, while
 * introShown and exitRequested tell onActivityResult which child screen returned.
 */
package lanberex.jbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * A start activity that stays alive behind the game screens, since back only moves its task to the
 * background. One way it closes is the exit confirmation handled in onActivityResult; the screen
 * size dialog is another.
 */
public class MainBoard extends android.support.v7.app.AppCompatActivity {
    /**
     * Static and shared by every instance, so the onDestroy of an instance that posted to it
     * clears all of its callbacks, including those posted by another MainBoard.
     */
    static Handler handler = new Handler();
    /** Set once this instance posts to the handler; a copy that finishes at once never does. */
    private boolean handlerUsed;
    /**
     * Set to this activity in onCreate and used for ad setup and analytics; UpdateChecker and
     * LevelSender keep only its application context.
     */
    Context appContext;
    /**
     * Set by the exit icon before DisplayMsgBox opens. onActivityResult finishes this screen only
     * when it is set and the result is RESULT_OK, and it clears the flag on RESULT_CANCELED.
     */
    boolean exitRequested;
    /**
     * True while JboxIntro is open, so onPause and onUserLeaveHint leave the music playing; a
     * cancelled result clears it.
     */
    private boolean introShown;
    /**
     * Stops a second tap on the start button from launching a second screen; onResume clears it
     * when the user comes back.
     */
    boolean levelStarted;
    /**
     * Written by DataLoader on its background thread and read by the splash poller on the main
     * thread; once it is true, the poller builds the welcome page.
     */
    private boolean dataLoaded;
    /**
     * Set once by onWindowFocusChanged after screenHeight and roomSize are computed. DataLoader
     * blocks until it is true, so loading cannot finish before the first window focus.
     */
    private boolean layoutReady;
    /**
     * The bundle onCreate received, null on a fresh start; DataLoader passes it to
     * AppUtils.restoreState after the window is measured.
     */
    private Bundle savedState;

    /**
     * Every flag starts false, the same as Java's default for boolean fields.
     */
    public MainBoard() {
        this.dataLoaded = false;
        this.layoutReady = false;
        this.levelStarted = false;
        this.exitRequested = false;
        this.introShown = false;
    }

    /**
     * The intro and the exit dialog both use request code 0, so the introShown and exitRequested
     * flags, not the code, tell which screen returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed exit closes this screen, and it passes RESULT_OK up to its own caller.
        if (resultCode == RESULT_OK) {
            // A RESULT_OK from the intro leaves this screen open, because exitRequested is set
            // only by the exit icon.
            if (this.exitRequested) {
                this.exitRequested = false;
                setResult(RESULT_OK);
                finish();
            }
        }
        // Music is resumed after the intro or a declined exit, then both flags are cleared.
        if (resultCode == RESULT_CANCELED) {
            if (this.introShown || this.exitRequested) {
                try {
                    // Any exception from the shared player is swallowed, so the flags below are
                    // still cleared.
                    if (!GameState.backgroundMusic.isPlaying()) {
                        if (GameState.soundEnabled) {
                            GameState.backgroundMusic.setLooping(true);
                            GameState.backgroundMusic.start();
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (this.introShown) {
                this.introShown = false;
            }
            if (this.exitRequested) {
                this.exitRequested = false;
            }
        }
    }

    /**
     * Back does not finish the activity: its whole task is moved behind other apps, so returning
     * normally resumes this same instance without a new splash.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Works in stages. It may finish at once for a repeated launcher start or a forwarded level;
     * otherwise it measures the display, shows the splash, starts DataLoader and posts the poller
     * that builds the real screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays true if the first-run preference is missing, so a fresh install skips the random
        // loading message below.
        boolean isFirstRun = true;
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        // appContext is the activity itself, not the application context.
        this.appContext = this;
        // The action bar appeared in Honeycomb. Its title is turned off during the loading splash:
        // the bar stays, empty, so its height is known at first focus; it is set up once data is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        // An instance that is not the root of its task was started into an existing task. Copies
        // that finish here never post to the handler, so handlerUsed stays false and their
        // onDestroy leaves the shared queue alone.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            // A launcher start that lands in an existing task only closes this copy, and the task
            // is shown as it was.
            if (intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(intent.getAction())) {
                finish();
                return;
            } else if (GameState.gameLevel > 0) {
                // getAction() is null for an explicit intent, so the constant is compared to it.
                if ("Open_Receive_Level".equalsIgnoreCase(intent.getAction())) {
                    // Reached only when gameLevel is above zero and this non-root copy was opened
                    // with the receive action. The extras go to ReceiveLevel unchanged; with no
                    // extras, only this copy closes, still with RESULT_OK.
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        Intent in = new Intent(getApplicationContext(), ReceiveLevel.class);
                        in.putExtras(bundle);
                        startActivity(in);
                    }
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            }
        }
        // Width and height are raw pixels of the default display. The height here still includes
        // the bars; onWindowFocusChanged later subtracts them to get screenHeight.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        GameState.screenWidth = metrics.widthPixels;
        GameState.displayHeight = metrics.heightPixels;
        int panWidth = GameState.screenWidth;
        // The splash panel keeps a 4:3 shape from the full width. A 1080-pixel screen gives a 1080
        // by 810 panel, and integer division drops any fraction.
        int panHeight = (GameState.screenWidth * 3) / 4;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // Twenty frames of 50 ms each are added, so one loop of the animation lasts 1000 ms.
            // Each bitmap is scaled by AppUtils.scaleBitmap to the panel size before it is
            // wrapped.
            GameState.loadingAnimation = new AnimationDrawable();
            Resources resources = getResources();
            // One Options object serves all twenty decodes; the frames differ only in the mipmap
            // resource they read.
            Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_1, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_2, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_3, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_4, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_5, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_6, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_7, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_8, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_9, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_10, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_11, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_12, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_13, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_14, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_15, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_16, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_17, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_18, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_19, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            resources = getResources();
            decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.box_loading_20, options);
            decodeResource = AppUtils.scaleBitmap(decodeResource, panWidth, panHeight);
            GameState.loadingAnimation.addFrame(new BitmapDrawable(resources, decodeResource), 50);
            // Not one-shot, so the frames loop until the splash view is replaced.
            GameState.loadingAnimation.setOneShot(false);
        } catch (Exception e2) {
            // A failing decode or scale stops adding frames at that point and marks the animation
            // unusable, so the splash below shows only the text.
            GameState.loadingAnimationFailed = true;
        }
        // The splash is built in code as a black vertical column centred on screen. It holds the
        // animation panel, the loading text and, after the first run, one random message.
        LinearLayout initScr = new LinearLayout(this);
        initScr.setOrientation(LinearLayout.VERTICAL);
        initScr.setBackgroundColor(getResources().getColor(R.color.black));
        initScr.setGravity(Gravity.CENTER);
        ImageView progBar = new ImageView(this);
        // The drawable is started only when all frames loaded. A failed set leaves the image view
        // empty, but it is still sized to the panel.
        if (!GameState.loadingAnimationFailed) {
            progBar.setBackgroundDrawable(GameState.loadingAnimation);
            GameState.loadingAnimation.start();
        }
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(panWidth, panHeight);
        loadingParams.gravity = Gravity.CENTER;
        progBar.setLayoutParams(loadingParams);
        initScr.addView(progBar);
        TextView txtLoading = new TextView(this);
        txtLoading.setTextColor(getResources().getColor(R.color.white));
        txtLoading.setText("Loading... ");
        // The size is set in pixels, so the scale multiplies the current pixel size.
        txtLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtLoading.getTextSize() * GameState.loadingTextScale);
        txtLoading.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams txtLoadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLoadingParams.gravity = Gravity.CENTER;
        txtLoading.setLayoutParams(txtLoadingParams);
        initScr.addView(txtLoading);
        // The preferences are private to the app and use the same GameState.prefsName file that
        // DataLoader and the welcome page read.
        SharedPreferences pref = getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
        try {
            // Defaults to true, so a missing key counts as the first run. The branch below then
            // stores false, so later starts show a message.
            isFirstRun = pref.getBoolean(getString(R.string.first_run_key), true);
        } catch (Exception e3) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(getString(R.string.first_run_key), false);
            edit.commit();
        }
        // On the first run nothing is shown under the loading text, and the flag is written with
        // commit before the splash is set.
        if (isFirstRun) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(getString(R.string.first_run_key), false);
            edit.commit();
        } else {
            TextView txtInstructions = new TextView(this);
            txtInstructions.setTextColor(getResources().getColor(R.color.offwhite));
            // Sized from the loading text's already scaled pixel size, so the two scales multiply.
            // With a base of 40 px, loadingTextScale 1.5 and messageTextScale 0.5, the message is
            // 30 px.
            txtInstructions.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtLoading.getTextSize() * GameState.messageTextScale);
            txtInstructions.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams txtInstructionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txtInstructionsParams.gravity = Gravity.CENTER;
            txtInstructions.setLayoutParams(txtInstructionsParams);
            initScr.addView(txtInstructions);
            // The index runs from 0 to loadingMessageCount minus one, so that count must be
            // positive and no larger than loadingMessages. The three newlines push the message
            // down under the loading text.
            txtInstructions.setText("\n\n\n" + GameState.loadingMessages[new Random(System.currentTimeMillis()).nextInt(GameState.loadingMessageCount)]);
        }
        // The splash becomes the content now; the poller later swaps in the welcome page with
        // another setContentView.
        setContentView(initScr);
        // DataLoader runs on a background thread and blocks until onWindowFocusChanged sets
        // layoutReady.
        new DataLoader().execute(new Void[0]);
        // Polls until the background loader has finished, then builds the main screen
        this.handlerUsed = true;
        // The first check runs after 500 ms. Each run that finds dataLoaded false re-posts this
        // same runnable for another 500 ms, so checks run about twice a second until loading ends.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (MainBoard.this.dataLoaded) {
                    // Drops any other queued copy of this runnable before the screen is built, so
                    // the page is built once.
                    MainBoard.handler.removeCallbacks(this);
                    // screenHeight here is the usable height set by onWindowFocusChanged. A height
                    // below the minimum, or a width outside its range, ends the app with a dialog
                    // instead of building the page.
                    if (GameState.screenWidth < GameState.minScreenWidth || GameState.screenHeight < GameState.minScreenHeight || GameState.screenWidth > GameState.maxScreenWidth) {
                        // Built through the builder but configured on the dialog itself; OK and
                        // cancel both finish the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainBoard.this);
                        final AlertDialog alert = builder.create();
                        alert.setTitle(MainBoard.this.getString(R.string.screen_size_error_title));
                        alert.setMessage(MainBoard.this.getString(R.string.screen_size_error_msg));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MainBoard.this.finish();
                            }
                        });
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                                MainBoard.this.finish();
                            }
                        });
                        alert.show();
                        // Returning here without re-posting ends the polling; the activity then
                        // closes from either dialog path.
                        return;
                    }
                    // Inflated with no parent, then given to the action bar as its custom view, so
                    // the ids looked up below resolve inside it.
                    ViewGroup viewGroup = (ViewGroup) MainBoard.this.getLayoutInflater().inflate(R.layout.game_action_bar, null);
                    android.support.v7.app.ActionBar actionBar = MainBoard.this.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowHomeEnabled(false);
                        actionBar.setHomeButtonEnabled(false);
                        actionBar.setDisplayShowTitleEnabled(false);
                        actionBar.setDisplayShowCustomEnabled(true);
                        actionBar.setCustomView(viewGroup);
                        // The custom view's parent is cast to Toolbar, which holds for the support
                        // library's toolbar-backed action bar. Zero insets and padding let the
                        // custom layout span the whole bar.
                        Toolbar parent = (Toolbar) viewGroup.getParent();
                        parent.setContentInsetsAbsolute(0, 0);
                        parent.setPadding(0, 0, 0, 0);
                        actionBar.setBackgroundDrawable(new ColorDrawable(MainBoard.this.getResources().getColor(R.color.darkslategray)));
                    }
                    // These lookups go through the activity, so they find the icons only because
                    // the custom view set above is attached to the window.
                    final ImageView actionBarAboutMe = (ImageView) MainBoard.this.findViewById(R.id.action_bar_about_me);
                    final ImageView actionBarTitle = (ImageView) MainBoard.this.findViewById(R.id.action_bar_title);
                    ImageView actionBarRestart = (ImageView) MainBoard.this.findViewById(R.id.action_bar_restart);
                    ImageView actionBarUndo = (ImageView) MainBoard.this.findViewById(R.id.action_bar_undo);
                    final ImageView actionBarExit = (ImageView) MainBoard.this.findViewById(R.id.action_bar_exit);
                    final ImageView actionBarSettings = (ImageView) MainBoard.this.findViewById(R.id.action_bar_settings);
                    final ImageView actionBarSelectPack = (ImageView) MainBoard.this.findViewById(R.id.action_bar_select_pack);
                    // The about icon is pinned to the left edge and centred vertically, sized by
                    // GameState.actionBarIconWidth and actionBarItemHeight.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GameState.actionBarIconWidth, GameState.actionBarItemHeight);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    actionBarAboutMe.setLayoutParams(params);
                    actionBarAboutMe.setImageResource(GameState.aboutMeIconRes);
                    actionBarAboutMe.setPadding(0, 0, 0, 0);
                    actionBarAboutMe.setClickable(true);
                    actionBarAboutMe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent i = new Intent(MainBoard.this.getApplicationContext(), AboutMe.class);
                            MainBoard.this.startActivity(i);
                        }
                    });
                    params = new RelativeLayout.LayoutParams(GameState.actionBarTitleWidth, GameState.actionBarItemHeight);
                    // The about icon's view id must be set, or this rule has nothing to anchor to.
                    params.addRule(RelativeLayout.RIGHT_OF, actionBarAboutMe.getId());
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    actionBarTitle.setLayoutParams(params);
                    actionBarTitle.setImageResource(GameState.titleImageRes);
                    actionBarTitle.setPadding(0, 0, 0, 0);
                    actionBarTitle.setClickable(true);
                    actionBarTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent i = new Intent(MainBoard.this.getApplicationContext(), AboutMe.class);
                            MainBoard.this.startActivity(i);
                        }
                    });
                    // Each right-side icon is one and a half rooms wide and one room tall. With
                    // roomSize 96 that is 144 by 96, and the 24-pixel side padding leaves a
                    // 96-pixel square for the image.
                    params = new RelativeLayout.LayoutParams((GameState.roomSize / 2) + GameState.roomSize, GameState.roomSize);
                    // Settings and pack selection chain leftwards from here.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    actionBarExit.setLayoutParams(params);
                    actionBarExit.setImageResource(GameState.exitIconRes);
                    actionBarExit.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
                    actionBarExit.setClickable(true);
                    actionBarExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Set before launching, so onActivityResult can tell this confirmation
                            // from the intro, which uses the same request code 0.
                            MainBoard.this.exitRequested = true;
                            Intent i = new Intent(MainBoard.this.getApplicationContext(), DisplayMsgBox.class);
                            i.putExtra("displayMessage", "This will close the App. Want to proceed ?");
                            i.putExtra("messageBoxType", 2);
                            // Started for a result, so the user's answer reaches onActivityResult.
                            MainBoard.this.startActivityForResult(i, 0);
                        }
                    });
                    params = new RelativeLayout.LayoutParams((GameState.roomSize / 2) + GameState.roomSize, GameState.roomSize);
                    params.addRule(RelativeLayout.LEFT_OF, actionBarExit.getId());
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    actionBarSettings.setLayoutParams(params);
                    actionBarSettings.setImageResource(GameState.settingsIconRes);
                    actionBarSettings.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
                    actionBarSettings.setClickable(true);
                    actionBarSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent i = new Intent(MainBoard.this.getApplicationContext(), Settings.class);
                            i.putExtra("isCalledFromGameBoard", false);
                            MainBoard.this.startActivity(i);
                        }
                    });
                    params = new RelativeLayout.LayoutParams((GameState.roomSize / 2) + GameState.roomSize, GameState.roomSize);
                    params.addRule(RelativeLayout.LEFT_OF, actionBarSettings.getId());
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    actionBarSelectPack.setLayoutParams(params);
                    actionBarSelectPack.setImageResource(GameState.selectPackIconRes);
                    actionBarSelectPack.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
                    actionBarSelectPack.setClickable(true);
                    actionBarSelectPack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent i = new Intent(MainBoard.this.getApplicationContext(), SelectPackLevel.class);
                            // CLEAR_TOP reuses an existing pack screen instead of stacking another
                            // one.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MainBoard.this.startActivity(i);
                            // Music is paused as the pack screen opens. In the code shown, the
                            // shared player is started again only by onActivityResult and
                            // DataLoader.
                            if (GameState.backgroundMusic.isPlaying()) {
                                GameState.backgroundMusic.pause();
                            }
                        }
                    });
                    // Restart and undo come with the shared layout; on this screen they are made
                    // unclickable and hidden.
                    actionBarRestart.setClickable(false);
                    // INVISIBLE, so the hidden icons still hold their space in the bar.
                    actionBarRestart.setVisibility(View.INVISIBLE);
                    actionBarUndo.setClickable(false);
                    actionBarUndo.setVisibility(View.INVISIBLE);
                    // The welcome page replaces the splash. It is a gradient column of spacer
                    // texts, the welcome line, the sliding box, the rules, the start button and
                    // the notice, added in that order from top to bottom.
                    LinearLayout initScr = new LinearLayout(MainBoard.this);
                    initScr.setOrientation(LinearLayout.VERTICAL);
                    initScr.setBackgroundDrawable(MainBoard.this.getResources().getDrawable(R.drawable.shape_gradient));
                    LinearLayout.LayoutParams initScrParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The page's text views are inset one room from each side.
                    initScrParms.leftMargin = GameState.roomSize;
                    initScrParms.rightMargin = GameState.roomSize;
                    initScrParms.topMargin = 0;
                    initScrParms.bottomMargin = 0;
                    initScrParms.gravity = Gravity.CENTER;
                    TextView txtSpace = new TextView(MainBoard.this);
                    txtSpace.setText("");
                    initScrParms.weight = 2.0f;
                    txtSpace.setLayoutParams(initScrParms);
                    initScr.addView(txtSpace);
                    TextView txtWelcome = new TextView(MainBoard.this);
                    txtWelcome.setTextColor(MainBoard.this.getResources().getColor(R.color.black));
                    txtWelcome.setText("Welcome to the Jbox warehouse.");
                    initScrParms.weight = 1.0f;
                    txtWelcome.setLayoutParams(initScrParms);
                    initScr.addView(txtWelcome);
                    // The sliding box is one room square and left aligned with a one-room margin,
                    // so it starts at the same inset as the text.
                    final ImageView bxInitScr = new ImageView(MainBoard.this);
                    bxInitScr.setImageResource(GameState.boxImageRes);
                    bxInitScr.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Moves only along x, from the view's own position to boxAnimationOffset
                    // pixels. Each leg takes 700 ms, and the first waits 500 ms before it starts.
                    TranslateAnimation animation = new TranslateAnimation(0.0f, GameState.boxAnimationOffset, 0.0f, 0.0f);
                    animation.setDuration(700);
                    animation.setStartOffset(500);
                    animation.setRepeatCount(Animation.INFINITE);
                    // Repeats forever and reverses each time, so the box slides back and forth
                    // across boxAnimationOffset.
                    animation.setRepeatMode(Animation.REVERSE);
                    LinearLayout.LayoutParams bxInitScrParms = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
                    bxInitScrParms.leftMargin = GameState.roomSize;
                    bxInitScrParms.rightMargin = GameState.roomSize;
                    bxInitScrParms.topMargin = 0;
                    bxInitScrParms.bottomMargin = 0;
                    bxInitScrParms.gravity = Gravity.LEFT;
                    bxInitScr.setLayoutParams(bxInitScrParms);
                    // Started in a later post so the view is attached first. A hardware layer
                    // makes the slide smoother.
                    MainBoard.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                bxInitScr.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }
                            bxInitScr.startAnimation(animation);
                        }
                    });
                    initScr.addView(bxInitScr);
                    TextView txtSpace2 = new TextView(MainBoard.this);
                    txtSpace2.setText("");
                    initScrParms.weight = 1.0f;
                    txtSpace2.setLayoutParams(initScrParms);
                    initScr.addView(txtSpace2);
                    TextView txtRules = new TextView(MainBoard.this);
                    txtRules.setTextColor(Color.BLACK);
                    txtRules.setText("You are in a closed room with many boxes. You have to move each box to a red mark zone. Once all boxes are done, the level is complete. You cannot move a box against the wall. Also a box cannot be moved against another box. Simple rules, isn't it ?\n\n Okay, wish you all the best !");
                    initScrParms.weight = 8.0f;
                    txtRules.setLayoutParams(initScrParms);
                    initScr.addView(txtRules);
                    TextView txtSpace3 = new TextView(MainBoard.this);
                    txtSpace3.setText("");
                    initScrParms.weight = 1.0f;
                    txtSpace3.setLayoutParams(initScrParms);
                    initScr.addView(txtSpace3);
                    ImageView btnOk = new ImageView(MainBoard.this);
                    btnOk.setImageBitmap(GameState.startButtonImage);
                    btnOk.setClickable(true);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The flag blocks repeated taps until onResume clears it, so a quick
                            // double tap opens only one screen.
                            if (!MainBoard.this.levelStarted) {
                                MainBoard.this.levelStarted = true;
                                // A gameLevel up to normalLevelCount opens GameBoard in normal
                                // play; a higher gameLevel sends the user to pack selection
                                // instead.
                                if (GameState.gameLevel <= GameState.normalLevelCount) {
                                    GameState.playerMode = GameState.LevelMode.Normal_Play;
                                    Intent i = new Intent(MainBoard.this.getApplicationContext(), GameBoard.class);
                                    MainBoard.this.startActivity(i);
                                } else {
                                    Intent i = new Intent(MainBoard.this.getApplicationContext(), SelectPackLevel.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    MainBoard.this.startActivity(i);
                                }
                                // Paused as either screen starts, the same as the pack icon does.
                                if (GameState.backgroundMusic.isPlaying()) {
                                    GameState.backgroundMusic.pause();
                                }
                            }
                        }
                    });
                    // The button size is given in rooms. A startButtonWidth of 3 and a
                    // startButtonHeight of 1 with roomSize 96 give 288 by 96 pixels.
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(GameState.roomSize * GameState.startButtonWidth, GameState.roomSize * GameState.startButtonHeight);
                    params2.gravity = Gravity.CENTER;
                    params2.weight = 3.0f;
                    btnOk.setLayoutParams(params2);
                    initScr.addView(btnOk);
                    TextView txtSpace4 = new TextView(MainBoard.this);
                    txtSpace4.setText("");
                    initScrParms.weight = 2.0f;
                    txtSpace4.setLayoutParams(initScrParms);
                    initScr.addView(txtSpace4);
                    TextView txtCopyRights = new TextView(MainBoard.this);
                    txtCopyRights.setText("Copyright 2015 : All rights are reserved by developer@mail.example - No part of this App can be copied or reproduced or decompiled for any purpose.");
                    txtCopyRights.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtCopyRights.getTextSize() * GameState.copyrightTextScale);
                    txtCopyRights.setTextColor(MainBoard.this.getResources().getColor(R.color.white));
                    txtCopyRights.setGravity(Gravity.CENTER);
                    initScrParms.weight = 1.0f;
                    txtCopyRights.setLayoutParams(initScrParms);
                    initScr.addView(txtCopyRights);
                    TextView txtSpace5 = new TextView(MainBoard.this);
                    txtSpace5.setText("");
                    initScrParms.weight = 1.0f;
                    txtSpace5.setLayoutParams(initScrParms);
                    initScr.addView(txtSpace5);
                    // From here the splash is gone, and the welcome page stays as the content.
                    MainBoard.this.setContentView(initScr);
                    try {
                        // Ad setup runs inside one try. If the instance was obtained before an
                        // exception, isAdInitialized stays false and the reload task will not load
                        // with it; if no instance was obtained, the task creates one itself.
                        GameState.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(MainBoard.this.appContext);
                        MobileAds.initialize(MainBoard.this.appContext, MainBoard.this.getResources().getString(R.string.adcolony_app_id));
                        GameState.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                            // A loaded ad clears both flags and draws pointsFromAd evenly from
                            // minAdPoints to maxAdPoints inclusive. With 5 and 10, nextInt(6)
                            // gives 0 to 5, so the result is 5 to 10 points.
                            @Override
                            public final void onRewardedVideoAdLoaded() {
                                GameState.adLoadFailed = false;
                                GameState.isAdLoading = false;
                                Random random = new Random(System.currentTimeMillis());
                                GameState.pointsFromAd = GameState.minAdPoints + random.nextInt((GameState.maxAdPoints - GameState.minAdPoints) + 1);
                            }

                            // A failed load clears isAdLoading, so the next reload tick can try
                            // again, and it sets adLoadFailed.
                            @Override
                            public final void onRewardedVideoAdFailedToLoad(int i) {
                                GameState.adLoadFailed = true;
                                GameState.isAdLoading = false;
                            }

                            // Reward, open, start, close and leave events are received here but
                            // change no state.
                            @Override
                            public final void onRewarded(RewardItem rewardItem) {
                            }

                            @Override
                            public final void onRewardedVideoAdOpened() {
                            }

                            @Override
                            public final void onRewardedVideoStarted() {
                            }

                            @Override
                            public final void onRewardedVideoAdClosed() {
                            }

                            @Override
                            public final void onRewardedVideoAdLeftApplication() {
                            }
                        });
                        GameState.isAdInitialized = true;
                    } catch (Exception e) {
                    }
                    // Keeps a rewarded ad loaded, retrying at a fixed interval
                    MainBoard.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                if (GameState.rewardedVideoAd != null) {
                                    // Loads only when no ad is ready, none is loading and setup
                                    // succeeded. isAdLoading is set right after the request, so
                                    // the next tick does not request again while this one is
                                    // pending.
                                    if (!(GameState.rewardedVideoAd.isLoaded() || GameState.isAdLoading || !GameState.isAdInitialized)) {
                                        GameState.loadRewardedAd(MainBoard.this.appContext);
                                        GameState.isAdLoading = true;
                                        GameState.adLoadFailed = false;
                                    }
                                } else {
                                    // With no instance yet, the whole setup done earlier is
                                    // repeated in the same order, and a load is requested at once.
                                    GameState.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(MainBoard.this.appContext);
                                    MobileAds.initialize(MainBoard.this.appContext, MainBoard.this.getResources().getString(R.string.adcolony_app_id));
                                    GameState.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                        @Override
                                        public final void onRewardedVideoAdLoaded() {
                                            GameState.adLoadFailed = false;
                                            GameState.isAdLoading = false;
                                            Random random = new Random(System.currentTimeMillis());
                                            GameState.pointsFromAd = GameState.minAdPoints + random.nextInt((GameState.maxAdPoints - GameState.minAdPoints) + 1);
                                        }

                                        @Override
                                        public final void onRewardedVideoAdFailedToLoad(int i) {
                                            GameState.adLoadFailed = true;
                                            GameState.isAdLoading = false;
                                        }

                                        @Override
                                        public final void onRewarded(RewardItem rewardItem) {
                                        }

                                        @Override
                                        public final void onRewardedVideoAdOpened() {
                                        }

                                        @Override
                                        public final void onRewardedVideoStarted() {
                                        }

                                        @Override
                                        public final void onRewardedVideoAdClosed() {
                                        }

                                        @Override
                                        public final void onRewardedVideoAdLeftApplication() {
                                        }
                                    });
                                    GameState.isAdInitialized = true;
                                    GameState.loadRewardedAd(MainBoard.this.appContext);
                                    GameState.isAdLoading = true;
                                    GameState.adLoadFailed = false;
                                }
                            } catch (Exception e) {
                            } finally {
                                // Re-posted in finally, so the loop continues after any exception;
                                // only onDestroy's removeCallbacksAndMessages stops it.
                                MainBoard.handler.postDelayed(this, GameState.adReloadInterval);
                            }
                        }
                    }, GameState.adReloadInterval);
                    // When launched to receive a level, the page opens ReceiveLevel with the
                    // intent's extras and returns before the intro, the update check and the level
                    // fetch.
                    if ("Open_Receive_Level".equalsIgnoreCase(MainBoard.this.getIntent().getAction())) {
                        Bundle bundle = MainBoard.this.getIntent().getExtras();
                        if (bundle != null) {
                            Intent in = new Intent(MainBoard.this.getApplicationContext(), ReceiveLevel.class);
                            in.putExtras(bundle);
                            MainBoard.this.startActivity(in);
                            return;
                        }
                        return;
                    }
                    // Read from the same preferences file as the first-run flag; a missing key or
                    // a failed read means the intro is shown.
                    SharedPreferences pref = MainBoard.this.getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
                    boolean skipIntro = false;
                    try {
                        skipIntro = pref.getBoolean(MainBoard.this.getString(R.string.skip_intro_key), false);
                    } catch (Exception e2) {
                    }
                    // introShown is set before the intro starts, so the onPause that follows keeps
                    // the music playing while the intro is on top.
                    if (!skipIntro) {
                        MainBoard.this.introShown = true;
                        Intent jboxIntro = new Intent(MainBoard.this.getApplicationContext(), JboxIntro.class);
                        MainBoard.this.startActivityForResult(jboxIntro, 0);
                    }
                    // The update check and the level fetch start right after the intro is
                    // launched; neither waits for the intro's result.
                    new UpdateChecker(MainBoard.this.appContext).execute(new Void[0]);
                    // Replaced with an empty list just before LevelSender runs, so its
                    // onPostExecute sees only entries added after this point.
                    GameState.receivedLevels = new ArrayList<>();
                    new LevelSender(MainBoard.this.appContext).execute(new Void[0]);
                    return;
                }
                // Not loaded yet, so check again in 500 ms.
                MainBoard.handler.postDelayed(this, 500);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the splash poller, the animation starter and the endless ad loop. The handler is
        // static, so a copy that finished at once, having posted nothing, leaves it alone.
        if (this.handlerUsed) {
            handler.removeCallbacksAndMessages(null);
        }
        // The shared music player is paused on the way out, and any exception from it is
        // swallowed.
        try {
            if (GameState.backgroundMusic.isPlaying()) {
                GameState.backgroundMusic.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Leaving the screen pauses the music unless the intro is on top, so the soundtrack
            // keeps playing during the intro.
            if (GameState.backgroundMusic.isPlaying() && !this.introShown) {
                GameState.backgroundMusic.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return, so the start button works again after GameBoard or pack
        // selection closes.
        this.levelStarted = false;
    }

    /**
     * Writes the GameState fields under fixed keys. onCreate keeps the resulting bundle in
     * savedState, and DataLoader hands it to AppUtils.restoreState when the activity is created
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("game_level", GameState.gameLevel);
        savedInstanceState.putBoolean("is_sound_enabled", GameState.soundEnabled);
        savedInstanceState.putInt("screen_height", GameState.screenHeight);
        savedInstanceState.putInt("screen_width", GameState.screenWidth);
        savedInstanceState.putInt("room_size_hd", GameState.roomSize);
        savedInstanceState.putInt("total_points", GameState.totalPoints);
        savedInstanceState.putInt("last_moved_box", GameState.lastMovedBox);
        savedInstanceState.putSerializable("player_mode", GameState.playerMode);
        savedInstanceState.putSerializable("points_from_ad", GameState.pointsFromAd);
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            // Called when the user leaves by their own action, such as Home; music pauses under
            // the same rule as in onPause.
            if (GameState.backgroundMusic.isPlaying() && !this.introShown) {
                GameState.backgroundMusic.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Its body runs once, at the first focus, when the decor and the action bar have been
     * measured; setting layoutReady then lets DataLoader continue.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !this.layoutReady) {
            int statusBarHt;
            Rect r = new Rect();
            Window w = getWindow();
            // statusBarHeight starts as the top of the visible frame and is then rewritten as the
            // content view's top minus that value. The difference is what gets subtracted from the
            // height below.
            w.getDecorView().getWindowVisibleDisplayFrame(r);
            int statusBarHeight = r.top;
            statusBarHeight = w.findViewById(android.R.id.content).getTop() - statusBarHeight;
            // Without an action bar, 15% of the current screenHeight is used, cast down to an int;
            // for example, 1600 gives 240.
            int titleBarHeight = (int) (GameState.screenHeight * 0.15);
            if (getSupportActionBar() != null) {
                titleBarHeight = getSupportActionBar().getHeight();
                statusBarHt = statusBarHeight;
            } else {
                statusBarHt = statusBarHeight;
            }
            // Usable height for the board: with displayHeight 1920, statusBarHt 63 and a 168-pixel
            // bar, 1920 - 63 - 168 = 1689.
            GameState.screenHeight = (GameState.displayHeight - statusBarHt) - titleBarHeight;
            // roomSize is the largest square that fits both ways, using integer division. Width
            // 1080 over 10 columns is 108 and height 1689 over 14 rows is 120, so roomSize is 108.
            if (GameState.screenWidth / GameState.boardColumns < GameState.screenHeight / GameState.boardRows) {
                GameState.roomSize = GameState.screenWidth / GameState.boardColumns;
            } else {
                GameState.roomSize = GameState.screenHeight / GameState.boardRows;
            }
            // Called before layoutReady is set, so DataLoader continues only after the derived
            // sizes are updated.
            GameState.updateScreenSizes(this);
            this.layoutReady = true;
        }
    }

    /**
     * Background loader. It blocks until the layout is measured, then prepares stored progress,
     * music, settings, images and levels before it raises dataLoaded.
     */
    private final class DataLoader extends AsyncTask {
        private DataLoader() {
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            try {
                // Holding the task's own monitor is what lets it call wait. Nothing in the code
                // shown notifies it, so each wait lasts up to 500 ms.
                synchronized (this) {
                    // Checks every 500 ms until onWindowFocusChanged has set screenHeight and
                    // roomSize.
                    while (!MainBoard.this.layoutReady) {
                        wait(500);
                    }
                    SharedPreferences pref = MainBoard.this.getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
                    int highestLevel;
                    try {
                        // A missing key gives 0, which sends a fresh install into the block below.
                        GameState.installedVersion = pref.getInt(MainBoard.this.getString(R.string.installed_version_key), 0);
                    } catch (Exception e2) {
                        GameState.installedVersion = 0;
                    }
                    // Progress stored by versions before 12 is moved to the per-level keys
                    if (GameState.installedVersion < 12) {
                        highestLevel = 0;
                        try {
                            // highestLevel is the number of legacy levels cleared. A value of 0,
                            // or a failed read, takes the else branch, which stores each level as
                            // not cleared with zero points.
                            highestLevel = pref.getInt(MainBoard.this.getString(R.string.highest_level_key), 0);
                        } catch (Exception e4) {
                        }
                        if (highestLevel > 0) {
                            for (int i = 1; i <= highestLevel; i++) {
                                // Each legacy level first adds its old points. legacyLevelPoints
                                // is indexed from 0, so legacy level 1 reads element 0.
                                GameState.totalPoints += GameState.legacyLevelPoints[i - 1];
                                // Maps legacy level numbers 1 to 42 onto pack and slot indices in
                                // levelCleared. A higher number still adds its points above but
                                // marks nothing.
                                switch (i) {
                                    case 1:
                                        GameState.levelCleared[0][0] = true;
                                        break;
                                    case 2:
                                        GameState.levelCleared[0][1] = true;
                                        break;
                                    case 3:
                                        GameState.levelCleared[0][2] = true;
                                        break;
                                    case 4:
                                        GameState.levelCleared[0][3] = true;
                                        break;
                                    case 5:
                                        GameState.levelCleared[0][4] = true;
                                        break;
                                    case 6:
                                        GameState.levelCleared[4][0] = true;
                                        break;
                                    case 7:
                                        GameState.levelCleared[1][0] = true;
                                        break;
                                    case 8:
                                        GameState.levelCleared[1][1] = true;
                                        break;
                                    case 9:
                                        GameState.levelCleared[1][2] = true;
                                        break;
                                    case 10:
                                        GameState.levelCleared[1][6] = true;
                                        break;
                                    case 11:
                                        GameState.levelCleared[1][3] = true;
                                        break;
                                    case 12:
                                        GameState.levelCleared[4][1] = true;
                                        break;
                                    case 13:
                                        GameState.levelCleared[1][4] = true;
                                        break;
                                    case 14:
                                        GameState.levelCleared[1][5] = true;
                                        break;
                                    case 15:
                                        GameState.levelCleared[1][7] = true;
                                        break;
                                    case 16:
                                        GameState.levelCleared[1][8] = true;
                                        break;
                                    case 17:
                                        GameState.levelCleared[1][9] = true;
                                        break;
                                    case 18:
                                        GameState.levelCleared[4][2] = true;
                                        break;
                                    case 19:
                                        GameState.levelCleared[2][3] = true;
                                        break;
                                    case 20:
                                        GameState.levelCleared[2][4] = true;
                                        break;
                                    case 21:
                                        GameState.levelCleared[3][0] = true;
                                        break;
                                    case 22:
                                        GameState.levelCleared[3][1] = true;
                                        break;
                                    case 23:
                                        GameState.levelCleared[3][3] = true;
                                        break;
                                    case 24:
                                        GameState.levelCleared[4][4] = true;
                                        break;
                                    case 25:
                                        GameState.levelCleared[2][5] = true;
                                        break;
                                    case 26:
                                        GameState.levelCleared[2][6] = true;
                                        break;
                                    case 27:
                                        GameState.levelCleared[2][7] = true;
                                        break;
                                    case 28:
                                        GameState.levelCleared[2][8] = true;
                                        break;
                                    case 29:
                                        GameState.levelCleared[2][9] = true;
                                        break;
                                    case 30:
                                        GameState.levelCleared[4][5] = true;
                                        break;
                                    case 31:
                                        GameState.levelCleared[2][10] = true;
                                        break;
                                    case 32:
                                        GameState.levelCleared[2][11] = true;
                                        break;
                                    case 33:
                                        GameState.levelCleared[2][12] = true;
                                        break;
                                    case 34:
                                        GameState.levelCleared[2][13] = true;
                                        break;
                                    case 35:
                                        GameState.levelCleared[2][14] = true;
                                        break;
                                    case 36:
                                        GameState.levelCleared[4][6] = true;
                                        break;
                                    case 37:
                                        GameState.levelCleared[6][0] = true;
                                        break;
                                    case 38:
                                        GameState.levelCleared[6][1] = true;
                                        break;
                                    case 39:
                                        GameState.levelCleared[6][2] = true;
                                        break;
                                    case 40:
                                        GameState.levelCleared[6][3] = true;
                                        break;
                                    case 41:
                                        GameState.levelCleared[6][4] = true;
                                        break;
                                    case 42:
                                        GameState.levelCleared[4][7] = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Every pack slot is then written to preferences, cleared or not, so
                            // each level has both keys after the migration.
                            for (int pack = 0; pack < GameState.packCount; pack++) {
                                for (int j = 0; j < GameState.levelsPerPack[pack]; j++) {
                                    int levelNumber = GameState.levelNumbers[pack][j];
                                    boolean cleared = GameState.levelCleared[pack][j];
                                    int points = 0;
                                    if (cleared) {
                                        // Each cleared slot adds the difference up to its new
                                        // maximum. When the slot's levelNumber equals legacy level
                                        // i, the two additions give levelMaxPoints; for example,
                                        // 10 then 15 for a maximum of 25.
                                        points = GameState.levelMaxPoints[pack][j] - GameState.legacyLevelPoints[levelNumber - 1];
                                        GameState.totalPoints += points;
                                    }
                                    String unlockedKey = AppUtils.levelUnlockedKey(levelNumber, MainBoard.this);
                                    String pointsKey = AppUtils.levelPointsKey(levelNumber, MainBoard.this);
                                    try {
                                        // Each level gets its own editor and commit. A failing
                                        // write is swallowed, and the next level is still written.
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean(unlockedKey, cleared);
                                        editor.putInt(pointsKey, points);
                                        editor.commit();
                                    } catch (Exception e5) {
                                    }
                                }
                            }
                            // Pack unlock flags are stored from GameState.haloUnlocked as it
                            // stands now, in both branches.
                            for (int s = 0; s < GameState.packCount; s++) {
                                String packUnlockedKey = AppUtils.haloUnlockedKey(s, MainBoard.this);
                                try {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean(packUnlockedKey, GameState.haloUnlocked[s]);
                                    editor.commit();
                                } catch (Exception e6) {
                                }
                            }
                        } else {
                            // No legacy progress, so each level slot is stored as not cleared with
                            // zero points.
                            for (int pack = 0; pack < GameState.packCount; pack++) {
                                for (int j = 0; j < GameState.levelsPerPack[pack]; j++) {
                                    int levelNumber = GameState.levelNumbers[pack][j];
                                    String unlockedKey = AppUtils.levelUnlockedKey(levelNumber, MainBoard.this);
                                    String pointsKey = AppUtils.levelPointsKey(levelNumber, MainBoard.this);
                                    try {
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean(unlockedKey, false);
                                        editor.putInt(pointsKey, 0);
                                        editor.commit();
                                    } catch (Exception e5) {
                                    }
                                }
                            }
                            for (int s = 0; s < GameState.packCount; s++) {
                                String packUnlockedKey = AppUtils.haloUnlockedKey(s, MainBoard.this);
                                try {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean(packUnlockedKey, GameState.haloUnlocked[s]);
                                    editor.commit();
                                } catch (Exception e6) {
                                }
                            }
                        }
                        // Marks the migration done by storing installed version 23, so later
                        // starts skip this block, and saves totalPoints, which the loop above may
                        // have raised.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt(MainBoard.this.getString(R.string.installed_version_key), 23);
                        editor.putInt(MainBoard.this.getString(R.string.total_points_key), GameState.totalPoints);
                        editor.commit();
                    }
                    // Runs after the migration and after the window is measured; savedState is
                    // null unless the system saved this activity earlier.
                    AppUtils.restoreState(MainBoard.this, MainBoard.this.savedState);
                    try {
                        // Music starts from this background thread once restore has run, from
                        // position 0 and looping, only if sound is on and it is not already
                        // playing.
                        if (!GameState.backgroundMusic.isPlaying()) {
                            if (GameState.soundEnabled) {
                                GameState.backgroundMusic.seekTo(0);
                                GameState.backgroundMusic.setLooping(true);
                                GameState.backgroundMusic.start();
                            }
                        }
                    } catch (Exception e7) {
                    }
                    // These three calls run before dataLoaded is set, so the poller builds the
                    // page only after they return.
                    AppUtils.loadSettings(MainBoard.this);
                    AppUtils.loadImages(MainBoard.this);
                    AppUtils.initLevels();
                    // From this point the poller may build the welcome page, even while the wait
                    // below is still running.
                    MainBoard.this.dataLoaded = true;
                    int tempDelay = 0;
                    // Keeps this task running for minSplashTime in 500 ms steps. A value of 1200
                    // gives waits at 0, 500 and 1000, about 1500 ms in all.
                    while (tempDelay < GameState.minSplashTime) {
                        wait(500);
                        tempDelay += 500;
                    }
                }
            } catch (Exception e8) {
            }
            // Any exception ends the task and returns nothing. If it comes before dataLoaded is
            // set, the splash poller keeps checking.
            return null;
        }

        @Override
        protected final void onProgressUpdate(Object[] objArr) {
        }
    }

    /**
     * Asks FirebaseStore to load designer levels for this device's user token, and waits up to
     * about 10 s for the result. It then opens ReceiveLevel for each entry in
     * GameState.receivedLevels.
     */
    private final class LevelSender extends AsyncTask {
        Context context;

        private LevelSender(Context tempContext) {
            // Only the application context is stored, so this field holds no reference to the
            // activity.
            this.context = tempContext.getApplicationContext();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            try {
                // An empty token skips the fetch. Any exception, including the one a null token
                // causes, is swallowed, and onPostExecute still runs.
                String userToken = MyFirebaseInstanceIDService.getUserToken(this.context);
                if (!userToken.isEmpty()) {
                    // Both flags are reset before the request, so an earlier run's result cannot
                    // end the wait below.
                    GameState.designerLevelsError = false;
                    GameState.designerLevelsLoaded = false;
                    // A positive return starts the wait. Twenty waits of 500 ms cap it at about 10
                    // s, and it ends early when either flag turns true.
                    if (FirebaseStore.loadDesignerLevels(userToken) > 0) {
                        synchronized (this) {
                            int tempDelay = 0;
                            while (!GameState.designerLevelsLoaded && !GameState.designerLevelsError && tempDelay < 20) {
                                wait(500);
                                tempDelay++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Runs on the main thread and starts one ReceiveLevel screen for each entry. Each
            // screen's extras carry that level's board, designer name and number, hints and
            // highest points.
            int count = GameState.receivedLevels.size();
            for (int i = 0; i < count; i++) {
                Bundle bundle = new Bundle();
                bundle.putString("boardPosition", GameState.receivedLevels.get(i).getStrBoardPosition());
                bundle.putString("designerName", GameState.receivedLevels.get(i).getStrDesignerName());
                bundle.putString("designerNumber", GameState.receivedLevels.get(i).getStrDesignerNumber());
                bundle.putString("hints", GameState.receivedLevels.get(i).getStrHints());
                bundle.putInt("highestPoints", GameState.receivedLevels.get(i).getHighestPoints());
                // Started from the activity, so no new-task flag is needed, unlike in
                // UpdateChecker.
                Intent in = new Intent(MainBoard.this.getApplicationContext(), ReceiveLevel.class);
                in.putExtras(bundle);
                MainBoard.this.startActivity(in);
            }
        }
    }

    /**
     * Asks FirebaseStore for the published version code and waits up to about 10 s for it. It then
     * records analytics and opens UpdateVersion when that code is higher than 23.
     */
    private final class UpdateChecker extends AsyncTask {
        Context context;
        private int version;

        private UpdateChecker(Context tempContext) {
            // version stays 0 unless a usable code arrives, and 0 never opens the update screen.
            this.version = 0;
            this.context = tempContext.getApplicationContext();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            try {
                // loading is set before the request, and the loop below ends only when it is
                // cleared elsewhere or the waits run out.
                GameState.loading = true;
                GameState.released = false;
                if (FirebaseStore.loadVersionCode() > 0) {
                    synchronized (this) {
                        int tempDelay = 0;
                        // Ends once the store clears loading, or after 20 waits of
                        // 500 ms.
                        while (GameState.loading && tempDelay < 20) {
                            wait(500);
                            tempDelay++;
                        }
                        // Still loading after the cap counts as no answer: loading is cleared,
                        // released is set, and version stays 0.
                        if (GameState.loading) {
                            GameState.loading = false;
                            GameState.released = true;
                            this.version = 0;
                        } else if (GameState.hasError) {
                            this.version = 0;
                        } else {
                            // Only an answer without hasError supplies the version.
                            this.version = GameState.versionCode;
                        }
                        try {
                            // Analytics are saved whenever the request was made, whatever the
                            // answer, and a failure there is ignored.
                            FirebaseStore.saveAnalytics(MainBoard.this.appContext);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // A non-positive return means no request is pending, so loading is cleared
                    // right away.
                    GameState.loading = false;
                    this.version = 0;
                }
            } catch (Exception e2) {
                // Any exception also clears loading, so the flag is not left set.
                GameState.loading = false;
                this.version = 0;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // 23 is the same number DataLoader stores as the installed version. A higher published
            // code, such as 24, opens UpdateVersion, while the 0 set on any failure does nothing.
            if (this.version > 23) {
                Intent updateVer = new Intent(this.context, UpdateVersion.class);
                // NEW_TASK is required because the activity is started from the application
                // context.
                updateVer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(updateVer);
            }
        }
    }
}
