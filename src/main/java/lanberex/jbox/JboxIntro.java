/*
 * Shows a four-page introduction to the game as a dialog-style activity whose whole layout is
 * built in code. A text pane sits above a navigation bar that holds a Skip button on the left, a
 * page counter in the middle and a next button on the right. The next listener moves pageIndex
 * through pageTexts and updates the text, the counter and the buttons; on the last page that
 * button turns into a close button. Skip also records in shared preferences that the intro should
 * be skipped, while closing from the last page does not, and both routes finish with
 * RESULT_CANCELED. The lifecycle methods pause and resume the shared background music and save
 * GameState values for recreation.
 */
package lanberex.jbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JboxIntro extends AppCompatActivity
{
    /**
     * Must equal the number of entries in pageTexts, because the next listener indexes pageTexts
     * up to pageCount-1 and the counter shows the total as "n/4".
     */
    int pageCount = 4;
    /**
     * Zero-based index of the page on screen; only the next listener changes it, and only upward,
     * so earlier pages cannot be shown again.
     */
    int pageIndex = 0;
    String pageTexts[] = {
        "In each level of Jbox, You will see several boxes on the board. And there is a dog. When you tap anywhere on the board, the dog runs straight to that point. And it also moves the boxes on its way. The goal is to move all the boxes towards the Red color cells. When all the boxes are on Red color cells, the game ends and you move on to the next level.",
        "Remember, the dog cannot go diagonally. If you are tapping on the board but the dog is not going there, please check where you are tapping. The dog can run either horizontally or vertically - but not diagonally. Also the dog obviously cannot go if there is a wall on its way. Please check the 'How To Play' section for a demo.",
        "There are multiple packs within Jbox. Some packs are easy, some are difficult. All packs are not available to you in the beginning. You have to complete some levels and collect some points. With those points you can unlock other packs.\n\nAnother way to earn some points is by watching some Ad. Look out for these additional points and collect them.",
        "Jbox is a unique game because of the My Creation pack. Do explore it. You can design a new level of your own in this pack. You can then send this new level to your friends who have Jbox. They can play the level that you created and they can also forward it to their friends. Create some intelligent levels and challenge your friends today! But before that, first play some basic levels in the original game to understand how it works."
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before any GameState size below is read, so a recreated activity lays out with the
        // values from savedInstanceState.
        AppUtils.restoreState(this, savedInstanceState);

        // Theme and window feature are set before super.onCreate and setContentView at the end of
        // this method; requestWindowFeature throws if it is called after content has been set.
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable newDrawable = getResources().getDrawable(R.drawable.shape_transparent_background);
        getWindow().setBackgroundDrawable(newDrawable);
        setTitle("");

        LinearLayout intro_pane = new LinearLayout(this);
        intro_pane.setOrientation(LinearLayout.VERTICAL);
        intro_pane.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray_white));

        final TextView pageText = new TextView(this);
        pageText.setBackgroundColor(getResources().getColor(R.color.transparent));
        pageText.setTextColor(getResources().getColor(R.color.darkslategray));
        pageText.setTypeface(null, Typeface.BOLD);
        pageText.setText(pageTexts[pageIndex]);
        pageText.setGravity(Gravity.LEFT);

        // The text column is two thirds of the screen width, e.g. 1080 px gives 720 px, with a
        // margin of roomSizeHd on the left, right and top.
        LinearLayout.LayoutParams pageText_params = new LinearLayout.LayoutParams(GameState.screenWidth*2/3, LinearLayout.LayoutParams.WRAP_CONTENT);
        pageText_params.gravity = Gravity.CENTER_HORIZONTAL;
        pageText_params.leftMargin = GameState.roomSizeHd;
        pageText_params.rightMargin = GameState.roomSizeHd;
        pageText_params.topMargin = GameState.roomSizeHd;

        pageText.setLayoutParams(pageText_params);
        intro_pane.addView(pageText);

        final RelativeLayout nav_bar = new RelativeLayout(this);
        nav_bar.setBackgroundColor(getResources().getColor(R.color.transparent));

        final TextView skip = new TextView(this);
        skip.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray_no_border));
        skip.setTextColor(getResources().getColor(R.color.offwhite));
        skip.setTypeface(null, Typeface.BOLD);
        // Scales the TextView's default size in pixels by GameState.textScale; the counter and the
        // next button use the same pattern.
        skip.setTextSize(TypedValue.COMPLEX_UNIT_PX, skip.getTextSize()* GameState.textScale);
        skip.setText("Skip");
        skip.setGravity(Gravity.CENTER);
        // Minimum size in multiples of roomSizeHd, e.g. roomSizeHd 80 gives at least 200 by 120
        // px, the same as the next button.
        skip.setMinimumHeight((int)(1.5*GameState.roomSizeHd));
        skip.setMinimumWidth((int)(2.5*GameState.roomSizeHd));

        RelativeLayout.LayoutParams skip_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skip_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        skip_params.leftMargin = GameState.roomSizeHd;
        skip.setLayoutParams(skip_params);

        nav_bar.addView(skip);

        skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Storing this flag is the only thing Skip does that closing from the last
                    // page does not. If anything in this block throws, the exception is swallowed
                    // and the dialog stays open.
                    SharedPreferences prefs = JboxIntro.this.getSharedPreferences(
                            GameState.preferencesName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putBoolean(getString(R.string.skip_intro_key), true);
                    prefEditor.commit();
                    setResult(Activity.RESULT_CANCELED);
                    finish();

                } catch (Exception ex) {
                }
            }
        });

        final TextView page_id = new TextView(this);
        page_id.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_transparent_background));
        page_id.setTextColor(getResources().getColor(R.color.gray));
        page_id.setTypeface(null, Typeface.BOLD);
        page_id.setTextSize(TypedValue.COMPLEX_UNIT_PX, page_id.getTextSize()* GameState.textScale);
        // The counter is one-based: pageIndex 0 shows "1/4".
        page_id.setText((pageIndex + 1) + "/" + pageCount);
        page_id.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams page_id_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        page_id_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        page_id.setLayoutParams(page_id_params);

        nav_bar.addView(page_id);

        final TextView next = new TextView(this);
        next.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray_no_border));
        next.setTextColor(getResources().getColor(R.color.offwhite));
        next.setTypeface(null, Typeface.BOLD);
        next.setTextSize(TypedValue.COMPLEX_UNIT_PX, next.getTextSize()* GameState.textScale);
        next.setText(">>");
        next.setGravity(Gravity.CENTER);
        next.setMinimumHeight((int)(1.5*GameState.roomSizeHd));
        next.setMinimumWidth((int)(2.5*GameState.roomSizeHd));

        RelativeLayout.LayoutParams next_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        next_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        next_params.rightMargin = GameState.roomSizeHd;
        next.setLayoutParams(next_params);

        nav_bar.addView(next);

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Three taps move from page 0 to page 3. At page 3 the button reads "X" and Skip
                // is hidden, so the fourth tap takes the else branch and closes.
                if (pageIndex < pageCount-1) {
                    pageIndex++;
                    pageText.setText(pageTexts[pageIndex]);
                    page_id.setText((pageIndex + 1) + "/" + pageCount);
                    // Reached on the tap that lands on the last page; INVISIBLE keeps Skip's space
                    // in the layout, so nothing else shifts.
                    if (pageIndex == pageCount-1) {
                        next.setText("X");
                        skip.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    // Closing from the last page writes no skip flag, so the caller gets the same
                    // result code as from Skip while the stored setting stays unchanged.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });

        LinearLayout.LayoutParams nav_bar_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nav_bar_params.topMargin = (int)(1.5*GameState.roomSizeHd);
        nav_bar_params.bottomMargin = GameState.roomSizeHd;
        nav_bar_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        nav_bar.setLayoutParams(nav_bar_params);

        intro_pane.addView(nav_bar);

        // super.onCreate runs only after the theme and window feature above are set.
        super.onCreate(savedInstanceState);
        setContentView(intro_pane);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Exceptions, including a NullPointerException when there is no player, are swallowed
            // so pausing never breaks the lifecycle call.
            if (GameState.backgroundMusic.isPlaying()) {
                GameState.backgroundMusic.pause();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Restarts looping playback only when sound is enabled and the player is not already
            // playing.
            if (!GameState.backgroundMusic.isPlaying() && GameState.soundEnabled) {
                GameState.backgroundMusic.setLooping(true);
                GameState.backgroundMusic.start();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the GameState fields into the bundle so they are there when the activity is
        // recreated with savedInstanceState.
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
    protected void onUserLeaveHint() {
        try {
            // Pauses the music when the user leaves the activity, e.g. by pressing Home, on top of
            // the pause in onPause.
            if (GameState.backgroundMusic.isPlaying()) {
                GameState.backgroundMusic.pause();
            }
        } catch (Exception ex) {
        }
    }
}
