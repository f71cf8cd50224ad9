/*
 * Shows the dialog-styled screen that appears after a board is solved. It reads the move and point
 * counts from the launching intent's extras, builds every view in code from the shared static
 * values in GameState, and picks the message, the left-hand widget and the set of buttons by
 * GameState.playerMode. Each button first disables itself, then starts the next screen (GameBoard,
 * SelectPackLevel or none) and finishes. The Store Level button copies the working level's entries
 * to level keys in shared preferences. GameState values are written out in onSaveInstanceState,
 * and the saved bundle is handed to AppUtils.restoreState before onCreate reads any of them.
 */
package lanberex.jbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanberex.jbox.GameState.LevelMode;

public class Congratulations extends android.support.v7.app.AppCompatActivity {
	
	/**
	 * Kept so the anonymous click listeners can pass the activity to the AppUtils key builders,
	 * since inside a listener "this" is the listener.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs before any GameState read below, because the layout depends on roomSize, playerMode
		// and the other shared fields; the bundle is null on a first launch.
		AppUtils.restoreState(this, savedInstanceState);
		
		context = this;
		
		// The theme, the no-title feature and the window background are all set before
		// super.onCreate and setContentView at the end, because a window feature can't be
		// requested after content is set.
		this.setTheme(android.R.style.Theme_Dialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable transparent_bg=getResources().getDrawable(R.drawable.shape_transparent_background);
		this.getWindow().setBackgroundDrawable(transparent_bg);
		this.setTitle("");
		
		// setFinishOnTouchOutside only exists from Honeycomb on; passing false keeps the dialog
		// open on an outside tap, so it closes only through its buttons.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.setFinishOnTouchOutside(false);
		
		// With no extras all three counts stay 0, and a lastBestMove of 0 selects the first-solve
		// message below.
		Bundle extras=getIntent().getExtras();
		int lastBestMove=0, currentMove=0, earnedPoints=0;
		if(extras != null) {
			lastBestMove=extras.getInt("lastBestMove", 0);
			currentMove=extras.getInt("currentMove", 0);
			earnedPoints=extras.getInt("earnedPoints", 0);
		}
		
		LinearLayout ParentLayout=new LinearLayout(this);
		ParentLayout.setOrientation(LinearLayout.VERTICAL);
		Drawable background=getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray);
    	ParentLayout.setBackgroundDrawable(background);
		
		TextView CelebrationMsg=new TextView(this);
		background=getResources().getDrawable(R.drawable.shape_rounded_rect_title);
		CelebrationMsg.setBackgroundDrawable(background);
    	CelebrationMsg.setGravity(Gravity.CENTER);
    	CelebrationMsg.setTypeface(null, Typeface.BOLD);
		CelebrationMsg.setTextColor(getResources().getColor(R.color.black));
		CelebrationMsg.setClickable(false);
		CelebrationMsg.setTransformationMethod(null);
		// Create_Level and Edit_Level form the designer case; the same test picks the face, the
		// text and the buttons further down.
		if(GameState.playerMode == LevelMode.Create_Level || GameState.playerMode == LevelMode.Edit_Level)
			CelebrationMsg.setText("Well Done.");
		else
			CelebrationMsg.setText("Congratulations.");
		// getTextSize returns pixels, so setting the size back in COMPLEX_UNIT_PX scales the
		// default, e.g. 42 px times a textScale of 1.5 gives 63 px.
		CelebrationMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, CelebrationMsg.getTextSize()*GameState.textScale);
		CelebrationMsg.setPadding(0, GameState.roomSize/2, 0, GameState.roomSize/2);
		LinearLayout.LayoutParams CelebrationMsg_Params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		CelebrationMsg_Params.gravity=Gravity.CENTER;
		CelebrationMsg.setLayoutParams(CelebrationMsg_Params);
		ParentLayout.addView(CelebrationMsg);
		
		LinearLayout DetailLayout=new LinearLayout(this);
		DetailLayout.setOrientation(LinearLayout.HORIZONTAL);
		background=getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_white);
    	DetailLayout.setBackgroundDrawable(background);
		// One params object serves whichever widget goes on the left, the happy face or the
		// points.
		LinearLayout.LayoutParams PointsOrFace_Params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	PointsOrFace_Params.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
    	PointsOrFace_Params.leftMargin=GameState.roomSize;
    	PointsOrFace_Params.rightMargin=GameState.roomSize;
    	PointsOrFace_Params.topMargin=GameState.roomSize/2;
		PointsOrFace_Params.bottomMargin=GameState.roomSize/2;
		
		if(GameState.playerMode == LevelMode.Create_Level || GameState.playerMode == LevelMode.Edit_Level) {
			ImageView HappyFace=new ImageView(this);			
			HappyFace.setImageBitmap(GameState.happyFaceBitmap);
			HappyFace.setLayoutParams(PointsOrFace_Params);
			DetailLayout.addView(HappyFace);
		}
		else {
			TextView PointEarned=new TextView(this);
			PointEarned.setBackgroundColor(getResources().getColor(R.color.transparent));
			PointEarned.setGravity(Gravity.CENTER);
			PointEarned.setTypeface(null, Typeface.BOLD);
			PointEarned.setTextColor(getResources().getColor(R.color.black));
			PointEarned.setClickable(false);
			PointEarned.setTransformationMethod(null);
			PointEarned.setText(String.valueOf(earnedPoints));
			// Four or more digits use the smaller textScale so the number fits: 999 gets
			// largeTextScale, 1000 gets textScale.
			if(earnedPoints > 999)
				PointEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, PointEarned.getTextSize()*GameState.textScale);
			else
				PointEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, PointEarned.getTextSize()*GameState.largeTextScale);
			PointEarned.setLayoutParams(PointsOrFace_Params);
			DetailLayout.addView(PointEarned);
		}
		
		TextView Solution=new TextView(this);
		Solution.setBackgroundColor(getResources().getColor(R.color.transparent));
		Solution.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Solution.setTextColor(getResources().getColor(R.color.black));
		Solution.setClickable(false);
		Solution.setTransformationMethod(null);
		Solution.setTextColor(getResources().getColor(R.color.black));
		
		// Branch order matters: designer modes first, then lastBestMove 0 (no earlier result),
		// then a positive gain, else no gain; e.g. lastBestMove 20 with earnedPoints 5 gives the
		// "additional points" text.
		if(GameState.playerMode == LevelMode.Create_Level || GameState.playerMode == LevelMode.Edit_Level)
			Solution.setText("Solved in "+currentMove+" moves !\n\nThis board is now ready for publish. You can Replay it, Store it in your phone or Rework on its design.");
		else if(lastBestMove == 0)
			Solution.setText("Solved in "+currentMove+" moves !\n\nYou have earned "+earnedPoints+" points. All the best for the next level.");
		else if(earnedPoints > 0)
			Solution.setText("Solved in "+currentMove+" moves !\n\nYour last best move was "+lastBestMove+". So you have earned "+earnedPoints+" additional points now.");
		else
			Solution.setText("Solved in "+currentMove+" moves !\n\nYour last best move was "+lastBestMove+". You did not earn any additional point now.");
		
		// A fixed width of five rooms makes the long message wrap beside the left widget instead
		// of widening the dialog.
		LinearLayout.LayoutParams Solution_Params=new LinearLayout.LayoutParams(GameState.roomSize*5, LinearLayout.LayoutParams.WRAP_CONTENT);
		Solution_Params.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		Solution_Params.rightMargin=GameState.roomSize/2;
		Solution_Params.topMargin=GameState.roomSize/2;
		Solution_Params.bottomMargin=GameState.roomSize/2;
		Solution.setLayoutParams(Solution_Params);
		DetailLayout.addView(Solution);
		
		LinearLayout.LayoutParams DetailLayout_Params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		DetailLayout_Params.gravity=Gravity.CENTER_HORIZONTAL;
		DetailLayout_Params.topMargin=GameState.roomSize;
		DetailLayout_Params.bottomMargin=0;
		DetailLayout.setLayoutParams(DetailLayout_Params);
		ParentLayout.addView(DetailLayout);
		
		RelativeLayout ButtonLayout=new RelativeLayout(this);
		ButtonLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		ImageView Replay=new ImageView(this);
		Replay.setImageBitmap(GameState.replayBitmap);
		Replay.setClickable(true);
		// Disabling the view blocks a second tap from launching GameBoard twice; the GameState
		// level fields are left as they are, and the dialog returns RESULT_CANCELED.
		Replay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				view.setClickable(false);
			    Intent intent = new Intent(getApplicationContext(), GameBoard.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivityForResult(intent, 0);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		ImageView Start=new ImageView(this);
		Start.setImageBitmap(GameState.startBitmap);
  		Start.setClickable(true);
  		Start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				view.setClickable(false);
				
				// These assignments must come before boardKey at the next lines, which builds its
				// key from the new gameLevel.
				GameState.gameLevel=GameState.lastLevel;
				GameState.currentPack=GameState.nextPack;
				GameState.currentLevel=GameState.nextLevel;
				SharedPreferences sharedPrefs = getSharedPreferences(GameState.prefsName, MODE_PRIVATE);
				String key = AppUtils.boardKey(GameState.gameLevel, context);
				
				// The stored board is read one character per cell in row-major order, index
				// i*boardColumns+j, so with 8 columns cell (2,3) reads character 19. A string
				// shorter than rows times columns throws, and the catch shows an error box without
				// finishing this activity.
				if(GameState.playerMode == LevelMode.My_Creation_Play) {
					try {
						String s=sharedPrefs.getString(key, "");
						char[] ch=new char[s.length()];
				        s.getChars(0, s.length(), ch, 0);
				        for(int i=0; i < GameState.boardRows; i++) {
							for(int j=0; j < GameState.boardColumns; j++)
								GameState.board[i][j]=Character.getNumericValue(ch[i*GameState.boardColumns+j]);
						}
				        Intent intent = new Intent(getApplicationContext(), GameBoard.class);
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivityForResult(intent, 0);
						setResult(Activity.RESULT_CANCELED);
						finish();
					} catch(Exception ex) {
						String errorMsg=getString(R.string.read_write_error_msg);
						Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
				    	intent.putExtra("displayMessage", errorMsg);
				    	intent.putExtra("messageBoxType", 1);
				    	startActivity(intent);
					}
				}
				else {
			        Intent intent = new Intent(getApplicationContext(), GameBoard.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivityForResult(intent, 0);
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		});
		ImageView SelectPack=new ImageView(this);
		SelectPack.setImageBitmap(GameState.selectPackBitmap);
		SelectPack.setClickable(true);
		SelectPack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				view.setClickable(false);
				
			    // Unlike Replay and Exit, this path returns RESULT_OK, so the caller can tell the
			    // two outcomes apart.
			    Intent intent = new Intent(getApplicationContext(), SelectPackLevel.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		ImageView StoreLevel=new ImageView(this);
		StoreLevel.setImageBitmap(GameState.storeLevelBitmap);
		StoreLevel.setClickable(true);
		// A final copy is needed so the listener can capture the move count.
		final int movesCount=currentMove;
		StoreLevel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				view.setClickable(false);
				SharedPreferences preferences = getSharedPreferences(GameState.prefsName, MODE_PRIVATE);
				// The count of stored creations defaults to 0, and a failed read, such as a
				// non-int value under the key, also leaves it at 0.
				int saved_levels=0;
				try {
					saved_levels=preferences.getInt(getString(R.string.num_of_my_creation_level_key), 0);
				} catch (Exception ex) {}
				try {
					// A newly created level gets the next free slot after the working level
					int level=GameState.gameLevel;
					// In Create_Level the count grows by one and the level is creationLevel plus
					// the new count: with 2 saved, the level is creationLevel+3 and 3 is stored.
					// In Edit_Level the level's own keys are rewritten and the count is stored
					// unchanged.
					if(GameState.playerMode == LevelMode.Create_Level) {
						saved_levels+=1;
						level=GameState.creationLevel+saved_levels;
					}
					// The board, name, date and note come from gameLevel: the creation working slot
					// in Create_Level, the edited level itself in Edit_Level.
					String tempBoard=preferences.getString(AppUtils.boardKey(GameState.gameLevel, context), "").trim();
					String boardKey=AppUtils.boardKey(level, context);
					String tempName=preferences.getString(AppUtils.levelNameKey(GameState.gameLevel, context), "").trim();
					String levelNameKey=AppUtils.levelNameKey(level, context);
					// Only an edited level keeps its last play date; a new creation stores 0.
					long tempLastPlayDate=0L;
					if(GameState.playerMode == LevelMode.Edit_Level) {
						try {
							tempLastPlayDate=preferences.getLong(AppUtils.lastPlayDateKey(GameState.gameLevel, context), 0L);
						} catch (Exception ex) {}
					}
					String lastPlayDateKey=AppUtils.lastPlayDateKey(level, context);
					String tempNoteText=preferences.getString(AppUtils.noteKey(GameState.gameLevel, context), "").trim();
					String noteKey=AppUtils.noteKey(level, context);
					// The min and best moves are both set to this solve's move count, and the
					// level is marked unlocked.
					String minMovesKey=AppUtils.minMovesKey(level, context);
					String unlockedKey=AppUtils.unlockedKey(level, context);
					String bestMovesKey=AppUtils.bestMovesKey(level, context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(getString(R.string.num_of_my_creation_level_key), saved_levels);
					editor.putString(boardKey, tempBoard);
					editor.putString(levelNameKey, tempName);
					editor.putLong(lastPlayDateKey, tempLastPlayDate);
					editor.putString(noteKey, tempNoteText);
					editor.putInt(minMovesKey, movesCount);
					editor.putBoolean(unlockedKey, true);
					editor.putInt(bestMovesKey, movesCount);
					// Reset the working board to an empty one
					String emptyRow="", emptyBoard="";
					for(int i=0; i < GameState.boardColumns; i++)
						emptyRow+="0";
					for(int i=0; i < GameState.boardRows; i++)
						emptyBoard+=emptyRow;
					if(GameState.playerMode == LevelMode.Create_Level)
						editor.putString(AppUtils.boardKey(GameState.creationLevel, context), emptyBoard);
					// commit writes the whole batch synchronously, before SelectPackLevel is
					// started below.
					editor.commit();
				} catch(Exception ex) {
					String errorMsg=getString(R.string.read_write_error_msg);
					Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
			    	intent.putExtra("displayMessage", errorMsg);
			    	intent.putExtra("messageBoxType", 1);
			    	startActivity(intent);
				}
				
			    Intent intent = new Intent(getApplicationContext(), SelectPackLevel.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		ImageView Exit=new ImageView(this);
		Exit.setImageBitmap(GameState.exitBitmap);
		Exit.setClickable(true);
		Exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				view.setClickable(false);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		// Designer modes get Replay, Store Level and Exit. In play mode, when currentLevel equals
		// nextLevel, only larger Replay and Select Pack are shown; otherwise Replay, Start and
		// Select Pack.
		if(GameState.playerMode == LevelMode.Create_Level || GameState.playerMode == LevelMode.Edit_Level) {
			// replayButtonSize is cast after the multiply, so a fractional factor still yields
			// whole pixels.
			RelativeLayout.LayoutParams Replay_Params=new RelativeLayout.LayoutParams((int)(GameState.roomSize*GameState.replayButtonSize), (int)(GameState.roomSize*GameState.replayButtonSize));
			Replay_Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			Replay_Params.addRule(RelativeLayout.CENTER_VERTICAL);
			Replay_Params.leftMargin=GameState.roomSize;
			Replay.setLayoutParams(Replay_Params);
			ButtonLayout.addView(Replay);
			
			RelativeLayout.LayoutParams StoreLevel_Params=new RelativeLayout.LayoutParams(GameState.roomSize*GameState.storeLevelButtonSize, GameState.roomSize*GameState.storeLevelButtonSize);
			// CENTER_IN_PARENT places the button in the middle between the left- and right-aligned
			// buttons.
			StoreLevel_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
			StoreLevel_Params.addRule(RelativeLayout.CENTER_VERTICAL);
			StoreLevel.setLayoutParams(StoreLevel_Params);
			ButtonLayout.addView(StoreLevel);
			
			RelativeLayout.LayoutParams Exit_Params=new RelativeLayout.LayoutParams((int)(GameState.roomSize*GameState.exitButtonSize), (int)(GameState.roomSize*GameState.exitButtonSize));
			Exit_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			Exit_Params.addRule(RelativeLayout.CENTER_VERTICAL);
			Exit_Params.rightMargin=GameState.roomSize;
			Exit.setLayoutParams(Exit_Params);
			ButtonLayout.addView(Exit);
		}
		else {
			if(GameState.currentLevel == GameState.nextLevel) {
				RelativeLayout.LayoutParams Replay_Params=new RelativeLayout.LayoutParams(GameState.roomSize*GameState.replayButtonLargeSize, GameState.roomSize*GameState.replayButtonLargeSize);
				Replay_Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				Replay_Params.addRule(RelativeLayout.CENTER_VERTICAL);
				Replay_Params.leftMargin=GameState.roomSize*2;
				Replay.setLayoutParams(Replay_Params);
				ButtonLayout.addView(Replay);
				
				RelativeLayout.LayoutParams SelectPack_Params=new RelativeLayout.LayoutParams(GameState.roomSize*GameState.selectPackButtonLargeSize, GameState.roomSize*GameState.selectPackButtonLargeSize);
				SelectPack_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				SelectPack_Params.addRule(RelativeLayout.CENTER_VERTICAL);
				SelectPack_Params.rightMargin=GameState.roomSize*2;
				SelectPack.setLayoutParams(SelectPack_Params);
				ButtonLayout.addView(SelectPack);
			}
			else {
				RelativeLayout.LayoutParams Replay_Params=new RelativeLayout.LayoutParams((int)(GameState.roomSize*GameState.replayButtonSize), (int)(GameState.roomSize*GameState.replayButtonSize));
				Replay_Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				Replay_Params.addRule(RelativeLayout.CENTER_VERTICAL);
				Replay_Params.leftMargin=GameState.roomSize;
				Replay.setLayoutParams(Replay_Params);
				ButtonLayout.addView(Replay);
				
				RelativeLayout.LayoutParams Start_Params=new RelativeLayout.LayoutParams(GameState.roomSize*GameState.startButtonSize, GameState.roomSize*GameState.startButtonSize);
				Start_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
				Start_Params.addRule(RelativeLayout.CENTER_VERTICAL);
				Start.setLayoutParams(Start_Params);
				ButtonLayout.addView(Start);
				
				RelativeLayout.LayoutParams SelectPack_Params=new RelativeLayout.LayoutParams((int)(GameState.roomSize*GameState.selectPackButtonSize), (int)(GameState.roomSize*GameState.selectPackButtonSize));
				SelectPack_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				SelectPack_Params.addRule(RelativeLayout.CENTER_VERTICAL);
				SelectPack_Params.rightMargin=GameState.roomSize;
				SelectPack.setLayoutParams(SelectPack_Params);
				ButtonLayout.addView(SelectPack);
			}
		}
		
		LinearLayout.LayoutParams ButtonLayout_Params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The button row takes four fifths of the screen width, e.g. 864 px on a 1080 px screen.
		ButtonLayout_Params.width=(GameState.screenWidth*4)/5;
		ButtonLayout_Params.leftMargin=GameState.roomSize;
		ButtonLayout_Params.rightMargin=GameState.roomSize;
		ButtonLayout_Params.topMargin=GameState.roomSize;
		// Cast to int because 1.5 rooms can be fractional; e.g. a room of 45 px gives 67 px.
		ButtonLayout_Params.bottomMargin=(int) (GameState.roomSize*1.5);
		ButtonLayout_Params.gravity=Gravity.CENTER;
		ButtonLayout.setLayoutParams(ButtonLayout_Params);
		ParentLayout.addView(ButtonLayout);
		
		// A failure to play the sound is swallowed so it can't stop the dialog from showing.
		if(GameState.soundEnabled) {
			try {
				GameState.soundPool.play(GameState.successSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1.0f);
			} catch(Exception ex) {}
		}
		
		// super.onCreate runs only after the theme and window feature are set, and the hand-built
		// tree becomes the content last.
		super.onCreate(savedInstanceState);
		setContentView(ParentLayout);
	}
	
	/**
	 * Writes the GameState fields this screen relies on into the bundle that onCreate passes to
	 * AppUtils.restoreState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("game_level", GameState.gameLevel);
		outState.putBoolean("is_sound_enabled", GameState.soundEnabled);
		outState.putInt("screen_height", GameState.screenHeight);
		outState.putInt("screen_width",GameState.screenWidth);
		outState.putInt("room_size_hd", GameState.roomSize);
		outState.putInt("total_points", GameState.totalPoints);
		outState.putInt("last_moved_box", GameState.lastMovedBox);
		outState.putSerializable("player_mode", GameState.playerMode);
		outState.putSerializable("points_from_ad", GameState.pointsFromAd);
	}
	
	@Override
	public void onBackPressed() {
		return;
	}
}
