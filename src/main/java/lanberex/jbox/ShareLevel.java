/*
 * Lets the player send a stored game level to a friend's phone number, from a dialog-styled screen
 * whose layout is built entirely in code. onCreate reads the level's board, designer, hints and
 * best score from shared preferences. The Send click checks the typed or contact-picked number and
 * then starts SendLevelTask. That task looks up the recipient's token through FirebaseStore, waits
 * for GameState.loading to clear, and posts a JSON notification message over HTTP. onPostExecute
 * reports the outcome, and onActivityResult handles the contact picker (request 1000) and the
 * Settings screen (request 2000). One shared buttonRow has Send, Settings, the spinner and OK
 * swapped in and out of it as the state changes.
 */
package lanberex.jbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShareLevel extends AppCompatActivity {
    /**
     * Level number taken from the "GameLevel" intent extra. A value of 0 means the extra was
     * missing, and onCreate then shows an error and finishes.
     */
    int gameLevel;
    /**
     * Width of the Send button in room units; its height is one roomSize.
     */
    int sendScale = 3;
    /**
     * The OK button is 3.5 rooms wide and 3.5 / 2.5 = 1.4 rooms high, so a roomSize of 100 gives
     * 350 x 140 pixels. The button row's height also uses okHeightScale so the OK button fits it.
     */
    float okScale = 3.5f, okHeightScale = okScale / 2.5f;
    /**
     * Spinner size in room units: 8 rooms wide by 1 room high.
     */
    int spinnerWidthUnits = 8, spinnerHeightUnits = 1;
    /**
     * Evaluated once, when the object is built, from whatever GameState.roomSize holds then.
     * Integer division drops the remainder, so a roomSize of 95 gives 9.
     */
    int padding = GameState.roomSize / 10;
    /**
     * Set true the first time the phone field gains focus, so that focus handler acts only once.
     */
    private boolean contactPicked;
    /**
     * Set by the failing branches of SendLevelTask; onPostExecute reads it to choose between the
     * error text and the success text.
     */
    boolean sendFailed;
    /**
     * Level data loaded in onCreate and copied into the message's data payload. designerNumber is
     * filled only when Send passes validation.
     */
    String boardPosition = "", designerName = "", designerNumber = "", hints = "";
    /**
     * Text built by SendLevelTask on the background thread and shown by onPostExecute when
     * sendFailed is true.
     */
    String errorMessage = "";
    /**
     * Zero means no number is stored. registeredPhone == 0 blocks sending and swaps the Settings
     * link in.
     */
    long designerPhone = 0, registeredPhone = 0;
    int highestPoints = 0;
    /**
     * Looked up just before the task starts; the task uses it to replace the failure text when the
     * network is down.
     */
    private static ConnectivityManager connectivityManager;
    EditText phoneInput, countryCodeInput;
    TextView cancelText, settingsText, statusText;
    ImageView okButton, spinner, sendButton;
    private Context context;
    private Bitmap okBitmap, contactsBitmap, sendBitmap;
    /**
     * Bottom row whose children are replaced as the screen moves between input, sending and done
     * states.
     */
    LinearLayout buttonRow;

    /**
     * Starts each instance with no failure, no message and the phone-focus handler armed.
     */
    public ShareLevel()
    {
        contactPicked = false;
        sendFailed = false;
        errorMessage = "";
    }

    /**
     * Handles two results. Request 1000 brings back a contact chosen by the contacts button, and
     * request 2000 follows a return from Settings.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Check which request we're responding to
        if (requestCode == 1000) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The user picked a contact.
                // The Intent's data Uri identifies which contact was selected.
                Uri contactData = data.getData();
                // A successful result with no contact URI leaves the inputs untouched.
                if (contactData == null)
                    return;

                Cursor cursor = null;
                try {
                    // First query reads only the display name, so the status line can show who the
                    // level will go to.
                    cursor = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        statusText.setText("Send to: " + name);
                    }
                } finally {
                    // Closed here because the same variable is reused for the second query below.
                    if (cursor != null)
                        cursor.close();
                }
                try {
                    // Second query asks for NUMBER first, so column 0 read below is the raw phone
                    // number.
                    cursor = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        String finalNumber = cursor.getString(0);
                        // Strips spaces, brackets, plus signs, dashes, colons and commas. For
                        // example, "+44 (20) 1234-5678" becomes "442012345678"; any other
                        // character is left in place and fails the digit check.
                        finalNumber = finalNumber.replaceAll("\\s", "");
                        finalNumber = finalNumber.replaceAll("\\(", "");
                        finalNumber = finalNumber.replaceAll("\\)", "");
                        finalNumber = finalNumber.replaceAll("\\+", "");
                        finalNumber = finalNumber.replaceAll("\\-", "");
                        finalNumber = finalNumber.replaceAll("\\:", "");
                        finalNumber = finalNumber.replaceAll("\\,", "");
                        // Letters, dots or other leftover characters go to the invalid-format
                        // dialog. An empty string passes this check but then fails Long.parseLong
                        // and reaches the catch below.
                        if (TextUtils.isDigitsOnly(finalNumber)) {
                            try {
                                // The round trip through long drops leading zeros ("0044..."
                                // becomes "44..."). A number too large for a long throws and shows
                                // the same dialog.
                                long number = Long.parseLong(finalNumber);
                                finalNumber = Long.toString(number);
                                // Longer than ten digits: the last ten go to the phone field and
                                // the rest become the country code. For example, "919876543210"
                                // gives phone "9876543210" and code "+91".
                                if (finalNumber.length() > 10) {
                                    String phoneNumber = finalNumber.substring(finalNumber.length() - 10);
                                    // Clearing and then appending leaves the cursor at the end of
                                    // the text; the field's 10-character filter still applies.
                                    phoneInput.setText("");
                                    phoneInput.append(phoneNumber);
                                    String countryCode = finalNumber.substring(0, finalNumber.length() - 10);
                                    countryCodeInput.setText("+" + countryCode);
                                } else if (finalNumber.length() == 10) {
                                    phoneInput.setText("");
                                    phoneInput.append(finalNumber);
                                    countryCodeInput.setText("+" + AppUtils.getCountryCode(this));
                                } else {
                                    Intent nextActivity = new Intent(getApplicationContext(), DisplayMsgBox.class);
                                    String display = "Format of the phone number is invalid. Please enter the phone number manually.";
                                    nextActivity.putExtra("displayMessage", display);
                                    nextActivity.putExtra("messageBoxType", 1);
                                    startActivityForResult(nextActivity, 0);
                                }
                            } catch (Exception ex) {
                                Intent nextActivity = new Intent(getApplicationContext(), DisplayMsgBox.class);
                                String display = "Format of the phone number is invalid. Please enter the phone number manually.";
                                nextActivity.putExtra("displayMessage", display);
                                nextActivity.putExtra("messageBoxType", 1);
                                startActivityForResult(nextActivity, 0);
                            }
                        } else {
                            Intent nextActivity = new Intent(getApplicationContext(), DisplayMsgBox.class);
                            String display = "Format of the phone number is invalid. Please enter the phone number manually.";
                            nextActivity.putExtra("displayMessage", display);
                            nextActivity.putExtra("messageBoxType", 1);
                            startActivityForResult(nextActivity, 0);
                        }
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } else if (requestCode == 2000) {
            // The result code is not checked: the registered number is read again every time
            // Settings closes, and a read failure counts as unregistered.
            try {
                SharedPreferences appPrefs = getSharedPreferences(GameState.sharedPrefsName, Context.MODE_PRIVATE);
                String key = getString(R.string.user_phone_number_key);
                registeredPhone = appPrefs.getLong(key, 0);
            } catch (Exception ex) {
                registeredPhone = 0;
            }
            // Restores the prompt style, because the send click had turned the status line red
            // with the registration warning.
            statusText.setTextColor(getResources().getColor(R.color.darkslategray));
            statusText.setTypeface(null, Typeface.BOLD);
            statusText.setText("Enter your friend's phone number:");
            // Reverses the send click's unregistered branch, which removed Send and showed the
            // Settings link.
            buttonRow.removeView(settingsText);
            buttonRow.addView(sendButton);
            // Resizes the shared spinner drawable and reattaches it to the spinner view unless the
            // animation is turned off.
            AppUtils.resizeSpinner(context, GameState.roomSize * spinnerWidthUnits, GameState.roomSize * spinnerHeightUnits);
            if (!GameState.skipSpinnerAnimation)
                spinner.setBackgroundDrawable(GameState.spinnerDrawable);
        }
    }

    /**
     * Builds everything before calling super.onCreate and setContentView. Sizes come from
     * GameState.roomSize, and level data comes from shared preferences keyed by gameLevel.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Receives the bundle that onSaveInstanceState fills with GameState values. It runs before
        // any sizing below that reads GameState.roomSize.
        AppUtils.restoreState(this, savedInstanceState);
        context = this;
        // Bitmaps are scaled to their view sizes: Send is 3 x 1 rooms, OK is 3.5 x 1.4 rooms and
        // Contacts is 1 x 1 room.
        sendBitmap = AppUtils.scaleBitmap(AppUtils.loadBitmap(getResources(), R.mipmap.box_button_send), GameState.roomSize * sendScale, GameState.roomSize);
        okBitmap = AppUtils.scaleBitmap(AppUtils.loadBitmap(getResources(), R.mipmap.box_button_ok), (int) (GameState.roomSize * okScale), (int) (GameState.roomSize * okHeightScale));
        contactsBitmap = AppUtils.scaleBitmap(AppUtils.loadBitmap(getResources(), R.mipmap.box_button_contacts), GameState.roomSize, GameState.roomSize);
        AppUtils.resizeSpinner(context, GameState.roomSize * spinnerWidthUnits, GameState.roomSize * spinnerHeightUnits);

        // set the dialog styles of this activity
        setTheme(android.R.style.Theme_Dialog);
        // Removes the title bar; this request has to come before setContentView at the end of the
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the rounded layout shape show as the dialog's
        // outline.
        Drawable myBackgroundDrawable = getResources().getDrawable(R.drawable.shape_transparent_background);
        getWindow().setBackgroundDrawable(myBackgroundDrawable);
        setTitle("");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // A missing extra yields 0, which the check below treats as an error.
                gameLevel = extras.getInt("GameLevel", 0);
            } catch (Exception ex) {
            }
        }

        // finish() does not return from this method, so the layout below is still built before the
        // activity closes.
        if (gameLevel == 0) {
            String display = getString(R.string.read_write_error_msg);
            Intent nextActivity = new Intent(getApplicationContext(), DisplayMsgBox.class);
            nextActivity.putExtra("displayMessage", display);
            nextActivity.putExtra("messageBoxType", 1);
            startActivity(nextActivity);
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // fetch the board positions from the application's global storage
            try {
                SharedPreferences appPrefs = getSharedPreferences(GameState.sharedPrefsName, Context.MODE_PRIVATE);
                // The board string key depends on the level, so each level's saved board is read
                // separately.
                boardPosition = appPrefs.getString(AppUtils.boardPositionKey(gameLevel, context), "");
                String dnKey = AppUtils.designerNameKey(gameLevel, this);
                // Unlike the other keys, the registered phone key is shared by all levels.
                String mdnKey = getString(R.string.user_phone_number_key);
                String pnKey = AppUtils.designerPhoneKey(gameLevel, this);
                String hKey = AppUtils.hintsKey(gameLevel, this);
                String hpKey = AppUtils.highestPointsKey(gameLevel, this);
                try {
                    // If a stored value has the wrong type, SharedPreferences throws
                    // ClassCastException, and the catch resets all five values to their empty
                    // defaults.
                    designerName = appPrefs.getString(dnKey, "").trim();
                    designerPhone = appPrefs.getLong(pnKey, 0);
                    registeredPhone = appPrefs.getLong(mdnKey, 0);
                    hints = appPrefs.getString(hKey, "").trim();
                    highestPoints = appPrefs.getInt(hpKey, 0);
                } catch (Exception ex) {
                    designerName = "";
                    designerPhone = 0;
                    registeredPhone = 0;
                    hints = "";
                    highestPoints = 0;
                }
            } catch (Exception ex) {
                // Failure to open the preferences is handled like a missing level: show the error
                // box, return RESULT_CANCELED and finish.
                String display = getString(R.string.read_write_error_msg);
                Intent nextActivity = new Intent(getApplicationContext(), DisplayMsgBox.class);
                nextActivity.putExtra("displayMessage", display);
                nextActivity.putExtra("messageBoxType", 1);
                startActivity(nextActivity);
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // design the layout
        LinearLayout shareLayout = new LinearLayout(this);
        // The vertical stack holds, from top to bottom, the status line, the phone row and the
        // button row.
        shareLayout.setOrientation(LinearLayout.VERTICAL);
        shareLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_lightgreen));

        statusText = new TextView(this);
        statusText.setTextColor(getResources().getColor(R.color.darkslategray));
        statusText.setTypeface(null, Typeface.BOLD);
        statusText.setText("Enter your friend's phone number:");
        statusText.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusParams.gravity = Gravity.LEFT;
        statusParams.leftMargin = GameState.roomSize;
        statusParams.rightMargin = GameState.roomSize;
        statusParams.topMargin = GameState.roomSize;
        statusText.setLayoutParams(statusParams);
        shareLayout.addView(statusText);

        LinearLayout phoneLayout = new LinearLayout(this);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Country code field, sitting to the left of the phone field in the horizontal phone row.
        countryCodeInput = new EditText(this);
        countryCodeInput.setTextColor(getResources().getColor(R.color.black));
        countryCodeInput.setEnabled(true);
        countryCodeInput.setPadding(padding, padding, padding, padding);
        countryCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        countryCodeInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_gray));
        countryCodeInput.setMinimumWidth(GameState.roomSize + GameState.roomSize / 2);
        countryCodeInput.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams countryCodeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countryCodeParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        countryCodeInput.setLayoutParams(countryCodeParams);
        phoneLayout.addView(countryCodeInput);
        // Prefilled with "+" and the device's code. The 4-character filter allows the plus sign
        // and up to three digits.
        countryCodeInput.setText("+" + AppUtils.getCountryCode(this));
        InputFilter[] countryCodeFilterArray = new InputFilter[1];
        countryCodeFilterArray[0] = new InputFilter.LengthFilter(4);
        countryCodeInput.setFilters(countryCodeFilterArray);
        // On focus the "+" is stripped so only digits are edited. On blur the digits are parsed
        // and shown with "+" again, so "044" becomes "+44".
        countryCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countryCodeInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_offwhite));
                    String cc = countryCodeInput.getText().toString().replaceAll("\\+", "");
                    // Clearing and then appending puts the cursor after the digits.
                    countryCodeInput.setText("");
                    countryCodeInput.append(cc);
                } else {
                    countryCodeInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_gray));
                    String ccText = countryCodeInput.getText().toString();
                    // an empty code is left empty and reported when sending
                    if (ccText.length() > 0) {
                        int cc = Integer.parseInt(ccText);
                        countryCodeInput.setText("+" + cc);
                    }
                }
            }
        });

        // Phone field for the local part of the number; its 10-character limit matches the
        // exact-length check in the send handler.
        phoneInput = new EditText(this);
        phoneInput.setTextColor(getResources().getColor(R.color.black));
        phoneInput.setEnabled(true);
        phoneInput.setSingleLine(true);
        phoneInput.setPadding(padding, padding, padding, padding);
        phoneInput.setHintTextColor(getResources().getColor(R.color.gray));
        phoneInput.setHint("Phone No.");
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_offwhite));
        phoneInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        phoneInput.setFocusable(true);
        phoneInput.requestFocus();
        InputFilter[] phoneFilterArray = new InputFilter[1];
        phoneFilterArray[0] = new InputFilter.LengthFilter(10);
        phoneInput.setFilters(phoneFilterArray);
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only on the first focus, because contactPicked is then set true and never
                // reset here.
                if (hasFocus && !contactPicked) {
                    EditText phoneField = (EditText) v;
                    phoneField.append("");
                    contactPicked = true;
                }
            }
        });
        // Starts four rooms wide; weight 1 lets it take whatever width the country code and
        // contacts button leave.
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(GameState.roomSize * 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        phoneParams.weight = 1f;
        phoneInput.setLayoutParams(phoneParams);
        phoneLayout.addView(phoneInput);

        ImageView contactsButton = new ImageView(this);
        contactsButton.setEnabled(true);
        contactsButton.setImageBitmap(contactsBitmap);
        LinearLayout.LayoutParams contactsButtonParams = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        contactsButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        contactsButton.setLayoutParams(contactsButtonParams);
        phoneLayout.addView(contactsButton);
        // Opens the contact picker limited to phone-number entries, so the returned URI can be
        // queried for NUMBER in onActivityResult.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int REQ_CODE_PICK_CONTACT = 1000;
                Intent contactIntent = new Intent(Intent.ACTION_PICK);
                contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactIntent, REQ_CODE_PICK_CONTACT);
            }
        });

        LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        phoneLayoutParams.topMargin = GameState.roomSize / 4;
        phoneLayoutParams.leftMargin = GameState.roomSize;
        phoneLayoutParams.rightMargin = GameState.roomSize;
        phoneLayout.setLayoutParams(phoneLayoutParams);
        shareLayout.addView(phoneLayout);

        // Starts as Cancel, spacer and Send; the Settings link, spinner and OK replace these
        // later.
        buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setBackgroundColor(getResources().getColor(R.color.transparent));

        // add the "Cancel this" button
        cancelText = new TextView(this);
        // Underlined text used as a link that closes the dialog with RESULT_CANCELED.
        cancelText.setClickable(true);
        cancelText.setTypeface(null, Typeface.BOLD);
        cancelText.setTextColor(getResources().getColor(R.color.offwhite));
        String htmlText = "<u>Cancel this</u>";
        cancelText.setText(Html.fromHtml(htmlText));
        cancelText.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LinearLayout.LayoutParams tvParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParms.gravity = Gravity.BOTTOM | Gravity.LEFT;
        tvParms.leftMargin = GameState.roomSize;
        cancelText.setLayoutParams(tvParms);
        buttonRow.addView(cancelText);

        // add a space so that next button will go to the right side
        TextView spaceText = new TextView(this);
        // Invisible fixed-width spacer that keeps Cancel and Send apart.
        spaceText.setMinimumWidth(GameState.roomSize*2);
        spaceText.setText("");
        spaceText.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(GameState.roomSize*2, GameState.roomSize);
        tvParms.gravity = Gravity.BOTTOM;
        spaceText.setLayoutParams(spaceParams);
        buttonRow.addView(spaceText);

        // add the "Send" button
        sendButton = new ImageView(this);
        sendButton.setImageBitmap(sendBitmap);
        sendButton.setClickable(true);
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(GameState.roomSize*sendScale, GameState.roomSize);
        sendParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        sendParams.rightMargin = GameState.roomSize;
        sendButton.setLayoutParams(sendParams);
        buttonRow.addView(sendButton);

        // Created here but added to buttonRow only when sending is blocked because no phone number
        // is registered.
        settingsText = new TextView(this);
        settingsText.setClickable(true);
        settingsText.setTypeface(null, Typeface.BOLD);
        settingsText.setTextColor(getResources().getColor(R.color.maroon));
        // Scales the default pixel text size by GameState.textScale.
        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameState.textScale*settingsText.getTextSize());
        String htmlSettingsText = "<u>Settings</u>";
        settingsText.setText(Html.fromHtml(htmlSettingsText));
        // Opens Settings with request code 2000, so onActivityResult re-reads the registered
        // number afterwards.
        settingsText.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                int REQ_CODE_OPEN_APP_SETTINGS = 2000;
                Intent nextActivity = new Intent(getApplicationContext(), Settings.class);
                startActivityForResult(nextActivity, REQ_CODE_OPEN_APP_SETTINGS);
            }
        });
        LinearLayout.LayoutParams settingsTvParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        settingsTvParms.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        settingsTvParms.rightMargin = GameState.roomSize;
        settingsText.setLayoutParams(settingsTvParms);

        // Send handler. The button is disabled at once to stop repeat taps, and each validation
        // failure turns it back on.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendButton.setEnabled(false);
                statusText.setText("Sending the data... Please wait.");
                statusText.setTextColor(getResources().getColor(R.color.darkslategray));
                statusText.setTypeface(null, Typeface.BOLD);
                statusText.setGravity(Gravity.CENTER);

                // Centers the status line for the progress and error messages that replace the
                // left-aligned prompt.
                LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                statusParams.gravity = Gravity.CENTER;
                statusParams.leftMargin = GameState.roomSize;
                statusParams.rightMargin = GameState.roomSize;
                statusParams.topMargin = GameState.roomSize;
                statusText.setLayoutParams(statusParams);

                String phoneNumber = phoneInput.getText().toString(), countryCode;
                // Drops the "+" and round-trips the rest through an int, so "+091" becomes "91";
                // an empty field leaves countryCode empty.
                if (countryCodeInput.getText().toString().replaceAll("\\+", "").length() > 0) {
                    countryCode = countryCodeInput.getText().toString().replaceAll("\\+", "");
                    countryCode = Integer.toString(Integer.parseInt(countryCode));
                } else
                    countryCode = "";
                // check if we have a valid phone number
                if (countryCode.length() == 0) {
                    statusText.setText("Please enter a valid country code.");
                    statusText.setTextColor(getResources().getColor(R.color.red));
                    statusText.setTypeface(null, Typeface.NORMAL);
                    sendButton.setEnabled(true);
                } else if (phoneNumber.length() == 0) {
                    statusText.setText("Please enter a phone number first.");
                    statusText.setTextColor(getResources().getColor(R.color.red));
                    statusText.setTypeface(null, Typeface.NORMAL);
                    sendButton.setEnabled(true);
                } else if (phoneNumber.length() != 10) {
                    statusText.setText("Phone number has to be 10 digits long.");
                    statusText.setTextColor(getResources().getColor(R.color.red));
                    statusText.setTypeface(null, Typeface.NORMAL);
                    sendButton.setEnabled(true);
                } else if (!TextUtils.isDigitsOnly(countryCode)) {
                    statusText.setText("Country code has to be only numeric.");
                    statusText.setTextColor(getResources().getColor(R.color.red));
                    statusText.setTypeface(null, Typeface.NORMAL);
                    sendButton.setEnabled(true);
                } else if (!TextUtils.isDigitsOnly(phoneNumber)) {
                    statusText.setText("Phone number has to be only numeric.");
                    statusText.setTextColor(getResources().getColor(R.color.red));
                    statusText.setTypeface(null, Typeface.NORMAL);
                    sendButton.setEnabled(true);
                } else if (registeredPhone == 0) {
                    statusText.setText("You have not registered your phone number yet. Please go to Settings and register your phone number in Jbox.");
                    statusText.setTextColor(getResources().getColor(R.color.red));
                    statusText.setTypeface(null, Typeface.NORMAL);
                    sendButton.setEnabled(true);
                    buttonRow.removeView(sendButton);
                    buttonRow.addView(settingsText);
                } else {
                    // Both sides are plain digit strings. The sender's string is the device's
                    // country code plus the registered number, so "91" + "9876543210" equal to it
                    // means the player typed their own number.
                    String recipientPhone = countryCode + phoneNumber;
                    String selfPhone = AppUtils.getCountryCode(context) + Long.toString(registeredPhone);
                    if (selfPhone.equals(recipientPhone)) {
                        statusText.setText("You have entered your own number. You have to enter the phone number of your friend to share with.");
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        statusText.setTypeface(null, Typeface.NORMAL);
                        sendButton.setEnabled(true);
                    } else {
                        // Hides the inputs and fills the button row with the spinner while the
                        // task runs; onPostExecute replaces it with OK.
                        buttonRow.removeAllViews();
                        phoneLayout.setVisibility(View.INVISIBLE);
                        buttonRow.addView(spinner);
                        if (!GameState.skipSpinnerAnimation)
                            GameState.spinnerDrawable.start();

                        // The stored designer phone is used when present. Otherwise the sender's
                        // own number string, including the country code, is sent as the designer's
                        // number.
                        if (designerPhone > 0) {
                            designerNumber = Long.toString(designerPhone);
                        } else
                            designerNumber = selfPhone;

                        try {
                            // Kept in the static field so the background task can check
                            // connectivity when it fails.
                            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            SendLevelTask sendLevelTask = new SendLevelTask();
                            // The strings were already checked as digits, but a parse failure here
                            // still lands in the catch, which shows the send error and the OK
                            // button.
                            int cc = Integer.parseInt(countryCode);
                            long pn = Long.parseLong(phoneNumber);
                            sendLevelTask.countryCode = cc;
                            sendLevelTask.phoneNumber = pn;
                            sendLevelTask.execute();
                        } catch (Exception ex) {
                            statusText.setText(getString(R.string.data_send_error_msg));
                            buttonRow.removeAllViews();
                            buttonRow.addView(okButton);
                        }
                    }
                }
            }
        });

        // The row is exactly as tall as the OK button, so the spinner and OK can be swapped in
        // without resizing it.
        LinearLayout.LayoutParams buttonRowParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (GameState.roomSize * okHeightScale));
        buttonRowParms.topMargin = (int)(GameState.roomSize*1.5);
        buttonRowParms.bottomMargin = GameState.roomSize;
        buttonRowParms.gravity = Gravity.CENTER;
        buttonRow.setLayoutParams(buttonRowParms);
        shareLayout.addView(buttonRow);

        // Built now but added to buttonRow only when a send starts.
        spinner = new ImageView(this);
        if (!GameState.skipSpinnerAnimation)
            spinner.setBackgroundDrawable(GameState.spinnerDrawable);
        spinner.setClickable(false);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(GameState.roomSize * spinnerWidthUnits, GameState.roomSize*spinnerHeightUnits);
        spinnerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        spinnerParams.leftMargin = GameState.roomSize;
        spinnerParams.rightMargin = GameState.roomSize;
        spinner.setLayoutParams(spinnerParams);

        // Shown only after sending ends, successfully or not; it closes the dialog with RESULT_OK.
        okButton = new ImageView(this);
        okButton.setImageBitmap(okBitmap);
        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams((int) (GameState.roomSize * okScale), (int)(GameState.roomSize*okHeightScale));
        okButtonParams.gravity = Gravity.CENTER;
        okButton.setLayoutParams(okButtonParams);

        // play the click sound
        if (GameState.soundEnabled) {
            // The click sound is optional; any playback exception is ignored.
            try {
                GameState.soundPool.play(GameState.clickSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
            }
            catch (Exception ex) {
            }
        }

        // setContentView comes after every view is built and after the window feature request
        // above.
        super.onCreate(savedInstanceState);
        setContentView(shareLayout);
    }

    /**
     * Drops the bitmaps and the static connectivity handle, clears the shared spinner drawable and
     * marks GameState as released.
     */
    protected void onDestroy() {
        super.onDestroy();
        okBitmap = null;
        contactsBitmap = null;
        sendBitmap = null;
        GameState.spinnerDrawable = null;
        GameState.released = true;
        connectivityManager = null;
    }

    /**
     * Saves the GameState globals under fixed keys; AppUtils.restoreState in onCreate receives
     * this bundle when the activity is recreated.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("game_level", GameState.gameLevel);
        savedInstanceState.putBoolean("is_sound_enabled", GameState.soundEnabled);
        savedInstanceState.putInt("screen_height", GameState.screenHeight);
        savedInstanceState.putInt("screen_width", GameState.screenWidth);
        savedInstanceState.putInt("room_size_hd", GameState.roomSize);
        savedInstanceState.putInt("total_points", GameState.totalPoints);
        savedInstanceState.putInt("last_moved_box", GameState.lastMovedBox);
        savedInstanceState.putSerializable("player_mode", GameState.playerMode);
    }

    /**
     * Runs the token lookup and HTTP send off the main thread. countryCode and phoneNumber must be
     * set before execute().
     */
    private final class SendLevelTask extends AsyncTask<Void, Integer, Void> {
        int countryCode;
        long phoneNumber;

        protected Void doInBackground(Void... unused) {
            // loading is raised before the token fetch, and the loop below waits for it to drop;
            // this method never clears it on the success path.
            GameState.loading = true;
            GameState.released = false;
            int ret = FirebaseStore.fetchUserToken(countryCode, phoneNumber);
            // A result of zero or less means the token query could not be made, which goes to the
            // final else.
            if (ret > 0) {
                try {
                    synchronized (this) {
                        // Polls up to 20 times at 500 ms, about ten seconds. wait() needs the lock
                        // on this, which is why the synchronized block is used, and each wait runs
                        // until its timeout unless notified.
                        int delayUnit = 500, maxDelayUnits = 20, i = 0;
                        while (GameState.loading && i < maxDelayUnits) {
                            i++;
                            wait(delayUnit);
                        }

                        // Still loading after the polls counts as a timeout; loading and released
                        // are reset so later screens are not left waiting.
                        if (GameState.loading) {
                            sendFailed = true;
                            errorMessage = getString(R.string.data_send_error_msg) + "\n\nError Details: Timeout happened while doing an Async task on the network.";
                            GameState.loading = false;
                            GameState.released = true;
                        } else if (GameState.userToken != null && !GameState.userToken.isEmpty()) {
                            try {
                                JSONObject json = new JSONObject();
                                JSONObject notifyObj = new JSONObject();
                                JSONObject dataJson = new JSONObject();
                                // The body has "to", "priority", a "notification" object with
                                // body, title, sound and click_action, and a "data" object
                                // carrying the level fields.
                                json.put("to", GameState.userToken);
                                json.put("priority", "high");
                                notifyObj.put("body", "A new challenge is received in Jbox.\nTouch to open this message.");
                                notifyObj.put("title", "New challenge");
                                notifyObj.put("sound", "default");
                                notifyObj.put("click_action", "Open_Receive_Level");
                                json.put("notification", notifyObj);
                                dataJson.put("boardPosition", boardPosition);
                                dataJson.put("designerName", designerName);
                                dataJson.put("designerNumber", designerNumber);
                                dataJson.put("hints", hints);
                                dataJson.put("highestPoints", highestPoints);
                                json.put("data", dataJson);

                                // The JSON is posted as UTF-8 to GameState.fcmUrl with an
                                // authorization header of "key=" plus GameState.serverKey.
                                HttpClient client = new DefaultHttpClient();
                                HttpPost httpPost = new HttpPost(GameState.fcmUrl);

                                StringEntity entity = new StringEntity(json.toString(), "UTF-8");
                                httpPost.addHeader("content-type", "application/json");
                                httpPost.addHeader("authorization", "key=" + GameState.serverKey);
                                httpPost.setEntity(entity);
                                HttpResponse response = client.execute(httpPost);

                                // Any status other than 200 is a failure, and the server's
                                // response body is appended to the message.
                                if (response.getStatusLine().getStatusCode() != 200) {
                                    sendFailed = true;
                                    HttpEntity respEntity = response.getEntity();
                                    errorMessage = getString(R.string.data_send_error_msg)
                                            + "\n\nYou can send the following error msg to support@jbox.example for further investigation:\n"
                                            + EntityUtils.toString(respEntity);
                                }
                            } catch (Exception ex) {
                                // Failures while building the JSON or during the request are
                                // reported with the exception text.
                                sendFailed = true;
                                errorMessage = getString(R.string.data_send_error_msg)
                                        + "\n\nYou can send the following error msg to support@jbox.example for further investigation:\n"
                                        + ex.toString();
                            }
                        } else {
                            // The lookup finished without a token. The message shows the number
                            // tried, e.g. "+91 9876543210", plus GameState.errorMessage in debug
                            // mode.
                            sendFailed = true;
                            errorMessage = getString(R.string.user_not_found_error_msg);
                            errorMessage += "\n\n+" + countryCode + " " + phoneNumber;
                            if (GameState.debugMode)
                                errorMessage += "\n\nError Details: " + GameState.errorMessage;
                        }
                    }
                } catch (Exception ex) {
                    // Catches anything thrown around the wait loop, such as an interrupted wait,
                    // and clears loading.
                    GameState.loading = false;
                    sendFailed = true;
                    errorMessage = getString(R.string.data_send_error_msg)
                            + "\n\nYou can send the following error msg to support@jbox.example for further investigation:\n"
                            + ex.toString();
                }
            } else {
                // The token query was not started, so nothing will clear loading; it is reset
                // here.
                GameState.loading = false;
                sendFailed = true;
                errorMessage = getString(R.string.data_send_error_msg)
                        + "\n\nError Details: Query to retrieve token failed.";
            }

            // Any failure while the device has no network swaps the detailed text for the
            // no-internet message.
            if (sendFailed && !AppUtils.isNetworkAvailable(connectivityManager))
                errorMessage = getString(R.string.no_internet_error_msg);
            return null;
        }

        /**
         * Runs on the UI thread. On success it saves a record of the sent level against the
         * recipient's token; either way the row ends with only the OK button.
         */
        protected void onPostExecute(Void unused) {
            if (sendFailed) {
                statusText.setText(errorMessage);
                statusText.setTextColor(getResources().getColor(R.color.red));
                statusText.setTypeface(null, Typeface.NORMAL);
            } else {
                statusText.setText("This level is successfully sent. It might take few minutes to deliver from the server.");
                FirebaseStore.saveLevel(GameState.userToken, boardPosition, designerName, designerNumber, hints, highestPoints);
            }

            buttonRow.removeAllViews();
            buttonRow.addView(okButton);
        }
    }
}
