/*
 * Builds a pack and level picker entirely in code. It shows a scrollable column of pack icons,
 * each followed by a grid of numbered level tiles, plus a footer with total points, a scroll hint
 * button and an ad reward box. Tapping an unlocked pack animates its grid open and collapses the
 * one already open; a locked pack first opens a points screen and is expanded when that returns
 * OK. Level tiles start the game board, level creation or level management, and onActivityResult
 * picks its branch from the flags exitRequested, pendingPack, editLevel and adShown. Most data
 * lives in static GameState fields shared with other screens, and a repeating handler task polls
 * the ad manager to update the footer box. The last pack holds the user's own levels, rebuilt from
 * shared preferences.
 */
package lanberex.jbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Reads GameState sizes, pack and level bitmaps, background music and the sound pool directly in
 * onCreate, so these must be set up before this screen starts.
 */
public class SelectPackLevel extends AppCompatActivity {

	/**
	 * Alias of this activity, used by the anonymous listeners and helpers that need a Context.
	 */
	private Context context;
	/**
	 * Static and replaced in every onCreate, so the poll task and the expand, collapse and scroll
	 * animations of the newest screen all post to it, and that screen's onDestroy clears every
	 * callback on it.
	 */
	static Handler handler;
	/** The pack screen created last; an older one being destroyed leaves the shared state alone. */
	private static SelectPackLevel current;

	/**
	 * One icon per pack, indexed by pack number; length is GameState.packCount.
	 */
	private TintOnPressButton[] packIcons;
	/**
	 * Level tile container per pack. A collapsed container has 0x0 layout params and is INVISIBLE;
	 * an open one uses WRAP_CONTENT and is VISIBLE.
	 */
	private RelativeLayout[] packContainers;
	/**
	 * Reassigned for every tile of the last pack in addLevelButtons, so it refers to the view
	 * added last; long clicks move it over the pressed tile.
	 */
	private ImageView selectedHighlight;
	/**
	 * Set when the exit confirmation opens, and checked first in onActivityResult so its result is
	 * not taken for any other request.
	 */
	private boolean exitRequested = false;
	private TextView loadingText;
	/**
	 * True while the loading overlay is up, so onActivityResult hides it only once.
	 */
	private boolean loadingShown = false;
	BottomAwareScrollView scrollView;
	private ImageView scrollButton;
	/**
	 * Square of roomSize * boxScale pixels, used for the unavailable box and as the static
	 * fallback when animations are disabled.
	 */
	Bitmap disabledBoxBitmap;
	/**
	 * Used as the image of the scroll hint button in the footer.
	 */
	Bitmap pressedButtonBitmap;
	/**
	 * The gold box, mining and unavailable views sit on the same bottom-right spot; the state code
	 * keeps exactly one of them visible.
	 */
	ImageView goldBoxView;
	ImageView unavailableView;
	ImageView miningView;
	/**
	 * True from launching DisplayAd until onActivityResult handles that result.
	 */
	boolean adShown = false;

	private TextView pointsText;
	private TextView pointsLabel;

	/**
	 * Index of the expanded pack, or -1 when none is open.
	 */
	int selectedPack = -1;
	/**
	 * Step counters (0 to 10) of running animations; while either is non-zero, pack taps are
	 * ignored. scrollToPack reuses expandStep for its scroll steps.
	 */
	int expandStep = 0;
	int collapseStep = 0;
	/**
	 * Locked pack waiting for the PointsDisplay result, or -1.
	 */
	int pendingPack = -1;
	/**
	 * Index in the last pack of the level whose ManageLevel screen is open, or -1.
	 */
	int editLevel = -1;
	/**
	 * Its tag holds the footer state: "1" ad ready, "0" ad loading, "-1" unavailable, "2" ad shown
	 * and its result pending.
	 */
	TextView adText;
	/**
	 * Gold and unavailable boxes are roomSize * 1.5 square, the mining animation roomSize * 2;
	 * with roomSize 60 that gives 90 px and 120 px.
	 */
	float boxScale = 1.5f;
	int boxSizeFactor = 2;
	/**
	 * Number of times the bottom of the list has been reached, persisted in preferences to limit
	 * how often the scroll hint shows.
	 */
	int scrollDisplayCount = 0;
	/**
	 * Makes the first window focus scroll to the current pack exactly once.
	 */
	private boolean initialFocusDone;

