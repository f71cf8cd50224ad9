/*
 * Runs an animated tutorial screen that shows how to push boxes onto target tiles. It builds the
 * whole view tree in code, including a custom action bar, a six-row tile board, a dog sprite, two
 * boxes, a pointer image and a caption. A Handler runnable then steps through eleven states every
 * two seconds and moves the sprites. The class fields are static, so the step counter, the handler
 * and the pause flag are shared by every instance. onUserLeaveHint and onResume gate the runnable
 * through the pause flag, and onDestroy cancels it.
 */
package lanberex.jbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HowToPlay extends android.support.v7.app.AppCompatActivity {
    
    /**
     * The dog sprite is static so the posted runnable can move it. onCreate replaces it each time
     * the screen is built.
     */
    public static BoxView dog;
    /**
     * The current tutorial state, from 0 to 10. onCreate resets it to 0, and the runnable advances
     * it.
     */
    static int tutorialStep = 0;
    /**
     * This single handler holds the self-reposting tutorial runnable. onDestroy removes everything
     * queued on it.
     */
    static Handler tutorialHandler = new Handler();
    /**
     * While this is true the runnable keeps rescheduling itself but does not advance or change
     * anything. onUserLeaveHint sets it, and onResume clears it.
     */
    static boolean paused = false;

	/**
	 * Handles the results of the exit dialog and Settings, both started with
	 * startActivityForResult. RESULT_OK is passed on to this screen's caller and the screen
	 * closes. Any other result rebuilds the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding RESULT_OK lets the exit confirmation close the calling screens too, if they
		// also finish on OK.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
	        finish();
		}
		else {
			// Recreates the activity
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				recreate();	
			}
			else {
				// Older platforms lack recreate(), so the screen is restarted by relaunching its
				// own intent. Zero transitions around finish and start make the restart look
				// instant.
				Intent restartIntent = getIntent();
				restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(restartIntent);
				overridePendingTransition(0, 0);
			}
		}
	}
    
    /**
     * Back closes only this screen, and no result is set.
     */
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call must come first, before the action bar is requested.
        super.onCreate(savedInstanceState);

		// Loads the shared GameState values from the bundle written by onSaveInstanceState, so
		// sizes such as roomSize are valid before they are used below.
		AppUtils.restoreState(this, savedInstanceState);
	    
		// Sets up the action bar with the custom layout
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.game_action_bar, null);

		// There is no action bar when the theme supplies none. In that case the custom layout is
		// never attached, and the findViewById calls below depend on it being attached.
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(actionBarLayout);
			// The custom view's parent is cast to a Toolbar so its content insets and padding can
			// be zeroed. Without this the custom layout would not start at the left edge.
			Toolbar bar = (Toolbar) actionBarLayout.getParent();
			bar.setContentInsetsAbsolute(0, 0);
			bar.setPadding(0, 0, 0, 0);
			int newColor = getResources().getColor(R.color.darkslategray);
			actionBar.setBackgroundDrawable( new ColorDrawable(newColor) );
		}
		
		// These views come from the inflated bar layout, which is only findable once setCustomView
		// has attached it to the window.
		ImageView imageViewHome = (ImageView) findViewById(R.id.action_bar_about_me);
		ImageView imageViewTitle = (ImageView) findViewById(R.id.action_bar_title);
		Button stateButton = (Button) findViewById(R.id.action_bar_level);
		ImageView imageViewRestart = (ImageView) findViewById(R.id.action_bar_restart);
		ImageView imageViewUndo = (ImageView) findViewById(R.id.action_bar_undo);
		ImageView imageViewExit = (ImageView) findViewById(R.id.action_bar_exit);
		ImageView imageViewSettings = (ImageView) findViewById(R.id.action_bar_settings);
		ImageView imageViewSelectPack = (ImageView) findViewById(R.id.action_bar_select_pack);
		
		// Home
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(GameState.actionBarIconWidth, GameState.actionBarHeight);
		// The first icon is pinned to the left. The title is placed right of it, and the exit,
		// settings and pack icons are chained leftward from the right edge.
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewHome.setLayoutParams(params1);
		imageViewHome.setImageResource(GameState.aboutMeIconId);
		imageViewHome.setPadding(0, 0, 0, 0);
		imageViewHome.setClickable(true);
		imageViewHome.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
				        // The home icon just closes the tutorial.
				        finish();
					}
				}
				);
		
		
		//actionBarTitle
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(GameState.actionBarTitleWidth, GameState.actionBarHeight);
	    params2.addRule(RelativeLayout.RIGHT_OF, imageViewHome.getId());
	    params2.addRule(RelativeLayout.CENTER_VERTICAL);
	    imageViewTitle.setLayoutParams(params2);
	    imageViewTitle.setImageResource(GameState.titleImageId);
	    imageViewTitle.setPadding(0, 0, 0, 0);
	    imageViewTitle.setClickable(true);
		imageViewTitle.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), AboutMe.class);
						startActivity(intent);
					}
				}
				);
		
		
		//state
		stateButton.setText("");
		// The level button is not used on this screen, so it is emptied and hidden.
		stateButton.setTransformationMethod(null);
		stateButton.setClickable(false);
		stateButton.setVisibility(View.INVISIBLE);
		
        // Exit
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(GameState.roomSize + (GameState.roomSize / 2), GameState.roomSize);
		// Icon slots are 1.5 rooms wide with a quarter room of padding on each side. For example,
		// roomSize 40 gives a 60 px slot with 10 px on each side, leaving 40 px for the image.
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewExit.setLayoutParams(params3);
		imageViewExit.setImageResource(GameState.exitIconId);
		imageViewExit.setPadding((GameState.roomSize / 4), 0, (GameState.roomSize / 4), 0);
		imageViewExit.setClickable(true);
		imageViewExit.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), DisplayMsgBox.class);
					i.putExtra("displayMessage", "Want to close the game ?");
					i.putExtra("messageBoxType", 2);
			        // Request code 0 sends the dialog's answer to onActivityResult.
			        startActivityForResult(i, 0);
				}
			}
			);

        // Settings
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(GameState.roomSize + (GameState.roomSize / 2), GameState.roomSize);
		params4.addRule(RelativeLayout.LEFT_OF, imageViewExit.getId());
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewSettings.setLayoutParams(params4);
		imageViewSettings.setImageResource(GameState.settingsIconId);
		imageViewSettings.setPadding((GameState.roomSize / 4), 0, (GameState.roomSize / 4), 0);
		imageViewSettings.setClickable(true);
		imageViewSettings.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), Settings.class);
						// Settings is told it was opened from a board screen. Its result also
						// returns through onActivityResult, so a non-OK result rebuilds this
						// screen.
						i.putExtra("isCalledFromGameBoard", true);
				        startActivityForResult(i, 0);
					}
				}
				);
		
        // Select a Level
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(GameState.roomSize + (GameState.roomSize / 2), GameState.roomSize);
		params5.addRule(RelativeLayout.LEFT_OF, imageViewSettings.getId());
		params5.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewSelectPack.setLayoutParams(params5);
		imageViewSelectPack.setImageResource(GameState.selectPackIconId);
		imageViewSelectPack.setPadding((GameState.roomSize / 4), 0, (GameState.roomSize / 4), 0);
		imageViewSelectPack.setClickable(true);
		imageViewSelectPack.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent selectPackIntent = new Intent(getApplicationContext(), SelectPackLevel.class);
						// CLEAR_TOP removes activities above an existing pack selector. Setting
						// RESULT_OK before finish lets the caller close as well.
						selectPackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(selectPackIntent);
				        setResult(Activity.RESULT_OK);
				        finish();
					}
				}
				);
		
		
		//Restart
		imageViewRestart.setClickable(false);
		imageViewRestart.setVisibility(View.INVISIBLE);

		
		//undo
		imageViewUndo.setClickable(false);
		imageViewUndo.setVisibility(View.INVISIBLE);

		
		
		
		// Resetting the shared step is required because the static field may still hold a value
		// from an earlier instance.
		tutorialStep = 0;
		int floorTileId = 0, redTileId = 0;
		// The chosen box style decides the images used for plain floor and for target tiles. Any
		// style other than 1 or 3 uses the default pair.
		if( GameState.boxStyle == 1 ) {
			floorTileId = GameState.boxStyle1ImageId;
			redTileId = GameState.hollowBoxStyle1ImageId;
		}
		else if( GameState.boxStyle == 3 ) {
			floorTileId = GameState.boxStyle3ImageId;
			redTileId = GameState.hollowBoxStyle3ImageId;
		}
		else {
			floorTileId = GameState.defaultBoxImageId;
			redTileId = GameState.defaultHollowBoxImageId;
		}
		
		
		RelativeLayout relativeLayoutRoot = new RelativeLayout(this);
		relativeLayoutRoot.setBackgroundColor( getResources().getColor(R.color.black) );
		

		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
			    ViewGroup.LayoutParams.WRAP_CONTENT );
		// The heading sits two rooms from the top and is centred horizontally.
		params6.leftMargin = GameState.roomSize;
		params6.rightMargin = GameState.roomSize;
		params6.topMargin = (GameState.roomSize * 2);
		params6.bottomMargin = (GameState.roomSize * 2);
		params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		TextView textView = new TextView(this);
		textView.setTextColor( getResources().getColor(R.color.yellow) );
		// getTextSize returns pixels, so the size is rescaled in pixel units. For example, 14 px
		// times a scale of 1.5 gives 21 px.
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * GameState.textSizeScale );
		textView.setTypeface(null, Typeface.BOLD);
		textView.setText("How to play");
		textView.setLayoutParams(params6);
		relativeLayoutRoot.addView(textView);
		
		
		
		
		// Every board row has columnCount cells. Rows 4 and 5 index cells up to 7, so columnCount
		// must be at least 8. Row 1's target at column 8 appears only when columnCount is at least
		// 10.
		int numberOfBoxes = GameState.columnCount;
		LinearLayout[] linearLayout = new LinearLayout[6];
		RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[6];
		for( int i = 0; i < 6; i++ ) {
			linearLayout[i] = new LinearLayout(this);
			linearLayout[i].setOrientation(LinearLayout.HORIZONTAL);
			linearLayout[i].setBackgroundColor(getResources().getColor(R.color.transparent));
			
			params[i] = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT );
		}
		
	    LinearLayout.LayoutParams params7;
		// One shared params object gives every tile a fixed roomSize square with no margins, so
		// cells line up exactly on a room grid.
		params7 = new LinearLayout.LayoutParams( GameState.roomSize, GameState.roomSize);
		params7.leftMargin = 0;
		params7.rightMargin = 0;
		params7.topMargin = 0;
		params7.bottomMargin = 0;
		params7.gravity = Gravity.LEFT;
		
		
		
		ImageView[] imageView1 = new ImageView[numberOfBoxes];
		ImageView[] imageView2 = new ImageView[numberOfBoxes];
		ImageView[] imageView3 = new ImageView[numberOfBoxes];
		ImageView[] imageView4 = new ImageView[numberOfBoxes];
		ImageView[] imageView5 = new ImageView[numberOfBoxes];
		ImageView[] imageView6 = new ImageView[numberOfBoxes];
		
		
		for( int i = 0; i < numberOfBoxes; i++ )
		{
			imageView1[i] = new ImageView(this);
			imageView2[i] = new ImageView(this);
			imageView3[i] = new ImageView(this);
			imageView4[i] = new ImageView(this);
			imageView5[i] = new ImageView(this);
			imageView6[i] = new ImageView(this);
		}
		
		// Row 0 is the top wall: a left corner, straight wall pieces, then a right corner.
		imageView1[0].setImageResource(GameState.topLeftWallId);
		imageView1[0].setLayoutParams(params7);
		linearLayout[0].addView(imageView1[0]);
		
		for( int i = 1; i < (numberOfBoxes - 1); i++ ) {
			imageView1[i].setImageResource(GameState.topWallId);
			imageView1[i].setLayoutParams(params7);
			linearLayout[0].addView(imageView1[i]);
		}
		
		imageView1[numberOfBoxes - 1].setImageResource(GameState.topRightWallId);
		imageView1[numberOfBoxes - 1].setLayoutParams(params7);
		linearLayout[0].addView(imageView1[numberOfBoxes - 1]);
		
		
		
		// Row 1 is the corridor where the dog and the first box start.
		imageView2[0].setImageResource(GameState.leftWallId);
		imageView2[0].setLayoutParams(params7);
		linearLayout[1].addView(imageView2[0]);
		
		for( int i = 1; i < (numberOfBoxes - 1); i++ ) {
			// Column 8 of this row shows the red tile image, which is where box1 finishes after
			// moving three columns from column 5.
			if( i == 8 )
				imageView2[i].setImageResource(redTileId);
			else
				imageView2[i].setImageResource(floorTileId);
			imageView2[i].setLayoutParams(params7);
			linearLayout[1].addView(imageView2[i]);
		}
		
		imageView2[numberOfBoxes - 1].setImageResource(GameState.rightWallId);
		imageView2[numberOfBoxes - 1].setLayoutParams(params7);
		linearLayout[1].addView(imageView2[numberOfBoxes - 1]);
		
		
		
		// Row 2 is an open floor row.
		imageView3[0].setImageResource(GameState.leftWallId);
		imageView3[0].setLayoutParams(params7);
		linearLayout[2].addView(imageView3[0]);
		
		for( int i = 1; i < (numberOfBoxes - 1); i++ ) {
			imageView3[i].setImageResource(floorTileId);
			imageView3[i].setLayoutParams(params7);
			linearLayout[2].addView(imageView3[i]);
		}
		
		imageView3[numberOfBoxes - 1].setImageResource(GameState.rightWallId);
		imageView3[numberOfBoxes - 1].setLayoutParams(params7);
		linearLayout[2].addView(imageView3[numberOfBoxes - 1]);
		
		
		
		// Row 3 is the bottom wall of the room. Columns 5 and 6 stay open, with inner corners at 4
		// and 7, forming a passage down to the alcove.
		imageView4[0].setImageResource(GameState.bottomLeftWallId);
		imageView4[0].setLayoutParams(params7);
		linearLayout[3].addView(imageView4[0]);
		
		for( int i = 1; i < (numberOfBoxes - 1); i++ ) {
			if( i == 4 ) 
				imageView4[i].setImageResource(GameState.innerLeftCornerId);
			else if( i == 5 || i == 6 )
				imageView4[i].setImageResource(floorTileId);
			else if( i == 7 )
				imageView4[i].setImageResource(GameState.innerRightCornerId);
			else
				imageView4[i].setImageResource(GameState.bottomWallId);
			imageView4[i].setLayoutParams(params7);
			linearLayout[3].addView(imageView4[i]);
		}
		
		imageView4[numberOfBoxes - 1].setImageResource(GameState.bottomRightWallId);
		imageView4[numberOfBoxes - 1].setLayoutParams(params7);
		linearLayout[3].addView(imageView4[numberOfBoxes - 1]);

		
		
		// Row 4 is the alcove between walls at columns 4 and 7, with a target at column 6. The
		// cells outside the walls show lawn.
		for( int i = 0; i < numberOfBoxes; i++ ) {
			if( i == 4 )
				imageView5[i].setImageResource(GameState.leftWallId);
			else if( i == 5 )
				imageView5[i].setImageResource(floorTileId);
			else if( i == 6 )
				imageView5[i].setImageResource(redTileId);
			else if( i == 7 )
				imageView5[i].setImageResource(GameState.rightWallId);
			else
				imageView5[i].setImageResource(GameState.lawnTileId);
			imageView5[i].setLayoutParams(params7);
			linearLayout[4].addView(imageView5[i]);
		}
		
		
		
		// Row 5 closes the alcove with bottom walls at columns 4 to 7, and lawn elsewhere.
		for( int i = 0; i < numberOfBoxes; i++ ) {
			if( i == 4 ) 
				imageView6[i].setImageResource(GameState.bottomLeftWallId);
			else if( i == 5 || i == 6 ) 
				imageView6[i].setImageResource(GameState.bottomWallId);
			else if( i == 7 ) 
				imageView6[i].setImageResource(GameState.bottomRightWallId);
			else
				imageView6[i].setImageResource(GameState.lawnTileId);
			imageView6[i].setLayoutParams(params7);
			linearLayout[5].addView(imageView6[i]);
		}
		
		
		
		// Row i is placed i+4 rooms from the top, so the board covers vertical rooms 4 through 9.
		// The sprite positions below use the same room grid.
		for( int i = 0; i < 6; i++ ) {
			params[i].leftMargin = 0;
			params[i].topMargin = GameState.roomSize * (i+4);
			linearLayout[i].setLayoutParams(params[i]);
			relativeLayoutRoot.addView(linearLayout[i]);
		}
		
		
		// The sprites are added after the rows, so they draw above the tiles.
		dog = new BoxView(this, 0, false, 0);
		
		// The animation is shared through GameState and rebuilt only when it is missing or empty.
		// That avoids adding frames again on each onCreate.
		if( GameState.dogAnimation == null )
			GameState.dogAnimation = new AnimationDrawable();
		if( GameState.dogAnimation.getNumberOfFrames() == 0 )
		{
			// There are 35 frames of 100 ms each, in four groups of 9, 8, 9 and 9 frames, so one
			// full loop lasts 3.5 seconds.
			GameState.dogAnimation.addFrame(GameState.dogFrame1, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame2, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame3, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame2, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame1, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame2, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame3, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame2, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame1, 100);
			
			GameState.dogAnimation.addFrame(GameState.dogFrame4, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame5, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame4, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame6, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame4, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame5, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame4, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame6, 100);
			
			GameState.dogAnimation.addFrame(GameState.dogFrame7, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame8, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame9, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame8, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame7, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame8, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame9, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame8, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame7, 100);
			
			GameState.dogAnimation.addFrame(GameState.dogFrame10, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame11, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame12, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame11, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame10, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame11, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame12, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame11, 100);
			GameState.dogAnimation.addFrame(GameState.dogFrame10, 100);
			
			// Setting one-shot to false makes the frame list repeat until stop is called.
			GameState.dogAnimation.setOneShot(false);
		}
		dog.setBackgroundDrawable(GameState.dogAnimation);
		// The dog starts at column 1 in row 1, and the first box starts in the same row at column
		// 5.
		dog.setPositionX(1);
		dog.setPositionY(5);
		dog.updateLayout();
		relativeLayoutRoot.addView(dog);
		
		
		BoxView box1 = new BoxView(this, 1, false, 0);
		
		BoxView box2 = new BoxView(this, 1, false, 0);
		
		
		box1.setPositionX(5);
		box1.setPositionY(5);
		box1.updateLayout();
		relativeLayoutRoot.addView(box1);
		
		// The second box starts at column 6 in row 3, the open gap just above the alcove's target.
		box2.setPositionX(6);
		box2.setPositionY(7);
		box2.updateLayout();
		relativeLayoutRoot.addView(box2);

		
		
		ImageView tutorialImageView = new ImageView(this);
		tutorialImageView.setImageResource(GameState.pointerImageId);
		
		// The pointer is four rooms square and hidden until a step places it.
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(
				(GameState.roomSize * 4),
			    (GameState.roomSize * 4) );
		params8.leftMargin = 0;
		params8.topMargin = 0;
		tutorialImageView.setLayoutParams(params8);
		tutorialImageView.setVisibility(View.INVISIBLE);
		
		relativeLayoutRoot.addView(tutorialImageView);
		
		
		
		final TextView textViewShow = new TextView(this);
		textViewShow.setText("");
		textViewShow.setTextColor( getResources().getColor(R.color.white) );
		
	    RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
	    		ViewGroup.LayoutParams.WRAP_CONTENT,
	    		GameState.messageHeight);
	    params9.leftMargin = 0;
	    // Captions sit at room 11, below the board, which ends at room 10.
	    params9.topMargin = GameState.roomSize * 11;
	    params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    textViewShow.setLayoutParams(params9);
	    
	    relativeLayoutRoot.addView(textViewShow);
		
		
		// Final copies let the anonymous runnable reach these locals.
		final RelativeLayout.LayoutParams finalParams = params8;
		final ImageView finalImageView = tutorialImageView;
		final BoxView finalBox1 = box1;
		final BoxView finalBox2 = box2;
		// Plays the tutorial one step every two seconds, looping back to the start
		tutorialHandler.post(new Runnable() {

			@Override
			public void run()
			{
				if( !paused )
				{
					switch(tutorialStep)
					{
						// Step 0 only waits, which leaves a two-second pause with the board reset
						// before each cycle.
						case 0:
							tutorialStep++;
							break;
							
						case 1:
							// Odd steps show the pointer and a caption, and the next even step
							// hides it and moves sprites. Here the left margin is 3 rooms plus
							// three quarters of a room. With roomSize 40 that is 120 + 30 = 150
							// px, and the top margin is 160 + 20 = 180 px.
							finalParams.leftMargin = (GameState.roomSize * 3) + (GameState.roomSize * 3 / 4);
							finalParams.topMargin = (GameState.roomSize * 4) + (GameState.roomSize / 2);
							finalImageView.setLayoutParams(finalParams);
							finalImageView.setVisibility(View.VISIBLE);
							
							textViewShow.setText("Touch on the screen, the dog will run there...");
							tutorialStep++;
							break;
							
						case 2:
							finalImageView.setVisibility(View.INVISIBLE);
							
							// The dog moves 4 columns, from 1 to 5, and the box moves 1, from 5 to
							// 6, so the dog ends next to the box it pushed.
							dog.shiftHorizontally(4, false, false);
							finalBox1.shiftHorizontally(1, false, false);
							// Any exception from playing the sound is swallowed, so a missing
							// sound pool cannot stop the tutorial.
							if( GameState.soundEnabled )
								try {
									GameState.soundPool.play(GameState.pushSoundId, GameState.soundVolume / 2.0F, GameState.soundVolume / 2.0F, 1, 0, 1f);
								}
								catch(Exception e)
								{
									
								}
							tutorialStep++;
							break;
							
						case 3:
							finalParams.leftMargin = (GameState.roomSize * 5) + (GameState.roomSize * 3 / 4);
							finalParams.topMargin = (GameState.roomSize * 4) + (GameState.roomSize / 2);
							finalImageView.setLayoutParams(finalParams);
							finalImageView.setVisibility(View.VISIBLE);
							
							textViewShow.setText("If the dog hits a box, the box will move...");
							tutorialStep++;
							break;
							
						case 4:
							finalImageView.setVisibility(View.INVISIBLE);
							
							// Dog and box advance 2 together, the box from 6 to 8. That is the
							// target tile in row 1, so the box takes the on-target image.
							dog.shiftHorizontally(2, false, false);
							finalBox1.shiftHorizontally(2, false, false);
							finalBox1.setImageResource(GameState.boxOnTargetImageId);
							if( GameState.soundEnabled )
								try {
									GameState.soundPool.play(GameState.pushSoundId, GameState.soundVolume / 2.0F, GameState.soundVolume / 2.0F, 1, 0, 1f);
								}
								catch(Exception e)
								{
									
								}
							tutorialStep++;
							break;
							
						case 5:
							finalParams.leftMargin = (GameState.roomSize * 4) + (GameState.roomSize * 3 / 4);
							finalParams.topMargin = (GameState.roomSize * 4) + (GameState.roomSize / 2);
							finalImageView.setLayoutParams(finalParams);
							finalImageView.setVisibility(View.VISIBLE);
							
							textViewShow.setText("This box is done... now look at the next...");
							tutorialStep++;
							break;
							
						case 6:
							finalImageView.setVisibility(View.INVISIBLE);
							
							// The dog steps back one column to 6, which lines it up above the
							// second box. This plays the quieter move sound at a quarter of the
							// volume.
							dog.shiftHorizontally(-1, false, false);
							if( GameState.soundEnabled )
								try {
									GameState.soundPool.play(GameState.moveSoundId, GameState.soundVolume / 4.0F, GameState.soundVolume / 4.0F, 1, 0, 1f);
								}
								catch(Exception e)
								{
									
								}
							tutorialStep++;
							break;
							
						case 7:
							finalParams.leftMargin = (GameState.roomSize * 4) + (GameState.roomSize * 3 / 4);
							finalParams.topMargin = (GameState.roomSize * 6) + (GameState.roomSize / 2);
							finalImageView.setLayoutParams(finalParams);
							finalImageView.setVisibility(View.VISIBLE);
							
							textViewShow.setText("The dog can move only in a straight line...");
							tutorialStep++;
							break;
							
						case 8:
							finalImageView.setVisibility(View.INVISIBLE);
							
							// Moving down 2 rows takes the dog from row 1 to row 3. This pushes
							// the second box from row 3 to row 4, onto the alcove target at column
							// 6.
							dog.shiftVertically(2, false, false);
							finalBox2.shiftVertically(1, false, false);
							finalBox2.setImageResource(GameState.boxOnTargetImageId);
							if( GameState.soundEnabled )
								try {
									GameState.soundPool.play(GameState.pushSoundId, GameState.soundVolume / 2.0F, GameState.soundVolume / 2.0F, 1, 0, 1f);
								}
								catch(Exception e)
								{
									
								}
							tutorialStep++;
							break;
							
						// No movement happens here, which leaves two seconds to read the finish
						// caption.
						case 9:
							textViewShow.setText("This box is also done... WOW... Finish !!");
							tutorialStep++;
							break;
							
						case 10:
							// These shifts undo all earlier moves exactly: the dog by 4+2-1 = 5
							// columns and 2 rows, box1 by 1+2 = 3, and box2 by 1. The normal
							// images are also restored. Resetting the step to 0 starts the loop
							// again.
							dog.shiftVertically(-2, false, false);
							dog.shiftHorizontally(-5, false, false);
							finalBox1.shiftHorizontally(-3, false, false);
							finalBox1.setImageResource(GameState.boxImageId);
							finalBox2.shiftVertically(-1, false, false);
							finalBox2.setImageResource(GameState.boxImageId);
							if( GameState.soundEnabled )
								try {
									GameState.soundPool.play(GameState.finishSoundId, GameState.soundVolume / 2.0F, GameState.soundVolume / 2.0F, 1, 0, 1f);
								}
								catch(Exception e)
								{
									
								}
							
							tutorialStep = 0;
							break;
							
						default:
							break;
					}
				}
				
				// The repost happens even while paused, so the loop resumes by itself once paused
				// is cleared. Only onDestroy stops it.
				tutorialHandler.postDelayed(this, 2000);
			}
			
		});
		
		
		ImageView backButton = new ImageView(this);
		backButton.setImageBitmap(GameState.backButtonBitmap);
		backButton.setClickable(true);
		backButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			}
			);
		
		// The back button size is given in rooms, and it sits 14 rooms down, below the caption.
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
				(GameState.roomSize * GameState.backButtonWidth),
			    (GameState.roomSize * GameState.backButtonHeight) );
		params10.topMargin = GameState.roomSize * 14;
		params10.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backButton.setLayoutParams(params10);
		relativeLayoutRoot.addView(backButton);
        
        // The opening sound plays at full volume.
        if( GameState.soundEnabled )
        {
    		try {
    			GameState.soundPool.play(GameState.openSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1);
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
        
        // The built tree replaces the content view. The action bar's custom view was attached
        // earlier through the support action bar.
        setContentView(relativeLayoutRoot);
    }
    
    @Override
    protected void onDestroy() {
    	// Calls the base class implementation
    	super.onDestroy();
    	
    	// Passing null removes every pending callback on the shared handler. Without this the
    	// runnable would keep rescheduling and touching views of a destroyed screen.
    	tutorialHandler.removeCallbacksAndMessages(null);
    	
		if( GameState.soundEnabled )
		{
			try {
				// The closing sound plays at full volume when the screen is torn down.
				GameState.soundPool.play(GameState.closeSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1);
        	}
        	catch(Exception e)
        	{
        		
        	}
			
			// The shared animation is stopped and cleared only when sound is enabled. When sound
			// is off it stays in GameState and is reused on the next onCreate.
			if( GameState.dogAnimation != null ) {
				GameState.dogAnimation.stop();
				GameState.dogAnimation = null;
			}
		}
    }
    
    @Override
    protected void onResume() {
    	// Calls the base class implementation
    	super.onResume();
    	// Clearing the flag lets the tutorial loop continue from the step where it paused.
    	paused = false;
    	// This relies on onCreate having created the animation first. Stopping before starting
    	// restarts the frame cycle from a known state.
    	if( !GameState.dogAnimation.isRunning() )
    	{
    		GameState.dogAnimation.stop();
    		GameState.dogAnimation.start();	
    	}
    	GameState.dogAnimation.setVisible(true, false);
    }
    
    @Override
     protected void onSaveInstanceState(Bundle savedInstanceState) {
         // These shared GameState values are written under fixed keys. Android hands the bundle
         // back to onCreate, which passes it to AppUtils.restoreState.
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
    	// Called when the user leaves, for example with Home. The tutorial stops advancing until
    	// onResume clears the flag.
    	paused = true;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Calls the base class implementation
    	super.onWindowFocusChanged(hasFocus);
    	
    	if( hasFocus )
    	{
    		// On gaining focus the animation restarts if it is not running and is made visible.
    		if( !GameState.dogAnimation.isRunning() )
    		{
    			GameState.dogAnimation.stop();
    			GameState.dogAnimation.start();	
    		}
    		GameState.dogAnimation.setVisible(true, false);
    	}
		else
		{
			// On losing focus, such as when a dialog covers the screen, the animation is hidden.
			// The tutorial steps keep running unless paused is set.
			GameState.dogAnimation.setVisible(false, false);
		}
    }
}
