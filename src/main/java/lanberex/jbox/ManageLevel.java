/*
 * Shows a one-row action bar for a level, with Edit, Share and Delete entries separated by bars.
 * The caller passes the level's position as SelectedLevelNum and whether editing is allowed as
 * EditEnabled. Edit sets GameState.editLevelRequested and finishes. Share checks runtime
 * permissions and either opens ShareLevel or asks through DisplayMsgBox under request 1000. Delete
 * asks for confirmation through DisplayMsgBox under request 2000. onActivityResult handles both
 * replies; on a confirmed delete it moves the stored created levels in shared preferences down to
 * close the gap.
 */
package lanberex.jbox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ManageLevel extends AppCompatActivity
{
    /**
     * Set to this activity in onCreate and used by the listeners and the AppUtils key helpers.
     */
    private Context context;
    /**
     * Zero-based index of the level among the created levels; the stored slot for index i uses key
     * number GameState.lastLevelNum + i + 1. Stays 0 when no extras are passed.
     */
    int selectedLevelNum;
    /**
     * When false, Edit is drawn as a grey label that cannot be clicked.
     */
    boolean editEnabled;
    /**
     * Kept as a field so onActivityResult can make it clickable again when a delete is cancelled.
     */
    private PressColorTextView deleteButton;

    public ManageLevel() {
        selectedLevelNum = 0;
        editEnabled = false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 1000 comes from the Share button's permission message, and 2000 from the
        // Delete confirmation.
        switch(requestCode) {
            case 1000:
                // On RESULT_OK the permissions are requested and the bar finishes at once with
                // RESULT_CANCELED, without waiting for the answer; the user must tap Share again
                // to share.
                if(resultCode == Activity.RESULT_OK)
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE}, 0);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                else if(resultCode == Activity.RESULT_CANCELED)
                {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            case 2000:
                if(resultCode == Activity.RESULT_OK)
                {
                    SharedPreferences prefs = getSharedPreferences(
                            GameState.preferencesName, MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    // Count of created levels before the delete, read as 0 when the key is absent.
                    int numOfMyCreationLevels = 0;
                    try {
                        numOfMyCreationLevels = prefs.getInt(
                                getString(R.string.num_of_my_creation_level_key), 0);
                        // Shift every level after the deleted one down by one slot
                        for (int i = selectedLevelNum; i < numOfMyCreationLevels-1; i++) {
                            // Example: with 5 levels and index 2 deleted, i runs 2 and 3, so slot
                            // lastLevelNum+4 is copied into +3, overwriting the deleted level, and
                            // +5 into +4. Each field is copied, and a missing one becomes "" for
                            // strings, 0 for numbers and false for published.
                            String levelName = prefs.getString(
                                    AppUtils.getLevelNameKey(GameState.lastLevelNum + i + 1 + 1, context), "").trim();
                            prefEditor.putString(AppUtils.getLevelNameKey(GameState.lastLevelNum + i + 1, context), levelName);
                            String levelDesc = prefs.getString(
                                    AppUtils.getLevelDescKey(GameState.lastLevelNum + i + 1 + 1, context), "").trim();
                            prefEditor.putString(AppUtils.getLevelDescKey(GameState.lastLevelNum + i + 1, context), levelDesc);
                            long creationTime = prefs.getLong(
                                    AppUtils.getCreationTimeKey(GameState.lastLevelNum + i + 1 + 1, context), 0);
                            prefEditor.putLong(AppUtils.getCreationTimeKey(GameState.lastLevelNum + i + 1, context), creationTime);
                            String mapString = prefs.getString(
                                    AppUtils.getMapStringKey(GameState.lastLevelNum + i + 1 + 1, context), "").trim();
                            prefEditor.putString(AppUtils.getMapStringKey(GameState.lastLevelNum + i + 1, context), mapString);
                            int rating = prefs.getInt(
                                    AppUtils.getRatingKey(GameState.lastLevelNum + i + 1 + 1, context), 0);
                            prefEditor.putInt(AppUtils.getRatingKey(GameState.lastLevelNum + i + 1, context), rating);
                            boolean published =
                                    prefs.getBoolean(AppUtils.getPublishedKey(GameState.lastLevelNum + i + 1 + 1, context), false);
                            prefEditor.putBoolean(AppUtils.getPublishedKey(GameState.lastLevelNum + i + 1, context), published);
                            int numOfPlays = prefs.getInt(AppUtils.getNumOfPlaysKey(GameState.lastLevelNum + i + 1 + 1, context), 0);
                            prefEditor.putInt(AppUtils.getNumOfPlaysKey(GameState.lastLevelNum + i + 1, context), numOfPlays);
                            int bestMoves = prefs.getInt(AppUtils.movesKey(GameState.lastLevelNum + i + 1 + 1, context), 0);
                            prefEditor.putInt(AppUtils.movesKey(GameState.lastLevelNum + i + 1, context), bestMoves);
                            long designerNumber = prefs.getLong(AppUtils.getDesignerNumberKey(GameState.lastLevelNum + i + 1 + 1, context), 0);
                            prefEditor.putLong(AppUtils.getDesignerNumberKey(GameState.lastLevelNum + i + 1, context), designerNumber);
                            int highestPoints = prefs.getInt(AppUtils.getHighestPointsKey(GameState.lastLevelNum + i + 1 + 1, context), 0);
                            prefEditor.putInt(AppUtils.getHighestPointsKey(GameState.lastLevelNum + i + 1, context), highestPoints);
                            // Commits on every pass, so each shifted slot is written before the
                            // loop moves on.
                            prefEditor.commit();
                        }
                        // The highest slot's keys are left as they were; after the count drops by
                        // one they fall outside it.
                        numOfMyCreationLevels--;
                        prefEditor.putInt(getString(R.string.num_of_my_creation_level_key),
                                numOfMyCreationLevels);
                        // Writes GameState.lastLevelNum to last_level_key, replacing the
                        // GameState.gameLevel value that onCreate stored.
                        prefEditor.putInt(getString(R.string.last_level_key),
                                GameState.lastLevelNum);
                        // Keeps the in-memory count in step with the stored one.
                        GameState.myCreationLevelCount = numOfMyCreationLevels;
                        prefEditor.commit();
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception ex) {
                        // Any failure while reading or writing shows the read/write error box of
                        // type 1 and closes the bar without setting a result.
                        String msg = getString(R.string.read_write_error_msg);
                        Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                        intent.putExtra("displayMessage", msg);
                        intent.putExtra("messageBoxType", 1);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                if(resultCode == Activity.RESULT_CANCELED)
                {
                    // Re-enables Delete, which its listener disabled to stop a second confirmation
                    // box from opening.
                    deleteButton.setClickable(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before any GameState value below is read, so a recreated bar uses the values from
        // savedInstanceState.
        AppUtils.restoreState(this, savedInstanceState);

        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.x=0;
        // onWindowFocusChanged applies the same offset. The bar height set below is also 1.5 ×
        // roomSizeHd, so screenHeight 1920 and roomSizeHd 80 give y = 1800 and a 120 px bar.
        wmlp.y = GameState.screenHeight - (int) (GameState.roomSizeHd * 1.5);

        getWindow().setAttributes(wmlp);

        Drawable newDrawable = getResources().getDrawable(R.drawable.shape_transparent_background);
        window.setBackgroundDrawable(newDrawable);

        setTitle("");

        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Falls back to 0 when the extra is absent.
            selectedLevelNum = extras.getInt("SelectedLevelNum", 0);
            try {
                // Any exception here leaves editing disabled.
                editEnabled = extras.getBoolean("EditEnabled", false);
            }
            catch (Exception ex) {
                editEnabled = false;
            }
        }

        SharedPreferences prefs = getSharedPreferences(
                GameState.preferencesName, MODE_PRIVATE);
        try {
            SharedPreferences.Editor prefEditor = prefs.edit();
            // Each time the bar opens, the current game level is stored as the last level;
            // failures are ignored.
            prefEditor.putInt(getString(R.string.last_level_key),
                    GameState.gameLevel);
            prefEditor.commit();
        } catch (Exception ex) {
        }

        // Main Layout
        LinearLayout manage_level = new LinearLayout(this);
        manage_level.setOrientation(LinearLayout.HORIZONTAL);
        manage_level.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_offwhite));

        // Both branches add a view at the same position with the same layout, so the row keeps its
        // shape whether or not editing is allowed.
        if(editEnabled) {

            // Edit button
            PressColorTextView editButton = new PressColorTextView(this);
            editButton.setTextColor(getResources().getColor(R.color.darkslategray));
            editButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            editButton.setTypeface(null, Typeface.BOLD);
            editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, editButton.getTextSize() * GameState.textScale);
            editButton.setText("Edit");
            editButton.setGravity(Gravity.CENTER);
            editButton.setClickable(true);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so that a double tap cannot finish the bar twice. The
                    // caller acts on GameState.editLevelRequested.
                    v.setClickable(false);
                    GameState.editLevelRequested = true;
                    setResult(RESULT_OK);
                    finish();
                }
            });

            LinearLayout.LayoutParams editButton_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            editButton_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            editButton_params.leftMargin = GameState.roomSizeHd/2;
            editButton_params.weight = 1.0f;

            editButton.setLayoutParams(editButton_params);
            manage_level.addView(editButton);
        }
        else {
            // Edit button
            TextView editButton = new TextView(this);
            editButton.setTextColor(getResources().getColor(R.color.gray));
            editButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            editButton.setTypeface(null, Typeface.BOLD);
            editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, editButton.getTextSize() * GameState.textScale);
            editButton.setText("Edit");
            editButton.setGravity(Gravity.CENTER);
            editButton.setClickable(false);

            LinearLayout.LayoutParams editButton_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            editButton_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            editButton_params.leftMargin = GameState.roomSizeHd/2;
            editButton_params.weight = 1.0f;

            editButton.setLayoutParams(editButton_params);
            manage_level.addView(editButton);
        }

        // Separator
        TextView separator1 = new TextView(this);
        separator1.setTextColor(getResources().getColor(R.color.darkslategray));
        separator1.setBackgroundColor(getResources().getColor(R.color.transparent));
        separator1.setTypeface(null, Typeface.BOLD);
        separator1.setTextSize(TypedValue.COMPLEX_UNIT_PX, separator1.getTextSize()* GameState.textScale);
        separator1.setText(" | ");
        separator1.setGravity(Gravity.CENTER);
        separator1.setClickable(false);

        LinearLayout.LayoutParams separator1_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        separator1_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        separator1_params.weight = 1.0f;

        separator1.setLayoutParams(separator1_params);
        manage_level.addView(separator1);

        // Share button
        PressColorTextView shareButton = new PressColorTextView(this);
        shareButton.setTextColor(getResources().getColor(R.color.darkslategray));
        shareButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        shareButton.setTypeface(null, Typeface.BOLD);
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareButton.getTextSize() * GameState.textScale);
        shareButton.setText("Share");
        shareButton.setGravity(Gravity.CENTER);
        shareButton.setClickable(true);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays disabled, because every result this activity handles for request 1000
                // finishes it, and the other branch finishes at once.
                v.setClickable(false);
                boolean insufficientPermissions = false;
                // Runtime checks run only on API 23 and newer; on older versions
                // insufficientPermissions stays false and sharing goes ahead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int internetPermissionState = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.INTERNET);
                    int networkStatePermissionState = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_NETWORK_STATE);
                    int phoneStatePermissionState = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_PHONE_STATE);
                    // A single denied permission out of the three is enough to block sharing.
                    if (internetPermissionState == PackageManager.PERMISSION_DENIED
                            || networkStatePermissionState == PackageManager.PERMISSION_DENIED
                            || phoneStatePermissionState == PackageManager.PERMISSION_DENIED)
                        insufficientPermissions = true;
                }
                // Check required permissions
                if (insufficientPermissions) {
                    String msg = getString(R.string.insufficient_permission_error_msg);
                    Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                    intent.putExtra("displayMessage", msg);
                    intent.putExtra("messageBoxType", 2);
                    // Started for a result so that onActivityResult can request the permissions
                    // after a positive reply.
                    startActivityForResult(intent, 1000);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ShareLevel.class);
                    // ShareLevel gets the current game level, not SelectedLevelNum.
                    intent.putExtra("GameLevel", GameState.gameLevel);
                    startActivity(intent);
                    // The bar closes with RESULT_OK straight after starting ShareLevel.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        LinearLayout.LayoutParams shareButton_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        shareButton_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        shareButton_params.weight = 1.0f;

        shareButton.setLayoutParams(shareButton_params);
        manage_level.addView(shareButton);

        // Separator
        TextView separator2 = new TextView(this);
        separator2.setTextColor(getResources().getColor(R.color.darkslategray));
        separator2.setBackgroundColor(getResources().getColor(R.color.transparent));
        separator2.setTypeface(null, Typeface.BOLD);
        separator2.setTextSize(TypedValue.COMPLEX_UNIT_PX, separator2.getTextSize()* GameState.textScale);
        separator2.setText(" | ");
        separator2.setGravity(Gravity.CENTER);
        separator2.setClickable(false);

        LinearLayout.LayoutParams separator2_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        separator2_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        separator2_params.weight = 1.0f;

        separator2.setLayoutParams(separator2_params);
        manage_level.addView(separator2);

        // Delete button
        deleteButton = new PressColorTextView(this);
        deleteButton.setTextColor(getResources().getColor(R.color.darkslategray));
        deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        deleteButton.setTypeface(null, Typeface.BOLD);
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deleteButton.getTextSize() * GameState.textScale);
        deleteButton.setText("Delete");
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setClickable(true);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blocks a second confirmation box until onActivityResult either deletes the level
                // or re-enables the button.
                deleteButton.setClickable(false);
                Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                intent.putExtra("displayMessage", "Do you really want to delete this level ?");
                intent.putExtra("messageBoxType", 2);
                startActivityForResult(intent, 2000);
            }
        });

        LinearLayout.LayoutParams deleteButton_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        deleteButton_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        deleteButton_params.rightMargin = GameState.roomSizeHd/2;
        deleteButton_params.weight = 1.0f;

        deleteButton.setLayoutParams(deleteButton_params);
        manage_level.addView(deleteButton);

        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)(GameState.roomSizeHd*1.5));
        layout_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        manage_level.setLayoutParams(layout_params);

        super.onCreate(savedInstanceState);
        setContentView(manage_level);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same GameState fields, under the same keys, as JboxIntro does.
        outState.putInt("game_level", GameState.gameLevel);
        outState.putBoolean("is_sound_enabled", GameState.soundEnabled);
        outState.putInt("screen_height", GameState.screenHeight);
        outState.putInt("screen_width", GameState.screenWidth);
        outState.putInt("room_size_hd", GameState.roomSizeHd);
        outState.putInt("total_points", GameState.totalPoints);
        outState.putInt("last_moved_box", GameState.lastMovedBox);
        outState.putSerializable("player_mode", GameState.playerMode);
        outState.putSerializable("points_from_ad", GameState.pointsFromAd);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Applies the offset again on every focus change, and also stretches the window to full
        // width, which onCreate does not set.
        Window window = getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.x=0;
        wmlp.y = GameState.screenHeight - (int) (GameState.roomSizeHd * 1.5);
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wmlp);
    }
}