	/**
	 * Builds the view tree in this order: box bitmaps and animations, the action bar, the pack
	 * list with level grids, the footer, the ad poll task and the loading overlay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any GameState size or bitmap below is read.
		AppUtils.restoreState(this, savedInstanceState);

		context = this;
		// Makes this instance the owner of the shared handler and animations; an older instance's
		// poll task and onDestroy compare against it and back off.
		current = this;
		// A fresh handler; tasks of an older screen that still reference the static field see that
		// current has changed and stop rescheduling.
		handler = new Handler();

		// Both bitmaps are scaled once here to their display sizes: the disabled box to roomSize *
		// boxScale, the button to roomSize.
		disabledBoxBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap
				(getResources(), R.mipmap.box_goldbox_disabled), (int)(GameState.roomSize * boxScale),
				(int)(GameState.roomSize * boxScale));
		pressedButtonBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap
				(getResources(), R.mipmap.box_button_down), GameState.roomSize, GameState.roomSize);

		// Build the mining animation.
		int miningWidth = GameState.roomSize * boxSizeFactor;
		int miningHeight = GameState.roomSize * boxSizeFactor;
		BitmapFactory.Options miningOptions = new BitmapFactory.Options();
		// Nine frames of 100 ms each, looping. If any decode or scale throws, animationsDisabled
		// is set and the box views fall back to disabledBoxBitmap further down.
		try {
			GameState.miningAnimation = new AnimationDrawable();
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_1, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_2, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_3, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_4, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_5, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_6, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_7, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_8, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_mining_frame_9, miningOptions), miningWidth, miningHeight)), 100);
			GameState.miningAnimation.setOneShot(false);
		} catch (Exception e) {
			GameState.animationsDisabled = true;
		}

		// Build the gold box animation.
		int goldBoxWidth = (int)(GameState.roomSize * boxScale);
		int goldBoxHeight = (int)(GameState.roomSize * boxScale);
		BitmapFactory.Options goldBoxOptions = new BitmapFactory.Options();
		// Frames run 1, 2, 3, 2, 1, 4 with 250, 250, 1000, 250, 250 and 500 ms, so one loop takes
		// 2500 ms and holds longest on frame 3.
		try {
			GameState.goldBoxAnimation = new AnimationDrawable();
			GameState.goldBoxAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_goldbox_frame_1, goldBoxOptions), goldBoxWidth, goldBoxHeight)), 250);
			GameState.goldBoxAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_goldbox_frame_2, goldBoxOptions), goldBoxWidth, goldBoxHeight)), 250);
			GameState.goldBoxAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_goldbox_frame_3, goldBoxOptions), goldBoxWidth, goldBoxHeight)), 1000);
			GameState.goldBoxAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_goldbox_frame_2, goldBoxOptions), goldBoxWidth, goldBoxHeight)), 250);
			GameState.goldBoxAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_goldbox_frame_1, goldBoxOptions), goldBoxWidth, goldBoxHeight)), 250);
			GameState.goldBoxAnimation.addFrame(new BitmapDrawable(context.getResources(),
					AppUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.box_goldbox_frame_4, goldBoxOptions), goldBoxWidth, goldBoxHeight)), 500);
			GameState.goldBoxAnimation.setOneShot(false);
		} catch (Exception e) {
			GameState.animationsDisabled = true;
		}

		// Get layout inflater
		LayoutInflater inflater = getLayoutInflater();

		// Inflate the custom layout of the action bar.
		ViewGroup actionBarView = (ViewGroup) inflater.inflate(
				R.layout.game_action_bar, null);

		// The support action bar may be absent; the custom layout is only attached when it exists.
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			// Set custom layout of the action bar.
			actionBar.setCustomView(actionBarView);

			// The custom view's parent is cast to Toolbar, so this relies on the support action
			// bar hosting it in a Toolbar.
			Toolbar actionBarParent = (Toolbar) actionBarView.getParent();

			// Zero content insets and padding let the custom layout span the full bar width.
			actionBarParent.setContentInsetsAbsolute(0, 0);

			// Remove default padding around the toolbar.
			actionBarParent.setPadding(0, 0, 0, 0);

			// Set background color of the action bar (to R.color.darkslategray).
			int backgroundColor = getResources()
					.getColor(R.color.darkslategray);

			actionBar.setBackgroundDrawable(
					new ColorDrawable(backgroundColor));
		}

		// These views belong to the action bar layout inflated above and are found through the
		// window once that layout is attached.
		ImageView aboutMeIcon = (ImageView) findViewById(R.id.action_bar_about_me);
		ImageView titleIcon = (ImageView) findViewById(R.id.action_bar_title);
		Button levelButton = (Button) findViewById(R.id.action_bar_level);
		ImageView restartButton = (ImageView) findViewById(R.id.action_bar_restart);
		ImageView undoButton = (ImageView) findViewById(R.id.action_bar_undo);
		ImageView exitButton = (ImageView) findViewById(R.id.action_bar_exit);
		ImageView settingsButton = (ImageView) findViewById(R.id.action_bar_settings);
		ImageView selectPackButton = (ImageView) findViewById(R.id.action_bar_select_pack);

		// Layout of aboutMeIcon is to be configured.
		RelativeLayout.LayoutParams aboutMeIconParams = new RelativeLayout.LayoutParams(
				GameState.aboutIconWidth, GameState.actionBarIconHeight);
		aboutMeIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		aboutMeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		aboutMeIcon.setLayoutParams(aboutMeIconParams);
		// Configure image and padding for aboutMeIcon.
		aboutMeIcon.setImageResource(GameState.aboutIconRes);
		aboutMeIcon.setPadding(0, 0, 0, 0);
		aboutMeIcon.setClickable(true);
		// Tapping the left icon finishes this screen without setting a result.
		aboutMeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Layout of titleIcon is to be configured.
		RelativeLayout.LayoutParams titleIconParams = new RelativeLayout.LayoutParams(
				GameState.titleIconWidth, GameState.actionBarIconHeight);
		titleIconParams.addRule(RelativeLayout.RIGHT_OF, aboutMeIcon.getId());
		titleIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleIcon.setLayoutParams(titleIconParams);
		// Configure image and padding for titleIcon.
		titleIcon.setImageResource(GameState.titleIconRes);
		titleIcon.setPadding(0, 0, 0, 0);

		titleIcon.setClickable(true);
		// The title icon opens the AboutMe screen.
		titleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutMeIntent = new Intent(
						getApplicationContext(), AboutMe.class);
				startActivity(aboutMeIntent);
			}
		});

		// The level button has no role on this screen, so it is emptied, made unclickable and
		// hidden while still holding its layout slot.
		levelButton.setText("");
		levelButton.setTransformationMethod(null);
		levelButton.setClickable(false);
		levelButton.setVisibility(View.INVISIBLE);

		// Layout of exitButton is to be configured.
		RelativeLayout.LayoutParams exitButtonParams = new RelativeLayout.LayoutParams(
				GameState.roomSize + GameState.roomSize / 2, GameState.roomSize);
		// The button is 1.5 * roomSize wide with roomSize / 4 padding on each side; with roomSize
		// 60 that is 90 px wide with 15 px on each side.
		exitButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		exitButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		exitButton.setLayoutParams(exitButtonParams);
		// Configure image and padding for exitButton.
		exitButton.setImageResource(GameState.exitIconRes);
		exitButton.setPadding(GameState.roomSize /4, 0, GameState.roomSize / 4, 0);
		exitButton.setClickable(true);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before launching so that an OK result finishes this screen with RESULT_OK
				// and a cancel only clears the flag.
				exitRequested = true;
				Intent msgIntent = new Intent(getApplicationContext(), DisplayMsgBox.class);
				msgIntent.putExtra("displayMessage",
						"Want to close the game ?");
				msgIntent.putExtra("messageBoxType", 2);
				startActivityForResult(msgIntent, 0);
			}
		});

		// Layout of settingsButton is to be configured.
		RelativeLayout.LayoutParams settingsButtonParams = new RelativeLayout.LayoutParams(
				GameState.roomSize + GameState.roomSize / 2, GameState.roomSize);
		// Placed left of the exit button, so both sit together at the right end of the bar.
		settingsButtonParams.addRule(RelativeLayout.LEFT_OF, exitButton.getId());
		settingsButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		settingsButton.setLayoutParams(settingsButtonParams);
		// Configure image and padding for settingsButton.
		settingsButton.setImageResource(GameState.settingsIconRes);
		settingsButton.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
		settingsButton.setClickable(true);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingsIntent = new Intent(getApplicationContext(), Settings.class);
				// Tells Settings it was opened from this screen rather than from the game board.
				settingsIntent.putExtra("isCalledFromGameBoard", false);
				startActivity(settingsIntent);
			}
		});

		// Hide the action bar icons not used on this screen.
		selectPackButton.setClickable(false);
		selectPackButton.setVisibility(View.INVISIBLE);
		restartButton.setClickable(false);
		restartButton.setVisibility(View.INVISIBLE);
		undoButton.setClickable(false);
		undoButton.setVisibility(View.INVISIBLE);

		// The root holds the scroll view, the footer and the loading overlay, added in that order
		// so later views draw over earlier ones.
		RelativeLayout screenLayout = new RelativeLayout(this);
		screenLayout.setBackgroundColor(getResources().getColor(R.color.black));

		scrollView = new BottomAwareScrollView(this);
		scrollView.setBackgroundColor(getResources().getColor(R.color.transparent));
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// fillViewport stretches the inner layout to at least the viewport height, so the black
		// background covers the screen when packs are short.
		scrollView.setFillViewport(true);

		// Loads the user levels first, so the last pack's entry in packLevelCounts is current when
		// addLevelButtons and packHeight read it.
		loadMyCreations();

		initialFocusDone = false;

		// Now add ALL the PACKS dynamically to the ROOT of the SCROLL VIEW.
		LinearLayout innerScrollViewLayout = new LinearLayout(this);
		innerScrollViewLayout.setOrientation(LinearLayout.VERTICAL);
		innerScrollViewLayout.setBackgroundColor(getResources().getColor(R.color.black));

		// The switch below fills icons only for pack indices 0 to 8. Each case picks the unlocked
		// or locked bitmap and the icon width, counted in double rooms.
		packIcons = new TintOnPressButton[GameState.packCount];
		packContainers = new RelativeLayout[GameState.packCount];
		LinearLayout.LayoutParams[] buttonParameters
				= new LinearLayout.LayoutParams[GameState.packCount];

		for (int i = 0; i < GameState.packCount; i++) {
			int packIconWidth = 0;
			switch (i) {
				case 0:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack1Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack1LockedBitmap);
					}
					packIconWidth = GameState.pack1IconWidth;
					break;
				case 1:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack2Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack2LockedBitmap);
					}
					packIconWidth = GameState.pack2IconWidth;
					break;
				case 2:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack3Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack3LockedBitmap);
					}
					packIconWidth = GameState.pack3IconWidth;
					break;
				case 3:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack4Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack4LockedBitmap);
					}
					packIconWidth = GameState.pack4IconWidth;
					break;
				case 4:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack5Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack5LockedBitmap);
					}
					packIconWidth = GameState.pack5IconWidth;
					break;
				case 5:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack6Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack6LockedBitmap);
					}
					packIconWidth = GameState.pack6IconWidth;
					break;
				case 6:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack7Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack7LockedBitmap);
					}
					packIconWidth = GameState.pack7IconWidth;
					break;
				case 7:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack8Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack8LockedBitmap);
					}
					packIconWidth = GameState.pack8IconWidth;
					break;
				case 8:
					packIcons[i] = new TintOnPressButton(this);
					if (GameState.packUnlocked[i]) {
						packIcons[i].setImageBitmap(GameState.pack9Bitmap);
					} else {
						packIcons[i].setImageBitmap(GameState.pack9LockedBitmap);
					}
					packIconWidth = GameState.pack9IconWidth;
					break;
			}

			// Compute parameters (width and height) for PACK icon.

			buttonParameters[i] = new LinearLayout.LayoutParams
					(packIconWidth * GameState.roomSize * 2, GameState.roomSize * 2);

			// The icon is packIconWidth * roomSize * 2 wide and roomSize * 2 high; with width 3
			// and roomSize 60 that is 360 by 120 px, centred horizontally.
			buttonParameters[i].gravity = Gravity.CENTER_HORIZONTAL;

			packIcons[i].setLayoutParams(buttonParameters[i]);

			// Add icons top down.
			innerScrollViewLayout.addView(packIcons[i]);

			// Add space (TextViews representing levels) to the pack.
			packContainers[i] = new RelativeLayout(this);
			// The rounded light green background frames the level grid once the container is open.
			packContainers[i].setBackgroundDrawable
					(getResources().getDrawable(R.drawable.shape_rounded_rect_lightgreen));

			// Add (levels buttons) to the pack.
			addLevelButtons(i);

			// Only the current pack, and only if it is unlocked, starts open at full size; every
			// other container gets 0x0 params and is hidden so it takes no room in the column.
			if (GameState.currentPack == i && GameState.packUnlocked[i]) {
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				containerParams.gravity = Gravity.CENTER_HORIZONTAL;
				packContainers[i].setLayoutParams(containerParams);
				packContainers[i].setVisibility(View.VISIBLE);
				// Recorded so that the first expandPack collapses this pack.
				selectedPack = i;
			} else {
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, 0);
				containerParams.gravity = Gravity.CENTER_HORIZONTAL;
				packContainers[i].setLayoutParams(containerParams);
				packContainers[i].setVisibility(View.INVISIBLE);
			}

			innerScrollViewLayout.addView(packContainers[i]);

			// Final copy of the loop index, captured by the click listener.
			final int packIndex = i;

			packIcons[i].setClickable(true);
			packIcons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Ignores taps while an expand, collapse or scroll animation is running,
					// because these share the step counters and handler.
					if (expandStep > 0 || collapseStep > 0) {
						return;
					}

					// An open pack collapses; a locked one opens PointsDisplay; an unlocked,
					// closed one expands.
					if (packContainers[packIndex].getVisibility() == View.VISIBLE) {
						collapsePack(packIndex);
					} else if (!GameState.packUnlocked[packIndex]){

						// Display pack points info; the pack is expanded
						// once the result comes back.
						boolean isMyCreation =
								packIndex == GameState.packCount - 1;
						// isMyCreation marks the last pack, which holds the user's own levels.
						Intent pointsIntent = new Intent(getApplicationContext(), PointsDisplay.class);
						pointsIntent.putExtra("packNumber", packIndex);
						pointsIntent.putExtra("isMyCreation", isMyCreation);

						// Keep a note of pack to be expanded.
						pendingPack = packIndex;
						// The result comes back through the pendingPack branch of
						// onActivityResult, which swaps the icon to its unlocked image and expands
						// the pack on OK.
						startActivityForResult(pointsIntent, 0);
					} else {
						expandPack(packIndex);
					}
				}
			});
		}

		scrollView.addView(innerScrollViewLayout);

		RelativeLayout.LayoutParams scrollViewLayoutParams =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Leave room for the footer below the scroll view.
		scrollViewLayoutParams.bottomMargin = (int)(GameState.roomSize * 1.5);

		// Wrap-content params with a bottom margin of 1.5 * roomSize keep the list above the
		// footer strip.
		scrollView.setLayoutParams(scrollViewLayoutParams);

		screenLayout.addView(scrollView);

		// Overlay strip holding the points counter, the scroll hint and the ad box.
		RelativeLayout footerLayout = new RelativeLayout(this);
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

		// Add points counter to footerLayout.
		LinearLayout pointsLayout = new LinearLayout(this);
		pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
		pointsLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		pointsLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

		ImageView pointsIcon = new ImageView(this);
		pointsIcon.setImageBitmap
				(AppUtils.decodeBitmap(getResources(), GameState.pointsIconRes));
		pointsIcon.setClickable(false);
		LinearLayout.LayoutParams pointsIconParams =
				new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
		pointsIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		pointsIcon.setLayoutParams(pointsIconParams);
		pointsLayout.addView(pointsIcon);

		pointsText = new TextView(this);
		pointsText.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		pointsText.setTypeface(null, Typeface.BOLD);
		pointsText.setTextColor(getResources().getColor(R.color.yellow));
		pointsText.setClickable(false);
		pointsText.setTransformationMethod(null);
		// Scales the default text size by pointsTextScale, in pixels.
		pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				pointsText.getTextSize() * GameState.pointsTextScale);
		pointsText.setText(Integer.toString(GameState.totalPoints));
		LinearLayout.LayoutParams pointsTextParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, GameState.roomSize);
		pointsTextParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		pointsText.setLayoutParams(pointsTextParams);
		pointsLayout.addView(pointsText);

		pointsLabel = new TextView(this);
		pointsLabel.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		pointsLabel.setTextColor(getResources().getColor(R.color.yellow));
		pointsLabel.setClickable(false);
		pointsLabel.setTransformationMethod(null);
		// Sized from pointsText, which is already scaled, times labelTextScale, so the label grows
		// with the number.
		pointsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				pointsText.getTextSize() * GameState.labelTextScale);

        // The " points" label only appears when the total is positive; a zero total shows the
        // number alone.
        if (GameState.totalPoints > 0) {
	       pointsLabel.setText(" points");
        } else {
	       pointsLabel.setText("");
        }

		// Shares one layout params object with pointsText, so both get the same height and
		// gravity.
		pointsLabel.setLayoutParams(pointsTextParams);
		pointsLayout.addView(pointsLabel);

		// Set layout parameters for pointsLayout.
		RelativeLayout.LayoutParams pointsLayoutParams =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		pointsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pointsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pointsLayout.setLayoutParams(pointsLayoutParams);
		footerLayout.addView(pointsLayout);

		// Add scroll button that scrolls the pack list down.
		scrollButton = new ImageView(this);
		scrollButton.setImageBitmap(pressedButtonBitmap);
		int scrollImageWidth = (int)(GameState.roomSize * 0.8);
		int scrollImageHeight = (int)(GameState.roomSize * 0.8);

		RelativeLayout.LayoutParams scrollImageLayoutParams =
				new RelativeLayout.LayoutParams(scrollImageWidth, scrollImageHeight);
		scrollImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		scrollButton.setLayoutParams(scrollImageLayoutParams);
		footerLayout.addView(scrollButton);
		// Each tap scrolls one roomSize down; posting defers the scroll until queued layout work
		// has run.
		scrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.smoothScrollBy(0, GameState.roomSize);
                    }
                });
            }
        });

		// Display scroll button if it has not been displayed
		// before for GameState.scrollHintLimit times.
		SharedPreferences gameSettings = getSharedPreferences(
				GameState.prefsName, Context.MODE_PRIVATE);

		try {
			// Counts earlier bottom arrivals; a failed read counts as zero.
			scrollDisplayCount = gameSettings.getInt(getString(R.string.scroll_display_count_key), 0);
		} catch (Exception e) {
			scrollDisplayCount = 0;
		}

		// The hint shows only while the stored count is below scrollHintLimit; onBottomReached
		// raises the count each time it fires.
		if (scrollDisplayCount < GameState.scrollHintLimit) {
			scrollButton.setVisibility(View.VISIBLE);
		} else {
			scrollButton.setVisibility(View.INVISIBLE);
		}

		// Shows "+" and the reward when an ad is ready, and nothing otherwise; its tag carries the
		// state that all four footer click handlers read.
		adText = new TextView(this);
		adText.setTextColor(getResources().getColor(R.color.green));
		adText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		adText.setTypeface(null, Typeface.BOLD);
		adText.setClickable(true);
		adText.setTransformationMethod(null);
		adText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				adText.getTextSize() * GameState.adTextScale);
		// Set adText's height to GameState.roomSize (Room Size).
		adText.setMinimumHeight(GameState.roomSize);

		// Tag "1" launches DisplayAd and moves to tag "2" with the unavailable box shown until the
		// result arrives; tag "0" shows the mining in progress message; any other tag shows the
		// unavailable message.
		adText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every branch of the initial state block below sets a tag before the screen
				// appears, so getTag has a value by the time of a click.
				String tagValue = adText.getTag().toString();

				if (tagValue.equals("1")) {
					Intent i = new Intent(getApplicationContext(),
							DisplayAd.class);
					adShown = true;
					startActivityForResult(i, 0);
					adText.setText("");
					miningView.setVisibility(View.INVISIBLE);
					goldBoxView.setVisibility(View.INVISIBLE);
					unavailableView.setVisibility(View.VISIBLE);
					adText.setTag("2");
				} else if (tagValue.equals("0")) {
					String msgString = getResources().getString
							(R.string.mining_in_progress_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				} else {
					String msgString = getResources().getString
							(R.string.mining_unavailable_error_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				}
			}
		});

		RelativeLayout.LayoutParams adTextLayoutParams =
				new RelativeLayout.LayoutParams
						(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
		adTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Keep a right margin of boxScale * GameState.roomSize for the box images.
		adTextLayoutParams.rightMargin = (int)(GameState.roomSize * boxScale);

		// The right margin of roomSize * boxScale leaves room for the box images at the bottom
		// right.
		adText.setLayoutParams(adTextLayoutParams);
		footerLayout.addView(adText);

		// Shown when no ad manager exists or no ad is ready or loading.
		unavailableView = new ImageView(this);
		unavailableView.setImageBitmap(disabledBoxBitmap);
		RelativeLayout.LayoutParams disabledBoxLayoutParams =
				new RelativeLayout.LayoutParams((int)(GameState.roomSize * boxScale),(int)(GameState.roomSize * boxScale));
		disabledBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		disabledBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		unavailableView.setLayoutParams(disabledBoxLayoutParams);
		unavailableView.setVisibility(View.INVISIBLE);
		unavailableView.setClickable(true);
		footerLayout.addView(unavailableView);

		// Same dispatch as the adText handler, so tapping the box behaves like tapping the text.
		unavailableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tagValue = adText.getTag().toString();

				if (tagValue.equals("1")) {
					Intent i = new Intent(getApplicationContext(),
							DisplayAd.class);
					adShown = true;
					startActivityForResult(i, 0);
					adText.setText("");
					miningView.setVisibility(View.INVISIBLE);
					goldBoxView.setVisibility(View.INVISIBLE);
					unavailableView.setVisibility(View.VISIBLE);
					adText.setTag("2");
				} else if (tagValue.equals("0")) {
					String msgString = getResources().getString
							(R.string.mining_in_progress_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				} else {
					String msgString = getResources().getString
							(R.string.mining_unavailable_error_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				}
			}
		});

		// Uses the shared mining animation as background, or the disabled bitmap as a static image
		// when animations failed to build.
		miningView = new ImageView(this);
		if (!GameState.animationsDisabled) {
			miningView.setBackgroundDrawable(GameState.miningAnimation);
			GameState.miningAnimation.start();
		} else {
			miningView.setImageBitmap(disabledBoxBitmap);
		}

		RelativeLayout.LayoutParams miningViewLayoutParams =
				new RelativeLayout.LayoutParams(GameState.roomSize * boxSizeFactor, GameState.roomSize * boxSizeFactor);
		miningViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		miningViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		miningView.setLayoutParams(miningViewLayoutParams);
		miningView.setVisibility(View.INVISIBLE);
		miningView.setClickable(true);
		footerLayout.addView(miningView);

		// Same dispatch as the adText handler.
		miningView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tagValue = adText.getTag().toString();

				if (tagValue.equals("1")) {
					Intent i = new Intent(getApplicationContext(),
							DisplayAd.class);
					adShown = true;
					startActivityForResult(i, 0);
					adText.setText("");
					miningView.setVisibility(View.INVISIBLE);
					goldBoxView.setVisibility(View.INVISIBLE);
					unavailableView.setVisibility(View.VISIBLE);
					adText.setTag("2");
				} else if (tagValue.equals("0")) {
					String msgString = getResources().getString
							(R.string.mining_in_progress_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				} else {
					String msgString = getResources().getString
							(R.string.mining_unavailable_error_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				}
			}
		});

		// Uses the shared gold box animation as background, or the disabled bitmap when animations
		// failed to build.
		goldBoxView = new ImageView(this);
		if (!GameState.animationsDisabled) {
			goldBoxView.setBackgroundDrawable(GameState.goldBoxAnimation);
			GameState.goldBoxAnimation.start();
		} else {
			goldBoxView.setImageBitmap(disabledBoxBitmap);
		}

		RelativeLayout.LayoutParams goldBoxLayoutParams =
				new RelativeLayout.LayoutParams((int)(GameState.roomSize * boxScale),(int)(GameState.roomSize * boxScale));
		goldBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		goldBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		goldBoxView.setLayoutParams(goldBoxLayoutParams);
		goldBoxView.setVisibility(View.INVISIBLE);
		goldBoxView.setClickable(true);
		footerLayout.addView(goldBoxView);

		// Same dispatch as the adText handler.
		goldBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tagValue = adText.getTag().toString();

				if (tagValue.equals("1")) {
					Intent i = new Intent(getApplicationContext(),
							DisplayAd.class);
					adShown = true;
					startActivityForResult(i, 0);
					adText.setText("");
					miningView.setVisibility(View.INVISIBLE);
					goldBoxView.setVisibility(View.INVISIBLE);
					unavailableView.setVisibility(View.VISIBLE);
					adText.setTag("2");
				} else if (tagValue.equals("0")) {
					String msgString = getResources().getString
							(R.string.mining_in_progress_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				} else {
					String msgString = getResources().getString
							(R.string.mining_unavailable_error_msg);
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", msgString);
					i.putExtra("messageBoxType", 1);
					startActivity(i);
				}
			}
		});

		// Sets the first footer state: ad ready shows the gold box with tag "1", loading shows
		// mining with tag "0", otherwise the unavailable box with tag "-1".
		if (null != GameState.adManager) {
			if (GameState.adManager.isAdReady()) {
				adText.setText("+" + GameState.pointsFromAd);
				adText.setTag("1");
				goldBoxView.setVisibility(View.VISIBLE);

				// The animation is restarted only if not running; stopping first resets it to
				// frame one before starting.
				if (!GameState.animationsDisabled
						&& !GameState.goldBoxAnimation.isRunning()) {
					GameState.goldBoxAnimation.stop();
					GameState.goldBoxAnimation.start();
				}
			} else {
				adText.setText("");

				if (GameState.isAdLoading) {
					adText.setTag("0");
					miningView.setVisibility(View.VISIBLE);

					if (!GameState.animationsDisabled
							&& !GameState.miningAnimation.isRunning()) {
						GameState.miningAnimation.stop();
						GameState.miningAnimation.start();
					}
				} else {
					adText.setTag("-1");
					unavailableView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			adText.setText("");
			adText.setTag("-1");
			unavailableView.setVisibility(View.VISIBLE);
		}

		// Set layout parameters for footerLayout.
		RelativeLayout.LayoutParams footerLayoutParams =
				new RelativeLayout.LayoutParams
						(RelativeLayout.LayoutParams.MATCH_PARENT, (GameState.roomSize * 2));
		// Placed with a top margin so it ends at the screen bottom; with screenHeight 1920 and
		// roomSize 60 it starts at 1800 and is 120 px high.
		footerLayoutParams.topMargin = GameState.screenHeight - (GameState.roomSize * 2);
		footerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		footerLayout.setLayoutParams(footerLayoutParams);

		screenLayout.addView(footerLayout);

		// Make Scroll Button invisible on reaching the bottom of the pack.
		scrollView.setOnBottomReachedListener(new BottomAwareScrollView.OnBottomReachedListener() {
			// Called by BottomAwareScrollView when the list bottom is reached. It hides the hint
			// and saves the count raised by one; each call raises it again.
			@Override
			public void onBottomReached() {
				scrollButton.setVisibility(View.INVISIBLE);

				// Increment scroll button display count and save.
				try {
					SharedPreferences gameSettings = getSharedPreferences(
							GameState.prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor gameSettingsEditor = gameSettings.edit();
					scrollDisplayCount++;
					gameSettingsEditor.putInt(getString(R.string.scroll_display_count_key),
							scrollDisplayCount);
					// commit writes synchronously; any failure is ignored and the hint is simply
					// hidden for this visit.
					gameSettingsEditor.commit();
				} catch (Exception e) {
					// No need to handle.
				}
			}
		});

		// Periodically refresh the mining / gold box state.

		handler.postDelayed(new Runnable() {
			// Runs every adCheckInterval ms and keeps the footer in step with the ad manager. Tag
			// "2" is left untouched until the ad result is handled. The task reschedules itself
			// only at the end of the try, so an exception, or a newer screen taking over, ends the
			// polling.
			public void run() {
				// A pack screen replaced by CLEAR_TOP leaves the handler to the new one.
				if (current != SelectPackLevel.this) return;

				try {
					String tagValue = adText.getTag().toString();

					// Skips updates while an ad result is pending, so the unavailable box set at
					// launch stays up.
					if (tagValue.equals("2")) {
						// Leave the state alone while an ad result is pending.
					} else {
						if (null != GameState.adManager) {
							if (GameState.adManager.isAdReady()) {
								adText.setText("+" + GameState.pointsFromAd);
								adText.setTag("1");
								unavailableView.setVisibility(View.INVISIBLE);
								miningView.setVisibility(View.INVISIBLE);
								goldBoxView.setVisibility(View.VISIBLE);

								if (!GameState.animationsDisabled
										&& !GameState.goldBoxAnimation.isRunning()) {
									GameState.goldBoxAnimation.stop();
									GameState.goldBoxAnimation.start();
								}
							} else {
								adText.setText("");

								if (GameState.isAdLoading) {
									adText.setTag("0");
									unavailableView.setVisibility(View.INVISIBLE);
									goldBoxView.setVisibility(View.INVISIBLE);
									miningView.setVisibility(View.VISIBLE);

									if (!GameState.animationsDisabled
											&& !GameState.miningAnimation.isRunning()) {
										GameState.miningAnimation.stop();
										GameState.miningAnimation.start();
									}
								} else {
									adText.setTag("-1");
									miningView.setVisibility(View.INVISIBLE);
									goldBoxView.setVisibility(View.INVISIBLE);
									unavailableView.setVisibility(View.VISIBLE);
								}
							}
						} else {
							adText.setTag("-1");
							miningView.setVisibility(View.INVISIBLE);
							goldBoxView.setVisibility(View.INVISIBLE);
							unavailableView.setVisibility(View.VISIBLE);
						}
					}

					// Reposts itself on the shared handler; onDestroy's removeCallbacksAndMessages
					// stops it.
					handler
							.postDelayed(this, GameState.adCheckInterval);
				} catch (Exception e) {
					// Handle if any, as needed
				}
			}
		}, GameState.adCheckInterval);

		// Background music is paused while this screen is open.
		if (GameState.backgroundMusic.isPlaying()) {
			GameState.backgroundMusic.pause();
		}

		if (GameState.soundEnabled) {
			try {
				// Plays the screen open sound at the configured volume; playback errors are
				// ignored.
				GameState.soundPool.play(GameState.screenOpenSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1.0f);
			} catch (Exception e) {
				// Handle exception if any.
			}
		}

		// Full screen black overlay, hidden until showLoading shows it while another screen is
		// being started.
		loadingText = new TextView(context);
		loadingText.setTextColor(getResources().getColor(R.color.white));
		loadingText.setText("Loading...");
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				loadingText.getTextSize() * GameState.pointsTextScale);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setBackgroundColor(getResources().getColor(R.color.black));
		loadingText.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams loadingLayoutParams =
				new RelativeLayout.LayoutParams(GameState.screenWidth, GameState.displayHeight);
		loadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		loadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		loadingText.setLayoutParams(loadingLayoutParams);
		screenLayout.addView(loadingText);

		// Content is set only after every child has been added to the root.
		setContentView(screenLayout);

		// Set flag to indicate that Activity has been created.
		GameState.selectPackLevelActive = true;
		// Cleared because the creations were just loaded above; another screen sets it again to
		// request a refresh in onWindowFocusChanged.
		GameState.myCreationsChanged = false;
	}

	/**
	 * The first focus gain scrolls to the current pack. Every later focus change resets the step
	 * counters, so pack taps are not left blocked by animations that were under way when focus
	 * moved.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && !initialFocusDone) {
			scrollToPack(GameState.currentPack);
			initialFocusDone = true;
		} else {
			expandStep = 0;
            collapseStep = 0;
		}

		// refreshPack rebuilds the pack named by GameState.currentPack, so it is briefly pointed
		// at the last pack and then restored.
		if (hasFocus && GameState.myCreationsChanged) {
			int curPack = GameState.currentPack;
			GameState.currentPack = GameState.packCount - 1;
			refreshPack();
			GameState.currentPack = curPack;
			GameState.myCreationsChanged = false;
		}

		try {
			// Restarts either animation if it stopped while focus was away; failures are ignored.
			if (!GameState.animationsDisabled & hasFocus) {

				if (!GameState.goldBoxAnimation.isRunning()) {
					GameState.goldBoxAnimation.stop();
					GameState.goldBoxAnimation.start();
				}

				if (!GameState.miningAnimation.isRunning()) {
					GameState.miningAnimation.stop();
					GameState.miningAnimation.start();
				}
			}
		} catch (Exception e) {
			// Handle exception if any.
		}
	}

	/**
	 * Collapses the open pack, then grows this container in ten steps 20 ms apart. Step k sets the
	 * height to bottomY * k / 10, and the tenth switches to WRAP_CONTENT and scrolls into view.
	 * With bottomY 300, heights go 30, 60 and so on up to 270, then wrap.
	 */
	private void expandPack(final int packIndex) {

		// The collapse runs alongside this expansion on the same handler, each driven by its own
		// counter.
		if (selectedPack >= 0) {
			collapsePack(selectedPack);
		}

		// The target height comes from the level count, because the container has not been
		// measured at full size yet.
		final int bottomY = packHeight(packIndex);

		final LinearLayout.LayoutParams packParams =
				new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		packParams.gravity = Gravity.CENTER_HORIZONTAL;

		final Runnable r = new Runnable() {
			public void run() {
				expandStep++;

				if (expandStep >= 10) {
					packContainers[packIndex].setLayoutParams(packParams);
					handler.removeCallbacks(this);
					expandStep = 0;
					scrollToPack(packIndex);
				} else {
					int packCurrentBottomY =
							(int)(0.1 * bottomY * expandStep);
					LinearLayout.LayoutParams currentPackParams = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.WRAP_CONTENT, packCurrentBottomY);
					currentPackParams.gravity = Gravity.CENTER_HORIZONTAL;
					packContainers[packIndex].setLayoutParams(currentPackParams);
					// Becomes visible on the first step, since closed containers are INVISIBLE.
					packContainers[packIndex].setVisibility(View.VISIBLE);

					handler.postDelayed(this, 20);
				}
			}
		};

