/*
 * Edits the designer name and hint text stored for the level in GameState.gameLevel. onCreate
 * reads both from SharedPreferences under keys built by AppUtils.designerKey and
 * AppUtils.getHintsKey, trims them, and puts them into two EditTexts limited to 20 and 1500
 * characters. Save writes the field text back under the same keys and returns RESULT_OK; Cancel
 * returns RESULT_CANCELED without writing. If the write throws, a DisplayMsgBox with the
 * read/write error is started, and the dialog still finishes with RESULT_OK. The save and cancel
 * bitmaps are scaled from roomSizeHd in onCreate and cleared in onDestroy.
 */
package lanberex.jbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lets the player see and edit the level info such as the hints and designer.
 */
public class EditLevelInfo extends android.support.v7.app.AppCompatActivity {
    /**
     * Each flag makes its field's focus listener act only on the first focus that field receives.
     */
    private boolean designerFieldFocused = false, hintsFieldFocused = false;;
    /**
     * fieldPadding is a tenth of a room, for example 4 px with roomSizeHd 40; onCreate sets it again
     * once restoreState has set roomSizeHd.
     */
    int saveButtonWidthFactor = 3, cancelButtonWidthFactor = 4, fieldPadding = GameState.roomSizeHd / 10;
    /**
     * Scaled to the same pixel sizes as the image views' layout params below: save 3 x 1 rooms,
     * cancel 4 x 1 rooms.
     */
    private Bitmap saveBitmap, cancelBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.restoreState(this, savedInstanceState);
        fieldPadding = GameState.roomSizeHd / 10;

        Bitmap bitmap = AppUtils.decodeBitmap(this.getResources(), R.mipmap.box_button_save);
        // With roomSizeHd 40, save becomes 120 x 40 px and cancel 160 x 40 px.
        saveBitmap = AppUtils.scaleBitmap(bitmap, saveButtonWidthFactor * GameState.roomSizeHd, GameState.roomSizeHd);
        bitmap = AppUtils.decodeBitmap(this.getResources(), R.mipmap.box_button_cancel);
        cancelBitmap = AppUtils.scaleBitmap(bitmap, cancelButtonWidthFactor * GameState.roomSizeHd, GameState.roomSizeHd);

