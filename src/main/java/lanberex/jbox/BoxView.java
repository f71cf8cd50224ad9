package lanberex.jbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Subclass of ImageView representing Box view.
 */
public final class BoxView extends ImageView
{
	//The state flag to represent different View states 
	//such as during or after being dragged.
	private int stateTag = 0; 

    //Flag to indicate placed in hole
    private boolean onHole;
    
    //Position of box inside grid
    int positionX;
    int positionY;

    //Position of box inside grid when a transform is about to execute
    //Transform is any movement such as left, right, top, bottom, 
    private int transformX;
    private int transformY;
    private int cellValue;
    
    //Previous position of the box on the grid.
    int lastX;
    int lastY;
    
    //Position and hole state stored by saveState()
    private int savedX;
    private int savedY;
    private boolean savedOnHole;

    //These fields hold the target values of the animation. 
    private int targetX;
    int targetY;
    
    int animationState;
    static Handler uiHandler = new Handler();
    static int animatingCount = 0;
    private int borderColor;

    public BoxView(Context context, int type, boolean onHole, int borderColor)
    {
        super(context);
        this.onHole = onHole;
        this.borderColor = borderColor;
 
	    this.setScaleType(ScaleType.FIT_CENTER);
       
        switch (type)
        {
	        case 1:
	        	if (onHole)
	        	{
	        		setHoleImage();
	        	}
	        	else
	        	{
	        		setDefaultImage();
	        	}
	        	break;
	        	
        	case 2:
	        	switch(borderColor)
	        	{
		        	case R.color.darkslategray:
		        		setImageResource(GameState.darkslategrayBoxDrawable);
		        		break;
		        	case R.color.maroon:
		        		setImageResource(GameState.maroonBoxDrawable);
		        		break;
	        		case R.color.violet:
	        			setImageResource(GameState.violetBoxDrawable);
	        			break;
	        		case R.color.black:
	        		default:
		        		setImageResource(GameState.blackBoxDrawable);
	        			break;
	        	}
	            break;
	        	
	        case 3:
	        	{
	        		//Draw the given number onto the hole image
	        		Bitmap initialBitmap = AppUtils.decodeBitmap(getResources(), R.mipmap.box_hole_for_number);
	        		
	        		Bitmap boxBitmap = AppUtils.scaleBitmap(initialBitmap, GameState.roomSizeHd, GameState.roomSizeHd);
	        		
	        		int boxSize = boxBitmap.getWidth();
		        	
	        		Canvas canvas = new Canvas(boxBitmap);
	        		Paint paint = new Paint();
	        		paint.setColor(Color.WHITE);
	        		paint.setTypeface(Typeface.DEFAULT_BOLD);
	        		// Text is sized at 3/4 of the cell and drawn at x = 3/10 and baseline = 4/5 of
	        		// the cell. For example, a 40 px box gives 30 px text at (12, 32).
	        		paint.setTextSize(boxSize * 3 / 4);

	        		// The int passed as borderColor is drawn as the number in this case, not as a
	        		// colour.
	        		String tobeDrawn = String.valueOf(borderColor); 
	        		canvas.drawText(tobeDrawn, boxSize * 3 /10, boxSize * 4 / 5, paint);
	        		
	        		setImageBitmap(boxBitmap);
	        	}
	        	break;
        }
    }

    /**
     * Test method to check if there is any BoxView in animation mode or not.
     * @return  True if at least one view is animation mode. Otherwise false
     */
    public static boolean isAnimating()
    {
        return animatingCount > 0;
    }
    