		handler.postDelayed(r, 20);

		// Marked selected at once, before the animation ends, so a later expandPack collapses this
		// pack.
		selectedPack = packIndex;

		if (GameState.soundEnabled) {
			try {
				GameState.soundPool.play(GameState.packOpenSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1.0f);
			} catch (Exception e) {
				// Handle exception if any.
			}
		}
	}

	/**
	 * Clears selectedPack at once, then shrinks the container from bottomY * 9 / 10 in ten 20 ms
	 * steps; the last step sets 0x0 and hides it.
	 */
	private void collapsePack(final int packIndex) {
		final int bottomY = packHeight(packIndex);

		final LinearLayout.LayoutParams packParams =
				new LinearLayout.LayoutParams(0, 0);
		packParams.gravity = Gravity.CENTER_HORIZONTAL;

		selectedPack = -1;

		final Runnable r = new Runnable() {
			public void run() {
				collapseStep++;

				if (collapseStep >= 10) {
					packContainers[packIndex].setLayoutParams(packParams);
					packContainers[packIndex].setVisibility(View.INVISIBLE);
					handler.removeCallbacks(this);
					collapseStep = 0;
				} else {
					int packCurrentBottomY =
							(int)(0.1 * bottomY * (10 - collapseStep));
					LinearLayout.LayoutParams currentPackParams = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.WRAP_CONTENT, packCurrentBottomY);
					currentPackParams.gravity = Gravity.CENTER_HORIZONTAL;
					packContainers[packIndex].setLayoutParams(currentPackParams);
					handler.postDelayed(this, 20);
				}
			}
		};

		handler.postDelayed(r, 20);
	}

	// Height of a pack's level grid (five levels per row).
	private static int packHeight(int selectedPackIndex) {
		int bottomY;

		// Rows are the level count divided by five, rounded up, each 2 * roomSize + roomSize / 3
		// tall. With 12 levels and roomSize 60: 12 % 5 = 2, so 3 rows of 140 px, giving 420; with
		// 10 levels, 2 rows give 280.
		if (GameState.packLevelCounts[selectedPackIndex] % 5 > 0) {
			bottomY = (GameState.roomSize * 2 + GameState.roomSize / 3) *
					(GameState.packLevelCounts[selectedPackIndex]
							/ 5 + 1);
		} else {
			bottomY = (GameState.roomSize * 2 + GameState.roomSize / 3) *
					(GameState.packLevelCounts[selectedPackIndex]
							/ 5);
		}

		return bottomY;
	}

	/**
	 * Assumes each pack icon occupies 2*roomSize above its container and that only the target pack
	 * is expanded. The visible area is taken as boardRows - 2 rows below the current scroll.
	 */
	private void scrollToPack (int packIndex) {
		// Example: pack 1 with 12 levels, roomSize 60, boardRows 8, scroll at 0. scrollBottom = 2
		// * 120 + 420 = 660 and visibleBottomY = 6 * 60 = 360, so it scrolls 300 in ten steps of
		// 30.
		final int scrollBottom = (packIndex + 1) * 2 * GameState.roomSize + packHeight(packIndex);
		final int visibleBottomY = (GameState.boardRows - 2) * GameState.roomSize + scrollView.getScrollY();
		final int scrollAmount = scrollBottom - visibleBottomY;
		if (scrollBottom <= visibleBottomY ) {
			// No action needed
		} else {
			// Reuses expandStep, so pack taps stay blocked until the scroll ends; expandPack has
			// already reset it to zero before calling here.
			expandStep = 0;

			final Runnable r = new Runnable() {
				public void run() {
					expandStep++;

					if (expandStep >= 10) {
						// The last step adds the remainder so the total equals scrollAmount; with
						// 305, nine steps of 30 make 270 and the tenth adds 35.
						scrollView.smoothScrollBy(0, scrollAmount - (scrollAmount/10) * 9);
						handler.removeCallbacks(this);
						expandStep = 0;
					} else {
						scrollView.smoothScrollBy(0, scrollAmount/10);
						handler.postDelayed(this, 20);
					}
				}
			};

			handler.postDelayed(r, 20);
		}
	}

	/**
	 * Every screen here is started with request code 0, so the branch comes from the flags in this
	 * order: exit, pending pack, edited level, ad, then the rest. An OK with no flag set, such as
	 * from GameBoard or CreateLevel, closes this screen with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			// An OK from the exit confirmation passes RESULT_OK on to the caller and closes.
			if (exitRequested) {
				exitRequested = false;
				setResult(RESULT_OK);
				finish();
			} else if (pendingPack >= 0) {

				// Change pack icon to expanded version.
				switch (pendingPack) {
					// On OK the pack is treated as unlocked: its icon changes to the unlocked
					// image, the points refresh and the pack expands.
					case 0:
						packIcons[pendingPack].setImageBitmap(GameState.pack1Bitmap);
						break;
					case 1:
						packIcons[pendingPack].setImageBitmap(GameState.pack2Bitmap);
						break;
					case 2:
						packIcons[pendingPack].setImageBitmap(GameState.pack3Bitmap);
						break;
					case 3:
						packIcons[pendingPack].setImageBitmap(GameState.pack4Bitmap);
						break;
					case 4:
						packIcons[pendingPack].setImageBitmap(GameState.pack5Bitmap);
						break;
					case 5:
						packIcons[pendingPack].setImageBitmap(GameState.pack6Bitmap);
						break;
					case 6:
						packIcons[pendingPack].setImageBitmap(GameState.pack7Bitmap);
						break;
					case 7:
						packIcons[pendingPack].setImageBitmap(GameState.pack8Bitmap);
						break;
					case 8:
						packIcons[pendingPack].setImageBitmap(GameState.pack9Bitmap);
						break;
				}

		        //Display Points from mining
		        pointsText.setText(Integer.toString(GameState.totalPoints));

	            if (GameState.totalPoints > 0) {
	               pointsLabel.setText(" points");
	            } else {
	               pointsLabel.setText("");
	            }

				// Open the selected pack pending
				expandPack(pendingPack);

				// Reset pending pack
				pendingPack = -1;

			} else if (editLevel >= 0) {
				// Check whether editing was requested in the ManageLevel activity.
				if (GameState.editLevelRequested) {
					// When the flag is set, the result leads straight into CreateLevel in edit
					// mode; editLevel is kept, so the next result takes this branch again and
					// refreshes the pack.
					GameState.editLevelRequested = false;
					int levelIndex = editLevel;

					try {

						// The overlay stays up while CreateLevel starts; the return below skips
						// the hide step at the end of this method.
						showLoading();

						// Edit selected level.
						GameState.currentPack = GameState.packCount - 1;
						GameState.currentLevel = levelIndex;
						GameState.gameLevel =
								GameState.packLevels[GameState.currentPack][GameState.currentLevel];
						GameState.playerMode =
								GameState.LevelMode.Edit_Level;
						Intent createProbIntent = new Intent(
								getApplicationContext(), CreateLevel.class);
						startActivityForResult(createProbIntent, 0);
					} catch (Exception e) {
						String msgString = getString(
								R.string.read_write_error_msg);
						Intent msgIntent = new Intent(getApplicationContext(),
								DisplayMsgBox.class);
						msgIntent.putExtra("displayMessage", msgString);
						msgIntent.putExtra("messageBoxType", 1);
						startActivity(msgIntent);
					}

					selectedHighlight.setVisibility(View.INVISIBLE);
					// Returns before the loading overlay is hidden, so it stays until
					// CreateLevel's result arrives.
					return;
				}

				// A ManageLevel OK without an edit request rebuilds the current pack's tiles and
				// clears editLevel.
				refreshPack();
				editLevel = -1;
			} else if (adShown) {
				//Display Points from mining
				pointsText.setText(Integer.toString(GameState.totalPoints));

	            if (GameState.totalPoints > 0) {
	               pointsLabel.setText(" points");
	            } else {
	               pointsLabel.setText("");
	            }

				// After an ad is watched the footer shows mining (tag "0") if another ad is ready
				// or loading; the poll task later turns it into the gold box once tag "0" is
				// replaced.
				if (null != GameState.adManager) {
					if (GameState.adManager.isAdReady() ||
							GameState.isAdLoading) {
						adText.setText("");
						adText.setTag("0");
						unavailableView.setVisibility(View.INVISIBLE);
						goldBoxView.setVisibility(View.INVISIBLE);
						miningView.setVisibility(View.VISIBLE);

						if (!GameState.animationsDisabled
								&& !GameState.miningAnimation.isRunning()) {
							GameState.miningAnimation.stop();
							GameState.miningAnimation.start();
						}
					} else {
						adText.setText("");
						adText.setTag("-1");
						miningView.setVisibility(View.INVISIBLE);
						goldBoxView.setVisibility(View.INVISIBLE);
						unavailableView.setVisibility(View.VISIBLE);
					}
				} else {
					adText.setText("");
					adText.setTag("-1");
					miningView.setVisibility(View.INVISIBLE);
					goldBoxView.setVisibility(View.INVISIBLE);
					unavailableView.setVisibility(View.VISIBLE);
				}

				// Cleared last so that later results are not taken for the ad.
				adShown = false;
			} else {
				// Return to Lobby
				setResult(RESULT_OK);
				// An OK with no flag pending closes this screen with RESULT_OK.
				finish();
			}
		} else if (resultCode == RESULT_CANCELED) {

			// A cancelled exit confirmation only clears the flag.
			if (exitRequested) {
				exitRequested = false;
			} else if (pendingPack >= 0) {
				// Reset pending pack
				pendingPack = -1;
			} else if (adShown) {

				// A cancelled ad restores the footer from the ad manager, the same way the poll
				// task would, and with the tag no longer "2" polling updates resume.
				if (null != GameState.adManager) {
					if (GameState.adManager.isAdReady()) {
						adText.setText("+" + GameState.pointsFromAd);
						adText.setTag("1");
						unavailableView.setVisibility(View.INVISIBLE);
						miningView.setVisibility(View.INVISIBLE);
						goldBoxView.setVisibility(View.VISIBLE);

						if (!GameState.animationsDisabled) {
							if (!GameState.goldBoxAnimation.isRunning()) {
								GameState.goldBoxAnimation.stop();
								GameState.goldBoxAnimation.start();
							}
						} else {
							// With animations disabled, the mining view shows the miningIconRes
							// image instead of an animation background.
							miningView.setBackgroundDrawable(null);
							miningView.setImageBitmap
									(AppUtils.decodeBitmap(getResources(), GameState.miningIconRes));
						}
					} else {
						adText.setText("");

						if (GameState.isAdLoading) {
							adText.setTag("0");
							unavailableView.setVisibility(View.INVISIBLE);
							goldBoxView.setVisibility(View.INVISIBLE);
							miningView.setVisibility(View.VISIBLE);

							if (!GameState.animationsDisabled
									&& !GameState.miningAnimation.isRunning()) {
								GameState.miningAnimation.stop();
								GameState.miningAnimation.start();
							}
						} else {
							adText.setTag("-1");
							miningView.setVisibility(View.INVISIBLE);
							goldBoxView.setVisibility(View.INVISIBLE);
							unavailableView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					adText.setTag("-1");
					miningView.setVisibility(View.INVISIBLE);
					goldBoxView.setVisibility(View.INVISIBLE);
					unavailableView.setVisibility(View.VISIBLE);
				}

				adShown = false;
			} else {
				// Other cancels, such as leaving a level or ManageLevel, rebuild the current
				// pack's tiles so completion marks and the highlight are current, and update the
				// points.
				editLevel = -1;
				refreshPack();

				//Display Points from mining
				pointsText.setText(Integer.toString(GameState.totalPoints));

	            if (GameState.totalPoints > 0) {
	               pointsLabel.setText(" points");
	            } else {
	               pointsLabel.setText("");
	            }
			}
		}

		// Hides the loading overlay after every result except the edit branch that returned early.
		if (loadingShown) {
			loadingText.setVisibility(View.INVISIBLE);
			loadingShown = false;
		}
	}

	/**
	 * Saves under fixed string keys the GameState values that this screen's sizes and state depend
	 * on; any reader must use the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("game_level", GameState.gameLevel);
		outState.putBoolean("is_sound_enabled", GameState.soundEnabled);
		outState.putInt("screen_height", GameState.screenHeight);
		outState.putInt("screen_width", GameState.screenWidth);
		outState.putInt("room_size_hd", GameState.roomSize);
		outState.putInt("total_points", GameState.totalPoints);
		outState.putInt("last_moved_box", GameState.lastMovedBox);
		outState.putSerializable("player_mode", GameState.playerMode);
		outState.putSerializable("points_from_ad", GameState.pointsFromAd);
	}

	/**
	 * Skips cleanup when a newer screen already owns the shared handler, animations and active
	 * flag.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CLEAR_TOP (Congratulations, HowToPlay) creates the new pack screen before this one is
		// destroyed; the handler, animations and flag below are the new screen's then.
		if (current != this) return;

		// Release bitmaps.
		disabledBoxBitmap = null;
		pressedButtonBitmap = null;
		// The shared animations are dropped here, so a new screen builds them again in its
		// onCreate.
		GameState.miningAnimation = null;
		GameState.goldBoxAnimation = null;

		// Removes every task on the shared handler, including the ad poll and any running
		// animation steps.
		handler.removeCallbacksAndMessages(null);

		// Reset flag to indicate that Activity has been destroyed.
		GameState.selectPackLevelActive = false;
	}

	/**
	 * Shown before starting a screen; onActivityResult or an error path hides it.
	 */
	private void showLoading() {
		loadingText.setVisibility(View.VISIBLE);
		loadingShown = true;
	}



	/**
	 * Rebuilds the tiles of GameState.currentPack; callers that want another pack set currentPack
	 * first. removeAllViews also drops the old highlight view, and addLevelButtons adds new ones
	 * for the last pack.
	 */
	private void refreshPack() {

		// First ensure that highlight around the selected level in
		// ManageLevel activity (if any) is removed/hidden.
		selectedHighlight.setVisibility(View.INVISIBLE);

		final int packIndex = GameState.currentPack;

		// Clear sub-views from packs to be refreshed (Levels Buttons).
		packContainers[packIndex].removeAllViews();

		if (packIndex == GameState.packCount - 1) {

			// Re-load MyCreation levels.
			loadMyCreations();
		}

		// Add (levels buttons) to the pack.
		addLevelButtons(packIndex);
	}

	/**
	 * Builds the last pack's arrays from preferences. Saved level j (0-based) gets id
	 * myCreationBaseLevel + j + 1, and a final slot with myCreationBaseLevel is the add button.
	 * With 3 saved levels totLevels is 4 and the ids are base+1, base+2, base+3, base. Failed or
	 * missing reads fall back to 0 or false.
	 */
	private void loadMyCreations() {

		// Load User Levels as per preferences first.
		SharedPreferences gameSettings = getSharedPreferences(
				GameState.prefsName, Context.MODE_PRIVATE);

		int userLevelsCount = 0;

		try {
			userLevelsCount = gameSettings.getInt(
					getString(R.string.num_of_my_creation_level_key), 0);
		} catch (Exception e) {
			// Keep the default value.
		}

		// One slot more than the saved count, for the add level button.
		int totLevels = userLevelsCount + 1;

		// My Creations is the last pack.
		int packIndex = GameState.packCount - 1;

		// Refresh GameState.packLevelCounts for MyCreation (user levels plus the
		// 'Create Level' button). This button is the last level.
		GameState.packLevelCounts[packIndex] = totLevels;

		// Create the MyCreation game data structures.
		int[] userLevels = new int[totLevels];
		boolean[] levelsCompleted = new boolean[totLevels];
		int[] levelCompletionTimes = new int[totLevels];
		int[] pointsPerLevel = new int[totLevels];
		long[] levelCompletionDates = new long[totLevels];

		// Now add each of the MyCreation Levels.
		int j;

		// The loop leaves j at totLevels - 1, the add button slot filled below; with no saved
		// levels it does not run and j stays 0.
		for (j = 0; j < totLevels - 1; j++) {
			userLevels[j] = GameState.myCreationBaseLevel + j + 1;
			boolean levelCompleted = false;
			String compKey = AppUtils.levelCompletedKey(GameState.myCreationBaseLevel + j + 1, context);
			try {
				levelCompleted = gameSettings.getBoolean(compKey, false);
			} catch (Exception e) {
				// Keep the default value.
			}
			levelsCompleted[j] = levelCompleted;
			// Completion times are not stored for user levels and are set to zero.
			levelCompletionTimes[j] = 0;

			int thisLevelPoints = 0;
			String thisLevelPointsKey = AppUtils.levelPointsKey(GameState.myCreationBaseLevel + j + 1,
					context);
			try {
				thisLevelPoints = gameSettings.getInt(thisLevelPointsKey, 0);
			} catch (Exception e) {
				// Keep the default value.
			}
			pointsPerLevel[j] = thisLevelPoints;

			long levelCompletionDate = 0;
			String levelCompletionDateKey = AppUtils.levelDateKey(GameState.myCreationBaseLevel + j + 1,
					context);
			try {
				levelCompletionDate = gameSettings.getLong(levelCompletionDateKey, 0);
			} catch (Exception e) {
				// Keep the default value.
			}
			levelCompletionDates[j] = levelCompletionDate;
		}

		// Lastly, add 'Create Prob' level button (not completed).
		userLevels[j] = GameState.myCreationBaseLevel;
		// The add button slot is never completed and has no points or date.
		levelsCompleted[j] = false;
		levelCompletionTimes[j] = 0;
		pointsPerLevel[j] = 0;
		levelCompletionDates[j] = 0;

		// Copy user levels list.
		GameState.packLevels[packIndex] = userLevels.clone();

		// Copy levels completed information to the default pack levels
		// completion data structure.
		GameState.packLevelsCompleted[packIndex] = levelsCompleted.clone();

		// Copy levels completion time information to the default pack levels
		// completion time data structure.
		GameState.packLevelTimes[packIndex] = levelCompletionTimes.clone();

		// Copy levels points information to the default pack levels
		// points data structure.
		GameState.packLevelPoints[packIndex] = pointsPerLevel.clone();

		// Copy levels completion date information to the default pack levels
		// completion date data structure.
		GameState.packLevelDates[packIndex] = levelCompletionDates.clone();
	}

	/**
	 * Creates a numbered tile for each level of the pack, picks its background from completion,
	 * date and current level, attaches click and long click handlers and places it in a grid five
	 * tiles wide.
	 */
	private void addLevelButtons (final int packIndex) {
		// Add (levels buttons) to the pack.
		for (int j = 0; j < GameState.packLevelCounts[packIndex]; j++) {

			final TextView levelImageText = new TextView(this);
			// 2.5 times the default text size, in pixels.
			levelImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int)(levelImageText.getTextSize() * 2.5));
			levelImageText.setText("" + (j + 1));
			levelImageText.setGravity(Gravity.CENTER);
			levelImageText.setIncludeFontPadding(false);
			levelImageText.setTextColor(getResources().getColor(R.color.white));

			// From API 16 tiles use bitmap backgrounds; older versions fall back to yellow for
			// completed and maroon for open.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

				if (GameState.packLevelsCompleted[packIndex][j]) {
					if (packIndex == GameState.packCount - 1) {
						// In the last pack a non-zero completion date selects the locked variant;
						// the same date disables editing in the long click handler.
						if (GameState.packLevelDates[packIndex][j] != 0) {
							levelImageText.setBackground(new BitmapDrawable(GameState.levelCompletedLockedBitmap));
						} else {
							levelImageText.setBackground(new BitmapDrawable(GameState.levelCompletedBitmap));
						}
					} else {
						levelImageText.setBackground(new BitmapDrawable(GameState.levelCompletedBitmap));
					}
				} else {
					if (packIndex == GameState.packCount - 1) {
						if (GameState.packLevelDates[packIndex][j] != 0) {
							// The current level of the current pack, if not completed, gets a
							// highlighted copy of its bitmap.
							if ((packIndex == GameState.currentPack) &&
									(j == GameState.currentLevel) &&
									!GameState.packLevelsCompleted[packIndex][j]) {
								levelImageText.setBackground(new BitmapDrawable
										(AppUtils.highlightBitmap(GameState.levelOpenLockedBitmap)));
							} else {
								levelImageText.setBackground(new BitmapDrawable(GameState.levelOpenLockedBitmap));
							}
						} else {
							if ((packIndex == GameState.currentPack) &&
									(j == GameState.currentLevel) &&
									!GameState.packLevelsCompleted[packIndex][j]) {
								levelImageText.setBackground(new BitmapDrawable
										(AppUtils.highlightBitmap(GameState.levelOpenBitmap)));
							} else {
								levelImageText.setBackground(new BitmapDrawable(GameState.levelOpenBitmap));
							}
						}
					} else {
						if ((packIndex == GameState.currentPack) &&
								(j == GameState.currentLevel) &&
								!GameState.packLevelsCompleted[packIndex][j]) {
							levelImageText.setBackground(new BitmapDrawable
									(AppUtils.highlightBitmap(GameState.levelOpenBitmap)));
						} else {
							levelImageText.setBackground(new BitmapDrawable(GameState.levelOpenBitmap));
						}
					}
				}
			} else {
				if (GameState.packLevelsCompleted[packIndex][j]) {
					levelImageText.setBackgroundColor(getResources().getColor
							(R.color.deepyellow));
				} else {
					levelImageText.setBackgroundColor(getResources().getColor
							(R.color.maroon));
				}
			}

			final boolean addButton;
			final boolean myCreation;

			// In the last pack the final tile is the add button, whose background and text
			// override those set above.
			if (packIndex == GameState.packCount - 1) {
				myCreation = true;

				if (j == GameState.packLevelCounts[packIndex] - 1) {
					addButton = true;

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						levelImageText.setBackground(new

								BitmapDrawable(GameState.addLevelBitmap));
						levelImageText.setText("");
					} else {
						levelImageText.setBackgroundColor(getResources().getColor(R.color
								.maroon));
						levelImageText.setText("+");
					}
				} else {
					addButton = false;
				}

				// A new highlight view is added for every tile of the last pack, before the tile
				// itself; the field keeps the latest one, which long clicks move and show.
				selectedHighlight = new ImageView(context);
				selectedHighlight.setImageBitmap(GameState.levelHighlightBitmap);

				RelativeLayout.LayoutParams selectedHighlightParams = new RelativeLayout
						.LayoutParams(GameState.highlightSize, GameState.highlightSize);
				selectedHighlight.setLayoutParams(selectedHighlightParams);
				selectedHighlight.setVisibility(View.INVISIBLE);

				packContainers[packIndex].addView(selectedHighlight);

			} else {
				addButton = false;

				myCreation = false;
			}

			final int index = j;
			// Shows the loading overlay and records pack, level and game level in GameState, then
			// starts CreateLevel for the add button, loads and plays a saved creation, or plays a
			// normal level.
			levelImageText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();

					GameState.currentPack = packIndex;
					GameState.currentLevel = index;
					GameState.gameLevel =
							GameState.packLevels[GameState.currentPack][GameState.currentLevel];

					if (addButton) {

						GameState.playerMode =
								GameState.LevelMode.Create_Level;

						Intent createProbIntent = new Intent(getApplicationContext(),
								CreateLevel.class);
						startActivityForResult(createProbIntent, 0);
					} else if (myCreation) {

						SharedPreferences gameSettings = getSharedPreferences(
								GameState.prefsName, Context.MODE_PRIVATE);

						String boardStringKey = AppUtils.levelDataKey(
								GameState.gameLevel, context);

						try {
							// The stored string holds one digit per cell, row by row: cell (i, j)
							// is at i * boardColumns + j, so with 8 columns cell (2, 3) is at 19.
							// A missing key gives an empty string, the index read throws, and the
							// catch below reports an error.
							String storedLevelString =
									gameSettings.getString(boardStringKey, "");
							char[] levelStringChar = new char[storedLevelString.length()];
							storedLevelString.getChars(0, storedLevelString.length(),
									levelStringChar, 0);
							int numVal;

							for (int i = 0; i < GameState.boardRows; i++) {

								for (int j = 0; j < GameState.boardColumns; j++) {
									numVal = Character.getNumericValue
											(levelStringChar[i * GameState.boardColumns + j]);
									GameState.boardCells[i][j] = numVal;
								}
							}

							GameState.playerMode =
									GameState.LevelMode.My_Creation_Play;

							Intent gameIntent = new Intent
									(getApplicationContext(), GameBoard.class);
							startActivityForResult(gameIntent, 0);
						} catch (Exception e) {

							// On failure the overlay is hidden here, since no result will come
							// back to hide it.
							if (loadingShown) {
								loadingText.setVisibility(View.INVISIBLE);
								loadingShown = false;
							}

							String msgString = getString(
									R.string.read_write_error_msg);
							Intent i = new Intent(getApplicationContext(),
									DisplayMsgBox.class);
							i.putExtra("displayMessage", msgString);
							i.putExtra("messageBoxType", 1);
							startActivity(i);
						}
					} else {
						// Any tile outside the last pack opens the game board in normal play.
						GameState.playerMode = GameState.LevelMode.Normal_Play;
						Intent gameIntent = new Intent(getApplicationContext(),
								GameBoard.class);
						startActivityForResult(gameIntent, 0);
					}
				}
			});

			// Records pack and level on every long click and consumes it; only saved creations
			// open ManageLevel.
			levelImageText.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					GameState.currentPack = packIndex;
					GameState.currentLevel = index;
					GameState.gameLevel =
							GameState.packLevels[GameState.currentPack][GameState.currentLevel];

					// The add button and tiles outside the last pack get no level management.
					if (!addButton & myCreation) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							RelativeLayout.LayoutParams selectedHighlightParams = new RelativeLayout
									.LayoutParams(GameState.highlightSize, GameState.highlightSize);
							// From API 11 the highlight is placed on the pressed tile using its
							// laid out left and top.
							selectedHighlightParams.leftMargin =
									levelImageText.getLeft();
							selectedHighlightParams.topMargin =
									levelImageText.getTop();
							selectedHighlight.setLayoutParams(selectedHighlightParams);
							selectedHighlight.setVisibility(View.VISIBLE);
						}

						// Open level management for this creation.
						Intent i = new Intent(getApplicationContext(), ManageLevel.class);
						i.putExtra("SelectedLevelNum", index);
                        // Editing is offered only while the level has no completion date.
                        if (GameState.packLevelDates[packIndex][index] == 0) {
                           i.putExtra("EditEnabled", true);
                        } else {
                           i.putExtra("EditEnabled", false);
                        }
						// Recorded before launching, so onActivityResult takes the edited level
						// branch.
						editLevel = index;
						startActivityForResult(i, 0);
					}

					return true;
				}
			});

			// Five level buttons per row.
			RelativeLayout.LayoutParams levelImageParams =
					new RelativeLayout.LayoutParams
							(GameState.roomSize * 2, GameState.roomSize * 2);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				// From API 16 each column and row is offset by roomSize / 3 more. With roomSize 60
				// and j = 7 (column 2, row 1): left = 240 + 60 = 300 and top = 120 + 40 = 160. On
				// older versions the gaps drop by one: left 280, top 140.
				levelImageParams.leftMargin =
						GameState.roomSize * 2 * (j % 5) +
								(GameState.roomSize / 3) *
										((j % 5) + 1);
				levelImageParams.rightMargin = (GameState.roomSize / 3);
				levelImageParams.topMargin = (GameState.roomSize * 2) *
						(j / 5) +
						(GameState.roomSize / 3) *
								((j / 5) + 1);
				levelImageParams.bottomMargin = (GameState.roomSize / 3);
			} else {
				levelImageParams.leftMargin =
						GameState.roomSize * 2 * (j % 5) +
								(GameState.roomSize / 3) *
										(j % 5);
				levelImageParams.rightMargin = 0;
				levelImageParams.topMargin = (GameState.roomSize * 2) *
						(j / 5) +
						(GameState.roomSize / 3) *
								(j / 5);
				levelImageParams.bottomMargin = 0;
			}
			levelImageText.setLayoutParams(levelImageParams);

			// Added after the highlight view for the same index, so the tile draws on top of it.
			packContainers[packIndex].addView(levelImageText);
		}
	}
}
