/*
 * Runs one board of a box-pushing maze as an Android activity. onCreate builds the action bar, a
 * GridView of roomSize tiles over a background image, the level's boxes, a shared effect overlay,
 * a footer and a fade overlay, stacked in that order in one RelativeLayout. Each grid tap goes to
 * MoveController.tryMove, then updates the move count, the points, the undo button and the solved
 * check, which saves results to SharedPreferences and opens the congratulations screen.
 * Confirmation dialogs are started for a result after one of four pending flags is set, and
 * onActivityResult acts on whichever flag it finds. Static fields hand the grid, the effect view,
 * the handler and the box list to the static effect methods, and appContext records which board
 * instance owns them.
 */
package lanberex.jbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Most board state is static, so it outlives any one instance. onCreate rewrites it for each new
 * board, and onDestroy releases the shared resources only while appContext still points at the
 * instance being destroyed.
 */
public class GameBoard extends android.support.v7.app.AppCompatActivity {
	
	/**
	 * Holds the fixed start boxes of the special levels in onCreate's switch. Only those levels
	 * replace the array; every other level leaves whatever array was there before.
	 */
	public static BoxView[] boxes;
	/**
	 * Must be assigned before onCreate reaches its layout steps, because nothing in this class
	 * sets it. Restart and undo move it and restore it through BoxView methods.
	 */
	public static BoxView playerBox;
	public static ImageView backgroundView;
	/**
	 * Set to the newest board in onCreate. onDestroy and the hint timer compare it with their own
	 * instance to tell whether they still own the shared statics.
	 */
	private static Context appContext;
	/**
	 * Its children are the tile ImageViews, addressed by the index row * gridColumns + column in
	 * setCellImage, setCellAnimated and removeTile.
	 */
	private static GridView gridView;
	/**
	 * A single overlay shared by the flash, bounce, sparkle, confetti and implosion effects.
	 * Starting any effect moves it and replaces its background, so only one effect shows at a
	 * time.
	 */
	static ImageView effectView;
	/**
	 * Created only outside the My_Creation_Play, Create_Level and Edit_Level modes. Every place
	 * that sets its text first checks for Normal_Play.
	 */
	private static TextView pointsText;
	/**
	 * The movable boxes that the solved check, restart and undo walk through by index. The values
	 * in GameState.undoBoxIndex are positions in this list.
	 */
	public static ArrayList<BoxView> boxList = new ArrayList<BoxView>();
	/**
	 * Every effect runnable and the hint timer post to this one handler, so onDestroy can cancel
	 * all of them with a single removeCallbacksAndMessages(null).
	 */
	static Handler handler = new Handler();
	/**
	 * Counts the ticks of the effect that is running. Each effect resets it to 0 and hides
	 * effectView once it reaches that effect's frame count; every effect runnable shares this one
	 * counter.
	 */
	static int frameCounter = 0;
	ImageView fadeView;
	/**
	 * The same array the adapter uses, shifted by one row and one column from GameState.grid:
	 * grid[r][c] appears as cells[r + 1][c + 1], as restart's copy and the hint timer's updates
	 * show.
	 */
	private int[][] cells;
	/**
	 * Counts moves since the board opened or was last restarted. Undo lowers it, and the solved
	 * check saves it as the level's move count.
	 */
	private int moveCount = 0;
	/**
	 * Initialised when the activity object is constructed, before onCreate runs, from currentPack
	 * and currentLevel as they stand at that moment. Each successful move lowers it by one, down
	 * to minPoints.
	 */
	private int pointsEarned = GameState.levelPoints[GameState.currentPack][GameState.currentLevel];
	/**
	 * Each of these four flags is set just before a dialog or screen is started with request code
	 * 0, and it tells onActivityResult what the answer refers to. The flag is cleared when the
	 * result arrives.
	 */
	private boolean restartPending = false; 
	private boolean exitPending = false;
	private boolean backPending = false;
	private boolean finishPending = false;
	