    /**
     * Method to set the image of the box when it is not on a hole.
     */
    private void setDefaultImage() {
    	// On these levels each box shows a colour-specific image chosen by borderColor.
    	if (GameState.gameLevel == 21 || GameState.gameLevel == 22 || GameState.gameLevel == 23 ||
    			GameState.gameLevel == 51 || GameState.gameLevel == 52)
    	{
    		switch(borderColor)
    		{
    			case R.color.darkslategray:
    				setImageBitmap(GameState.holeDarkslategrayBitmap);
            		break;
            	case R.color.maroon:
            		setImageBitmap(GameState.holeMaroonBitmap);
                    break;
            	case R.color.violet:
            		setImageBitmap(GameState.holeVioletBitmap);
                    break;
            	case R.color.black:
            	default:
            		setImageBitmap(GameState.holeBlackBitmap);
            		break;
    		}
    	}
    	else if (GameState.gameLevel == 47 || GameState.gameLevel == 48 ||
    			 GameState.gameLevel == 63 || GameState.gameLevel == 64 || GameState.gameLevel == 65)
    	{
    		//Draw the border color value onto the box image
    		Bitmap initialBitmap = AppUtils.decodeBitmap(getResources(), R.mipmap.box_box);
    		
    		Bitmap boxBitmap = AppUtils.scaleBitmap(initialBitmap, GameState.roomSizeHd, GameState.roomSizeHd);
    		
    		int boxSize = boxBitmap.getWidth();
        	
    		Canvas canvas = new Canvas(boxBitmap); 
    		
    		Paint paint = new Paint();
    		paint.setColor(Color.WHITE);
    		paint.setTypeface(Typeface.DEFAULT_BOLD);
    		paint.setTextSize(boxSize * 3 / 4);

    		String tobeDrawn = String.valueOf(borderColor);
    		canvas.drawText(tobeDrawn, boxSize * 3 /10, boxSize * 4 / 5, paint);
    		
    		setImageBitmap(boxBitmap);
    	}
    	else
    	{
    		setImageResource(GameState.boxDefaultDrawable);
    	}
    }

    private void setHoleImage() {
    	// On the coloured and numbered levels a box on a hole looks the same as one off a hole.
    	if (GameState.gameLevel == 21 || GameState.gameLevel == 22 || GameState.gameLevel == 23 ||
    			GameState.gameLevel == 51 || GameState.gameLevel == 52 ||
    			GameState.gameLevel == 47 || GameState.gameLevel == 48 ||
    			GameState.gameLevel == 63 || GameState.gameLevel == 64 || GameState.gameLevel == 65)
    	{
    		setDefaultImage();
    	}
    	else
    	{
    		setImageResource(GameState.holeDefaultDrawable);
    	}
    }

	/**
     * Method to set the x-position of this view as well as saving the 
     * last x-position in separate variable.
     */
	public final void setPositionX(int x) 
    {
    	// lastX and lastY record the position just before each setter. placeAt calls both setters
    	// in turn, so afterwards last holds the position after the x change, not the original.
    	lastX = positionX;
        lastY = positionY;
        positionX = x;
    }

	/**
     * Method to set the y-position of this view as well as saving the 
     * last y-position in separate variable.
     */
    public final void setPositionY(int y) 
    {
    	lastX = positionX;
        lastY = positionY;
    	positionY = y;
    }
    
    /**
     * Method to get the x-position of this view.
     */
    public final int getPositionX() 
    {
    	return positionX;
    }

	/**
     * Method to get the y-position of this view.
     */
    public final int getPositionY() 
    {
    	return positionY;
    }
    
    /**
     * Places the view at the grid cell x,y.
     * @param x  x-coordinate
     * @param y  y-coordinate
     */
    final void placeAt(int x, int y, boolean doUpdate)
    {
        // The old position is captured before the setters overwrite it, so that the grid can be
        // moved from the old cell.
        int oldX = positionX;
        int oldY = positionY;
        setPositionX(x);
        setPositionY(y);
        
        updateLayout();;
        if (doUpdate)
        {
            // Each box adds 2 to its grid cell. A value of 4 therefore means a box on a hole, for
            // example 2 for the hole plus 2 for the box.
            GameState.grid[oldY][oldX] -= 2;
            GameState.grid[y][x] += 2;
        }

        if (GameState.grid[y][x] == 4)
        {
        	setOnHole(true);
        }
        else
        {
        	setOnHole(false);
        }
    }

