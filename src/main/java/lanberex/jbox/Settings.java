/*
 * Builds a dialog-styled options screen in code and applies each change at once, both to the
 * shared GameState fields and to the preferences file. The sound box also pauses or starts the
 * shared background music. The two radio groups map to values 1 to 3. The phone registration runs
 * in two parts: register validates the input, sets the GameState loading flags and hands the
 * record to FirebaseStore. A Handler then polls those same flags until the answer arrives or time
 * runs out. onDestroy cancels the poll and releases the flags, and onSaveInstanceState stores the
 * GameState values that onCreate hands back to AppUtils.restoreState.
 */
package lanberex.jbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The player's options (sound, background, box style) and the registration of the player's phone
 * number, so that friends can share levels with it. Options apply at once and are stored where
 * AppUtils.loadSettings reads them. It always closes with RESULT_CANCELED: RESULT_OK would close
 * HowToPlay and the board under it.
 */
public class Settings extends AppCompatActivity {

    private final Handler handler = new Handler();
    private boolean calledFromGameBoard;
    private EditText phoneInput;
    private TextView registerButton;
    private TextView statusText;
    /** A registration is waiting for the database. */
    private boolean registering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before any GameState value is read below, pairing with the keys onSaveInstanceState
        // writes.
        AppUtils.restoreState(this, savedInstanceState);
        // Theme and window feature are set before super.onCreate and setContentView, since
        // requestWindowFeature must come before any content is set.
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_transparent_background));
        setTitle("");
        // Set first so every way out, the close image or the back key, returns the same cancelled
        // result.
        setResult(RESULT_CANCELED);
        // On a board the music stays off, as the board screens keep it.
        calledFromGameBoard = getIntent().getBooleanExtra("isCalledFromGameBoard", false);
        final SharedPreferences prefs = getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);
        // room is the size unit for every margin and size on this screen; with room 40 the panel
        // gets 40 px side padding and 20 px top and bottom padding.
        int room = GameState.roomSizeHd;

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_white));
        mainLayout.setPadding(room, room / 2, room, room / 2);

        mainLayout.addView(label("Settings", R.color.maroon));

        CheckBox sound = new CheckBox(this);
        sound.setText("Sound");
        sound.setTextColor(getResources().getColor(R.color.black));
        sound.setChecked(GameState.soundEnabled);
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                GameState.soundEnabled = on;
                prefs.edit().putBoolean(AppUtils.SOUND_KEY, on).commit();
                try {
                    // Turning off pauses only music that is playing; turning on starts it only off
                    // the board and only when it is not already running, so a second start is
                    // never issued.
                    if (!on && GameState.backgroundMusic.isPlaying()) {
                        GameState.backgroundMusic.pause();
                    } else if (on && !calledFromGameBoard && !GameState.backgroundMusic.isPlaying()) {
                        // Looping is set before start so the track repeats instead of stopping
                        // after one pass.
                        GameState.backgroundMusic.setLooping(true);
                        GameState.backgroundMusic.start();
                    }
                } catch (Exception e) {
                    // the option holds even when the music cannot play
                }
            }
        });
        mainLayout.addView(sound);

        // Background 1 and 3 are pictures; any other value is plain black.
        mainLayout.addView(label("Background", R.color.darkslategray));
        // The radio ids are 101, 102 and 103, so the stored value is 1, 2 or 3.
        mainLayout.addView(choice(100, new String[] {"Picture 1", "Plain", "Picture 2"}, GameState.backgroundType,
                new Choice() {
                    @Override
                    public void chosen(int value) {
                        GameState.backgroundType = value;
                        prefs.edit().putInt(AppUtils.BACKGROUND_KEY, value).commit();
                    }
                }));

        // Box style 1 and 3 have their own floor tiles; any other value is the default set.
        mainLayout.addView(label("Box style", R.color.darkslategray));
        // The radio ids are 201, 202 and 203, kept apart from the background group's 101 to 103.
        mainLayout.addView(choice(200, new String[] {"Style 1", "Style 2", "Style 3"}, GameState.boxStyle,
                new Choice() {
                    @Override
                    public void chosen(int value) {
                        GameState.boxStyle = value;
                        prefs.edit().putInt(AppUtils.BOX_STYLE_KEY, value).commit();
                    }
                }));

        // Phone registration: a 10-digit number under the phone's country code, the one ShareLevel
        // takes for the player's own number.
        mainLayout.addView(label("Your phone number (friends share levels with it):", R.color.darkslategray));
        LinearLayout phoneRow = new LinearLayout(this);
        phoneRow.setOrientation(LinearLayout.HORIZONTAL);
        // The country code is shown as a fixed label; register reads it again from AppUtils rather
        // than from this view.
        phoneRow.addView(label("+" + AppUtils.getCountryCode(this), R.color.black));
        // The field accepts at most 10 characters and is six rooms wide.
        phoneInput = field(10, room * 6);
        phoneInput.setHint("Phone No.");
        long registered = 0;
        // getLong throws if the key was stored with another type; that case and a missing key both
        // count as not registered.
        try {
            registered = prefs.getLong(getString(R.string.user_phone_number_key), 0);
        } catch (Exception e) {
            registered = 0;
        }
        // Zero or a negative value leaves the field empty and the status line blank.
        if (registered > 0) {
            phoneInput.setText(Long.toString(registered));
        }
        phoneRow.addView(phoneInput);
        mainLayout.addView(phoneRow);

        registerButton = button("Register");
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        mainLayout.addView(registerButton);

        // The startup status shows only the stored national number, without the country code.
        statusText = label(registered > 0 ? "Registered: " + registered : "", R.color.darkslategray);
        statusText.setTypeface(null, Typeface.NORMAL);
        mainLayout.addView(statusText);

        ImageView closeButton = new ImageView(this);
        closeButton.setImageResource(GameState.okImageId);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The close image is 2.5 rooms wide and one room high, centred under the status line.
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams((int) (2.5 * room), room);
        closeParams.topMargin = room / 2;
        closeParams.gravity = Gravity.CENTER;
        closeButton.setLayoutParams(closeParams);
        mainLayout.addView(closeButton);

        // super.onCreate comes after setTheme, so the dialog theme is already in place when the
        // activity sets itself up.
        super.onCreate(savedInstanceState);
        setContentView(mainLayout);
    }

    /**
     * Checks the number, registers it in the database with this install's token and, once the
     * database confirms, stores it under user_phone_number_key (ShareLevel reads it there).
     */
    private void register() {
        String cc = AppUtils.getCountryCode(this);
        final String phone = phoneInput.getText().toString().trim();
        // The checks run in order: country code, then 10 digits, then token. Each failure shows a
        // red message and leaves the GameState flags untouched.
        if (cc.isEmpty()) {
            status("Please enter a valid country code.", R.color.red);
            return;
        }
        if (phone.length() != 10 || !TextUtils.isDigitsOnly(phone)) {
            status("Phone number has to be 10 digits long.", R.color.red);
            return;
        }
        final String token = MyFirebaseInstanceIDService.getUserToken(this);
        if (token.isEmpty()) {
            status(getString(R.string.data_send_error_msg), R.color.red);
            return;
        }
        // cc is non-empty here, and phone is 10 digits, so it always fits a long.
        final int countryCode = Integer.parseInt(cc);
        final long number = Long.parseLong(phone);
        // The record's key is the composite number, so registering again replaces it.
        String composite = Long.toString(countryCode * 10000000000L + number);
        // Flags are reset before the save; the poll below treats loading going false as the answer
        // and hasError as its outcome.
        GameState.released = false;
        GameState.hasError = false;
        GameState.loading = true;
        // A return of 0 means nothing was sent, so loading is cleared at once and no poll is
        // started.
        if (FirebaseStore.saveUser(composite, countryCode, number, token) == 0) {
            GameState.loading = false;
            status(getString(R.string.data_send_error_msg), R.color.red);
            return;
        }
        // registering lets onDestroy release a pending request, and the disabled button stops a
        // second request from overlapping this one.
        registering = true;
        registerButton.setEnabled(false);
        status("Registering... Please wait.", R.color.darkslategray);
        // The database answers on the main thread; check every 250 ms for up to 10 s.
        handler.postDelayed(new Runnable() {
            int tries = 0;

            @Override
            public void run() {
                if (GameState.loading && ++tries < 40) {
                    handler.postDelayed(this, 250);
                    return;
                }
                registering = false;
                registerButton.setEnabled(true);
                // loading still true means the time ran out. released is set so the late answer is
                // dropped, and loading is cleared for the next request.
                if (GameState.loading) {
                    // no answer: a late one is ignored
                    GameState.loading = false;
                    GameState.released = true;
                    status(getString(R.string.data_send_error_msg), R.color.red);
                } else if (GameState.hasError) {
                    status(getString(R.string.data_send_error_msg), R.color.red);
                } else {
                    // The number is stored only after a confirmed answer, so a failed attempt
                    // keeps the previously registered number.
                    getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE).edit()
                            .putLong(getString(R.string.user_phone_number_key), number).commit();
                    status("Registered: +" + countryCode + " " + phone, R.color.darkslategray);
                }
            }
        }, 250);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping every pending post stops the poll from touching this screen's views after it is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // The flags are reset only if this screen started the request; otherwise they belong to
        // whoever set them.
        if (registering) {
            // a late answer to this screen's request no longer concerns anyone
            GameState.released = true;
            GameState.loading = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the state that AppUtils.restoreState receives in onCreate.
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

    /**
     * Receives the picked option's value, 1 to 3, and stores it.
     */
    private interface Choice {
        void chosen(int value);
    }

    /**
     * Three options worth 1, 2 and 3 (view ids base + value); current picks the first or the
     * last, else the middle.
     */
    private RadioGroup choice(final int base, String[] names, int current, final Choice choice) {
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < names.length; i++) {
            RadioButton option = new RadioButton(this);
            option.setId(base + i + 1);
            option.setText(names[i]);
            option.setTextColor(getResources().getColor(R.color.black));
            group.addView(option);
        }
        // current 1 or 3 checks that option; any other value, such as 0 or 5, checks the middle
        // one, base + 2.
        group.check(base + (current == 1 || current == 3 ? current : 2));
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId - base turns ids such as 203 back into 3.
                choice.chosen(checkedId - base);
            }
        });
        return group;
    }

    /**
     * A bold text line with half a room of space above it, used for headings and the status line.
     */
    private TextView label(String text, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getResources().getColor(color));
        view.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = GameState.roomSizeHd / 2;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * A single-line phone-keypad field cut at maxLength characters, with half a room of space to
     * its right.
     */
    private EditText field(int maxLength, int width) {
        EditText view = new EditText(this);
        view.setInputType(InputType.TYPE_CLASS_PHONE);
        view.setSingleLine(true);
        view.setTextColor(getResources().getColor(R.color.black));
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_edittext_background));
        view.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = GameState.roomSizeHd / 2;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * A clickable text styled as a button, four rooms wide and one room high, centred.
     */
    private TextView button(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getResources().getColor(R.color.white));
        view.setTypeface(null, Typeface.BOLD);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_darkslategray));
        view.setClickable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GameState.roomSizeHd * 4, GameState.roomSizeHd);
        params.topMargin = GameState.roomSizeHd / 2;
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Replaces the status text and its colour together, so an old colour never stays on a new
     * message.
     */
    private void status(String text, int color) {
        statusText.setText(text);
        statusText.setTextColor(getResources().getColor(color));
    }
}