	/**
	 * Plays a six-frame flash on a square of 3x3 cells centred on (column, row), then hides the
	 * overlay again. In low-memory mode nothing happens at all.
	 */
	public static void flashCell(int column, int row) {		
		if (!GameState.lowMemory) {
			// create one shot background sparkle effect
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					GameState.roomSize * 3, GameState.roomSize * 3);
			// Shifting back by one cell centres the square on the cell. With roomSize 40 and
			// column 5, leftMargin is 160, so the square spans 160 to 280 and cell 5 (200 to 240)
			// sits in its middle.
			p.leftMargin = GameState.roomSize * (column - 1); 
			p.topMargin = GameState.roomSize * (row - 1);
			effectView.setLayoutParams(p);
			effectView.setVisibility(View.VISIBLE);
			final AnimationDrawable sparkleAnimation = new AnimationDrawable();
			// There are six frames of 100 ms each, so the flash lasts about 600 ms in all.
			sparkleAnimation.addFrame(GameState.flash1, 100);
			sparkleAnimation.addFrame(GameState.flash2, 100);
			sparkleAnimation.addFrame(GameState.flash1, 100);
			sparkleAnimation.addFrame(GameState.flash2, 100);
			sparkleAnimation.addFrame(GameState.flash1, 100);
			sparkleAnimation.addFrame(GameState.flash2, 100);
			sparkleAnimation.setOneShot(true);
			effectView.setBackgroundDrawable(sparkleAnimation);	
			// The counter is shared with every other effect runnable, so resetting it here
			// restarts the count for this flash.
			frameCounter = 0;
			final Runnable r = new Runnable(){
				@Override
				public void run() {
					// Runs at once and then every 100 ms. The first run starts the drawable. The
					// seventh run, about 600 ms in, finds the counter at 6, hides the view and
					// stops rescheduling.
					sparkleAnimation.start();				
					if (frameCounter == 6) {
						frameCounter = 0;	
						effectView.setVisibility(View.INVISIBLE);
						handler.removeCallbacks(this);
					} else {
						frameCounter++;				
						handler.postDelayed(this, 100);
					}
				}			
		    };
		    handler.post(r);				
		}
	}	
	
    /**
     * Swaps a tile's image without any effect. getChildAt counts only the views that are laid out
     * at the moment, so the index matches a grid position only while the first laid-out child is
     * position 0.
     */
    public static void setCellImage (int column, int row, int image) {
		// update grid background image
		int index = row * GameState.gridColumns + column;		
		ImageView v = (ImageView) gridView.getChildAt(index);	
		v.setImageResource(image);
    }
    
    /**
     * Builds the nine start boxes at fixed cells and replaces the boxes array rather than adding
     * to it. Each box gets its position, then updateLayout, then is added to the layout, so it is
     * placed before it is attached.
     */
    private static void addStartBoxes(RelativeLayout layout) {
		// level #65 start boxes   
		boxes = new BoxView[9];
		// The fourth constructor argument here is a number from 1 to 9, where the colour-box
		// levels pass a colour resource instead.
		boxes[0] = new BoxView(appContext, 3, false, 5);
	  	boxes[0].setPositionX(5);
	  	boxes[0].setPositionY(7);
	  	boxes[0].updateLayout();
	  	layout.addView(boxes[0]);	
	  	boxes[1] = new BoxView(appContext, 3, false, 9);
	  	boxes[1].setPositionX(5);
	  	boxes[1].setPositionY(8);
	  	boxes[1].updateLayout();
	  	layout.addView(boxes[1]);	
	  	boxes[2] = new BoxView(appContext, 3, false, 8);
	  	boxes[2].setPositionX(6);
	  	boxes[2].setPositionY(8);
	  	boxes[2].updateLayout();
	  	layout.addView(boxes[2]);	
	  	boxes[3] = new BoxView(appContext, 3, false, 4);
	  	boxes[3].setPositionX(5);
	  	boxes[3].setPositionY(9);
	  	boxes[3].updateLayout();
	  	layout.addView(boxes[3]);	
	  	boxes[4] = new BoxView(appContext, 3, false, 2);
	  	boxes[4].setPositionX(6);
	  	boxes[4].setPositionY(9);   	
	  	boxes[4].updateLayout();
	  	layout.addView(boxes[4]);	
	  	boxes[5] = new BoxView(appContext, 3, false, 1);
	  	boxes[5].setPositionX(3);
	  	boxes[5].setPositionY(10);
	  	boxes[5].updateLayout();
	  	layout.addView(boxes[5]);
	  	boxes[6] = new BoxView(appContext, 3, false, 3);
	  	boxes[6].setPositionX(4);
	  	boxes[6].setPositionY(10);
	  	boxes[6].updateLayout();
	  	layout.addView(boxes[6]);
	  	boxes[7] = new BoxView(appContext, 3, false, 7);
	  	boxes[7].setPositionX(5);
	  	boxes[7].setPositionY(10);
	  	boxes[7].updateLayout();
	  	layout.addView(boxes[7]);
	  	boxes[8] = new BoxView(appContext, 3, false, 6);
	  	boxes[8].setPositionX(6);
	  	boxes[8].setPositionY(10);
	  	boxes[8].updateLayout();
	  	layout.addView(boxes[8]);
    }
    
    /**
     * Every delay ms, removes one cell whose value is 1 from GameState.grid and redraws its
     * neighbourhood, and plays a 2400 ms hint animation that ends just as each removal fires.
     * onCreate calls it with 2500, 4000 or 5000 ms, depending on the level.
     */
    private void startHintTimer(RelativeLayout layout, int delay) {
    	// start hint timer for levels #56 thru #62
		final ImageView hintView = new ImageView(appContext);
		final AnimationDrawable hintAnimation= new AnimationDrawable();
		// In low-memory mode the hint view is still added, but with no layout params, and the
		// animation gets no frames.
		if (!GameState.lowMemory) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					GameState.roomSize * 4, GameState.roomSize * 4);
			p.leftMargin = GameState.roomSize * 4; 
			p.topMargin = GameState.roomSize / 2;
			hintView.setLayoutParams(p);	
			hintView.setVisibility(View.VISIBLE);		
			// The frames add up to 500 + 200 + 8 x 140 + 5 x 100 + 80 = 2400 ms, the same 2400
			// that is subtracted from delay when the start is posted.
			hintAnimation.addFrame(GameState.hint1, 500);	
			hintAnimation.addFrame(GameState.hint2, 200);
			hintAnimation.addFrame(GameState.hint3, 140);
			hintAnimation.addFrame(GameState.hint4, 140);
			hintAnimation.addFrame(GameState.hint5, 140);
			hintAnimation.addFrame(GameState.hint6, 140);
			hintAnimation.addFrame(GameState.hint7, 140);
			hintAnimation.addFrame(GameState.hint8, 140);
			hintAnimation.addFrame(GameState.hint9, 140);
			hintAnimation.addFrame(GameState.hint10, 140);
			hintAnimation.addFrame(GameState.hint11, 100);
			hintAnimation.addFrame(GameState.hint12, 100);
			hintAnimation.addFrame(GameState.hint13, 100);
			hintAnimation.addFrame(GameState.hint14, 100);
			hintAnimation.addFrame(GameState.hint15, 100);
			hintAnimation.addFrame(GameState.hint1, 80);
			// As a one-shot animation it stays on its last frame, hint1, until stop() rewinds it
			// before the next cycle.
			hintAnimation.setOneShot(true);
			hintView.setBackgroundDrawable(hintAnimation);
		}
		final Runnable r = new Runnable(){
			@Override
			public void run() {
				hintAnimation.start();									
			}				
		};
		// With a delay of 2500, the hint starts 100 ms after setup and finishes at 2500 ms, when
		// the first removal runs. A delay below 2400 would give a negative post time and start the
		// hint at once.
		handler.postDelayed(r, delay - 2400); // initial delay before the hint starts to animate
		// Added during onCreate's level switch after the grid, so it sits above the tiles but
		// below the player, the boxes and the effect view, which are added later.
		layout.addView(hintView);
		// Seeded from the clock, so the cells probed differ from one run to the next.
		final Random random = new Random(System.currentTimeMillis());			
		handler.postDelayed(new Runnable(){										
			@Override
			public void run() {						
				// A board closed by Next or Replay leaves the shared handler to the new one.
				if (appContext != GameBoard.this) return;
				// The probe starts at (0, 0), so grid[0][0] is tested before any random cell is
				// drawn.
				int row = 0;
				int col = 0;
				int tries = 0;	
				// find a maze cell containing circle tile	
				while (GameState.grid[row][col] != 1 && tries < 10) {
					// Each try draws a row from 5 to 15 (nextInt(11) + 5) and a column from 1 to
					// 10 (nextInt(10) + 1). There are at most ten tries, after which the loop
					// exits even if no 1 was found.
					row = random.nextInt(11) + 5;
					col = random.nextInt(10) + 1;
					tries++;
				}
				if (GameState.grid[row][col] == 1) { //circle tile found
					// grid and cells are changed together. grid drives the game logic, and cells,
					// offset by one, is what removeTile reads to work out the new icons.
					GameState.grid[row][col] = 0; //remove circle tile
					cells[row + 1][col + 1] = 0; //update view						
					removeTile(row, col);
				} else { //circle tile not found remove next available circle tile								
					// The fallback scans row by row, so it removes the first value 1 found,
					// top-left first.
					boolean removed = false;
					// The scan covers the probes' rows 5..15 and columns 1..10. When no value 1 is
					// left it removes nothing, yet the timer still reschedules.
					for (int nextRow = 5; nextRow <= 15 && !removed; nextRow++) {						
						for (int nextCol = 1; nextCol <= 10 && !removed; nextCol++) {
							if (GameState.grid[nextRow][nextCol] == 1) {
								GameState.grid[nextRow][nextCol] = 0; //remove circle tile
								cells[nextRow + 1][nextCol + 1] = 0; //update view
								removeTile(nextRow, nextCol);
								removed = true;
							}
						}
					}
				}				
				// repeat to remove next circle tile
				handler.postDelayed(this, delay);
				// reset hint timer
				hintAnimation.stop();
				handler.postDelayed(r, delay - 2400);				
			}
		}, delay);
    }
    
    /**
     * Redraws the tiles around a grid cell that was just set to 0. It copies a 5x5 window of
     * cells, has AppUtils.computeCellIcons turn it into icon resources, and writes nine of those
     * icons to the 3x3 cells around (column, row), playing an implosion on the centre cell. cells
     * must already hold the cleared value when this is called.
     */
    private void removeTile(int row, int column) {
		// copy 5x5 portion of maze cells to an array
		int nrows = 5;
		int ncols = 5;
		int a[][] = new int[nrows][ncols];					
		for (int i = 0; i < nrows; i++) {
			for (int j = 0; j < ncols; j++) {
				// Because cells is shifted one place from grid, the window cells[row - 1 .. row +
				// 3][column - 1 .. column + 3] covers grid rows row - 2 to row + 2 and columns
				// column - 2 to column + 2.
				a[i][j] = cells[row - 1 + i][column - 1 + j];
			}
		}
		// work out the icons of the array's cells
		a = AppUtils.computeCellIcons(a, nrows, ncols, false);
		// copy the icons of the 3x3 centre back into the grid
		for (int i = 0; i < 3; i++) {
			// The loop reads a[i][j] for i and j in 0..2 and writes each one to grid cell (column
			// - 1 + j, row - 1 + i), so a[1][1] lands on (column, row), the cell that was cleared.
			for (int j = 0; j < 3; j++) {		
				if (i == 1 && j == 1) {
					// remove circle tile at center of the array
					int tileColumn = column - 1 + j;
					int tileRow = row - 1 + i;
					int v = a[i][j];
					// Uses the same row-major index as setCellImage, and so depends on the same
					// first-visible-child assumption.
					int index = GameState.gridColumns * tileRow + tileColumn;
					ImageView img = (ImageView) gridView.getChildAt(index);
					if (!GameState.lowMemory) {
						// create one shot background implosion effect
						RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
								GameState.roomSize * 2, GameState.roomSize * 2);
						// The 2x2-cell effect is shifted back half a cell so it is centred on cell
						// (tileColumn, tileRow). For example, roomSize 40 and tileColumn 5 give
						// leftMargin 180.
						p.leftMargin = tileColumn * GameState.roomSize - GameState.roomSize / 2;
						p.topMargin = GameState.roomSize * tileRow - GameState.roomSize / 2;
						effectView.setLayoutParams(p);
						effectView.setVisibility(View.VISIBLE);
						final AnimationDrawable implosionAnimation= new AnimationDrawable();
						// There are sixteen frames of 100 ms, about 1.6 s in all, on a 2x2-cell
						// overlay.
						implosionAnimation.addFrame(GameState.puff1, 100);
						implosionAnimation.addFrame(GameState.puff2, 100);
						implosionAnimation.addFrame(GameState.puff3, 100);
						implosionAnimation.addFrame(GameState.puff4, 100);
						implosionAnimation.addFrame(GameState.puff5, 100);
						implosionAnimation.addFrame(GameState.puff6, 100);
						implosionAnimation.addFrame(GameState.puff7, 100);
						implosionAnimation.addFrame(GameState.puff8, 100);
						implosionAnimation.addFrame(GameState.puff9, 100);
						implosionAnimation.addFrame(GameState.puff10, 100);
						implosionAnimation.addFrame(GameState.puff11, 100);
						implosionAnimation.addFrame(GameState.puff12, 100);
						implosionAnimation.addFrame(GameState.puff13, 100);
						implosionAnimation.addFrame(GameState.puff14, 100);
						implosionAnimation.addFrame(GameState.puff15, 100);
						implosionAnimation.addFrame(GameState.puff16, 100);
						implosionAnimation.setOneShot(true);
						effectView.setBackgroundDrawable(implosionAnimation);		
						frameCounter = 0;
						handler.post(new Runnable(){
							@Override
							public void run() {
								// The seventeenth run, about 1.6 s in, finds the counter at 16,
								// hides the overlay and stops rescheduling.
								implosionAnimation.start();				
								if (frameCounter == 16) {
									frameCounter = 0;	
									effectView.setVisibility(View.INVISIBLE);
									handler.removeCallbacks(this);
								} else {
									frameCounter++;				
									handler.postDelayed(this, 100);
								}
							}			
					    });	
					}
					// The centre tile's new icon is set at once, and the implosion plays over it.
					img.setImageResource(v);	
				} else {
					setCellImage(column - 1 + j, row - 1 + i, a[i][j]);
				}
			}
		}
    }
	
	/**
	 * Plays a three-frame bounce on the 3x3-cell square centred on (column, row) and hides it
	 * after about 300 ms, on the fourth run. It is skipped in low-memory mode.
	 */
	public static void playBounce(int column, int row) {	
		if (!GameState.lowMemory) {
			// create one shot background bounce effect
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					GameState.roomSize * 3, GameState.roomSize * 3);
			p.leftMargin = GameState.roomSize * (column - 1); 
			p.topMargin = GameState.roomSize * (row - 1);
			effectView.setLayoutParams(p);
			effectView.setVisibility(View.VISIBLE);
			final AnimationDrawable bounceAnimation = new AnimationDrawable();
			bounceAnimation.addFrame(GameState.bounce1, 100);
			bounceAnimation.addFrame(GameState.bounce2, 100);	
			bounceAnimation.addFrame(GameState.bounce3, 100);	
			bounceAnimation.setOneShot(true);
			effectView.setBackgroundDrawable(bounceAnimation);	
			frameCounter = 0;
			final Runnable r = new Runnable(){
				@Override
				public void run() {
					bounceAnimation.start();				
					if (frameCounter == 3) {
						frameCounter = 0;	
						effectView.setVisibility(View.INVISIBLE);
						handler.removeCallbacks(this);
					} else {
						frameCounter++;				
						handler.postDelayed(this, 100);
					}
				}			
		    };
		    handler.post(r);	
		}
	}
    
	/**
	 * Changes one tile's image and plays a ten-frame, 50 ms sparkle centred on it. The image
	 * changes immediately; only the overlay is animated. In low-memory mode only the image
	 * changes.
	 */
	public static void setCellAnimated (int column, int row, int image) {
		// update grid background image
		int index = row * GameState.gridColumns + column;		
		ImageView v = (ImageView) gridView.getChildAt(index);
		
		if (!GameState.lowMemory) {
			// create one shot background sparkle effect
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					GameState.roomSize * 3, GameState.roomSize * 3);
			p.leftMargin = GameState.roomSize * (column - 1); 
			p.topMargin = GameState.roomSize * (row - 1);
			effectView.setLayoutParams(p);
			effectView.setVisibility(View.VISIBLE);
			final AnimationDrawable sparkleAnimation = new AnimationDrawable();
			sparkleAnimation.addFrame(GameState.sparkle1, 50);
			sparkleAnimation.addFrame(GameState.sparkle2, 50);
			sparkleAnimation.addFrame(GameState.sparkle3, 50);
			sparkleAnimation.addFrame(GameState.sparkle4, 50);
			sparkleAnimation.addFrame(GameState.sparkle5, 50);
			sparkleAnimation.addFrame(GameState.sparkle6, 50);
			sparkleAnimation.addFrame(GameState.sparkle7, 50);
			sparkleAnimation.addFrame(GameState.sparkle8, 50);
			sparkleAnimation.addFrame(GameState.sparkle9, 50);
			sparkleAnimation.addFrame(GameState.sparkle10, 50);
			sparkleAnimation.setOneShot(true);
			
			// Fade durations exist from API 11 onwards; older devices switch frames without
			// blending them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				sparkleAnimation.setEnterFadeDuration(100);
				sparkleAnimation.setExitFadeDuration(100);
			}
			effectView.setBackgroundDrawable(sparkleAnimation);	
			frameCounter = 0;
			final Runnable r = new Runnable(){
				@Override
				public void run() {
					sparkleAnimation.start();				
					// Ticks every 50 ms to match the frame length. The eleventh run, about 500 ms
					// in, hides the overlay.
					if (frameCounter == 10) {
						frameCounter = 0;	
						effectView.setVisibility(View.INVISIBLE);
						handler.removeCallbacks(this);
					} else {
						frameCounter++;				
						handler.postDelayed(this, 50);
					}
				}			
		    };
		    handler.post(r);
		}
		v.setImageResource(image);
    }
    
	/**
	 * Builds a footer bar one cell high with a left group, a centred label and a right group. In
	 * the three creation modes these are a back button, the designer's name and a hint icon
	 * showing the stored designer hint. Otherwise they are the total points, this level's points
	 * and two hint controls that show a fixed message.
	 */
	private void buildFooter (RelativeLayout layout) {
		//App bar relative layout for the footer
		final RelativeLayout footerLayout = new RelativeLayout (this);
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		
	 	//Left linear layout for image view
	 	LinearLayout leftLinearLayout = new LinearLayout(this);
	 	leftLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
	 	leftLinearLayout.setGravity(Gravity.LEFT);
	 	leftLinearLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
	 		    
	    // The same three-mode test appears three times in this method, so changing which modes
	    // count as creation modes means changing all three.
	    if (GameState.playerMode == GameState.LevelMode.My_Creation_Play || 
		 		GameState.playerMode == GameState.LevelMode.Create_Level ||
		 			GameState.playerMode == GameState.LevelMode.Edit_Level) {
	    	//Back button image view
		    ImageView back_image_view = new ImageView(this);
		    back_image_view.setImageBitmap(GameState.backButtonBitmap);
		    back_image_view.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v){
		        	// Goes through onBackPressed, so the close confirmation still applies.
		        	GameBoard.this.onBackPressed();
		        }
		    });	 
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
		    layoutParams.gravity = Gravity.LEFT;
		    back_image_view.setLayoutParams(layoutParams);
		    leftLinearLayout.addView(back_image_view);
	    } else {    
	    	//Coin image view
		    ImageView coin_image_view = new ImageView(this);
		    coin_image_view.setImageResource(GameState.coinIcon);
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
		    layoutParams.gravity = Gravity.LEFT;
		    coin_image_view.setLayoutParams(layoutParams);
		    leftLinearLayout.addView(coin_image_view);
		    	
	    	//Total points text view
		    TextView totalPointsText = new TextView(this);
		    totalPointsText.setGravity(Gravity.CENTER);
		    totalPointsText.setTypeface(null, Typeface.BOLD);
		    totalPointsText.setTextColor(this.getResources().getColor(R.color.yellow));
		    totalPointsText.setClickable(false);
		    totalPointsText.setText("" + GameState.totalPoints);
		    // Scales the text's current pixel size by smallTextScale. The other labels use the
		    // same pattern with mediumTextScale or bigTextScale.
		    totalPointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, totalPointsText.getTextSize() * GameState.smallTextScale);
		    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    layoutParams.gravity = Gravity.CENTER;
		    totalPointsText.setLayoutParams(layoutParams);
		    leftLinearLayout.addView(totalPointsText);
	    }
		    	
	    //Layout params to set left linear layout to left of footer
	    RelativeLayout.LayoutParams rel_params_leftBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rel_params_leftBottom.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    rel_params_leftBottom.addRule(RelativeLayout.CENTER_VERTICAL);
	    leftLinearLayout.setLayoutParams(rel_params_leftBottom);
		    	
	    //add left linear layout to footer layout
	    footerLayout.addView(leftLinearLayout);
		    
	    if (GameState.playerMode == GameState.LevelMode.My_Creation_Play || 
		 		GameState.playerMode == GameState.LevelMode.Create_Level ||
		 			GameState.playerMode == GameState.LevelMode.Edit_Level) {
		    //Middle designer text view
	        SharedPreferences prefs = getSharedPreferences(GameState.PREFS_NAME, Context.MODE_PRIVATE);
			// The designer name is stored under a key derived from the level. A failed read or a
			// blank value falls back to the default name below.
			String prefKey = AppUtils.designerKey(GameState.gameLevel, this);
			String designerName = "";
	        try {    
	            designerName = prefs.getString(prefKey, "").trim();
	        } catch (Exception e) {}
			
	        if (designerName.trim().isEmpty())
				designerName = "Android User";
        	
        	TextView designed_by = new TextView(this);	    	
	        designed_by.setGravity(Gravity.CENTER);
	        designed_by.setTypeface(null, Typeface.BOLD);
	        designed_by.setTextColor(this.getResources().getColor(R.color.white));
	        designed_by.setClickable(false);
	        designed_by.setTransformationMethod(null);
	        designed_by.setText("Designed by: " + designerName);
			// Names under 10 characters use smallTextScale, names of 10 to 15 use mediumTextScale,
			// and 16 or more keep the default size. The 12-character default "Android User" gets
			// mediumTextScale.
			if (designerName.length() < 10) {
				designed_by.setTextSize(TypedValue.COMPLEX_UNIT_PX, designed_by.getTextSize() * GameState.smallTextScale);
			} else if (designerName.length() < 16) {
				designed_by.setTextSize(TypedValue.COMPLEX_UNIT_PX, designed_by.getTextSize() * GameState.mediumTextScale);
			}
	        rel_params_leftBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        rel_params_leftBottom.addRule(RelativeLayout.CENTER_IN_PARENT);
	        designed_by.setLayoutParams(rel_params_leftBottom);
		    footerLayout.addView(designed_by);
	    } else {
		    //Middle text view
	    	pointsText = new TextView(this);	    	
	        pointsText.setGravity(Gravity.CENTER);
	        pointsText.setTypeface(null, Typeface.BOLD);
	        pointsText.setTextColor(this.getResources().getColor(R.color.white));
	        pointsText.setClickable(false);
	        pointsText.setText("+" + pointsEarned);
	        pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsText.getTextSize() * GameState.bigTextScale);
	        rel_params_leftBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        rel_params_leftBottom.addRule(RelativeLayout.CENTER_IN_PARENT);
	        pointsText.setLayoutParams(rel_params_leftBottom);
		    footerLayout.addView(pointsText);
	    }
		    
	    //right linear layout contains text view and image view
	    LinearLayout rightLinearLayout = new LinearLayout(this);
	    rightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
	    rightLinearLayout.setGravity(Gravity.RIGHT);
	    rightLinearLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
	    
	    if (GameState.playerMode == GameState.LevelMode.My_Creation_Play ||
		 		GameState.playerMode == GameState.LevelMode.Create_Level ||
		 			GameState.playerMode == GameState.LevelMode.Edit_Level) {
		    //Hints image view
		    ImageView hints_image_view = new ImageView(this);
		    hints_image_view.setImageResource(GameState.hintIcon);
		    LinearLayout.LayoutParams linear_params_right = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
		    linear_params_right.gravity = Gravity.RIGHT;
		    hints_image_view.setLayoutParams(linear_params_right);
		    rightLinearLayout.addView(hints_image_view);
		    hints_image_view.setClickable(true);
		    hints_image_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The hint is read when tapped, not when the footer is built, so a hint saved
					// after the board opened still shows. A blank or unreadable value shows a
					// fixed notice instead.
					SharedPreferences prefs = getSharedPreferences(GameState.PREFS_NAME, Context.MODE_PRIVATE);
					String prefKey = AppUtils.hintKey(GameState.gameLevel, appContext);
					String designerHint = "";
			        try {    
			        	designerHint = prefs.getString(prefKey, "").trim();
			        } catch (Exception e) {}
			        if (designerHint.trim().isEmpty())
			        	designerHint = "No hint is added for this board yet.";
					// display dialog box
					Intent openDialog = new Intent(getApplicationContext(), DisplayMsgBox.class);
					openDialog.putExtra("displayMessage", designerHint);
					// Started without asking for a result, unlike the type-2 confirmations, so
					// closing it never reaches onActivityResult.
					openDialog.putExtra("messageBoxType", 1);
				   	startActivity(openDialog);
				}
		    });	    	
	    } else {
		    //Hints text view
		    TextView hints_text_view = new TextView(this);
		    hints_text_view.setGravity(Gravity.CENTER);
		    hints_text_view.setTextColor(this.getResources().getColor(R.color.yellow));
		    hints_text_view.setTypeface(null, Typeface.BOLD);
		    // Both hint controls outside the creation modes open the same fixed message box.
		    hints_text_view.setText("Hints ");
		    hints_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hints_text_view.getTextSize() * GameState.mediumTextScale);
		    hints_text_view.setClickable(true);
		    hints_text_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// display dialog box
					Intent openDialog = new Intent(getApplicationContext(), DisplayMsgBox.class);
					openDialog.putExtra("displayMessage", "Hints - Under Construction.");
					openDialog.putExtra("messageBoxType", 1);
				   	startActivity(openDialog);
				}
		    });
		    LinearLayout.LayoutParams linear_params_right = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    linear_params_right.gravity = Gravity.CENTER;
		    hints_text_view.setLayoutParams(linear_params_right);
    		rightLinearLayout.addView(hints_text_view);

    		//Hints image view
		    ImageView hints_image_view = new ImageView(this);
		    hints_image_view.setImageResource(GameState.hintIcon);
		    linear_params_right = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
		    linear_params_right.gravity = Gravity.RIGHT;
		    hints_image_view.setLayoutParams(linear_params_right);
		    rightLinearLayout.addView(hints_image_view);
		    hints_image_view.setClickable(true);
		    hints_image_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// display dialog box
					Intent openDialog = new Intent(getApplicationContext(), DisplayMsgBox.class);
					openDialog.putExtra("displayMessage", "Hints - Under Construction.");
					openDialog.putExtra("messageBoxType", 1);
				   	startActivity(openDialog);
				}
		    });
	    }
	    //Right layout for right linear layout
	    RelativeLayout.LayoutParams rel_params_right = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rel_params_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    rel_params_right.addRule(RelativeLayout.CENTER_VERTICAL);
	    rightLinearLayout.setLayoutParams(rel_params_right);
		    
	    //add right linear layout to footer layout
	    footerLayout.addView(rightLinearLayout);
		    
	    //set layout params for footer layout
	    RelativeLayout.LayoutParams relative_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // cover footer layout at bottom
	    relative_params.topMargin = GameState.screenHeight - GameState.roomSize;
	    //centers the footer
	    relative_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    footerLayout.setLayoutParams(relative_params);
		    
	    //add footer layout to fill available relative layout space
	    layout.addView(footerLayout);
	}
	
	/**
	 * Plays an 800 ms confetti burst over an area 10 cells wide and 6 high, set one cell in from
	 * the top-left corner. It is skipped in low-memory mode.
	 */
	public static void showConfetti() {
		if (!GameState.lowMemory) {
			// create one shot background confetti effect
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					GameState.roomSize * 10, GameState.roomSize * 6);
			p.leftMargin = GameState.roomSize;
			p.topMargin = GameState.roomSize;
			effectView.setLayoutParams(p);
			effectView.setVisibility(View.VISIBLE);
			final AnimationDrawable confettiAnimation = new AnimationDrawable();
			confettiAnimation.addFrame(GameState.confetti1, 100);
			confettiAnimation.addFrame(GameState.confetti2, 100);
			confettiAnimation.addFrame(GameState.confetti3, 100);
			confettiAnimation.addFrame(GameState.confetti4, 100);
			confettiAnimation.addFrame(GameState.confetti1, 100);
			confettiAnimation.addFrame(GameState.confetti2, 100);
			confettiAnimation.addFrame(GameState.confetti3, 100);
			confettiAnimation.addFrame(GameState.confetti4, 100);
			confettiAnimation.setOneShot(true);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				confettiAnimation.setEnterFadeDuration(200);
				confettiAnimation.setExitFadeDuration(200);
			}
			effectView.setBackgroundDrawable(confettiAnimation);
			frameCounter = 0;
			final Runnable r = new Runnable(){
				@Override
				public void run() {
					confettiAnimation.start();
					// The ninth run, about 800 ms in, finds the counter at 8 and hides the
					// overlay.
					if (frameCounter == 8) {
						frameCounter = 0;
						effectView.setVisibility(View.INVISIBLE);
						handler.removeCallbacks(this);
					} else {
						frameCounter++;
						handler.postDelayed(this, 100);
					}
				}
		    };
		    handler.post(r);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Everything started for a result uses request code 0, so the pending flag says what was
		// answered, not requestCode. Flags are checked in the order restart, exit, back, finish.
		// An OK with no flag set still finishes the board with RESULT_OK. Other result codes are
		// ignored.
		if (resultCode == RESULT_OK) {
			if (restartPending) {
				restartPending = false;
				final Animation fadeInAnimation = new AlphaAnimation(0,1);
				// start the animation over 1 second
				fadeInAnimation.setDuration(1000);
				// set visible at the end of animation
				fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				    @Override
				    public void onAnimationEnd(Animation animation) {
				        fadeView.setVisibility(View.VISIBLE);
				    }
				    @Override public void onAnimationRepeat(Animation animation) {}
				    @Override public void onAnimationStart(Animation animation) {}
				});
				// start the animation for the ImageView
				fadeView.startAnimation(fadeInAnimation);	
				// Queued moves are cleared first. The loop below then copies each initialGrid row
				// into grid as a clone, so later moves leave initialGrid intact, and into row i +
				// 1 of cells from column 1, matching the adapter's one-cell offset.
				if (MoveQueue.moveCount > 0) {
					// clear any outstanding move requests
					MoveQueue.clearMoves();
				}
				// restore maze cells to initial setting
				for (int i = 0; i < GameState.gridRows; i++) {
					//copy 2d array rows containing board pattern data
					GameState.grid[i] = GameState.initialGrid[i].clone();
					//copy 2d array row for adapter view to use
					System.arraycopy(GameState.initialGrid[i], 0, cells[i + 1], 1, GameState.gridColumns);
					// invalidate views to force a redraw of rows and columns visible 					
					gridView.invalidateViews();
				}
				// restore box data
				playerBox.restoreState(false);
				// The player is restored with false and each box with true. Every box is then made
				// visible with state tag 0, which the tag-based solved check reads as unsolved.
				for (int i = 0; i < boxList.size(); i++) {
					boxList.get(i).restoreState(true);
				}		
				// With the undo count at 0 and the last moved box at -1, the next move starts a
				// fresh undo history.
				GameState.undoCount = 0;
				// clear last moved box index
				GameState.lastMovedBox = -1;	
				// turn on visibility for all boxes	
				for (int i = 0; i < boxList.size(); i++) {
					boxList.get(i).setStateTag(0);
					boxList.get(i).setVisibility(View.VISIBLE);
				}
				// clear undo box move and box undo details
				for (int i = 0; i < GameState.undoSlots; i++) {
					 // Each slot gets the same empty values the undo handler writes into its last
					 // slot: zero coordinates, box index -1 and no hole.
					 GameState.undoTargetX[i] = 0;
					 GameState.undoTargetY[i] = 0;
					 GameState.undoBoxIndex[i] = -1;
					 GameState.undoOriginX[i] = 0;
					 GameState.undoOriginY[i] = 0;
					 GameState.undoOnHole[i] = false;
				}	
				// The five hint-timer levels keep the undoNoneIcon set in onCreate, so only the
				// other levels switch to the disabled icon here.
				if (GameState.gameLevel != 56 && GameState.gameLevel != 57 && GameState.gameLevel != 60 && GameState.gameLevel != 61 && GameState.gameLevel != 62) {
					// disable undo button
					ImageView undo = (ImageView) this.findViewById(R.id.action_bar_undo);
					undo.setImageResource(GameState.undoDisabledIcon);
					undo.setClickable(false);	
				}			
				// play sound to indicate board reset
				if (GameState.soundEnabled) {
				    try {
						// Failures from the sound pool are ignored, so a restart never fails
						// because of sound.
						GameState.soundPool.play(GameState.soundRestart, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
				    } catch (Exception e) {}
				}
	            // set move count to zero
	            moveCount = 0;
	            // set points for this level to maximum
				pointsEarned = GameState.levelPoints[GameState.currentPack][GameState.currentLevel];
				// update earned points displayed in footer
				if (GameState.playerMode == GameState.LevelMode.Normal_Play)
					pointsText.setText("+" + pointsEarned);
				final Animation fadeOutAnimation = new AlphaAnimation(1,0);
				// start the animation over 1 second
				fadeOutAnimation.setDuration(1000);
				// set invisible at the end of animation
				fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				    @Override
				    public void onAnimationEnd(Animation animation) {
				    	fadeView.setVisibility(View.INVISIBLE);
				    }
				    @Override public void onAnimationRepeat(Animation animation) {}
				    @Override public void onAnimationStart(Animation animation) {}
				});
				// The fade-out ends by hiding fadeView, leaving the board uncovered once the reset
				// is done.
				fadeView.startAnimation(fadeOutAnimation);
			} else if (exitPending) {
				// A confirmed exit closes the board with RESULT_OK.
				exitPending = false;
				// go back to previous activity
				setResult(RESULT_OK);
				this.finish();
	        } else if (backPending) {
	        	// A confirmed back closes the board with RESULT_CANCELED, unlike exit and finish.
	        	backPending = false;
				// go back to previous activity
				setResult(RESULT_CANCELED);
				this.finish();
			} else if (finishPending) {
	        	// After the congratulations screen returns OK, the board closes with RESULT_OK.
	        	finishPending = false;
				// go back to previous activity
				setResult(RESULT_OK);
				this.finish();
			} else {
				// Reached by an OK with no flag set, which also finishes the board.
				setResult(RESULT_OK);
				// go back to previous activity
				this.finish();
			}
		} else if (resultCode == RESULT_CANCELED) {
			// On cancel, restart, exit and back just clear their flag, and the board stays open as
			// it was.
			if (restartPending) {
				restartPending = false;
				// cancel request from player to restart
			} else if (exitPending) {
				exitPending = false;
				// cancel request from player to exit from this board
	        } else if (backPending) {
	        	backPending = false;
	        	// cancel back pressed request
			} else if (finishPending) {
	        	// Even a cancel from the congratulations screen ends the board, with
	        	// RESULT_CANCELED.
	        	finishPending = false;
				// go back to previous activity
				setResult(RESULT_CANCELED);
				this.finish();
			} 
		}
	}

	/**
	 * Replaces the default back action with a confirmation. super is not called, so the board
	 * closes only when onActivityResult sees backPending together with RESULT_OK.
	 */
	@Override	
	public void onBackPressed() {
	 	// open return dialog box
		backPending = true;
		Intent openDialog = new Intent(getApplicationContext(), DisplayMsgBox.class);
		openDialog.putExtra("displayMessage", "All changes will be lost. Close this board ?");
		openDialog.putExtra("messageBoxType", 2);
	   	startActivityForResult(openDialog, 0);
	}

	/**
	 * Builds the whole board in order: restore the saved globals, reset the shared move and undo
	 * state, save the last level played, set up the action bar buttons, then stack the background,
	 * grid, level boxes, player, movable boxes, effect view, footer, tutorial hint and fade
	 * overlay. Views added later draw above earlier ones.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before anything else reads GameState, so a recreated activity gets its globals back
		// from the bundle that onSaveInstanceState wrote.
		AppUtils.restoreState(this, savedInstanceState);
		
		// Claims the shared statics for this board. A board still open underneath checks this
		// field in onDestroy and then leaves them alone.
		appContext = this;
		// Clears the shared box list and the undo and move-queue counters, so nothing carries over
		// from an earlier board.
		boxList.clear();
		GameState.lastMovedBox = -1;
		GameState.undoCount = 0;
		MoveQueue.moveCount = 0;
		
		// reset pack expanded flags
		for (int i = 0; i < GameState.MAX_PACKS; i++) {
			GameState.packExpanded[i] = false;
		}
		
		try {    
		    SharedPreferences prefs = getSharedPreferences(GameState.PREFS_NAME, Context.MODE_PRIVATE);
	        // save last level played
	        SharedPreferences.Editor prefEditor = prefs.edit();
	        // Saves the level being opened under last_level_key. Solving the board later
	        // overwrites it with the next level's id.
	        prefEditor.putInt(getString(R.string.last_level_key), GameState.gameLevel);
	        prefEditor.commit();    
		} catch (Exception e) {}
        
	    // set up the action bar
		
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.game_action_bar, null);
		 
		// getSupportActionBar returns null when the theme has no action bar. In that case the
		// custom layout is never attached, and the findViewById lookups below cannot find the
		// buttons.
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	actionBar.setDisplayShowHomeEnabled(false);
	    	actionBar.setHomeButtonEnabled(false);
	    	actionBar.setDisplayShowTitleEnabled(false);
	        actionBar.setDisplayShowCustomEnabled(true);
	        actionBar.setCustomView(actionBarLayout);
	        // The custom view's parent is the support Toolbar. Zeroing its content insets and
	        // padding lets the custom bar span the full width.
	        Toolbar parent = (Toolbar) actionBarLayout.getParent();
	        parent.setContentInsetsAbsolute(0, 0);
	        parent.setPadding(0,0,0,0);
	        int colorcode = this.getResources().getColor(R.color.darkslategray);
			ColorDrawable colorDrawable = new ColorDrawable(colorcode);
			actionBar.setBackgroundDrawable(colorDrawable);
		}
	    
		ImageView aboutView = (ImageView) this.findViewById(R.id.action_bar_about_me);
		ImageView titleView = (ImageView) this.findViewById(R.id.action_bar_title);
		ImageView restartView = (ImageView) this.findViewById(R.id.action_bar_restart);
		ImageView undoView = (ImageView) this.findViewById(R.id.action_bar_undo);
		ImageView exitView = (ImageView) this.findViewById(R.id.action_bar_exit);
		ImageView settingsView = (ImageView) this.findViewById(R.id.action_bar_settings);
		ImageView selectView = (ImageView) this.findViewById(R.id.action_bar_select_pack);

	    // set up about me button on left end of action bar
		RelativeLayout.LayoutParams alignParams = new RelativeLayout.LayoutParams(GameState.aboutIconWidth, GameState.iconHeight);
	    alignParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    aboutView.setLayoutParams(alignParams);
	    aboutView.setImageResource(GameState.aboutIcon);
	    aboutView.setPadding(0, 0, 0, 0);
	    aboutView.setClickable(true);
	    aboutView.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
	         	// open about screen
	    		Intent openAbout = new Intent(getApplicationContext(), AboutMe.class);      
	           	startActivity(openAbout);
	        }
	    });	    
	    
	    // set up title button on left end of action bar
		alignParams = new RelativeLayout.LayoutParams(GameState.titleWidth, GameState.iconHeight);
	    alignParams.addRule(RelativeLayout.RIGHT_OF, aboutView.getId());
	    alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleView.setLayoutParams(alignParams);
		titleView.setImageResource(GameState.titleIcon);
		titleView.setPadding(0, 0, 0, 0);
		titleView.setClickable(true);
		titleView.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
	         	// open about screen
	    		Intent openAbout = new Intent(getApplicationContext(), AboutMe.class);      
	           	startActivity(openAbout);
	        }
	    });	    
	    
		// set up exit button
		alignParams = new RelativeLayout.LayoutParams(GameState.roomSize + GameState.roomSize / 2, GameState.roomSize);
		alignParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
		exitView.setLayoutParams(alignParams);
		exitView.setImageResource(GameState.exitIcon);
		exitView.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
		exitView.setClickable(true);
		exitView.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
				// open dialog box and exit from this board if confirmed
				exitPending = true;
				Intent openDialog = new Intent(getApplicationContext(), DisplayMsgBox.class);
				openDialog.putExtra("displayMessage", "Want to close the game ?");
				openDialog.putExtra("messageBoxType", 2);
			   	startActivityForResult(openDialog, 0);
	        }
	    });	    
		
		// set up settings button
		alignParams = new RelativeLayout.LayoutParams(GameState.roomSize + GameState.roomSize / 2, GameState.roomSize);
		alignParams.addRule(RelativeLayout.LEFT_OF, exitView.getId());
		alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
		settingsView.setLayoutParams(alignParams);
		settingsView.setImageResource(GameState.settingsIcon);
		settingsView.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
		settingsView.setClickable(true);
		settingsView.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
		     	// open settings screen
				Intent openSettings = new Intent(getApplicationContext(), Settings.class);
				// The extra tells the settings screen that it was opened from a board.
				openSettings.putExtra("isCalledFromGameBoard", true);
			   	startActivity(openSettings);
	        }
	    });	    
		
		// set up select level button
		alignParams = new RelativeLayout.LayoutParams(GameState.roomSize + GameState.roomSize / 2, GameState.roomSize);
		alignParams.addRule(RelativeLayout.LEFT_OF, settingsView.getId());
		alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
		selectView.setLayoutParams(alignParams);
		selectView.setImageResource(GameState.selectPackIcon);
		selectView.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
		selectView.setClickable(true);
		selectView.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
				// Outside Create_Level and Edit_Level, while the pack screen is open, this goes through
				// the close-board confirmation instead of leaving directly.
				if (GameState.playerMode != GameState.LevelMode.Create_Level && 
						GameState.playerMode != GameState.LevelMode.Edit_Level && 
							GameState.selectPackLevelActive) {
					// open return dialog to go back
					GameBoard.this.onBackPressed();
				} else {				
					// open select level screen
					Intent selectLevel = new Intent(getApplicationContext(), SelectPackLevel.class);
					selectLevel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(selectLevel);
					// go back to previous activity
					setResult(RESULT_OK);
					GameBoard.this.finish();
				}
	        }
	    });	    
		
		// set up restart button
		alignParams = new RelativeLayout.LayoutParams(GameState.roomSize + GameState.roomSize / 2, GameState.roomSize);
		alignParams.addRule(RelativeLayout.LEFT_OF, selectView.getId());
		alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
		restartView.setLayoutParams(alignParams);
		restartView.setImageResource(GameState.restartIcon);
		restartView.setPadding(GameState.roomSize / 4, 0, GameState.roomSize / 4, 0);
		
	    // set up background highlight view for restart action
		fadeView = new ImageView(this);
	    fadeView.setBackgroundDrawable(getResources().getDrawable(GameState.fadeBackground));
		alignParams = new RelativeLayout.LayoutParams(GameState.screenWidth , GameState.roomSize * GameState.gridRows);
		alignParams.leftMargin = 0;
		alignParams.topMargin = 0;
		fadeView.setLayoutParams(alignParams);
		fadeView.setClickable(false);
		fadeView.setVisibility(View.INVISIBLE);
		
		restartView.setClickable(true);
		restartView.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
	    		// open dialog box and restart this board if confirmed
	     		restartPending = true;
				Intent openDialog = new Intent(getApplicationContext(), DisplayMsgBox.class);
				openDialog.putExtra("displayMessage", "Restart from the beginning ?");
				openDialog.putExtra("messageBoxType", 2);
			   	startActivityForResult(openDialog, 0);
	        }
	    });	    
		
		// set up undo button
		alignParams = new RelativeLayout.LayoutParams(GameState.roomSize + GameState.roomSize / 4, GameState.roomSize);
		alignParams.addRule(RelativeLayout.LEFT_OF, restartView.getId());
		alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
		undoView.setLayoutParams(alignParams);
		undoView.setPadding(0, 0, GameState.roomSize / 4, 0);

		// The hint-timer levels change the grid on their own, and here they get an undo button
		// that cannot be clicked and has no listener.
		if (GameState.gameLevel == 56 || GameState.gameLevel == 57 || GameState.gameLevel == 60 || GameState.gameLevel == 61 || GameState.gameLevel == 62) {
			undoView.setImageResource(GameState.undoNoneIcon);
			undoView.setClickable(false);
		} else {
			if (GameState.undoCount > 0) {
				// enable undo button
				undoView.setImageResource(GameState.undoEnabledIcon);
				undoView.setClickable(true);
			} else {
				// disable undo button
				undoView.setImageResource(GameState.undoDisabledIcon);
				undoView.setClickable(false);
			}
			
			undoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Undoes the newest move, which is kept in slot 0. It moves the player back to
					// the slot's target cell, shifts the recorded box toward its origin, undoes
					// one more queued move when the slot is marked as over a hole, then moves
					// every slot up one and clears the last.
					int pX, pY, tX, tY, bX, bY, oX, oY, bIndex;
					
					if (GameState.undoCount != 0) {
						// current player position
						pX = playerBox.getPositionX();
						pY = playerBox.getPositionY();
						// apply move undo value in queue
						tX = GameState.undoTargetX[0];
						tY = GameState.undoTargetY[0];
						// move player to target cell
						playerBox.setPositionX(tX);
						playerBox.setPositionY(tY);
						playerBox.updateLayout();
						// The player counts as 4 in a grid cell's value, so moving it subtracts 4
						// at the old cell and adds 4 at the target. An empty floor cell of 0 reads
						// 4 while the player stands on it.
						GameState.grid[pY][pX] = GameState.grid[pY][pX] - 4;
						GameState.grid[tY][tX] = GameState.grid[tY][tX] + 4;
						// check whether a box was moved to match this player undo position	
						bIndex = GameState.undoBoxIndex[0];
						// A box index of -1 means the undone move pushed no box.
						if (bIndex >= 0) {
							bX = boxList.get(bIndex).getPositionX();
							bY = boxList.get(bIndex).getPositionY();
							oX = GameState.undoOriginX[0];
							oY = GameState.undoOriginY[0];
							// check whether box and origin are in the same column
							if (bX == oX) {
								// calculate amount of vertical adjustment needed
								int adj = oY - bY;
								boxList.get(bIndex).shiftVertically(adj, true, true);
							}
							// check whether box and origin are in the same row
							if (bY == oY) {
								// calculate amount of horizontal adjustment needed
								int adj = oX - bX;
								boxList.get(bIndex).shiftHorizontally(adj, true, true);
							}
						}
						// apply queued move if the undone move was over a hole
						if (GameState.undoOnHole[0]) {
							// When the undone move involved a hole, the next queued move is
							// undone too to finish the undo.
							MoveQueue.undoLastMove();
						}
						// play sound to indicate move made by player
						if (GameState.soundEnabled) {
						    try {
								GameState.soundPool.play(GameState.soundMove,GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
						    } catch (Exception e) {}
						}
						// now shift undo moves up a slot in queue
						for (int i = 0; i < GameState.undoSlots - 1; i++) {
							 GameState.undoTargetX[i] = GameState.undoTargetX[i + 1];
							 GameState.undoTargetY[i] = GameState.undoTargetY[i + 1];
							 GameState.undoBoxIndex[i] = GameState.undoBoxIndex[i + 1];
							 GameState.undoOriginX[i] = GameState.undoOriginX[i + 1];
							 GameState.undoOriginY[i] = GameState.undoOriginY[i + 1];
							 GameState.undoOnHole[i] = GameState.undoOnHole[i + 1];
						}
						// now clear last undo move
						 GameState.undoTargetX[GameState.undoSlots - 1] = 0;
						 GameState.undoTargetY[GameState.undoSlots - 1] = 0;
						 GameState.undoBoxIndex[GameState.undoSlots - 1] = -1;
						 GameState.undoOriginX[GameState.undoSlots - 1] = 0;
						 GameState.undoOriginY[GameState.undoSlots - 1] = 0;
						 GameState.undoOnHole[GameState.undoSlots - 1] = false;
						// decrement undo counter
						GameState.undoCount--;
						if (GameState.undoCount == 0) {
							ImageView undo = (ImageView) findViewById(R.id.action_bar_undo);
							undo.setImageResource(GameState.undoDisabledIcon);
							undo.setClickable(false);
						}
					}
					if (GameState.playerMode == GameState.LevelMode.Normal_Play) {
						// give back the point deducted for the undone move
						if (moveCount > 0) {
							// Example with levelPoints 20 and minPoints 5: moves 1 to 15 each cost
							// a point, leaving 5, and move 16 costs nothing. Undoing move 16
							// leaves moveCount 15, which is not below 15, so no point comes back.
							// Undoing move 15 leaves 14 and gives back one point, making 6.
							moveCount--;
							// a move made at minPoints took no point, so none comes back
							if (moveCount < GameState.levelPoints[GameState.currentPack][GameState.currentLevel] - GameState.minPoints)
								pointsEarned++;
							pointsText.setText("+" + pointsEarned);
						}
					}
				}
			});
		}
		
        // create the background image view
        RelativeLayout l = new RelativeLayout(this);
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);        
        backgroundView = new ImageView(this);
        // The background image is sized to the whole grid, gridColumns by gridRows cells, and
        // cropped to fill it.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(GameState.roomSize * GameState.gridColumns, GameState.roomSize * GameState.gridRows);
		p.rightMargin = 0;	
		p.topMargin = 0;
		backgroundView.setLayoutParams(p);	
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Context context = appContext;
		// Types 1 and 3 use the preloaded bitmaps A and B. A failure, or lowMemory already being
		// set, falls back to black and to the default or alternative cell artwork respectively.
		// Any other type is plain black.
		if (GameState.backgroundType == 1) {
			if (!GameState.lowMemory) {
				try {
					// OutOfMemoryError is caught along with exceptions, so the board keeps
					// running. The catch sets lowMemory, which also turns off every effect method
					// and the hint animation frames.
					backgroundView.setImageBitmap(GameState.backgroundBitmapA);
				} catch (Exception | OutOfMemoryError e) {
					// turn on flag for low memory event
					GameState.lowMemory = true;
					// set current background to black
					backgroundView.setBackgroundDrawable(context.getResources().getDrawable(R.color.black));
					// revert to default card type
					GameState.cellBackground = GameState.defaultBackground;
					GameState.cellBorder = GameState.defaultBorder;
				}				
			} else {
				// set current background to black
				backgroundView.setBackgroundDrawable(context.getResources().getDrawable(R.color.black));
				// revert to default card type
				GameState.cellBackground = GameState.defaultBackground;
				GameState.cellBorder = GameState.defaultBorder;
			}
		} else if (GameState.backgroundType == 3) {
			if (!GameState.lowMemory) {
				try {
					backgroundView.setImageBitmap(GameState.backgroundBitmapB);
				} catch (Exception | OutOfMemoryError e) {
					// turn on flag for low memory event
					GameState.lowMemory = true;
					// set current background to black
					backgroundView.setBackgroundDrawable(context.getResources().getDrawable(R.color.black));
					// revert to alternative card type
					GameState.cellBackground = GameState.altBackground;
					GameState.cellBorder = GameState.altBorder;
				}
			} else {
				// set current background to black
				backgroundView.setBackgroundDrawable(context.getResources().getDrawable(R.color.black));
				// revert to alternative card type
				GameState.cellBackground = GameState.altBackground;
				GameState.cellBorder = GameState.altBorder;
			}
		} else {
			backgroundView.setBackgroundDrawable(context.getResources().getDrawable(R.color.black));
		}
		l.addView(backgroundView);
        // create grid view object
        gridView = new GridView(this);
        // No stretching, no spacing and columns of roomSize make each tile a roomSize square at
        // (column * roomSize, row * roomSize), the coordinates that every effect overlay uses.
        gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setLayoutParams(gridParams);
		gridView.setNumColumns(GameState.gridColumns);
		gridView.setColumnWidth(GameState.roomSize);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setHorizontalScrollBarEnabled(false);
		gridView.setVerticalScrollBarEnabled(false);
		// The adapter gets the shared handler. Its cells array is referenced, not copied, on the
		// next line, so this class and the adapter read and write the same array.
		BoardAdapter adapter = new BoardAdapter(this, handler, false); 
        gridView.setAdapter(adapter);
        // save reference to underlying 2d array 
        cells = adapter.cells;

        // process grid tap event here
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each tap tries the move unless a box is still animating, charges it against moves
            // and points, enables undo once a slot has been recorded, and then runs the solved
            // check.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		// ignore any grid taps while a move is in progress
        		boolean result = !BoxView.isAnimating() ? MoveController.tryMove(position) : false;
        		// A successful move costs one point until pointsEarned reaches minPoints, in every
        		// mode, although only Normal_Play shows the figure.
        		if (result) {
        			// move player to move-to cell
        			moveCount++;  
        			if (pointsEarned > GameState.minPoints)
        				pointsEarned--;
        			if (GameState.playerMode == GameState.LevelMode.Normal_Play)
        				pointsText.setText("+" + pointsEarned);
        		}
        		// The five hint-timer levels never enable undo, whatever undoCount says.
        		if (GameState.gameLevel != 56 && GameState.gameLevel != 57 && GameState.gameLevel != 60 && GameState.gameLevel != 61 && GameState.gameLevel != 62) {
        			// check whether undo move provided
	        		if (GameState.undoCount > 0) {
	        			// update undo button icon indicate undo enabled
						ImageView undo = (ImageView) findViewById(R.id.action_bar_undo);
						undo.setImageResource(GameState.undoEnabledIcon);
						undo.setClickable(true);
	        		}
        		}
        		// check for boxes
        		boolean solved = true;
        		// Levels 21, 22, 23, 47, 48, 51, 52, 63, 64 and 65 count as solved when every box
        		// in boxList has a non-zero state tag; all other levels when every box is on a
        		// hole. An empty boxList leaves solved true.
        		switch (GameState.gameLevel)
        		{
			        case 21:
			        case 22:
			        case 23:
			        case 47:
			        case 48:
			        case 51:
			        case 52:
			        case 63:
			        case 64:
			        case 65:
			            for (int i = 0; i < boxList.size(); i++) {
			            	// check box state tag
			            	if (boxList.get(i).getStateTag() == 0) {
			            		// level has not been solved
			            		solved = false;
			            		break;
			            	}
			            }
			            break;
			        default:
			            for (int i = 0; i < boxList.size(); i++) {
			            	// check whether box has dropped into a hole
			            	if (boxList.get(i).getOnHole() == false) {
			            		// found a box that is not on hole - level has not been solved
			            		solved = false;
			            		break;
			            	}
			            }
			            break;
        		}
        		if (solved) {
					SharedPreferences prefs = getSharedPreferences(GameState.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = prefs.edit();
					// get move count key for this level
					String prefKey = AppUtils.movesKey(GameState.gameLevel, appContext);

					int lastBestMove = 0;
					
        			// On a replayed level, the stored best move count decides the points. On a
        			// first completion, the whole pointsEarned is kept and the level is unlocked.
        			if (GameState.levelCompleted[GameState.currentPack][GameState.currentLevel]) {
        				// level has already been completed - check if player beat previous best move
        				try {
        					// get previous lowest move count
        					lastBestMove = prefs.getInt(prefKey, moveCount);
        				} catch (Exception e) {
        					// A failed read counts as matching the best, so the run earns nothing.
        					lastBestMove = moveCount;
        					pointsEarned = 0;
        				}
						// The new count is stored only when it equals or beats the best, so the
						// key always holds the lowest count.
						if (lastBestMove >= moveCount) {
							// save current move count only if equal or better than existing value
							try {   
								prefEditor.putInt(prefKey, moveCount);
								prefEditor.commit();
							} catch (Exception e) {}
						}
						// Example with levelPoints 20, minPoints 5, a previous best of 10 and this
						// run at 8 moves: pointsEarned is 12 and deductPoints is 10, so 2 points
						// are added. A run equal to or worse than the best earns 0.
						if (lastBestMove > moveCount) {
							// deduct the points already earned with the previous best move
		    				int deductPoints = GameState.levelPoints[GameState.currentPack][GameState.currentLevel] - lastBestMove;
		    				if (deductPoints < GameState.minPoints) deductPoints = GameState.minPoints;
		    				pointsEarned -= deductPoints;
		    				if (pointsEarned < 0) 
		    					pointsEarned = 0;
						} else {
		    				pointsEarned = 0;
						}
        			} else {
        				// set level completed status to true
	        			GameState.levelCompleted[GameState.currentPack][GameState.currentLevel] = true;
						// highest_level_key goes up by one on every first completion, whichever
						// level was solved.
						try {   
							// get current highest level id
							int highestLevel = prefs.getInt(GameBoard.this.getString(R.string.highest_level_key), 0);
							// save level completed status and move count
							prefEditor.putBoolean(AppUtils.completedKey(GameState.gameLevel, appContext), true);
							prefEditor.putInt(prefKey, moveCount);
							// increment next available level identifier
							prefEditor.putInt(GameBoard.this.getString(R.string.highest_level_key), highestLevel + 1);
					        prefEditor.commit();
						} catch (Exception e) {}
        			}

        			// add earned points to total points balance
					GameState.totalPoints += pointsEarned;     
					// set next level reference
					if (GameState.currentPack < GameState.packCount - 1 && GameState.levelsPerPack[GameState.currentPack] > GameState.currentLevel + 1) {
						// In any pack but the last, the next level is the following one while it
						// exists. If the current level is the last of its pack, the same level is
						// kept and nothing moves on to the next pack.
						GameState.nextPack = GameState.currentPack;
						GameState.nextLevel = GameState.currentLevel + 1;
					} else {
						// In the last pack, the next level is taken only while at least two more
						// remain. With 10 levels, index 7 moves to 8, but index 8 stays at 8.
						if (GameState.currentPack == GameState.packCount - 1 && GameState.levelsPerPack[GameState.currentPack] > GameState.currentLevel + 2) {
							GameState.nextPack = GameState.currentPack;
							GameState.nextLevel = GameState.currentLevel + 1;
						} else {
							GameState.nextPack = GameState.currentPack;
							GameState.nextLevel = GameState.currentLevel;
						}
					}
					// The chosen next level is turned into its level id and saved below as the
					// last level played.
					GameState.lastLevel = GameState.levelIds[GameState.nextPack][GameState.nextLevel];
					// save updated earned points balance
					try {   
						prefEditor.putInt(GameBoard.this.getString(R.string.total_points_key), GameState.totalPoints);
						// save next level number to preferences for future use
						prefEditor.putInt(GameBoard.this.getString(R.string.last_level_key), GameState.lastLevel);
				        prefEditor.commit();
					} catch (Exception e) {}
 					
					// The congratulations result decides how the board closes: OK finishes with
					// RESULT_OK, and cancel with RESULT_CANCELED.
					finishPending = true;
					// open congratulations screen and pass last best move and earned points
					Intent congratulation = new Intent(getApplicationContext(), Congratulations.class);
					// The screen gets the previous best (0 on a first completion), this run's move
					// count and the points just added.
					congratulation.putExtra("lastBestMove", lastBestMove);
					congratulation.putExtra("currentMove", moveCount);
					congratulation.putExtra("earnedPoints", pointsEarned);
					startActivityForResult(congratulation, 0);
        		} 
            }
        });
        l.addView(gridView);
		
        // Levels 21, 22, 23, 51 and 52 place colour boxes; 47, 48, 63, 64 and 65 place numbered
        // boxes; 56, 57, 60, 61 and 62 start the hint timer. All other levels add nothing here.
        switch (GameState.gameLevel) {
        case 21:
    		// level #21 draggable boxes   
    		boxes = new BoxView[6];
    		// For these boxes the fourth constructor argument is a colour resource. The numbered
    		// levels pass 1 to 9 instead.
    		boxes[0] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[0].setPositionX(4);
	      	boxes[0].setPositionY(5);
	      	boxes[0].updateLayout();
    	  	l.addView(boxes[0]);
    	  	boxes[1] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[1].setPositionX(6);
	      	boxes[1].setPositionY(7);
	      	boxes[1].updateLayout();
    	  	l.addView(boxes[1]);
    	  	boxes[2] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[2].setPositionX(8);
	      	boxes[2].setPositionY(8);
	      	boxes[2].updateLayout();
    	  	l.addView(boxes[2]);
    		boxes[3] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[3].setPositionX(3);
	      	boxes[3].setPositionY(10);
	      	boxes[3].updateLayout();
    	  	l.addView(boxes[3]);
    	  	boxes[4] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[4].setPositionX(7);
	      	boxes[4].setPositionY(10);
	      	boxes[4].updateLayout();
    	  	l.addView(boxes[4]);
    	  	boxes[5] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[5].setPositionX(8);
	      	boxes[5].setPositionY(10);
	      	boxes[5].updateLayout();
    	  	l.addView(boxes[5]);
    	  	break;
        case 22:
    		// level #22 draggable boxes   
    		boxes = new BoxView[9];
    		boxes[0] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[0].setPositionX(3);
	      	boxes[0].setPositionY(5);
	      	boxes[0].updateLayout();
    	  	l.addView(boxes[0]);
    	  	boxes[1] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[1].setPositionX(5);
	      	boxes[1].setPositionY(5);
	      	boxes[1].updateLayout();
    	  	l.addView(boxes[1]);
    	  	boxes[2] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[2].setPositionX(5);
	      	boxes[2].setPositionY(7);
	      	boxes[2].updateLayout();
    	  	l.addView(boxes[2]);
        	boxes[3] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[3].setPositionX(6);
	      	boxes[3].setPositionY(7);
	      	boxes[3].updateLayout();
    	  	l.addView(boxes[3]);
    	  	boxes[4] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[4].setPositionX(9);
	      	boxes[4].setPositionY(7);
	      	boxes[4].updateLayout();
    	  	l.addView(boxes[4]);
    	  	boxes[5] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[5].setPositionX(2);
	      	boxes[5].setPositionY(8);
	      	boxes[5].updateLayout();
    	  	l.addView(boxes[5]);
    	  	boxes[6] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[6].setPositionX(9);
	      	boxes[6].setPositionY(9);
	      	boxes[6].updateLayout();
    	  	l.addView(boxes[6]);
    	  	boxes[7] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[7].setPositionX(6);
	      	boxes[7].setPositionY(10);
	      	boxes[7].updateLayout();
    	  	l.addView(boxes[7]);
    	  	boxes[8] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[8].setPositionX(6);
	      	boxes[8].setPositionY(11);
	      	boxes[8].updateLayout();
    	  	l.addView(boxes[8]);
    	  	break;
        case 23:
    		// level #23 draggable boxes   
    		boxes = new BoxView[12];
    		boxes[0] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[0].setPositionX(2);
	      	boxes[0].setPositionY(4);
	      	boxes[0].updateLayout();
    	  	l.addView(boxes[0]);
    	  	boxes[1] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[1].setPositionX(3);
	      	boxes[1].setPositionY(4);
	      	boxes[1].updateLayout();
    	  	l.addView(boxes[1]);
    	  	boxes[2] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[2].setPositionX(2);
	      	boxes[2].setPositionY(5);
	      	boxes[2].updateLayout();
    	  	l.addView(boxes[2]);
    	  	boxes[3] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[3].setPositionX(8);
	      	boxes[3].setPositionY(4);
	      	boxes[3].updateLayout();
    	  	l.addView(boxes[3]);
    	  	boxes[4] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[4].setPositionX(9);
	      	boxes[4].setPositionY(4);
	      	boxes[4].updateLayout();
    	  	l.addView(boxes[4]);
    	  	boxes[5] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[5].setPositionX(9);
	      	boxes[5].setPositionY(5);
	      	boxes[5].updateLayout();
    	  	l.addView(boxes[5]);
    	  	boxes[6] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[6].setPositionX(2);
	      	boxes[6].setPositionY(10);
	      	boxes[6].updateLayout();
    	  	l.addView(boxes[6]);
    	  	boxes[7] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[7].setPositionX(2);
	      	boxes[7].setPositionY(11);
	      	boxes[7].updateLayout();
    	  	l.addView(boxes[7]);
    	  	boxes[8] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[8].setPositionX(3);
	      	boxes[8].setPositionY(11);
	      	boxes[8].updateLayout();
    	  	l.addView(boxes[8]);
    	  	boxes[9] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[9].setPositionX(9);
	      	boxes[9].setPositionY(10);
	      	boxes[9].updateLayout();
    	  	l.addView(boxes[9]);
    	  	boxes[10] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[10].setPositionX(8);
	      	boxes[10].setPositionY(11);
	      	boxes[10].updateLayout();
    	  	l.addView(boxes[10]);
    	  	boxes[11] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[11].setPositionX(9);
	      	boxes[11].setPositionY(11);
	      	boxes[11].updateLayout();
    	  	l.addView(boxes[11]);
    	  	break;
        case 47:
    		// level #47 draggable boxes   
    		boxes = new BoxView[8];
			// Eight numbered boxes, 1 to 8, placed in row 7 and row 12.
			boxes[0] = new BoxView(appContext, 3, false, 1);
		  	boxes[0].setPositionX(4);
		  	boxes[0].setPositionY(7);
		  	boxes[0].updateLayout();
		  	l.addView(boxes[0]);	
			boxes[1] = new BoxView(appContext, 3, false, 2);
		  	boxes[1].setPositionX(5);
		  	boxes[1].setPositionY(7);
		  	boxes[1].updateLayout();
		  	l.addView(boxes[1]);	
			boxes[2] = new BoxView(appContext, 3, false, 3);
		  	boxes[2].setPositionX(6);
		  	boxes[2].setPositionY(7);
		  	boxes[2].updateLayout();
		  	l.addView(boxes[2]);	
			boxes[3] = new BoxView(appContext, 3, false, 4);
		  	boxes[3].setPositionX(7);
		  	boxes[3].setPositionY(7);
		  	boxes[3].updateLayout();
		  	l.addView(boxes[3]);	
			boxes[4] = new BoxView(appContext, 3, false, 5);
		  	boxes[4].setPositionX(2);
		  	boxes[4].setPositionY(12);
		  	boxes[4].updateLayout();
		  	l.addView(boxes[4]);	
			boxes[5] = new BoxView(appContext, 3, false, 6);
		  	boxes[5].setPositionX(3);
		  	boxes[5].setPositionY(12);
		  	boxes[5].updateLayout();
		  	l.addView(boxes[5]);
			boxes[6] = new BoxView(appContext, 3, false, 7);
		  	boxes[6].setPositionX(8);
		  	boxes[6].setPositionY(12);
		  	boxes[6].updateLayout();
		  	l.addView(boxes[6]);
			boxes[7] = new BoxView(appContext, 3, false, 8);
		  	boxes[7].setPositionX(9);
		  	boxes[7].setPositionY(12);
		  	boxes[7].updateLayout();
		  	l.addView(boxes[7]);
    		break;
        case 48:
    		// level #48 draggable boxes   
    		boxes = new BoxView[9];
			boxes[0] = new BoxView(appContext, 3, false, 5);
		  	boxes[0].setPositionX(2);
		  	boxes[0].setPositionY(5);
		  	boxes[0].updateLayout();
		  	l.addView(boxes[0]);	
			boxes[1] = new BoxView(appContext, 3, false, 9);
		  	boxes[1].setPositionX(2);
		  	boxes[1].setPositionY(6);
		  	boxes[1].updateLayout();
		  	l.addView(boxes[1]);	
			boxes[2] = new BoxView(appContext, 3, false, 8);
		  	boxes[2].setPositionX(6);
		  	boxes[2].setPositionY(6);
		  	boxes[2].updateLayout();
		  	l.addView(boxes[2]);	
			boxes[3] = new BoxView(appContext, 3, false, 4);
		  	boxes[3].setPositionX(6);
		  	boxes[3].setPositionY(7);
		  	boxes[3].updateLayout();
		  	l.addView(boxes[3]);	
			boxes[4] = new BoxView(appContext, 3, false, 2);
		  	boxes[4].setPositionX(6);
		  	boxes[4].setPositionY(8);
		  	boxes[4].updateLayout();
		  	l.addView(boxes[4]);
			boxes[5] = new BoxView(appContext, 3, false, 1);
		  	boxes[5].setPositionX(6);
		  	boxes[5].setPositionY(9);
		  	boxes[5].updateLayout();
		  	l.addView(boxes[5]);
			boxes[6] = new BoxView(appContext, 3, false, 3);
		  	boxes[6].setPositionX(6);
		  	boxes[6].setPositionY(10);
		  	boxes[6].updateLayout();
		  	l.addView(boxes[6]);
			boxes[7] = new BoxView(appContext, 3, false, 7);
		  	boxes[7].setPositionX(8);
		  	boxes[7].setPositionY(8);
		  	boxes[7].updateLayout();
		  	l.addView(boxes[7]);
			boxes[8] = new BoxView(appContext, 3, false, 6);
		  	boxes[8].setPositionX(9);
		  	boxes[8].setPositionY(8);
		  	boxes[8].updateLayout();
		  	l.addView(boxes[8]);
    		break;
        case 51:
    		// level #51 draggable boxes   
    		boxes = new BoxView[10];
    		boxes[0] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[0].setPositionX(5);
	      	boxes[0].setPositionY(5);
	      	boxes[0].updateLayout();
    	  	l.addView(boxes[0]);
    	  	boxes[1] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[1].setPositionX(5);
	      	boxes[1].setPositionY(8);
	      	boxes[1].updateLayout();
    	  	l.addView(boxes[1]);
    	  	boxes[2] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[2].setPositionX(6);
	      	boxes[2].setPositionY(9);
	      	boxes[2].updateLayout();
    	  	l.addView(boxes[2]);
    	  	boxes[3] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[3].setPositionX(1);
	      	boxes[3].setPositionY(10);
	      	boxes[3].updateLayout();
    	  	l.addView(boxes[3]);
    		boxes[4] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[4].setPositionX(2);
	      	boxes[4].setPositionY(15);
	      	boxes[4].updateLayout();
    	  	l.addView(boxes[4]);
    	  	boxes[5] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[5].setPositionX(8);
	      	boxes[5].setPositionY(14);
	      	boxes[5].updateLayout();
    	  	l.addView(boxes[5]);
        	boxes[6] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[6].setPositionX(9);
	      	boxes[6].setPositionY(14);
	      	boxes[6].updateLayout();
    	  	l.addView(boxes[6]);
    	  	boxes[7] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[7].setPositionX(10);
	      	boxes[7].setPositionY(14);
	      	boxes[7].updateLayout();
    	  	l.addView(boxes[7]);
    	  	boxes[8] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[8].setPositionX(9);
	      	boxes[8].setPositionY(13);
	      	boxes[8].updateLayout();
    	  	l.addView(boxes[8]);
    	  	boxes[9] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[9].setPositionX(9);
	      	boxes[9].setPositionY(11);
	      	boxes[9].updateLayout();
    	  	l.addView(boxes[9]);
    	  	break;
        case 52:
    		// level #52 draggable boxes   
    		boxes = new BoxView[14];
    		boxes[0] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[0].setPositionX(3);
	      	boxes[0].setPositionY(5);
	      	boxes[0].updateLayout();
    	  	l.addView(boxes[0]);
    	  	boxes[1] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[1].setPositionX(5);
	      	boxes[1].setPositionY(6);
	      	boxes[1].updateLayout();
    	  	l.addView(boxes[1]);
    	  	boxes[2] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[2].setPositionX(6);
	      	boxes[2].setPositionY(5);
	      	boxes[2].updateLayout();
    	  	l.addView(boxes[2]);
    	  	boxes[3] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[3].setPositionX(8);
	      	boxes[3].setPositionY(5);
	      	boxes[3].updateLayout();
    	  	l.addView(boxes[3]);
    		boxes[4] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[4].setPositionX(6);
	      	boxes[4].setPositionY(7);
	      	boxes[4].updateLayout();
    	  	l.addView(boxes[4]);
    	  	boxes[5] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[5].setPositionX(2);
	      	boxes[5].setPositionY(8);
	      	boxes[5].updateLayout();
    	  	l.addView(boxes[5]);
        	boxes[6] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[6].setPositionX(4);
	      	boxes[6].setPositionY(8);
	      	boxes[6].updateLayout();
    	  	l.addView(boxes[6]);
    	  	boxes[7] = new BoxView(appContext, 2, false, R.color.violet);
	      	boxes[7].setPositionX(6);
	      	boxes[7].setPositionY(9);
	      	boxes[7].updateLayout();
    	  	l.addView(boxes[7]);
    	  	boxes[8] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[8].setPositionX(7);
	      	boxes[8].setPositionY(8);
	      	boxes[8].updateLayout();
    	  	l.addView(boxes[8]);
    	  	boxes[9] = new BoxView(appContext, 2, false, R.color.darkslategray);
	      	boxes[9].setPositionX(9);
	      	boxes[9].setPositionY(8);
	      	boxes[9].updateLayout();
    	  	l.addView(boxes[9]);
    	  	boxes[10] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[10].setPositionX(5);
	      	boxes[10].setPositionY(9);
	      	boxes[10].updateLayout();
    	  	l.addView(boxes[10]);
    	  	boxes[11] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[11].setPositionX(5);
	      	boxes[11].setPositionY(11);
	      	boxes[11].updateLayout();
    	  	l.addView(boxes[11]);
    	  	boxes[12] = new BoxView(appContext, 2, false, R.color.maroon);
	      	boxes[12].setPositionX(6);
	      	boxes[12].setPositionY(10);
	      	boxes[12].updateLayout();
    	  	l.addView(boxes[12]);
    	  	boxes[13] = new BoxView(appContext, 2, false, R.color.black);
	      	boxes[13].setPositionX(7);
	      	boxes[13].setPositionY(11);
	      	boxes[13].updateLayout();
    	  	l.addView(boxes[13]);
    	  	break;
        case 56: 
    		// Levels 56 and 60 remove a cell every 2.5 s, 57 and 61 every 4 s, and 62 every 5 s.
    		startHintTimer(l, 2500);
        	break;
        case 57:
    		// start hint timer	
    		startHintTimer(l, 4000);
        	break;
        case 60: 
    		startHintTimer(l, 2500);
        	break;
        case 61:
    		startHintTimer(l, 4000);
        	break;
        case 62:
    		// start hint timer	
    		startHintTimer(l, 5000);
        	break;
        case 63:
    		// level #63 start boxes   
    		boxes = new BoxView[4];
			boxes[0] = new BoxView(appContext, 3, false, 4);
		  	boxes[0].setPositionX(4);
		  	boxes[0].setPositionY(4);
		  	boxes[0].updateLayout();
		  	l.addView(boxes[0]);	
			boxes[1] = new BoxView(appContext, 3, false, 3);
		  	boxes[1].setPositionX(4);
		  	boxes[1].setPositionY(5);
		  	boxes[1].updateLayout();
		  	l.addView(boxes[1]);	
			boxes[2] = new BoxView(appContext, 3, false, 2);
		  	boxes[2].setPositionX(4);
		  	boxes[2].setPositionY(11);
		  	boxes[2].updateLayout();
		  	l.addView(boxes[2]);	
			boxes[3] = new BoxView(appContext, 3, false, 1);
		  	boxes[3].setPositionX(4);
		  	boxes[3].setPositionY(12);
		  	boxes[3].updateLayout();
		  	l.addView(boxes[3]);	
        	break;
        case 64:
    		// level #64 start boxes   
    		boxes = new BoxView[9];
			boxes[0] = new BoxView(appContext, 3, false, 8);
		  	boxes[0].setPositionX(4);
		  	boxes[0].setPositionY(4);
		  	boxes[0].updateLayout();
		  	l.addView(boxes[0]);	
			boxes[1] = new BoxView(appContext, 3, false, 9);
		  	boxes[1].setPositionX(4);
		  	boxes[1].setPositionY(5);
		  	boxes[1].updateLayout();
		  	l.addView(boxes[1]);	
			boxes[2] = new BoxView(appContext, 3, false, 4);
		  	boxes[2].setPositionX(4);
		  	boxes[2].setPositionY(6);
		  	boxes[2].updateLayout();
		  	l.addView(boxes[2]);	
			boxes[3] = new BoxView(appContext, 3, false, 6);
		  	boxes[3].setPositionX(4);
		  	boxes[3].setPositionY(7);
		  	boxes[3].updateLayout();
		  	l.addView(boxes[3]);	
			boxes[4] = new BoxView(appContext, 3, false, 5);
		  	boxes[4].setPositionX(4);
		  	boxes[4].setPositionY(8);
		  	boxes[4].updateLayout();
		  	l.addView(boxes[4]);	
			boxes[5] = new BoxView(appContext, 3, false, 7);
		  	boxes[5].setPositionX(4);
		  	boxes[5].setPositionY(9);
		  	boxes[5].updateLayout();
		  	l.addView(boxes[5]);	
			boxes[6] = new BoxView(appContext, 3, false, 3);
		  	boxes[6].setPositionX(4);
		  	boxes[6].setPositionY(10);
		  	boxes[6].updateLayout();
		  	l.addView(boxes[6]);	
			boxes[7] = new BoxView(appContext, 3, false, 2);
		  	boxes[7].setPositionX(3);
		  	boxes[7].setPositionY(11);
		  	boxes[7].updateLayout();
		  	l.addView(boxes[7]);	
			boxes[8] = new BoxView(appContext, 3, false, 1);
		  	boxes[8].setPositionX(4);
		  	boxes[8].setPositionY(11);
		  	boxes[8].updateLayout();
		  	l.addView(boxes[8]);
        	break;
        case 65:
    		// level #65 start boxes   
    		addStartBoxes(l);
        	break;
        default:
        	break;
        }
       	// add player box to grid layout
        playerBox.updateLayout();
        // The player goes above the grid and the level boxes. Each box in boxList is then laid out
        // and added above the player.
        l.addView(playerBox);
        // add draggable boxes
        for (int i = 0; i < boxList.size(); i++) {
        	// add and update layout
        	boxList.get(i).updateLayout();
        	// boxList was cleared at the start of onCreate, so this adds only the boxes put into
        	// it since then.
        	l.addView(boxList.get(i));
        }
        // create tile selection effect view
		effectView = new ImageView(appContext);	
		// A new effect view is made for each board, 3x3 cells in size and hidden. It is added
		// after the boxes so effects draw over them, and the static effect methods replace its
		// layout params and background each time they run.
		effectView.setImageResource(GameState.selectionIcon);
		p = new RelativeLayout.LayoutParams(GameState.roomSize * 3, GameState.roomSize * 3);
		p.leftMargin = 0; 
		p.topMargin = 0;
		effectView.setLayoutParams(p);	
		effectView.setClickable(false);
		effectView.setVisibility(View.INVISIBLE);
		l.addView(effectView);
        // build footer
        buildFooter (l);
	    // display hint bitmap button for tutorial levels
	    if (GameState.gameLevel <= GameState.maxTutorialLevel) {
	    	// Levels up to maxTutorialLevel get a tappable hint image that opens the how-to-play
	    	// screen.
	    	ImageView hintView = new ImageView(this);
	    	hintView.setImageBitmap(GameState.hintBitmap);
	    	hintView.setClickable(true);
	    	hintView.setOnClickListener(new View.OnClickListener(){
		        @Override
		        public void onClick(View v){
		    		// open how to play dialog screen
		    		Intent openHowToPlay = new Intent(getApplicationContext(), HowToPlay.class);
		           	// Started for a result with request code 0 and no pending flag set, so an OK
		           	// from it reaches the final branch of onActivityResult and finishes the board.
		           	startActivityForResult(openHowToPlay, 0);
		        }
		    });	    
    	    switch (GameState.gameLevel) {
            case 1:
            	// Level 1 gets a larger hint, 12 by 3 cells at row 13. The other tutorial levels
            	// get 8 by 2 cells at row 14.
            	p = new RelativeLayout.LayoutParams(GameState.roomSize * 12, GameState.roomSize * 3);
            	p.topMargin = GameState.roomSize * 13;
            	p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        		hintView.setLayoutParams(p);	
        		break;
         	default:
    			// set position of hint within footer
        		p = new RelativeLayout.LayoutParams(GameState.roomSize * 8, GameState.roomSize * 2);
            	p.topMargin = GameState.roomSize * 14;
            	p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        		hintView.setLayoutParams(p);

    			break;
            }
    	    // add hint button
	    	l.addView(hintView);
	    }
	    if (GameState.soundEnabled) {
		    try {
				// Stops the stream left by an earlier board before starting this one, and keeps
				// the new id so onDestroy and onUserLeaveHint can stop it.
				if (GameState.activeStreamId != 0) {
					GameState.soundPool.stop(GameState.activeStreamId);
				}
				GameState.activeStreamId = GameState.soundPool.play(GameState.soundStart, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
		    } catch (Exception e) {}
	    }
	    // Added last so the fade overlay covers every other view during a restart.
	    l.addView(fadeView);
	    l.setBackgroundColor(getResources().getColor(R.color.black));
	    setContentView(l);        
	}

	/**
	 * Cancels every posted runnable on both handlers, stops the sound, stops and drops the ambient
	 * animation, and nulls all the effect frames, but only while this board still owns the
	 * statics.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Congratulations' Next and Replay create the new board before this one is destroyed; the
		// statics below are the new board's then, so they are left alone.
		if (appContext != this) return;
		
		// remove all call backs to prevent any animation from running 
		handler.removeCallbacksAndMessages(null);
		// Clears the box animation handler as well, so no box runnable outlives the board.
		BoxView.uiHandler.removeCallbacksAndMessages(null);
		try {
			// stop any play sound
			if (GameState.activeStreamId != 0) {
				GameState.soundPool.stop(GameState.activeStreamId);
			}
		} catch (Exception e) {}
		// After this, ambientAnimation is null until the next board's setup builds it again.
		if (GameState.ambientAnimation != null) {
			GameState.ambientAnimation.stop();
			GameState.ambientAnimation = null;
		}
		// release animation resources
		GameState.sparkle1 = null;
		GameState.sparkle2 = null;
		GameState.sparkle3 = null;
		GameState.sparkle4 = null;
		GameState.sparkle5 = null;
		GameState.sparkle6 = null;
		GameState.sparkle7 = null;
		GameState.sparkle8 = null;
		GameState.sparkle9 = null;
		GameState.sparkle10 = null;
		GameState.confetti1 = null;
		GameState.confetti2 = null;
		GameState.confetti3 = null;
		GameState.confetti4 = null;
		GameState.flash1 = null;
		GameState.flash2 = null;
		GameState.puff1 = null;
		GameState.puff2 = null;
		GameState.puff3 = null;
		GameState.puff4 = null;
		GameState.puff5 = null;
		GameState.puff6 = null;
		GameState.puff7 = null;
		GameState.puff8 = null;
		GameState.puff9 = null;
		GameState.puff10 = null;
		GameState.puff11 = null;
		GameState.puff12 = null;
		GameState.puff13 = null;
		GameState.puff14 = null;
		GameState.puff15 = null;
		GameState.puff16 = null;
		GameState.hint1 = null;
		GameState.hint2 = null;
		GameState.hint3 = null;
		GameState.hint4 = null;
		GameState.hint5 = null;
		GameState.hint6 = null;
		GameState.hint7 = null;
		GameState.hint8 = null;
		GameState.hint9 = null;
		GameState.hint10 = null;
		GameState.hint11 = null;
		GameState.hint12 = null;
		GameState.hint13 = null;
		GameState.hint14 = null;
		GameState.hint15 = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The ambient animation is restarted if it stopped while the board was away, then made
		// visible again. A board opened above this one and closed since has freed it.
		if (GameState.ambientAnimation == null) return;
		// stop() followed by start() restarts the drawable from its first frame. setVisible(true,
		// false) then shows it without restarting it again.
		if (!GameState.ambientAnimation.isRunning()) {
			GameState.ambientAnimation.stop();
			GameState.ambientAnimation.start();
		}
		GameState.ambientAnimation.setVisible(true, false);
	}

	@Override
	protected void onSaveInstanceState (Bundle outstate) {
		// Only these globals are saved. The bundle comes back to AppUtils.restoreState at the top
		// of onCreate.
		super.onSaveInstanceState(outstate);
		outstate.putInt("game_level", GameState.gameLevel);
		outstate.putBoolean("is_sound_enabled", GameState.soundEnabled);
		outstate.putInt("screen_height", GameState.screenHeight);
		outstate.putInt("screen_width", GameState.screenWidth);
		outstate.putInt("room_size_hd", GameState.roomSize);
		outstate.putInt("total_points", GameState.totalPoints);
		outstate.putInt("last_moved_box", GameState.lastMovedBox);
		outstate.putSerializable("player_mode", GameState.playerMode);
		outstate.putSerializable("points_from_ad", GameState.pointsFromAd);
	}
	
	/**
	 * Called when the user sends the board to the background, for example with Home. It stops the
	 * current sound stream but leaves activeStreamId set.
	 */
	@Override
	protected void onUserLeaveHint() {
		try {
			// stop any play sound
			if (GameState.activeStreamId != 0) {
				GameState.soundPool.stop(GameState.activeStreamId);
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Also called when a dialog opened above the board takes or gives back focus, so the
		// animation is hidden while a confirmation box is showing.
		super.onWindowFocusChanged(hasFocus);
		// On gaining focus, the ambient animation is restarted and shown. On losing focus it is
		// only hidden. Both skip it when null, as a board closed above this one leaves it.
		if (hasFocus && GameState.ambientAnimation != null) {
			if (!GameState.ambientAnimation.isRunning()) {
				GameState.ambientAnimation.stop();
				GameState.ambientAnimation.start();
			}
			GameState.ambientAnimation.setVisible(true, false);
		} else if (GameState.ambientAnimation != null) {
				GameState.ambientAnimation.setVisible(false, false);
		}
	}
}