    /**
     * Animates the view in a straight line from its current position 
     * to the position given by x and y
     * @param x  x-coordinate
     * @param y  y-coordinate
     */
    public final void animateTo(final int x, final int y)
    {
        int oldX = this.positionX;
        int oldY = this.positionY;
        
        // The grid is updated immediately, before the animation runs, so game logic sees the new
        // position while the view is still moving.
        GameState.grid[oldY][oldX] -= 2;
        GameState.grid[y][x] += 2;

        if(GameState.grid[y][x] == 4)
        {
            this.onHole = true;
        }
        else
        {
        	this.onHole = false;
        }

        // The offset is in pixels: cell delta × roomSizeHd. For example, x from 2 to 5 with
        // roomSizeHd 40 gives tx = 120.
        int tx = (x - this.positionX) * GameState.roomSizeHd;
        int ty = (y - this.positionY) * GameState.roomSizeHd;
        final TranslateAnimation move = new TranslateAnimation(0, tx, 0, ty);
        move.setDuration(200);
        move.setRepeatCount(0);
        
        // State 3 makes onAnimationEnd call placeAt. This snaps the view into the target cell
        // without changing the grid a second time.
        animationState = 3;
        // The count is decremented in onAnimationEnd. isAnimating() stays true until every started
        // animation has ended.
        animatingCount++;
        
        this.targetX = x;
        this.targetY = y;
        
        // Starting the animation is posted to the UI thread, so animateTo may be called from
        // another thread.
        uiHandler.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                startAnimation(move);
            }
        });
    }

    /**
     * Starts an animation on the UI thread; MoveController posts it to uiHandler. It only starts
     * it: the poster has already moved the grid and counted the animation, and onAnimationEnd
     * finishes the move.
     */
    static final class AnimationRunner implements Runnable
    {
        private final View target;
        private final Animation animation;

        // owner is the box the move belongs to; MoveController passes it as the target too.
        AnimationRunner(BoxView owner, View target, Animation animation)
        {
            this.target = target;
            this.animation = animation;
        }

        @Override
        public void run()
        {
            target.startAnimation(animation);
        }
    }
    
    /**
     * Method to adjust the relative horizontal distance by the given number of cells
     * Updates the layout position of this View within the play view
     * @param cells   Number of cells to shift. Positive values shift right, negative values left.
     */
    public final void shiftHorizontally(int cells, boolean doUpdate, boolean showResize)
    {
        int oldX = this.positionX;
    	int newX = this.positionX + cells;

    	setPositionX(newX);
        
    	updateLayout();
        
        if (doUpdate)
        {
        	// The grid is updated only when the caller asks for it, because animateTo has already
        	// moved the grid value.
        	GameState.grid[positionY][oldX] -= 2;
            GameState.grid[positionY][newX] += 2;
        }
        
        //Update the image to indicate on a hole.
        if (showResize)
        {
        	if(GameState.grid[positionY][positionX] == 4)
            {
                setOnHole(true);
            }
            else
            {
            	setOnHole(false);
            }
        }
    }
    
    /**
     * Method to adjust the relative vertical distance by the given number of cells
     * Updates the layout position of this View within the play view
     * @param cells   Number of cells to shift. Positive values shift down, negative values up.
     */
    public final void shiftVertically(int cells, boolean doUpdate, boolean showResize)
    {
        int oldY = this.positionY;
    	int newY = this.positionY + cells;

    	setPositionY(newY);
        
    	updateLayout();

        if (doUpdate)
        {
	    	GameState.grid[oldY][this.positionX] -= 2;
	        GameState.grid[newY][this.positionX] += 2;
        }

        //Update the image to indicate on a hole.
        if (showResize)
        {
	        if(GameState.grid[positionY][positionX] == 4)
	        {
	            setOnHole(true);
	        }
	        else
	        {
	        	setOnHole(false);
	        }
        }
    }
    
    /**
     * Method to save the current x & y position as transform positions.
     */
    public final void saveTransformPosition()
	{
    	this.transformX = this.positionX;
		this.transformY = this.positionY;
	}
	
	/**
     * Method to get the last X-position during a transform.
     */
    public final int getPosXAtTransform()
    {
    	return transformX;
    }
    
    /**
     * Method to get the last Y-position during a transform.
     */
    public final int getPosYAtTransform()
    {
    	return transformY;
    }
    
	/**
     * Method to set the value under this cell during a transform operation like a slide.
     */
	public final void setCellValueAtTransform(int value) 
    {
		cellValue = value;
    }
	
    /**
     * Method to get the last cell value during a transform.
     */
    public final int getCellValueAtTransform()
    {
    	return cellValue;
    }
    
	/**
     * Method to get the box border color.
     */
    public final int getBorderColor() 
    {
    	return borderColor;
    }

    /**
     * Method to get the state flag.
     */
	public final int getStateTag() 
    {
		return stateTag;
    }
    
	/**
     * Method to set the state flag.
     * The state decides i.e specific image used in the view.
     */
	public final void setStateTag(int state) 
    {
    	this.stateTag = state;
    	
    	if (GameState.gameLevel == 21 || GameState.gameLevel == 22 || GameState.gameLevel == 23 ||
    			GameState.gameLevel == 51 || GameState.gameLevel == 52 ||
    			GameState.gameLevel == 47 || GameState.gameLevel == 48 ||
    			GameState.gameLevel == 63 || GameState.gameLevel == 64 || GameState.gameLevel == 65)
    	{
    		if (stateTag == 1)
	    	{
		    	switch (borderColor)
		        {
		        	case R.color.black:
		        		setImageBitmap(GameState.selectedBlackBitmap);
		        		break;
		        	case R.color.darkslategray:
		        		setImageBitmap(GameState.selectedDarkslategrayBitmap);
		        		break;
		        	case R.color.maroon:
		                setImageBitmap(GameState.selectedMaroonBitmap);
		                break;
		            case R.color.violet:
		            	setImageBitmap(GameState.selectedVioletBitmap);
		            	break;
		            default:
		            	setImageResource(GameState.selectedDefaultDrawable);
		            	break;
		        }
	    	}
	    	else if (onHole)
	    	{
		    	switch (borderColor)
		        {
		        	case R.color.black:
		        		setImageBitmap(GameState.holeSelectedBlackBitmap);
		        		break;
		        	case R.color.darkslategray:
		        		setImageBitmap(GameState.holeSelectedDarkslategrayBitmap);
		        		break;
		        	case R.color.maroon:
		                setImageBitmap(GameState.holeSelectedMaroonBitmap);
		                break;
		            case R.color.violet:
		            	setImageBitmap(GameState.holeSelectedVioletBitmap);
		            	break;
		            default:
		            	setImageResource(GameState.highlightedHoleDefaultDrawable);
		            	break;
		        }
	    	}
    	}
    }

    /**
     * Method to set the view to be on the hole depending the given flag.
     */
    public final void setOnHole(boolean isOnHole) 
    {
    	onHole = isOnHole;
    	if(onHole)
       	{
    		setHoleImage();
       	}
    	else
    	{
    		setDefaultImage();
    	}
    }

    /**
     * Method to check the view is on the hole or not.
     */
    public final boolean getOnHole() 
    {
        return onHole;
    }
   
    /**
     * Method to lay out the view at its current grid position,
     * centered inside its cell.
     */
    public final void updateLayout() 
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GameState.innerBoxSize, GameState.innerBoxSize);
        // The inset centres the smaller box inside the cell. For example, roomSizeHd 40 and
        // innerBoxSize 30 give a 5 px inset.
        int leftMargin = (GameState.roomSizeHd - GameState.innerBoxSize)/2;
        layoutParams.leftMargin = (positionX * GameState.roomSizeHd) + leftMargin;
        
        int topMargin = (GameState.roomSizeHd - GameState.innerBoxSize)/2;
        layoutParams.topMargin = (positionY * GameState.roomSizeHd) + topMargin ;
        
        this.setLayoutParams(layoutParams);
        this.setPadding(0, 0, 0, 0);
        this.setAdjustViewBounds(true);
    }
    
    /**
     * Sets the position of this View to its saved X,Y and,
     * if requested, restores the saved hole state.
     */
    public final void restoreState(boolean restoreHoleStatus) 
    {
    	// Position is restored without touching the grid or the last position. Callers must keep
    	// GameState.grid consistent themselves.
    	positionX = savedX;
    	positionY = savedY; 
        if (restoreHoleStatus) 
        {
        	setOnHole(savedOnHole); 
        }
        updateLayout();
    }
    
    /**
     * Saves the position and hole state of this View.
     */
    public final void saveState() 
    {
       savedX = positionX;
       savedY = positionY;
       savedOnHole = this.onHole;
    }
    
    /**
     * Callback function called by the system on end of animation.
     * This callback is executed in the UI thread of the application.
     */
    @Override
    protected final void onAnimationEnd() 
    {
        super.onAnimationEnd();
        
        switch(animationState)
        {
        	case 1:
                // targetX is passed as a relative cell count here. No code shown sets
                // animationState to 1 or 2.
                shiftHorizontally(targetX, false, true);
                animationState = 0;
                animatingCount--;
            	break;
            	
        	case 2:
                shiftVertically(targetY, false, true);
                animationState = 0;
                animatingCount--;
                break;
            	
            case 3:
            	placeAt(targetX, targetY, false);
                animationState = 0;
                animatingCount--;
                break;
        }
    }
}
