/*
 * Shows a dialog-styled message box whose text comes from the "displayMessage" extra and whose
 * buttons depend on "messageBoxType". Type 1, also used when the value is 0 or absent, adds one OK
 * image; type 2 adds a confirm image on the left and a cancel image on the right; other values add
 * no image. OK and confirm finish with RESULT_OK, cancel with RESULT_CANCELED. Sizes come from
 * GameState.screenWidth and roomSizeHd, and super.onCreate runs at the end after the window is set
 * up.
 */
package lanberex.jbox;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DisplayMsgBox extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before screenWidth and roomSizeHd are read for the layout below.
        AppUtils.restoreState(this, savedInstanceState);
        this.setTheme(android.R.style.Theme_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String htmlText = "<font color=\"" + "#000000" + "\">" + "" + "</font>";
        // Html.fromHtml of a black font span holding empty text yields an empty title.
        this.setTitle(Html.fromHtml(htmlText));
        Drawable drawable = getResources().getDrawable(R.drawable.shape_rounded_rect);
        getWindow().setBackgroundDrawable(drawable);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        TextView messageView = new TextView(this);
        messageView.setTextColor(getResources().getColor(R.color.black));
        messageView.setGravity(Gravity.CENTER);

        Bundle bundle = getIntent().getExtras();
        // Without extras the message view is left with no text and the type falls back to 1 below.
        if(bundle != null) {
            try {
                String displayMessage = bundle.getString("displayMessage");
                messageView.setText(displayMessage);
            } catch (Exception ex) {
                // If reading the extra throws, a generic text is shown instead.
                messageView.setText("Some error occurred.");
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the WRAP_CONTENT width with half the screen, e.g. 540 px on a 1080 px wide
        // screen.
        layoutParams.width = GameState.screenWidth / 2;
        layoutParams.leftMargin = GameState.roomSizeHd;
        layoutParams.rightMargin = GameState.roomSizeHd;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 3;
        messageView.setLayoutParams(layoutParams);
        mainLayout.addView(messageView);

        int messageBoxType = 0;
        if(bundle != null) {
            // getInt returns the default 0 when the key is absent, which the next check maps to
            // type 1.
            messageBoxType = bundle.getInt("messageBoxType", 0);
        }
        if(messageBoxType == 0) {
            messageBoxType = 1;
        }
        if(messageBoxType == 1) {
            ImageView okImage = new ImageView(this);
            okImage.setImageResource(GameState.okImageId);
            okImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            okImage.setClickable(true);
            okImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplayMsgBox.this.setResult(RESULT_OK);
                    DisplayMsgBox.this.finish();
                }
            });
            // 2.5 rooms by 1 room, e.g. 100 x 40 px with roomSizeHd 40.
            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams((int)(2.5 * GameState.roomSizeHd), GameState.roomSizeHd);
            okParams.topMargin = GameState.roomSizeHd;
            okParams.bottomMargin = GameState.roomSizeHd;
            okParams.gravity = Gravity.CENTER;
            okImage.setLayoutParams(okParams);
            mainLayout.addView(okImage);
        } else if(messageBoxType == 2) {
            RelativeLayout buttonLayout = new RelativeLayout(this);
            buttonLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            // A one-room padding on every side keeps the two images away from the box edges.
            buttonLayout.setPadding(GameState.roomSizeHd, GameState.roomSizeHd, GameState.roomSizeHd, GameState.roomSizeHd);

            ImageView okImage = new ImageView(this);
            okImage.setImageResource(GameState.confirmImageId);
            okImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            okImage.setClickable(true);
            okImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplayMsgBox.this.setResult(RESULT_OK);
                    DisplayMsgBox.this.finish();
                }
            });
            ImageView cancelImage = new ImageView(this);
            cancelImage.setImageResource(GameState.cancelImageId);
            cancelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cancelImage.setClickable(true);
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplayMsgBox.this.setResult(RESULT_CANCELED);
                    DisplayMsgBox.this.finish();
                }
            });
            RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams((int)(2.5 * GameState.roomSizeHd), GameState.roomSizeHd);
            // Confirm is pinned to the left edge and cancel to the right edge of the row.
            okParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            okImage.setLayoutParams(okParams);
            buttonLayout.addView(okImage);

            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int)(2.5 * GameState.roomSizeHd), GameState.roomSizeHd);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            cancelImage.setLayoutParams(cancelParams);
            buttonLayout.addView(cancelImage);

            mainLayout.addView(buttonLayout);
        }


        // Failures from the sound pool are ignored so the box still appears.
        if(GameState.soundEnabled) {
            try {
                GameState.soundPool.play(GameState.messageSound, GameState.soundVolume,  GameState.soundVolume, 1, 0, 1f);
            } catch (Exception ex) {

            }
        }
        // Called after the theme and window feature are set, then the built layout becomes the
        // content.
        super.onCreate(savedInstanceState);
        setContentView(mainLayout);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those AppUtils.restoreState reads when the activity is recreated.
        super.onSaveInstanceState(savedInstanceState);
        // GameState values are written under the keys restoreState reads back at the top of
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
