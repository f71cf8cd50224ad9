/*
 * Shows a dialog-styled offer of GameState.pointsFromAd points for watching the shared
 * GameState.rewardedVideoAd. Yes installs a listener on that Ad, shows it, strips the offer views
 * and bumps a saved Ad-view counter. No, or a Yes with no Ad, returns RESULT_CANCELED. When the Ad
 * closes, the listener credits and saves points only if closedTooEarly was cleared, then adds an
 * OK image whose DisplayAdResultListener returns RESULT_OK. The callbacks also update the
 * GameState flags adLoadAllowed, isAdLoading and adLoadFailed, and pick the next pointsFromAd when
 * a load completes.
 */
package lanberex.jbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class DisplayAd extends android.support.v7.app.AppCompatActivity {
    private Context context;
    private Handler handler = new Handler();
    private TextView messageView, pointsLabel;
    private ImageView okImageView;
    private LinearLayout contentLayout;
    private Bitmap okBitmap;
    /**
     * okHeightFactor is 3.5 / 2.5 = 1.4, so with roomSizeHd 40 the OK bitmap and its layout slot
     * are both 140 x 56 px.
     */
    float okWidthFactor = 3.5f, okHeightFactor = okWidthFactor / 2.5f;
    /**
     * Starts true; only onRewarded and onRewardedVideoAdLeftApplication set it false, so an Ad
     * closed without either callback earns no points.
     */
    boolean closedTooEarly = true;

    /**
     * With an empty body the back key does nothing, so the dialog closes only through Yes, No, OK
     * or the error path.
     */
    @Override
    public void onBackPressed() {
        //disable
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records whether super.onCreate has run, so the catch block calls it only when the try
        // did not.
        boolean created = false;
        try {
            // Called first, before any GameState size such as roomSizeHd is read below.
            AppUtils.restoreState(this, savedInstanceState);
            context = this;
            Bitmap bitmap = AppUtils.decodeBitmap(this.getResources(), R.mipmap.box_button_ok);
            // Scaled once to the exact pixel size of the OK image's layout params, so the image
            // needs no further scaling when added.
            okBitmap = AppUtils.scaleBitmap(bitmap, (int)(GameState.roomSizeHd * okWidthFactor), (int)(GameState.roomSizeHd * okHeightFactor));

            this.setTheme(android.R.style.Theme_Dialog);
            // requestWindowFeature must come before setContentView, which Android enforces by
            // throwing, so window setup precedes building the content.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable drawable = getResources().getDrawable(R.drawable.shape_transparent_background);
            getWindow().setBackgroundDrawable(drawable);

            this.setTitle("");
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
                // setFinishOnTouchOutside exists only from API 11, hence the guard; false keeps a
                // touch outside from closing the dialog.
                this.setFinishOnTouchOutside(false);
            }

            contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_offwhite));

            pointsLabel = new TextView(this);
            pointsLabel.setTextColor(getResources().getColor(R.color.green));
            pointsLabel.setTypeface(null, Typeface.BOLD);
            // Scales the TextView's default size in px, for example 42 px with titleTextScale 1.5
            // gives 63 px.
            pointsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsLabel.getTextSize() * GameState.titleTextScale);
            // This label and the message below read as one sentence, e.g. "25 points" then "are
            // ready for you!".
            pointsLabel.setText(GameState.pointsFromAd + " points");
            pointsLabel.setGravity(Gravity.CENTER);
            // Every row is 8 rooms wide with one-room side margins, so the box is about 10 rooms
            // across, e.g. 400 px with roomSizeHd 40.
            LinearLayout.LayoutParams pointsLabelParams = new LinearLayout.LayoutParams(8 * GameState.roomSizeHd, ViewGroup.LayoutParams.WRAP_CONTENT);
            pointsLabelParams.gravity = Gravity.CENTER;
            pointsLabelParams.leftMargin = GameState.roomSizeHd;
            pointsLabelParams.rightMargin = GameState.roomSizeHd;
            pointsLabel.setLayoutParams(pointsLabelParams);
            contentLayout.addView(pointsLabel);


            messageView = new TextView(this);
            messageView.setTextColor(getResources().getColor(R.color.darkslategray));
            messageView.setTypeface(null, Typeface.BOLD);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() * GameState.bodyTextScale);
            messageView.setText("are ready for you!\n\nThese points will be added to your balance after you watch an Ad.\n\nDo you want to watch an Ad now?");
            messageView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(8 * GameState.roomSizeHd, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageParams.gravity = Gravity.CENTER;
            messageParams.leftMargin = GameState.roomSizeHd;
            messageParams.rightMargin = GameState.roomSizeHd;
            messageView.setLayoutParams(messageParams);
            contentLayout.addView(messageView);

            final Button yesButton = new Button(this);
            yesButton.setTextColor(getResources().getColor(R.color.black));
            yesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_green));
            yesButton.setTypeface(null, Typeface.BOLD);
            yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, yesButton.getTextSize() * GameState.bodyTextScale);
            yesButton.setText("Yes, please show Ad");
            yesButton.setGravity(Gravity.CENTER);
            // 1.5 rooms truncated to int, e.g. 60 px with roomSizeHd 40.
            yesButton.setMinimumHeight((int)(1.5 *  GameState.roomSizeHd));
            LinearLayout.LayoutParams yesButtonParams = new LinearLayout.LayoutParams(8 * GameState.roomSizeHd, ViewGroup.LayoutParams.WRAP_CONTENT);
            yesButtonParams.gravity = Gravity.CENTER;
            yesButtonParams.leftMargin = GameState.roomSizeHd;
            yesButtonParams.rightMargin = GameState.roomSizeHd;
            yesButtonParams.topMargin = GameState.roomSizeHd;
            yesButton.setLayoutParams(yesButtonParams);
            contentLayout.addView(yesButton);

            final Button noButton = new Button(this);
            noButton.setTextColor(getResources().getColor(R.color.offwhite));
            noButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_maroon));
            noButton.setTypeface(null, Typeface.BOLD);
            noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, noButton.getTextSize() * GameState.bodyTextScale);
            noButton.setText("No, leave it");
            noButton.setGravity(Gravity.CENTER);
            noButton.setMinimumHeight((int)(1.5 *  GameState.roomSizeHd));
            LinearLayout.LayoutParams noButtonParams = new LinearLayout.LayoutParams(8 * GameState.roomSizeHd, ViewGroup.LayoutParams.WRAP_CONTENT);
            noButtonParams.gravity = Gravity.CENTER;
            noButtonParams.leftMargin = GameState.roomSizeHd;
            noButtonParams.rightMargin = GameState.roomSizeHd;
            noButtonParams.topMargin = GameState.roomSizeHd;
            noButtonParams.bottomMargin = GameState.roomSizeHd;
            noButton.setLayoutParams(noButtonParams);
            contentLayout.addView(noButton);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // With no Ad object to show, loading is allowed again and the dialog closes as
                    // cancelled.
                    if(GameState.rewardedVideoAd == null) {
                        //no Ad available, finish the activity
                        setResult(Activity.RESULT_CANCELED);
                        GameState.adLoadAllowed = true;
                        finish();
                        return;
                    }
                    // Blocks new Ad loads while this one plays; it is set back to true only in
                    // onRewardedVideoAdClosed() when no Ad is loaded or loading, or in the no-Ad
                    // branch above.
                    GameState.adLoadAllowed = false; //do not allow loading of new Ad until current one is over
                    //allow the user to view the Ad
                    GameState.rewardedVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener(){
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            //pick the points offered for the next Ad
                            GameState.isAdLoading = false;
                            GameState.adLoadFailed = false;
                            Random random = new Random(System.currentTimeMillis());
                            // Inclusive range: with minAdPoints 10 and maxAdPoints 50, nextInt(41)
                            // yields 0..40, giving 10..50; nextInt throws unless maxAdPoints is at
                            // least minAdPoints.
                            GameState.pointsFromAd = random.nextInt(GameState.maxAdPoints - GameState.minAdPoints + 1) + GameState.minAdPoints;
                        }
                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                            // Clearing isAdLoading lets the closed handler below turn
                            // adLoadAllowed back on.
                            GameState.adLoadFailed = true;
                            GameState.isAdLoading = false;
                        }
                        @Override
                        public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                            // The reward callback is what marks the Ad as fully watched.
                            closedTooEarly = false;
                        }
                        @Override
                        public void onRewardedVideoAdOpened() {
                        }
                        @Override
                        public void onRewardedVideoStarted() {
                        }
                        @Override
                        public void onRewardedVideoAdClosed() {
                            //show the result and the OK button
                            if(closedTooEarly) {
                                messageView.setText("No points are earned because you have closed the Ad too early.");
                            } else {
                                // The in-memory total rises first; a failed write is swallowed, so
                                // the thanks text still shows while the saved total stays as
                                // before.
                                GameState.totalPoints += GameState.pointsFromAd;
                                try {
                                    SharedPreferences sharedPreferences = getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt(getString(R.string.total_points_key), GameState.totalPoints);
                                    editor.commit();
                                } catch (Exception ex) {

                                }
                                messageView.setText("Thanks for watching the Ad. " + GameState.pointsFromAd + " points will be now added to your balance!");
                            }
                            // New params add a top margin because pointsLabel, which sat above,
                            // was removed when the Ad was shown.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(8 * GameState.roomSizeHd, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;
                            layoutParams.topMargin = GameState.roomSizeHd;
                            layoutParams.leftMargin = GameState.roomSizeHd;
                            layoutParams.rightMargin = GameState.roomSizeHd;
                            messageView.setLayoutParams(layoutParams);

                            // The OK image is created only here, so RESULT_OK can be returned only
                            // after the Ad has closed.
                            okImageView = new ImageView(context);
                            okImageView.setImageBitmap(okBitmap);
                            okImageView.setClickable(true);
                            okImageView.setOnClickListener(new DisplayAdResultListener(DisplayAd.this));
                            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams((int)(okWidthFactor * GameState.roomSizeHd), (int)(okHeightFactor * GameState.roomSizeHd));
                            okParams.gravity = Gravity.CENTER_HORIZONTAL;
                            okParams.topMargin = 2 * GameState.roomSizeHd;
                            okParams.bottomMargin = GameState.roomSizeHd;
                            okImageView.setLayoutParams(okParams);
                            contentLayout.addView(okImageView);

                            // When rewardedVideoAd is null, the check is skipped and loading is
                            // re-enabled.
                            if (GameState.rewardedVideoAd != null) {
                                //keep loading disabled while an Ad is loaded or loading
                                if(GameState.rewardedVideoAd.isLoaded() || GameState.isAdLoading) {
                                    return;
                                }
                            }
                            // enable loading of new Ad from next go
                            GameState.adLoadAllowed = true;


                        }
                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            // Leaving the app through the Ad also counts as watched, so points are
                            // credited on close.
                            closedTooEarly = false;
                        }
                    });
                    // Views are removed after show(); messageView stays in the layout, emptied,
                    // because the closed handler reuses it for the result text.
                    GameState.rewardedVideoAd.show();
                    //remove info. message views
                    messageView.setText("");
                    contentLayout.removeView(pointsLabel);
                    contentLayout.removeView(yesButton);
                    contentLayout.removeView(noButton);
                    try {
                        SharedPreferences sharedPreferences = getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
                        // A missing key reads as 0, so the first counted view stores 1.
                        int total = sharedPreferences.getInt(getResources().getString(R.string.total_ad_views_key), 0);
                        total++;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(getString(R.string.total_ad_views_key), total);
                        editor.commit();
                    } catch (Exception ex) {
                        //not increase
                    }
                    return;
                }
            });
            // No returns RESULT_CANCELED without changing adLoadAllowed or any saved value.
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }
            });
            if(GameState.soundEnabled) {
                try {
                    // Plays once as the dialog opens; any exception from the sound pool is ignored
                    // so the dialog still shows.
                    GameState.soundPool.play(GameState.adSound, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
                } catch (Exception ex) {

                }
            }

            // super.onCreate is called late, after state restore and window setup; if anything
            // above throws, the catch calls it and closes the dialog behind an error box.
            super.onCreate(savedInstanceState);
            // Set right after super.onCreate, so if setContentView throws, the catch does not call
            // super.onCreate a second time.
            created = true;
            setContentView(contentLayout);
        } catch (Exception runex) {
            if (!created) {
                // An activity that finishes without having called super.onCreate makes Android
                // throw, so it is called here before finishing.
                super.onCreate(savedInstanceState);
            }
            // The exception's toString is shown to the user, e.g. its class name and message.
            String errorMessage = "Some errors occurred in " + DisplayAd.class.getSimpleName() + ". Please try again later.\n\nError Details: " + runex.toString();
            Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
            intent.putExtra("displayMessage", errorMessage);
            // Type 1 makes DisplayMsgBox show a single OK image.
            intent.putExtra("messageBoxType", 1);
            startActivity(intent);
            // The error box is started first, then this dialog finishes as cancelled behind it.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        //reclaim reference to bitmap
        super.onDestroy();
        // Cleared after super.onDestroy; nothing in this class reads okBitmap after this point.
        okBitmap = null;
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The saved keys must match those AppUtils.restoreState reads back in onCreate.
        super.onSaveInstanceState(savedInstanceState);
        // These values come from GameState statics, not from this activity's views, so a recreated
        // dialog starts again from the offer screen.
        savedInstanceState.putInt("game_level", GameState.gameLevel);
        savedInstanceState.putBoolean("is_sound_enabled", GameState.soundEnabled);
        savedInstanceState.putInt("screen_height", GameState.screenHeight);
        savedInstanceState.putInt("screen_width", GameState.screenWidth);
        savedInstanceState.putInt("room_size_hd", GameState.roomSizeHd);
        savedInstanceState.putInt("total_points", GameState.totalPoints);
        savedInstanceState.putInt("last_moved_box", GameState.lastMovedBox);
        savedInstanceState.putSerializable("player_mode", GameState.playerMode);
        savedInstanceState.putSerializable("points_from_ad", GameState.pointsFromAd);
    }
}