        this.setTheme(android.R.style.Theme_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = getResources().getDrawable(R.drawable.shape_transparent_background);
        getWindow().setBackgroundDrawable(drawable);
        this.setTitle("");

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_lightgreen));

        String designer = "", hints = "";
        SharedPreferences sharedPreferences = this.getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
        // The keys are built once here and captured by the save handler, so saving writes to the
        // level that was current when the dialog opened.
        final String designerKey = AppUtils.designerKey(GameState.gameLevel, this);
        final String hintsKey = AppUtils.getHintsKey(GameState.gameLevel, this);

        try {
            // Missing keys read as empty strings, so a level with no saved info opens with both
            // fields empty.
            designer = sharedPreferences.getString(designerKey, "");
            designer = designer.trim();
            hints = sharedPreferences.getString(hintsKey, "");
            hints = hints.trim();
        } catch (Exception ex) {
            // If reading throws, designer falls back to empty while hints keeps any value already
            // read.
            designer = "";
        }

        //designer label
        TextView designerLabel = new TextView(this);
        designerLabel.setTextColor(getResources().getColor(R.color.darkslategray));
        designerLabel.setTypeface(null, Typeface.BOLD);
        designerLabel.setText("Designed by (add your name):");
        designerLabel.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams designerLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        designerLabelParams.gravity = Gravity.LEFT;
        designerLabelParams.leftMargin = GameState.roomSizeHd;
        designerLabelParams.topMargin = GameState.roomSizeHd;
        designerLabel.setLayoutParams(designerLabelParams);
        mainLayout.addView(designerLabel);

        //designer field
        final EditText designerField = new EditText(this);
        designerField.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_edittext_background));
        designerField.setTextColor(getResources().getColor(R.color.black));
        designerField.setSingleLine(true);
        designerField.setPadding(fieldPadding, fieldPadding, fieldPadding, 0);
        designerField.setText(designer);
        designerField.setGravity(Gravity.LEFT);
        // The filter is set after setText, so it limits typing to 20 characters but does not cut
        // the value just loaded.
        designerField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        designerField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus && !designerFieldFocused) {
                    ((EditText) v).append("");
                    designerFieldFocused = true;
                }
            }
        });
        // A single-line field 8 rooms wide and 1 room tall, e.g. 320 x 40 px with roomSizeHd 40.
        LinearLayout.LayoutParams designerFieldParams = new LinearLayout.LayoutParams(8 * GameState.roomSizeHd, GameState.roomSizeHd);
        designerFieldParams.gravity = Gravity.LEFT;
        designerFieldParams.leftMargin = GameState.roomSizeHd;
        designerFieldParams.rightMargin = GameState.roomSizeHd;
        designerField.setLayoutParams(designerFieldParams);
        mainLayout.addView(designerField);

        //hints label
        TextView hintsLabel = new TextView(this);
        hintsLabel.setTextColor(getResources().getColor(R.color.darkslategray));
        hintsLabel.setTypeface(null, Typeface.BOLD);
        hintsLabel.setText("Hints (to solve this level):");
        hintsLabel.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams hintsLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintsLabelParams.topMargin = GameState.roomSizeHd;
        hintsLabelParams.gravity = Gravity.LEFT;
        hintsLabelParams.leftMargin = GameState.roomSizeHd;
        hintsLabel.setLayoutParams(hintsLabelParams);
        mainLayout.addView(hintsLabel);

        //hints field
        final EditText hintsField = new EditText(this);
        hintsField.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_edittext_background));
        hintsField.setTextColor(getResources().getColor(R.color.black));
        // Only the hints field is scaled by inputTextScale; the designer field keeps the default
        // size.
        hintsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintsField.getTextSize() * GameState.inputTextScale);
        hintsField.setSingleLine(false);
        hintsField.setPadding(fieldPadding, fieldPadding, fieldPadding, 0);
        hintsField.setVerticalScrollBarEnabled(true);
        hintsField.setText(hints);
        hintsField.setGravity(Gravity.LEFT);
        // Same order as the designer field: the 1500-character limit applies to edits after the
        // stored text is loaded.
        hintsField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1500) });
        hintsField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus && !hintsFieldFocused) {
                    ((EditText) v).append("");
                    hintsFieldFocused = true;
                }
            }
        });
        // Multi-line and 5 rooms tall, e.g. 320 x 200 px with roomSizeHd 40.
        LinearLayout.LayoutParams hintsFieldParams = new LinearLayout.LayoutParams(8 * GameState.roomSizeHd, 5 * GameState.roomSizeHd);
        hintsFieldParams.gravity = Gravity.LEFT;
        hintsFieldParams.leftMargin = GameState.roomSizeHd;
        hintsFieldParams.rightMargin = GameState.roomSizeHd;
        hintsField.setLayoutParams(hintsFieldParams);
        mainLayout.addView(hintsField);

        //bottom row
        RelativeLayout bottomRowLayout = new RelativeLayout(this);
        bottomRowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        //cancel
        ImageView cancelButton = new ImageView(this);
        cancelButton.setImageBitmap(cancelBitmap);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel writes nothing, so any edits in the fields are discarded.
                EditLevelInfo.this.setResult(RESULT_CANCELED);
                EditLevelInfo.this.finish();
            }
        });
        // Cancel sits at the bottom left and save at the bottom right of a row one room tall.
        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(cancelButtonWidthFactor * GameState.roomSizeHd, GameState.roomSizeHd);
        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelLayoutParams.leftMargin = GameState.roomSizeHd;
        cancelButton.setLayoutParams(cancelLayoutParams);
        bottomRowLayout.addView(cancelButton);

        //save
        ImageView saveButton = new ImageView(this);
        saveButton.setImageBitmap(saveBitmap);
        saveButton.setClickable(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String designer = "", hints = "";
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    designer = designerField.getText().toString();
                    // The raw field text is stored; trimming happens only when onCreate reads it
                    // back.
                    hints = hintsField.getText().toString();
                    editor.putString(designerKey, designer);
                    editor.putString(hintsKey, hints);
                    editor.commit();
                } catch (Exception ex) {
                    String errorMessage = getString(R.string.read_write_error_msg);
                    Intent intent = new Intent(getApplicationContext(), DisplayMsgBox.class);
                    intent.putExtra("displayMessage", errorMessage);
                    intent.putExtra("messageBoxType", 1);
                    startActivity(intent);
                }

                EditLevelInfo.this.setResult(RESULT_OK);
                EditLevelInfo.this.finish();
            }
        });
        RelativeLayout.LayoutParams saveLayoutParams = new RelativeLayout.LayoutParams(saveButtonWidthFactor * GameState.roomSizeHd, GameState.roomSizeHd);
        saveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        saveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        saveLayoutParams.rightMargin = GameState.roomSizeHd;
        saveButton.setLayoutParams(saveLayoutParams);
        bottomRowLayout.addView(saveButton);

        LinearLayout.LayoutParams bottomRowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GameState.roomSizeHd);
        // 1.5 rooms truncated to int, e.g. 60 px with roomSizeHd 40.
        bottomRowLayoutParams.topMargin = (int)(1.5 * GameState.roomSizeHd);
        bottomRowLayoutParams.bottomMargin = GameState.roomSizeHd;
        bottomRowLayoutParams.gravity = Gravity.CENTER;
        bottomRowLayout.setLayoutParams(bottomRowLayoutParams);
        mainLayout.addView(bottomRowLayout);


        // Called after the theme, window feature and background are set.
        super.onCreate(savedInstanceState);
        setContentView(mainLayout);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //reclaim reference to bitmap
        saveBitmap = null;
        // Both bitmaps are cleared after super.onDestroy; nothing in this class reads them
        // afterwards.
        cancelBitmap = null;
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those AppUtils.restoreState reads when the activity is recreated.
        super.onSaveInstanceState(savedInstanceState);
        // GameState values are written under the keys restoreState reads back at the start of
        // onCreate.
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
