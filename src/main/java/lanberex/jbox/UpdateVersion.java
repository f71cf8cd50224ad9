package lanberex.jbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Dialog activity that checks whether a newer version of the game is available.
 * When a newer version is known, buttons to update through Google Play or to
 * cancel the operation are shown.
 * This dialog can not be cancelled using back button.
 */
public class UpdateVersion extends android.support.v7.app.AppCompatActivity 
{
    //UI components of the dialog
    Context context;
    LinearLayout rootLayout;
    TextView messageView;
    RelativeLayout buttonRow;
    TextView cancelButton;
    TextView updateButton;
    ImageView spinner;

    private static ConnectivityManager connectivityManager;
    
    /**
     * Runs the version check off the UI thread and updates the dialog in onPostExecute on the UI
     * thread. The task writes the activity fields hasError and errorMessage, so it must not be
     * reused after the activity is gone.
     */
    private final class VersionCheckTask extends AsyncTask 
    {
        @Override
        protected final Object doInBackground(Object[] params) 
        {
            return runVersionCheck();
        }
        
        private Void runVersionCheck()
        {
        	try
        	{
        		//Request the version code and mark the check as running
        		GameState.loading = true;
        		GameState.released = false;
        		
        		long versionCode = FirebaseStore.loadVersionCode();
        		// A non-positive return means the request could not be started. Only a positive
        		// value waits for the asynchronous result.
        		if (versionCode > 0)
        		{
        			// wait() needs the monitor of this task object, so the synchronized block is
        			// required. Without it wait() throws IllegalMonitorStateException, which the
        			// outer catch would report as an error.
        			synchronized(this)
        			{
        				//Wait for the version code to be retrieved by the async persistence 
        				//operations or for timeout to happen.
            			int waitCount;
            			// Polls for up to 20 × 500 ms, about 10 seconds. The loop ends early once
            			// loading is cleared, and the wait releases this task's
            			// monitor while it sleeps.
            			for (waitCount = 0; GameState.loading && waitCount < 20; waitCount++)
            			{
             				wait(500L);
            			}
            			
            			// The flag is still set only when no result came within the 20 waits. In
            			// that case the check is marked cancelled so later results from the
            			// persistence callbacks are ignored.
            			if (GameState.loading)
            			{
            				hasError = true;
        	       			errorMessage = "Unable to get the version code due to some network error. Please try again later.\n\nError Details: Timeout happened while doing an Async task on the network.";
        	       			GameState.loading = false;
        	       			GameState.released = true;
            			}
            			//Deal with successful network operation or persistence operation with error conditions.
    	       			else if (GameState.hasError)  
    	       			{
    	       				hasError = true;
    	       				errorMessage = "Unable to get the version code due to some network error. Please try again later.\n\nError Details: " + GameState.errorMessage;
    	       			}
        			}
        		}
        		else  //Version code retrieval operation itself failed- Unhappy path case
        		{
        			// The running flag is cleared on every failure path so that no other waiter
        			// keeps polling.
        			GameState.loading = false;
        			hasError = true;
        			errorMessage = "Unable to get the version code due to some network error. Please try again later.";
        			if (GameState.hasError)
            		{
           				errorMessage += " Error Details: " + GameState.errorMessage; 
            		}
        		}
        	}
        	catch (Exception e)
			{
    			GameState.loading = false;
    			hasError = true;
				errorMessage = "Unable to get the version code due to some network error. Please try again later.\n\nError Details: " + e.toString();
			}

        	//If an error message is to be displayed then check the actual network status
        	//to see if errors are due to network outage.
        	//Show appropriate message in case of no internet connectivity.
           	if (hasError && !AppUtils.isNetworkConnected(connectivityManager))
           	{
           		errorMessage = getString(R.string.no_internet_error_msg);
           	}
        	
            return null;
        }
        
