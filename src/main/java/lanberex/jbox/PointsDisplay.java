/*
 * Shows a dialog-styled pop-up for unlocking a level pack with points. onCreate reads the pack
 * number and a My Creation flag from the intent, then builds one of three layouts. The first is a
 * come-back-later notice when My Creation still needs more completed levels. The second is a cost
 * summary with Cancel and Unlock when the shared GameState balance covers the pack price. The
 * third is an insufficient-balance notice. Unlocking deducts the price, marks the pack unlocked in
 * GameState and shared preferences, selects the pack's first level and finishes with RESULT_OK;
 * every cancel button finishes with RESULT_CANCELED.
 */
package lanberex.jbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PointsDisplay extends AppCompatActivity {

    /**
     * Kept so the unlock click listener can hand this activity to AppUtils.getPackUnlockedKey.
     */
    private Context context;

    private Bitmap cancelButtonBitmap;
    /**
     * Cancel button width as a multiple of roomSizeHd; it is used both to scale the bitmap and to
     * size the button's layout, so the image fits its view exactly.
     */
    private int cancelButtonWidthFactor = 4;
    private Bitmap unlockButtonBitmap;
    /**
     * The unlock width factor also sets the cancel button's right margin and the width of the
     * two-button row.
     */
    private int unlockButtonWidthFactor = 4;

    /**
     * Index into GameState.packUnlockPoints, isPackUnlocked and packLevels; it stays 0 when the
     * intent carries no extras.
     */
    private int packNumber;
    /**
     * When true, the completed-level requirement is checked before the points balance.
     */
    private boolean isMyCreation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Game state is restored from the saved bundle before any GameState value, such as
        // roomSizeHd, is used below for sizing.
        AppUtils.restoreState(this, savedInstanceState);

        // Both bitmaps are scaled once here to four roomSizeHd wide by one tall; for a roomSizeHd
        // of 40 that is 160 by 40 pixels. Only the sufficient-balance layout uses them.
        unlockButtonBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_unlock), GameState.roomSizeHd * unlockButtonWidthFactor, GameState.roomSizeHd);
        cancelButtonBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_cancel), GameState.roomSizeHd * cancelButtonWidthFactor, GameState.roomSizeHd);

        context = this;
        // Theme and window feature are set before super.onCreate and setContentView, both of which
        // run at the end of onCreate; requestWindowFeature must come before setContentView.
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Drawable d = getResources().getDrawable(R.drawable.shape_transparent_background);
        getWindow().setBackgroundDrawable(d);
        setTitle("");

        // get data from previous activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys give pack 0 and a request that is not for My Creation.
            packNumber = extras.getInt("packNumber", 0);
            isMyCreation = extras.getBoolean("isMyCreation", false);
        }
        // create contents of the pop-up window

        LinearLayout winContent = new LinearLayout(this);
        winContent.setOrientation(LinearLayout.VERTICAL);
        winContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_white));

        // add points image
        ImageView pointsImage = new ImageView(this);
        pointsImage.setImageResource(GameState.pointsImageResId);
        // The points icon is a square one and a half rooms wide; a roomSizeHd of 40 gives 60 by 60
        // pixels.
        LinearLayout.LayoutParams pointsImageParams = new LinearLayout.LayoutParams(
                (int) (GameState.roomSizeHd * 1.5),
                (int) (GameState.roomSizeHd * 1.5)
        );
        pointsImageParams.topMargin = GameState.roomSizeHd / 2;
        pointsImageParams.gravity = Gravity.CENTER;
        pointsImage.setLayoutParams(pointsImageParams);
        winContent.addView(pointsImage);


        // add total points balance
        TextView totalPointsTextView = new TextView(this);
        totalPointsTextView.setTextColor(getResources().getColor(R.color.black));
        // getTextSize returns pixels, so the default size is multiplied by balanceTextScale and
        // set back in pixel units.
        totalPointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, totalPointsTextView.getTextSize() * GameState.balanceTextScale);
        totalPointsTextView.setText("Your balance is " + GameState.totalPoints + ".");

        totalPointsTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams totalPointsLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        totalPointsLayoutParams.bottomMargin = GameState.roomSizeHd;
        totalPointsLayoutParams.gravity = Gravity.CENTER;
        totalPointsTextView.setLayoutParams(totalPointsLayoutParams);
        winContent.addView(totalPointsTextView);

        // check if user is trying to unlock my creation and if the required level count is not completed.
        SharedPreferences settings = getSharedPreferences(GameState.sharedPrefsName, Context.MODE_PRIVATE);
        // The highest level recorded in shared preferences counts as the number of completed
        // levels; it is 0 when nothing is stored.
        int completedLevels = settings.getInt(getString(R.string.highest_level_key), 0);

        // When My Creation's requirement is already met, the request falls through to the ordinary
        // balance check for packNumber.
        if (isMyCreation && completedLevels < GameState.myCreationRequiredLevels) {
            // display message to come back later, after completing the required levels
            TextView myCreationInstruction = new TextView(this);
            myCreationInstruction.setTextColor(getResources().getColor(R.color.black));
            myCreationInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, myCreationInstruction.getTextSize() * GameState.messageTextScale);
            myCreationInstruction.setGravity(Gravity.CENTER);
            // The three texts differ only in how the count is worded: 5 completed reads "5
            // levels", 1 reads "1 level", and 0 reads "no level".
            if (completedLevels > 1) {
                myCreationInstruction.setText("My Creation is a place where you can design a game board on your own, save it and share it with your friends. A game within a game ! But to unlock this, you need to first complete " + GameState.myCreationRequiredLevels + " levels. You have completed " + completedLevels + " levels so far. Please come back later.");
            } else if (completedLevels == 1) {
                myCreationInstruction.setText("My Creation is a place where you can design a game board on your own, save it and share it with your friends. A game within a game ! But to unlock this, you need to first complete " + GameState.myCreationRequiredLevels + " levels. You have completed 1 level so far. Please come back later.");
            } else {
                myCreationInstruction.setText("My Creation is a place where you can design a game board on your own, save it and share it with your friends. A game within a game ! But to unlock this, you need to first complete " + GameState.myCreationRequiredLevels + " levels. You have completed no level so far. Please come back later.");
            }
            LinearLayout.LayoutParams myCreationInstructionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Multiplying before dividing keeps integer precision: a 1080-pixel screen gives 1080
            // * 3 / 5 = 648, whereas 3 / 5 alone would be 0.
            int maxLayoutWidth = GameState.screenWidth * 3 / 5;
            myCreationInstructionParams.width = maxLayoutWidth;
            myCreationInstructionParams.leftMargin = GameState.roomSizeHd;
            myCreationInstructionParams.rightMargin = GameState.roomSizeHd;
            myCreationInstructionParams.topMargin = 0;
            myCreationInstructionParams.gravity = Gravity.CENTER;
            myCreationInstruction.setLayoutParams(myCreationInstructionParams);
            winContent.addView(myCreationInstruction);



            ImageView cancelButton = new ImageView(this);
            // This layout uses the cancel image resource at 2.5 by 1 roomSizeHd rather than the
            // pre-scaled bitmap.
            cancelButton.setImageResource(GameState.cancelButtonResId);
            cancelButton.setClickable(true);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Cancelling leaves points and unlock state untouched.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (GameState.roomSizeHd * 2.5),
                    GameState.roomSizeHd
            );
            buttonParams.topMargin = GameState.roomSizeHd;
            buttonParams.bottomMargin = GameState.roomSizeHd;
            buttonParams.gravity = Gravity.CENTER;
            buttonParams.weight = 2;
            cancelButton.setLayoutParams(buttonParams);
            winContent.addView(cancelButton);

        } else if (GameState.totalPoints >= GameState.packUnlockPoints[packNumber]) {

            // Display the cost of the pack
            TextView costOfThePack = new TextView(this);
            // Reached when the balance is at least the price; equal values are enough, so a
            // balance of 300 against a price of 300 leaves 0.
            costOfThePack.setTextColor(getResources().getColor(R.color.black));
            costOfThePack.setTextSize(TypedValue.COMPLEX_UNIT_PX, costOfThePack.getTextSize() * GameState.messageTextScale);
            // With a balance of 500 and a price of 300, the text ends with "Your balance will
            // become 200."
            costOfThePack.setText(GameState.packUnlockPoints[packNumber] + " points are required to unlock this pack. Your balance will become " + (GameState.totalPoints - GameState.packUnlockPoints[packNumber]) + ".");

            costOfThePack.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams costOfThePackParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            costOfThePackParams.leftMargin = GameState.roomSizeHd;
            costOfThePackParams.rightMargin = GameState.roomSizeHd;
            costOfThePackParams.bottomMargin = GameState.roomSizeHd / 2;
            costOfThePackParams.gravity = Gravity.CENTER;
            costOfThePack.setLayoutParams(costOfThePackParams);
            winContent.addView(costOfThePack);

            RelativeLayout buttonHoldingRelativeLayout = new RelativeLayout(this);
            buttonHoldingRelativeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

            ImageView cancelButton = new ImageView(this);
            cancelButton.setImageBitmap(cancelButtonBitmap);
            cancelButton.setClickable(true);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            // Cancel sits at the row's left edge and Unlock at its right edge. In a row nine
            // roomSizeHd wide, each button takes four and one roomSizeHd remains between them,
            // which is 360, 160 and 40 pixels for a roomSizeHd of 40.
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(GameState.roomSizeHd * cancelButtonWidthFactor,
                    GameState.roomSizeHd
            );
            buttonLayoutParams.rightMargin = GameState.roomSizeHd * (unlockButtonWidthFactor + 1);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cancelButton.setLayoutParams(buttonLayoutParams);
            buttonHoldingRelativeLayout.addView(cancelButton);


            ImageView unlockButton = new ImageView(this);
            unlockButton.setImageBitmap(unlockButtonBitmap);
            unlockButton.setClickable(true);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // update points
                    GameState.totalPoints -= GameState.packUnlockPoints[packNumber];
                    // The in-memory balance and unlock flag change first. They stay changed even
                    // if the preference write below throws, because that exception is ignored.
                    GameState.isPackUnlocked[packNumber] = true;

                    // unlock the selected pack and select its first level
                    String sharedPrefKey = AppUtils.getPackUnlockedKey(packNumber, context);
                    // The per-pack key comes from AppUtils and the pack number; the balance and
                    // the unlock flag are then written in one commit.
                    try {
                        SharedPreferences sharedPref = getSharedPreferences(GameState.sharedPrefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(getString(R.string.total_points_key), GameState.totalPoints);
                        editor.putBoolean(sharedPrefKey, true);
                        editor.commit();
                    } catch (Exception e) {
                        // do nothing
                    }
                    // Selects the just-unlocked pack and its first level, taken from packLevels,
                    // so the caller can start it after RESULT_OK.
                    GameState.currentPack = packNumber;
                    GameState.currentLevel = 0;
                    GameState.gameLevel = GameState.packLevels[GameState.currentPack][GameState.currentLevel];

                    setResult(RESULT_OK);
                    finish();
                }
            });

            buttonLayoutParams = new RelativeLayout.LayoutParams(
                    GameState.roomSizeHd * unlockButtonWidthFactor,
                    GameState.roomSizeHd
            );
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            unlockButton.setLayoutParams(buttonLayoutParams);
            buttonHoldingRelativeLayout.addView(unlockButton);


            // The row width is both button widths plus one gap: (4 + 4 + 1) * roomSizeHd.
            LinearLayout.LayoutParams holdingRelativeLayoutParams = new LinearLayout.LayoutParams(
                    GameState.roomSizeHd * (cancelButtonWidthFactor + unlockButtonWidthFactor + 1),
                    GameState.roomSizeHd
            );
            holdingRelativeLayoutParams.topMargin = GameState.roomSizeHd;
            holdingRelativeLayoutParams.bottomMargin = GameState.roomSizeHd;
            holdingRelativeLayoutParams.gravity = Gravity.CENTER;
            buttonHoldingRelativeLayout.setLayoutParams(holdingRelativeLayoutParams);
            winContent.addView(buttonHoldingRelativeLayout);


        } else  {

            // display insufficient balance message
            TextView insufficientPointsTextView = new TextView(this);
            // Reached when the balance is below the price, for example 250 against 300, or when
            // packUnlockPoints for the pack exceeds totalPoints.
            insufficientPointsTextView.setTextColor(getResources().getColor(R.color.pink));
            insufficientPointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, insufficientPointsTextView.getTextSize() * GameState.messageTextScale);
            insufficientPointsTextView.setText("Not Sufficient Balance");
            insufficientPointsTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams insufficientPointsTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            insufficientPointsTextViewParams.bottomMargin = GameState.roomSizeHd;
            insufficientPointsTextViewParams.gravity = Gravity.CENTER;
            insufficientPointsTextView.setLayoutParams(insufficientPointsTextViewParams);
            winContent.addView(insufficientPointsTextView);


            TextView costOfThePack = new TextView(this);
            costOfThePack.setTextColor(getResources().getColor(R.color.black));
            costOfThePack.setTextSize(TypedValue.COMPLEX_UNIT_PX, costOfThePack.getTextSize() * GameState.messageTextScale);
            costOfThePack.setText(GameState.packUnlockPoints[packNumber] + " points are required to unlock this pack. Play and collect some more points.");
            costOfThePack.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams costOfThePackParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Same 3/5-of-screen width rule as the My Creation notice, so long text wraps inside
            // the pop-up.
            int maxLayoutWidth = GameState.screenWidth * 3 / 5;
            costOfThePackParams.width = maxLayoutWidth;
            costOfThePackParams.leftMargin = GameState.roomSizeHd;
            costOfThePackParams.rightMargin = GameState.roomSizeHd;
            costOfThePackParams.topMargin = 0;
            costOfThePackParams.gravity = Gravity.CENTER;
            costOfThePack.setLayoutParams(costOfThePackParams);
            winContent.addView(costOfThePack);

            ImageView cancelButton = new ImageView(this);
            cancelButton.setImageResource(GameState.cancelButtonResId);
            cancelButton.setClickable(true);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (GameState.roomSizeHd * 2.5),
                    GameState.roomSizeHd
            );
            buttonParams.topMargin = GameState.roomSizeHd;
            buttonParams.bottomMargin = GameState.roomSizeHd;
            buttonParams.gravity = Gravity.CENTER;
            buttonParams.weight = 2;
            cancelButton.setLayoutParams(buttonParams);
            winContent.addView(cancelButton);





        }



        // play sound
        if (GameState.soundEnabled) {
            try {
                // Any sound still playing on activeStreamId is paused so the pop-up sound is heard
                // alone; 0 is treated as no active stream.
                if (GameState.activeStreamId != 0) {
                    GameState.soundPool.pause(GameState.activeStreamId);
                }
                // Plays the pop-up sound once at equal left and right volume, priority 1, no loop
                // and normal rate; failures are ignored so the window still opens.
                GameState.soundPool.play(GameState.popupSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
            } catch (Exception e) {
                // do nothing
            }
        }

        // The layout built above becomes the content view only after the theme and window feature
        // are in place.
        super.onCreate(savedInstanceState);
        setContentView(winContent);

    } // onCreate



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the bitmap references once the activity is gone.
        unlockButtonBitmap = null;
        cancelButtonBitmap = null;

    } // onDestroy


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // save game state variables into the provided bundle
        super.onSaveInstanceState(outState);
        // Writes the shared GameState values into the bundle that the next onCreate hands to
        // AppUtils.restoreState.
        outState.putInt("game_level", GameState.gameLevel);
        outState.putBoolean("is_sound_enabled", GameState.soundEnabled);

        outState.putInt("screen_height", GameState.screenHeight);
        outState.putInt("screen_width", GameState.screenWidth);
        outState.putInt("room_size_hd", GameState.roomSizeHd);
        outState.putInt("total_points", GameState.totalPoints);

        outState.putInt("last_moved_box", GameState.lastMovedBox);
        outState.putSerializable("player_mode", GameState.playerMode);

        outState.putSerializable("points_from_ad", GameState.pointsFromAd);
    } // onSaveInstanceState



} // class
