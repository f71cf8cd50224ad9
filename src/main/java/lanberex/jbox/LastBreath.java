/*
 * Shows a fatal-error dialog built in code: a title, a fixed explanation followed by the details
 * passed in the errorMessage extra, and a Close button that finishes with RESULT_OK. Every size
 * and margin is a fraction of the display width read from DisplayMetrics, with nothing taken from
 * GameState. It is started by the uncaught-exception handler in MyApplication, which fills
 * errorMessage with the exception text and up to five stack frames.
 */
package lanberex.jbox;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LastBreath extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme and window feature are set before super.onCreate and setContentView at the end
        // of the method.
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets an empty title.
        setTitle( Html.fromHtml( "<font color=\"#000000\"></font>" ) );

        Drawable newDrawable = getResources().getDrawable(R.drawable.shape_rounded_rect);
        getWindow().setBackgroundDrawable(newDrawable);

		/* Determine the screen size */
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Every size below comes from this width; at 1080 px the title is 972 px wide, the message
        // 810 px wide with a 72 px top margin and 27 px side margins, and the button at least 540
        // by 135 px.
        int screenWidth = metrics.widthPixels;

        LinearLayout messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setGravity(Gravity.CENTER);
        messageLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        TextView titleView = new TextView(this);
        titleView.setTextColor(getResources().getColor(R.color.black));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, Typeface.BOLD);
        // 1.5 times the TextView's default size in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleView.getTextSize() * 1.5));
        titleView.setText("Fatal Error");

        LinearLayout.LayoutParams titleView_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView_params.width = screenWidth*9/10;
        titleView_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Weights 2 for the title and 7 for the message split any spare space in the column; the
        // button has no weight.
        titleView_params.weight = 2.0f;

        titleView.setLayoutParams(titleView_params);
        messageLayout.addView(titleView);

        // With no extras, errorMsg stays empty. With extras but no "errorMessage", the fallback
        // text is shown.
        String errorMsg = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            errorMsg = "No error details are available, sorry.";
            try {
                errorMsg = extras.getString("errorMessage", errorMsg);
            }
            catch (Exception ex){}
        }

        TextView messageView = new TextView(this);
        messageView.setTextColor(getResources().getColor(R.color.black));
        messageView.setGravity(Gravity.CENTER);
        // The error details follow the fixed text after a blank line.
        messageView.setText("A fatal error has occurred and Jbox will now close. Following details are available regarding the error. You can kindly send this screen shot to support@mail.example for bug fixes & appropriate correction in future.\n\n" + errorMsg);

        LinearLayout.LayoutParams messageView_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageView_params.width = screenWidth*3/4;
        messageView_params.topMargin = screenWidth/15;
        messageView_params.leftMargin = screenWidth/40;
        messageView_params.rightMargin = screenWidth/40;
        messageView_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        messageView_params.weight = 7.0f;

        messageView.setLayoutParams(messageView_params);
        messageLayout.addView(messageView);

        PressColorTextView closeButton = new PressColorTextView(this);
        closeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_rect_maroon_white));
        closeButton.setTextColor(getResources().getColor(R.color.black));
        closeButton.setTypeface(null, Typeface.BOLD);
        // Uses the title's already scaled size, so the label is three times the default: a 42 px
        // default gives a 63 px title and a 126 px button label.
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize()*2.0f);
        closeButton.setText("Close");
        closeButton.setIncludeFontPadding(false);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setMinimumWidth(screenWidth/2);
        closeButton.setMinimumHeight(screenWidth/8);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // RESULT_OK is the only result this screen sets.
                setResult(RESULT_OK);
                finish();
            }
        });

        LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button_params.topMargin = screenWidth/15;
        button_params.bottomMargin = screenWidth/15;
        button_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        closeButton.setLayoutParams(button_params);
        messageLayout.addView(closeButton);

        super.onCreate(savedInstanceState);
        setContentView(messageLayout);

    }

}
