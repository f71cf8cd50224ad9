/*
 * Shows an incoming shared level as a dialog and lets the player store it. onCreate reads the
 * level fields from the intent extras, accepting the points value as either an int or a string. It
 * normalises the fields and builds a message with a Cancel link and a Save button. Saving writes
 * the level under the next My Creation slot in shared preferences, then swaps both controls for an
 * OK button that finishes with RESULT_OK. When the activity is destroyed,
 * FirebaseStore.deleteLevel is called with the device's token.
 */
package lanberex.jbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReceiveLevel extends AppCompatActivity {

    /**
     * Held so the save listener and onDestroy can pass this activity to AppUtils and getUserToken.
     */
    private Context context;

    /**
     * Holds Cancel and Save until a save happens, then only the OK button.
     */
    RelativeLayout buttonContainer;
    int saveButtonWidthFactor = 3;
    private Bitmap saveButtonBitmap;
    private Bitmap okButtonBitmap;
    float buttonWidthRatio = 3.5F;
    /**
     * With a width ratio of 3.5, the height ratio is 3.5 / 2.5 = 1.4; for a roomSizeHd of 40 the
     * OK button is 140 by 56 pixels, and the button row takes the same height.
     */
    float buttonHeightRatio = buttonWidthRatio / 2.5F;

    /**
     * Level fields start empty or zero and are replaced from the intent extras in onCreate.
     */
    String boardPosition = "";
    String designerName = "";
    /**
     * Parsed from the string extra; 0 when none is supplied.
     */
    long designerNumber = 0;
    String hints = "";
    int highestPoints = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Restores GameState from the saved bundle before roomSizeHd is used to scale the bitmaps.
        AppUtils.restoreState(this, savedInstanceState);

        context = this;
        saveButtonBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_save), GameState.roomSizeHd * saveButtonWidthFactor, GameState.roomSizeHd);
        okButtonBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_ok), (int) (GameState.roomSizeHd * buttonWidthRatio), (int) (GameState.roomSizeHd * buttonHeightRatio));

        // Set before super.onCreate and setContentView, which run at the end of onCreate.
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Drawable d = getResources().getDrawable(R.drawable.shape_transparent_background);
        getWindow().setBackgroundDrawable(d);
        setTitle("");

        // get the level details from push message

        Bundle extras = getIntent().getExtras();
        // Stays empty when there are no extras.
        String designerNumberStr = "";

        try {
            if (extras != null) {
                boardPosition = extras.getString("boardPosition");
                designerName = extras.getString("designerName");
                designerNumberStr = extras.getString("designerNumber");
                hints = extras.getString("hints");
                // The notification path (MainBoard) hands on the push data as strings.
                Object points = extras.get("highestPoints");
                // extras.get returns whatever type was stored. A String is trimmed and parsed, and
                // anything else is read with getInt, which yields 0 when the key is absent or not
                // an int. A string such as "abc" throws and lands in the catch below.
                highestPoints = points instanceof String ? Integer.parseInt(((String) points).trim()) : extras.getInt("highestPoints");
            }
            else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }

        // null checking for string data.
        if (boardPosition != null && !boardPosition.isEmpty()) { boardPosition = boardPosition.trim(); } else { setResult(RESULT_CANCELED); finish(); }
        // After this block, the designer name and hints fall back to empty strings and the
        // designer number to 0, while " 12345 " becomes 12345.
        if (designerName != null && !designerName.isEmpty()) { designerName = designerName.trim(); } else { designerName = ""; }
        if (designerNumberStr != null && !designerNumberStr.isEmpty()) { designerNumber = Long.parseLong(designerNumberStr.trim()); } else { designerNumber = 0; }
        if (hints != null && !hints.isEmpty()) { hints = hints.trim(); } else { hints = ""; }


        // create contents of the pop-up window

        LinearLayout winContent = new LinearLayout(this);
        winContent.setOrientation(LinearLayout.VERTICAL);
        winContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_lightgreen));


        // add newchallenge label
        TextView newchallengeLabelTextView = new TextView(this);
        newchallengeLabelTextView.setTextColor(getResources().getColor(R.color.black));
        newchallengeLabelTextView.setTypeface(null, Typeface.BOLD);

        newchallengeLabelTextView.setText("New Challenge");
        newchallengeLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newchallengeLabelTextView.getTextSize() * GameState.titleTextScale);

        newchallengeLabelTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams newchallengeLabelTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        newchallengeLabelTextViewParams.topMargin = GameState.roomSizeHd / 2;
        newchallengeLabelTextViewParams.gravity = Gravity.CENTER;
        newchallengeLabelTextView.setLayoutParams(newchallengeLabelTextViewParams);
        winContent.addView(newchallengeLabelTextView);


        // add message label
        final TextView messageTextView = new TextView(this);
        messageTextView.setTextColor(getResources().getColor(R.color.darkslategray));
        messageTextView.setTypeface(null, Typeface.BOLD);
        // An empty designer name produces the anonymous wording.
        if (designerName.isEmpty()) {
            messageTextView.setText("Someone has created a new level and challenged you. Do you want to save it into your phone/ device ?");
        } else {
            messageTextView.setText(designerName + " has created a new level and challenged you. Do you want to save it into your phone/ device ?");
        }

        messageTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageTextViewParams.leftMargin = GameState.roomSizeHd;
        messageTextViewParams.topMargin = GameState.roomSizeHd / 2;
        messageTextViewParams.rightMargin = GameState.roomSizeHd;
        messageTextViewParams.gravity = Gravity.CENTER;
        messageTextView.setLayoutParams(messageTextViewParams);
        winContent.addView(messageTextView);


        // buttons

        buttonContainer = new RelativeLayout(this);
        buttonContainer.setBackgroundColor(getResources().getColor(R.color.transparent));


        TextView cancelButton = new TextView(this);
        cancelButton.setClickable(true);
        cancelButton.setTypeface(null, Typeface.BOLD);
        cancelButton.setTextColor(getResources().getColor(R.color.offwhite));
        // Html.fromHtml renders the label underlined, so the plain text reads as a link.
        cancelButton.setText(Html.fromHtml("<u>Cancel this</u>"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        RelativeLayout.LayoutParams buttonRelLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        buttonRelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonRelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Cancel sits at the bottom left and Save at the bottom right, each inset by two
        // roomSizeHd.
        buttonRelLayoutParams.leftMargin = GameState.roomSizeHd * 2;
        cancelButton.setLayoutParams(buttonRelLayoutParams);
        buttonContainer.addView(cancelButton);




        // ok button is shown in place of the other buttons once the level is saved
        final ImageView okButton = new ImageView(this);
        // Created invisible and added to buttonContainer only by the save listener.
        okButton.setImageBitmap(okButtonBitmap);
        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {

                setResult(RESULT_OK);
                finish();

            }
        });

        buttonRelLayoutParams = new RelativeLayout.LayoutParams(
                (int) (GameState.roomSizeHd * buttonWidthRatio),
                (int) (GameState.roomSizeHd * buttonHeightRatio)
        );
        // Centred in the row, so it takes the middle once Cancel and Save are removed.
        buttonRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        okButton.setLayoutParams(buttonRelLayoutParams);
        okButton.setVisibility(View.INVISIBLE);



        ImageView saveButton = new ImageView(this);
        saveButton.setImageBitmap(saveButtonBitmap);
        saveButton.setClickable(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(GameState.sharedPrefsName, Context.MODE_PRIVATE);
                int levelCount = 0;

                try {

                    // The controls are swapped before the preferences are touched, so only the OK
                    // button remains on failure as well.
                    buttonContainer.removeAllViews();
                    buttonContainer.addView(okButton);


                    // get the count of myCreation levels
                    levelCount = settings.getInt(getString(R.string.num_of_my_creation_level_key), 0);
                    // The slot is the stored count plus one, then offset by myCreationLevelOffset.
                    // With 2 saved levels, the new one is number 3, its keys use
                    // myCreationLevelOffset + 3, and 3 is stored back as the new count.
                    levelCount++;
                    levelCount = GameState.myCreationLevelOffset + levelCount;

                    // save the level data under unique key
                    String boardPositionKey = AppUtils.getBoardPositionKey(levelCount, context);
                    String designerNameKey = AppUtils.getDesignerNameKey(levelCount, context);
                    String designerNumberKey = AppUtils.getDesignerNumberKey(levelCount, context);
                    String hintsKey = AppUtils.getHintsKey(levelCount, context);
                    String highestPointsKey = AppUtils.getHighestPointsKey(levelCount, context);
                    // All seven keys derive from the same offset number, so the level's fields are
                    // grouped under one slot.
                    String levelStateKey = AppUtils.getLevelStateKey(levelCount, context);
                    String levelScoreKey = AppUtils.getLevelScoreKey(levelCount, context);

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(getString(R.string.num_of_my_creation_level_key), levelCount - GameState.myCreationLevelOffset);
                    editor.putString(boardPositionKey, boardPosition);
                    editor.putString(designerNameKey, designerName);
                    editor.putLong(designerNumberKey, designerNumber);
                    editor.putString(hintsKey, hints);
                    editor.putInt(highestPointsKey, highestPoints);
                    // A newly saved level starts with state false and score 0.
                    editor.putBoolean(levelStateKey, false);
                    editor.putInt(levelScoreKey, 0);
                    editor.commit();

                    // Flag in GameState telling other code that the My Creation list changed.
                    GameState.myCreationsChanged = true;

                }
                catch (Exception e) {

                    // Any failure shows the read/write error and the OK button; returning skips
                    // the success text.
                    messageTextView.setText(getString(R.string.read_write_error_msg));
                    okButton.setVisibility(View.VISIBLE);
                    return;

                }

                // Reports the number without the offset, for example "Saved it as level 3 under My
                // Creation pack."
                messageTextView.setText("Saved it as level " + (levelCount - GameState.myCreationLevelOffset) + " under My Creation pack.");
                okButton.setVisibility(View.VISIBLE);

            } // save button on click
        });

        buttonRelLayoutParams = new RelativeLayout.LayoutParams(
                GameState.roomSizeHd * saveButtonWidthFactor,
                GameState.roomSizeHd
        );
        buttonRelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonRelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonRelLayoutParams.rightMargin = GameState.roomSizeHd * 2;
        saveButton.setLayoutParams(buttonRelLayoutParams);
        buttonContainer.addView(saveButton);





        // The row spans the window width and is as tall as the OK button.
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (GameState.roomSizeHd * buttonHeightRatio));
        buttonContainerParams.topMargin = (int) (GameState.roomSizeHd * 1.5);
        buttonContainerParams.bottomMargin = GameState.roomSizeHd;
        buttonContainerParams.gravity = Gravity.CENTER;
        buttonContainer.setLayoutParams(buttonContainerParams);
        winContent.addView(buttonContainer);


        // play sound
        if (GameState.soundEnabled) {
            try {
                // Plays the challenge sound once; errors are ignored so the pop-up still shows.
                GameState.soundPool.play(GameState.challengeSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
            } catch (Exception e) {
                // do nothing
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(winContent);

    } // onCreate




    @Override
    protected void onDestroy()
    {

        super.onDestroy();
        // Bitmap references are dropped with the activity.
        saveButtonBitmap = null;
        okButtonBitmap = null;

        // getUserToken returns the stored token, fetching and storing it when none is stored, or
        // an empty string. deleteLevel is called only with a non-empty token, on every destroy,
        // whether the level was saved or cancelled.
        String userToken = MyFirebaseInstanceIDService.getUserToken(context);
        if (!userToken.isEmpty()) {
            FirebaseStore.deleteLevel(userToken);
        }


    } // onDestroy




    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // save game state variables into the provided bundle
        super.onSaveInstanceState(outState);
        // Same GameState values as in PointsDisplay; the bundle comes back to
        // AppUtils.restoreState in onCreate.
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