        @Override
		protected final void onPostExecute(Object result) 
        {
        	try
        	{
	        	//Remove spinner animation and replace with proper 
	        	//text display based on the check result
	        	spinner.setVisibility(ImageView.INVISIBLE);
	        	// The spinner is removed from the layout, not just hidden, so the button row moves
	        	// up into its space.
	        	rootLayout.removeView(spinner);
	        	
	        	if (hasError)
	        	{
	        		//Display the error message in red color.
	    			messageView.setText(errorMessage);
	            	messageView.setTextColor(getResources().getColor(R.color.red));
	        	}
	        	else
	        	{
	        		// This uses the same threshold as onCreate. Above 23 the expired message and
	        		// the Update button are shown; otherwise the dialog reports it is up to date.
	        		if (23 < GameState.versionCode)
	        		{
		        		//Display text informing that new update is available for the game along with Update & Cancel button
	        			messageView.setText(expiredMessage);
		        		// The size is scaled again here. Because the spinner branch of onCreate
		        		// never scaled messageView, the scale is applied exactly once.
		        		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * GameState.fontScale);
		            	cancelButton.setText("Cancel");
		            	
		            	RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		        		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        		// The Cancel button was centred in the spinner layout. It is moved left to
		        		// make room for the Update button on the right.
		        		cancelParams.leftMargin = GameState.roomSizeHd;
		        		cancelButton.setLayoutParams(cancelParams);
		        		updateButton.setVisibility(TextView.VISIBLE);
	        		}
	        		else
	        		{
	        			//Display text informing that update is not available only the Cancel button
	        			messageView.setText(upToDateMessage);
	        			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * GameState.fontScale);
	        		}
	        	}
        	}
        	catch (Exception e)
			{
				//Ignore UI errors and keep the dialog open.
			}
        }
    }

    int spinnerWidthUnits = 8;
    int spinnerHeightUnits = 1;
   
    boolean hasError = false;
    String errorMessage = "";
    
    String upToDateMessage = "This version of Jbox is up-to-date. No further update is available at present.";
    String expiredMessage = "This version of Jbox has expired. Please check for the updates & download the latest version today.";

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// This runs before super.onCreate and before the window features. requestWindowFeature
    	// must come before setContentView, which is called last.
    	AppUtils.restoreState(this, savedInstanceState);

        context = this;
        //Build the spinner animation at this size
        AppUtils.resizeSpinner(context, spinnerWidthUnits * GameState.roomSizeHd, spinnerHeightUnits * GameState.roomSizeHd);

    	// The dialog theme is set before super.onCreate so that the theme takes effect.
    	setTheme(android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable transparentBackground = getResources().getDrawable(R.drawable.shape_transparent_background);
		getWindow().setBackgroundDrawable(transparentBackground);

        this.setTitle("");
        // setFinishOnTouchOutside exists only from API 11. Together with the disabled back button
        // it keeps the dialog open until a button is pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	this.setFinishOnTouchOutside(false);
        }
        
        //Create the UI components
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_white));
        
        // With versionCode above 23 the network check is skipped entirely and no VersionCheckTask
        // is started. In that case spinner stays null and connectivityManager stays unset.
        if (GameState.versionCode > 23)
        {
        	//A newer version is already known: directly display the expiry message
        	//along with the Cancel & Update buttons
        	messageView = new TextView(this);
            messageView.setBackgroundColor(getResources().getColor(R.color.transparent));
            messageView.setTextColor(getResources().getColor(R.color.darkslategray));
            messageView.setTypeface(null, Typeface.BOLD);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * GameState.fontScale);
            messageView.setText(expiredMessage);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(2 * GameState.screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageParams.gravity = Gravity.CENTER_HORIZONTAL;
            messageParams.leftMargin = GameState.roomSizeHd;
            messageParams.rightMargin = GameState.roomSizeHd;
            messageParams.topMargin = GameState.roomSizeHd;
            messageView.setLayoutParams(messageParams);
            rootLayout.addView(messageView);

            //Create the buttons row with Cancel & Update buttons
            buttonRow = new RelativeLayout(this);
            buttonRow.setBackgroundColor(getResources().getColor(R.color.transparent));
            cancelButton = new TextView(this);
            cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray_no_border));
            cancelButton.setTextColor(getResources().getColor(R.color.offwhite));
            cancelButton.setTypeface(null, Typeface.BOLD);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelButton.getTextSize() * GameState.fontScale);
            cancelButton.setText("Cancel");
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setMinimumHeight((int)(1.5 * GameState.roomSizeHd));
            cancelButton.setMinimumWidth(3 * GameState.roomSizeHd);

            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cancelParams.leftMargin = GameState.roomSizeHd;
            cancelButton.setLayoutParams(cancelParams);
            buttonRow.addView(cancelButton);
            
            cancelButton.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public final void onClick(View view) 
    			{
					setResult(RESULT_CANCELED);
					finish();
    			}
    		});

            updateButton = new TextView(this);
            updateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray_no_border));
            updateButton.setTextColor(getResources().getColor(R.color.offwhite));
            updateButton.setTypeface(null, Typeface.BOLD);
            updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateButton.getTextSize() * GameState.fontScale);
            updateButton.setText("Update");
            updateButton.setGravity(Gravity.CENTER);
            updateButton.setMinimumHeight((int)(1.5 * GameState.roomSizeHd));
            updateButton.setMinimumWidth(3 * GameState.roomSizeHd);

            RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		updateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		updateParams.rightMargin = GameState.roomSizeHd;
    		updateButton.setLayoutParams(updateParams);
    		buttonRow.addView(updateButton);
            
            updateButton.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public final void onClick(View view) 
    			{
    				try
    				{
    					//Generate intent with the URI for the Jbox app as published in Google Play
    					//and navigate user to the Jbox app page in Google Play
    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lanberex.jbox"));
    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			    	startActivity(intent);
    				}
    				catch (Exception e)
    				{
    			    	try 
    			        {
    						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=lanberex.jbox"));
    						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    						startActivity(intent);
    			        } 
    			        catch (Exception e2) 
    			        {
    			            //Ignore if the store page can not be opened
    			        }
    				}
    				// The dialog closes with RESULT_CANCELED whether or not a store page could be
    				// opened.
    				setResult(RESULT_CANCELED);
					finish();
    			}
    		});
            
        }
        else
        {
	        //Create a text message indicating the update check is going on displayed along with a progress spinner
	        messageView = new TextView(this);
	        messageView.setBackgroundColor(getResources().getColor(R.color.transparent));
	        messageView.setTextColor(getResources().getColor(R.color.darkslategray));
	        messageView.setTypeface(null, Typeface.BOLD);
	        messageView.setText("Checking for updates...");
	        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
	        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(2 * GameState.screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
	        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
	        messageParams.leftMargin = GameState.roomSizeHd;
	        messageParams.rightMargin = GameState.roomSizeHd;
	        messageParams.topMargin = GameState.roomSizeHd;
	        messageView.setLayoutParams(messageParams);
	        rootLayout.addView(messageView);
	
	        //Create the progress spinner ImageView
	        spinner = new ImageView(this);
	        
	        // spinnerAnimation is shared static state and is nulled in onDestroy. It is used only
	        // when the animation is not skipped.
	        if (!GameState.skipSpinnerAnimation)
	        {
	        	spinner.setBackgroundDrawable(GameState.spinnerAnimation);
	        }
	        
	        spinner.setClickable(false);
	        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(spinnerWidthUnits * GameState.roomSizeHd, spinnerHeightUnits * GameState.roomSizeHd);
	        spinnerParams.gravity = Gravity.CENTER_HORIZONTAL;
	        spinnerParams.topMargin = GameState.roomSizeHd/2;
	        spinner.setLayoutParams(spinnerParams);
	        rootLayout.addView(spinner);
	    	//Start the frame animation of the spinner
	        if (!GameState.skipSpinnerAnimation)
	        {
	        	GameState.spinnerAnimation.start();
	        }

	        //Create the buttons row with Close & Update buttons
	        buttonRow = new RelativeLayout(this);
	        buttonRow.setBackgroundColor(getResources().getColor(R.color.transparent));
	        cancelButton = new TextView(this);
	        cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray_no_border));
	        cancelButton.setTextColor(getResources().getColor(R.color.offwhite));
	        cancelButton.setTypeface(null, Typeface.BOLD);
	        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelButton.getTextSize() * GameState.fontScale);
	        cancelButton.setText("Close");
	        cancelButton.setGravity(Gravity.CENTER);
	        cancelButton.setMinimumHeight((int)(1.5 * GameState.roomSizeHd));
	        cancelButton.setMinimumWidth(3 * GameState.roomSizeHd);

	        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			cancelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			cancelButton.setLayoutParams(cancelParams);
			buttonRow.addView(cancelButton);
	        
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public final void onClick(View view) 
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			});

	        updateButton = new TextView(this);
	        updateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray_no_border));
	        updateButton.setTextColor(getResources().getColor(R.color.offwhite));
	        updateButton.setTypeface(null, Typeface.BOLD);
	        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateButton.getTextSize() * GameState.fontScale);
	        updateButton.setText("Update");
	        updateButton.setGravity(Gravity.CENTER);
	        updateButton.setMinimumHeight((int)(1.5 * GameState.roomSizeHd));
	        updateButton.setMinimumWidth(3 * GameState.roomSizeHd);
	        // The button is invisible rather than gone, so it keeps its space in the row until
	        // onPostExecute shows it.
	        updateButton.setVisibility(TextView.INVISIBLE);

	        RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			updateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			updateParams.rightMargin = GameState.roomSizeHd;
			updateButton.setLayoutParams(updateParams);
			buttonRow.addView(updateButton);
	        
			updateButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public final void onClick(View view) 
				{
					try
					{
						//Generate intent with the URI for the Jbox app as published in Google Play
						//and navigate user to the Jbox app page in Google Play
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lanberex.jbox"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	startActivity(intent);
					}
					catch (Exception e)
					{
				    	try 
				        {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=lanberex.jbox"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
				        } 
				        catch (Exception e2) 
				        {
				            //Ignore if the store page can not be opened
				        }
					}
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			
			//Start the actual version check asynchronously
	        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	new VersionCheckTask().execute();
        }

        //Add the buttons row below the message
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRowParams.topMargin = (int)(1.5 * GameState.roomSizeHd);
        buttonRowParams.bottomMargin = GameState.roomSizeHd;
        buttonRowParams.gravity = Gravity.CENTER;
        buttonRow.setLayoutParams(buttonRowParams);
        rootLayout.addView(buttonRow);
        
        //Play the click sound
        if(GameState.soundEnabled)
		{
        	try
        	{
				// Any playback failure is ignored so that the dialog still opens.
				GameState.soundPool.play(GameState.clickSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
			}
			catch(Exception e)
			{
			}
		}

        // super.onCreate is called late, after the window features and views are set up.
        // setContentView must stay last.
        super.onCreate(savedInstanceState);
        setContentView(rootLayout);
    }

    @Override
    public void onBackPressed() 
    {
       //Back-button press action is disabled.
       //The dialog goes away only through its Cancel, Close or Update buttons.
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
	protected void onDestroy() 
    {
		super.onDestroy();
		
		// The shared animation is released here. The next dialog's onCreate builds a new one
		// through AppUtils.resizeSpinner before starting it.
		GameState.spinnerAnimation = null;
		
    	//Setting the cancel flag since the activity is getting destroyed.
		GameState.released = true;
		connectivityManager = null;
	}
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);

        // The global game state is stored so it can be rebuilt if the process is killed while this
        // dialog is on top.
        outState.putInt("game_level",GameState.gameLevel);
    	outState.putBoolean("is_sound_enabled", GameState.soundEnabled);
    	
        outState.putInt("screen_height",GameState.screenHeight);
    	outState.putInt("screen_width",GameState.screenWidth);
    	outState.putInt("room_size_hd",GameState.roomSizeHd);

    	outState.putInt("total_points",GameState.totalPoints);
        outState.putInt("last_moved_box",GameState.lastMovedBox);

        outState.putSerializable("player_mode", GameState.playerMode);
    	outState.putSerializable("points_from_ad", GameState.pointsFromAd);
    }
}
