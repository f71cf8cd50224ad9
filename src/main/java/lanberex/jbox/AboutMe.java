/*
 * Builds an About dialog entirely in code. It stacks a title, a text with two clickable spans, a
 * signature row and a close button that finishes with RESULT_CANCELED. Sizes, text scales, images
 * and sounds come from static GameState fields. Opening it pauses background music and plays a
 * dialog sound when sound is enabled. A full-width background image sits behind the content in a
 * RelativeLayout, and its height is reset to the content's measured height on every window focus
 * change. onSaveInstanceState stores chosen GameState values in the bundle that onCreate later
 * hands to AppUtils.restoreState.
 */
package lanberex.jbox;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutMe extends AppCompatActivity {
   private LinearLayout contentLayout;
   private ImageView backgroundView;

   /**
    * Window features and attributes are set before setContentView. Android requires
    * requestWindowFeature to come before content is added, or it throws.
    */
   protected void onCreate(Bundle bundle) {
      // Runs first, with the bundle onSaveInstanceState filled, before any GameState field is read
      // below.
      AppUtils.restoreState(this, bundle);
      this.setTheme(R.style.Theme_Dialog_NoPadding);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The HTML holds an empty font span, so the title shows no text.
      this.setTitle(Html.fromHtml("<font color=\"#000000\"></font>"));
      final Window window = this.getWindow();
      final WindowManager.LayoutParams attributes = window.getAttributes();
      // A transparent window background leaves only backgroundView and contentLayout visible.
      window.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
      // The dialog is placed from the top-left corner, offset down by y.
      attributes.gravity = Gravity.TOP | Gravity.LEFT;
      attributes.y = GameState.roomSizeHd;
      window.setAttributes(attributes);
      (this.contentLayout = new LinearLayout(this)).setOrientation(LinearLayout.VERTICAL);
      this.contentLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
      final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      titleParams.leftMargin = 0;
      titleParams.rightMargin = 0;
      titleParams.topMargin = GameState.roomSizeHd / 2;
      titleParams.bottomMargin = 0;
      titleParams.gravity = Gravity.CENTER;
      final TextView titleView = new TextView(this);
      titleView.setTextColor(this.getResources().getColor(R.color.black));
      // getTextSize returns pixels, so COMPLEX_UNIT_PX keeps the scaled product in pixels and
      // avoids a second density scaling.
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * GameState.largeTextScale);
      titleView.setText("About Jbox 1.3");
      titleView.setGravity(Gravity.CENTER_HORIZONTAL);
      titleParams.weight = 1.0f;
      titleView.setLayoutParams(titleParams);
      this.contentLayout.addView(titleView);
      final LinearLayout.LayoutParams aboutTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // Narrow screens get a wider share. For example, 480 px gives 480*4/5 = 384, while 1080 px
      // gives 1080*13/20 = 702.
      if (GameState.screenWidth < 540) {
         aboutTextParams.width = GameState.screenWidth * 4 / 5;
      } else {
         aboutTextParams.width = GameState.screenWidth * 13 / 20;
      }
      aboutTextParams.leftMargin = 0;
      aboutTextParams.rightMargin = 0;
      aboutTextParams.topMargin = GameState.roomSizeHd / 2;
      aboutTextParams.bottomMargin = 0;
      aboutTextParams.gravity = Gravity.CENTER;
      final TextView aboutText = new TextView(this);
      aboutText.setTextColor(this.getResources().getColor(R.color.black));
      aboutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aboutText.getTextSize() * GameState.normalTextScale);
      // The two spans below are placed by character index into this exact string. Any change to
      // earlier text shifts which characters they cover.
      final SpannableString text = new SpannableString("Hey you !\n\nThank you for playing Jbox. This game is developed only for people like you who love brain puzzles. If you have any suggestion or any feedback - please feel free to connect with me.\n\nJbox is inspired by one old Windows95 game but it is much bigger and completely different game now. I built this game while learning Android programming. And now I'm just in love with it :) Jbox is completely free. And will always be. Newer levels will be added regularly, so please check for an update.\n\nI will wait to hear from you. Please share your game experience and your ideas with me. You can read our Privacy Policy here.\n\n");
      // Resets GameState.versionCode to 0 and then opens UpdateVersion on top of this dialog.
      text.setSpan(new ClickableSpan() {
         public void onClick(final View view) {
            GameState.versionCode = 0;
            final Intent intent = new Intent(AboutMe.this.getApplicationContext(), UpdateVersion.class);
            AboutMe.this.startActivity(intent);
         }
      }, 490, 496, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      text.setSpan(new ClickableSpan() {
         public void onClick(final View view) {
            // Hands the policy page URI to whichever app handles ACTION_VIEW.
            AboutMe.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://policy.example/privacy-policy.html")));
         }
      }, 619, 623, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      aboutText.setText(text);
      aboutText.setLinkTextColor(this.getResources().getColor(R.color.pureblue));
      aboutText.setClickable(true);
      // Without LinkMovementMethod, taps on a ClickableSpan are not delivered. The transparent
      // highlight hides the tap feedback.
      aboutText.setMovementMethod(LinkMovementMethod.getInstance());
      aboutText.setHighlightColor(this.getResources().getColor(R.color.transparent));
      aboutTextParams.weight = 5.0f;
      aboutText.setLayoutParams(aboutTextParams);
      this.contentLayout.addView(aboutText);
      // Places the two signature texts at the left edge and the signature image at the right edge
      // of the same row.
      final RelativeLayout signatureRow = new RelativeLayout(this);
      signatureRow.setBackgroundColor(this.getResources().getColor(R.color.transparent));
      final RelativeLayout.LayoutParams signatureTextsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      signatureTextsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      final RelativeLayout.LayoutParams signatureImageParams = new RelativeLayout.LayoutParams(GameState.signatureImageWidth, GameState.signatureImageHeight);
      signatureImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      final LinearLayout signatureTexts = new LinearLayout(this);
      signatureTexts.setOrientation(LinearLayout.VERTICAL);
      signatureTexts.setBackgroundColor(this.getResources().getColor(R.color.transparent));
      final LinearLayout.LayoutParams signatureTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      signatureTextParams.weight = 1.0f;
      signatureTextParams.gravity = Gravity.LEFT;
      final TextView greetingView = new TextView(this);
      greetingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, greetingView.getTextSize() * GameState.normalTextScale);
      greetingView.setTextColor(this.getResources().getColor(R.color.black));
      greetingView.setText("Happy Jboxing !");
      greetingView.setLayoutParams(signatureTextParams);
      signatureTexts.addView(greetingView);
      final TextView emailView = new TextView(this);
      emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, emailView.getTextSize() * GameState.normalTextScale);
      emailView.setTextColor(this.getResources().getColor(R.color.black));
      emailView.setText("email : support@mail.example");
      emailView.setLayoutParams(signatureTextParams);
      signatureTexts.addView(emailView);
      signatureTexts.setLayoutParams(signatureTextsParams);
      signatureRow.addView(signatureTexts);
      final ImageView signatureImage = new ImageView(this);
      signatureImage.setImageResource(GameState.signatureImageRes);
      signatureImage.setLayoutParams(signatureImageParams);
      signatureRow.addView(signatureImage);
      // Reuses aboutTextParams, so the row shares the text block's width and margins. Editing
      // those params changes both views.
      signatureRow.setLayoutParams(aboutTextParams);
      this.contentLayout.addView(signatureRow);
      final ImageView closeButton = new ImageView(this);
      closeButton.setImageResource(GameState.closeButtonRes);
      closeButton.setClickable(true);
      // Finishes with RESULT_CANCELED on every close, so the caller cannot tell this close apart
      // from a back press by result code.
      closeButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(final View view) {
            AboutMe.this.setResult(RESULT_CANCELED);
            AboutMe.this.finish();
         }
      });
      // A square button, buttonSize pixels on each side, placed with a full room size above it and
      // half of one below it.
      final LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(GameState.buttonSize, GameState.buttonSize);
      closeButtonParams.topMargin = GameState.roomSizeHd;
      closeButtonParams.bottomMargin = GameState.roomSizeHd / 2;
      closeButtonParams.gravity = Gravity.CENTER;
      closeButtonParams.weight = 2.0f;
      closeButton.setLayoutParams(closeButtonParams);
      this.contentLayout.addView(closeButton);
      // Scales to 1.5x about the view's center (0.5 is the midpoint).
      final ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(150L);
      // Repeat 2 in REVERSE mode gives three 150 ms passes, grow, shrink, grow, 450 ms in all.
      // The view then returns to normal size because fillAfter is not set.
      animation.setRepeatCount(2);
      animation.setRepeatMode(Animation.REVERSE);
      animation.setInterpolator(new LinearInterpolator());
      closeButton.setDrawingCacheEnabled(true);
      // The Handler is created on the UI thread in onCreate, so the pulse starts on that thread
      // one second after the dialog is built.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            closeButton.startAnimation(animation);
         }
      }, 1000L);
      // Music is only paused here; nothing in this class resumes it.
      if (GameState.backgroundMusic.isPlaying()) {
         GameState.backgroundMusic.pause();
      }
      if (GameState.soundEnabled) {
         try {
            // Plays at equal left and right volume, priority 1, no loop and normal rate. Any
            // exception is ignored so a sound failure cannot stop the dialog from opening.
            GameState.soundPool.play(GameState.dialogSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1.0f);
         } catch (Exception ex) {}
      }
      final RelativeLayout rootLayout = new RelativeLayout(this);
      (this.backgroundView = new ImageView(this)).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.contentLayout.getHeight()));
      ((RelativeLayout.LayoutParams) this.backgroundView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
      this.backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Falls back to a plain color when the themed background cannot be shown.
      loadBackground:
      {
         // Once a load has failed, the flag stays set and later openings go straight to the plain
         // color.
         if (!GameState.backgroundLoadFailed) {
            try {
               // Types 1 to 3 select a themed bitmap; any other value uses the first theme.
               switch (GameState.backgroundType) {
                  case 1: {
                     this.backgroundView.setImageBitmap(GameState.themeOneBackground);
                     break;
                  }
                  case 2: {
                     this.backgroundView.setImageBitmap(GameState.themeTwoBackground);
                     break;
                  }
                  case 3: {
                     this.backgroundView.setImageBitmap(GameState.themeThreeBackground);
                     break;
                  }
                  default: {
                     this.backgroundView.setImageBitmap(GameState.themeOneBackground);
                     break;
                  }
               }
               // Leaving the block on success skips the color fallback below.
               break loadBackground;
            } catch (Exception ex2) {
               GameState.backgroundLoadFailed = true;
            }
         }
         // Reached when the flag was already set or the switch threw.
         this.backgroundView.setBackgroundDrawable(this.getResources().getDrawable(R.color.lightyellow));
      }
      rootLayout.addView(this.backgroundView);
      final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      this.contentLayout.setLayoutParams(contentParams);
      rootLayout.addView(this.contentLayout);
      super.onCreate(bundle);
      this.setContentView(rootLayout);
      // Makes the window span the full screen width while its height follows the content.
      this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
   }

   protected void onSaveInstanceState(final Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // The keys are plain strings, so any code that reads them back must use the same spellings.
      bundle.putInt("game_level", GameState.gameLevel);
      bundle.putBoolean("is_sound_enabled", GameState.soundEnabled);
      bundle.putInt("screen_height", GameState.screenHeight);
      bundle.putInt("screen_width", GameState.screenWidth);
      bundle.putInt("room_size_hd", GameState.roomSizeHd);
      bundle.putInt("total_points", GameState.totalPoints);
      bundle.putInt("last_moved_box", GameState.lastMovedBox);
      bundle.putSerializable("player_mode", GameState.playerMode);
      bundle.putSerializable("points_from_ad", GameState.pointsFromAd);
   }

   /**
    * Runs on both gaining and losing focus, and each time installs new params sized to the
    * content's current measured height, keeping the background as tall as the content.
    */
   public void onWindowFocusChanged(final boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.contentLayout.getHeight());
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      this.backgroundView.setLayoutParams(layoutParams);
   }
}
