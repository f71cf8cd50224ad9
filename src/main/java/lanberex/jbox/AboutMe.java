package lanberex.jbox;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutMe extends AppCompatActivity {
   private LinearLayout contentLayout;
   private ImageView imageView;

   protected void onCreate(Bundle bundle) {
      // Runs before any view is built, since the layout below reads GameState sizes and scales.
      AppUtils.restoreState(this, bundle);
      // The theme and window feature must be set before super.onCreate and setContentView, which
      // is why super.onCreate comes late.
      this.setTheme(R.style.Theme_Dialog_NoPadding);
      // 1 is Window.FEATURE_NO_TITLE.
      this.requestWindowFeature(1);
      this.setTitle(Html.fromHtml("<font color=\"#000000\"></font>"));
      final Window window = this.getWindow();
      final WindowManager.LayoutParams attributes = window.getAttributes();
      window.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
      // 51 is Gravity.TOP | Gravity.LEFT, so the dialog is placed from the top-left corner, offset
      // down by y.
      attributes.gravity = 51;
      attributes.y = GameState.roomSizeHd;
      window.setAttributes(attributes);
      (this.contentLayout = new LinearLayout(this)).setOrientation(1);
      this.contentLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
      final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-1, -2);
      linearLayoutParams.leftMargin = 0;
      linearLayoutParams.rightMargin = 0;
      linearLayoutParams.topMargin = GameState.roomSizeHd / 2;
      linearLayoutParams.bottomMargin = 0;
      linearLayoutParams.gravity = 17;
      final TextView textView = new TextView(this);
      textView.setTextColor(this.getResources().getColor(R.color.black));
      textView.setTextSize(0, textView.getTextSize() * GameState.largeTextScale);
      textView.setText("About Jbox 1.3");
      textView.setGravity(1);
      linearLayoutParams.weight = 1.0f;
      textView.setLayoutParams(linearLayoutParams);
      this.contentLayout.addView(textView);
      final LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(-2, -2);
      // Narrow screens get a wider share. Example: 480 px gives 384 px, and 1080 px gives 702 px.
      if (GameState.screenWidth < 540) {
         linearLayoutParams2.width = GameState.screenWidth * 4 / 5;
      } else {
         linearLayoutParams2.width = GameState.screenWidth * 13 / 20;
      }
      linearLayoutParams2.leftMargin = 0;
      linearLayoutParams2.rightMargin = 0;
      linearLayoutParams2.topMargin = GameState.roomSizeHd / 2;
      linearLayoutParams2.bottomMargin = 0;
      linearLayoutParams2.gravity = 17;
      final TextView textView2 = new TextView(this);
      textView2.setTextColor(this.getResources().getColor(R.color.black));
      textView2.setTextSize(0, textView2.getTextSize() * GameState.normalTextScale);
      final SpannableString text = new SpannableString("Hey you !\n\nThank you for playing Jbox. This game is developed only for people like you who love brain puzzles. If you have any suggestion or any feedback - please feel free to connect with me.\n\nJbox is inspired by one old Windows95 game but it is much bigger and completely different game now. I built this game while learning Android programming. And now I'm just in love with it :) Jbox is completely free. And will always be. Newer levels will be added regularly, so please check for an update.\n\nI will wait to hear from you. Please share your game experience and your ideas with me. You can read our Privacy Policy here.\n\n");
      // Span offsets are character indexes into the text above; any edit to that text before them
      // moves the linked words.
      text.setSpan(new ClickableSpan() {
         public void onClick(final View view) {
            GameState.versionCode = 0;
            final Intent intent = new Intent(AboutMe.this.getApplicationContext(), UpdateVersion.class);
            AboutMe.this.startActivity(intent);
         }
      }, 490, 496, 33);
      text.setSpan(new ClickableSpan() {
         public void onClick(final View view) {
            final Uri parse = Uri.parse("http://policy.example/privacy-policy.html");
            AboutMe.this.startActivity(new Intent("android.intent.action.VIEW", parse));
         }
      }, 619, 623, 33);
      textView2.setText(text);
      textView2.setLinkTextColor(this.getResources().getColor(R.color.pureblue));
      textView2.setClickable(true);
      // Without LinkMovementMethod the ClickableSpans would not receive taps.
      textView2.setMovementMethod(LinkMovementMethod.getInstance());
      // A transparent highlight hides the selection tint shown while a link is pressed.
      textView2.setHighlightColor(this.getResources().getColor(R.color.transparent));
      linearLayoutParams2.weight = 5.0f;
      textView2.setLayoutParams(linearLayoutParams2);
      this.contentLayout.addView(textView2);
      final RelativeLayout relativeLayout = new RelativeLayout(this);
      relativeLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
      final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
      layoutParams.addRule(9);
      final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(GameState.signatureImageWidth, GameState.signatureImageHeight);
      layoutParams2.addRule(11);
      final LinearLayout linearLayout = new LinearLayout(this);
      linearLayout.setOrientation(1);
      linearLayout.setBackgroundColor(this.getResources().getColor(R.color.transparent));
      final LinearLayout.LayoutParams linearLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);
      linearLayoutParams3.weight = 1.0f;
      linearLayoutParams3.gravity = 3;
      final TextView textView3 = new TextView(this);
      textView3.setTextSize(0, textView3.getTextSize() * GameState.normalTextScale);
      textView3.setTextColor(this.getResources().getColor(R.color.black));
      textView3.setText("Happy Jboxing !");
      textView3.setLayoutParams(linearLayoutParams3);
      linearLayout.addView(textView3);
      final TextView textView4 = new TextView(this);
      textView4.setTextSize(0, textView4.getTextSize() * GameState.normalTextScale);
      textView4.setTextColor(this.getResources().getColor(R.color.black));
      textView4.setText("email : support@mail.example");
      textView4.setLayoutParams(linearLayoutParams3);
      linearLayout.addView(textView4);
      linearLayout.setLayoutParams(layoutParams);
      relativeLayout.addView(linearLayout);
      final ImageView imageView = new ImageView(this);
      imageView.setImageResource(GameState.signatureImageRes);
      imageView.setLayoutParams(layoutParams2);
      relativeLayout.addView(imageView);
      // Shares the width rule of the main text so the signature row lines up with it.
      relativeLayout.setLayoutParams(linearLayoutParams2);
      this.contentLayout.addView(relativeLayout);
      final ImageView imageView2 = new ImageView(this);
      imageView2.setImageResource(GameState.closeButtonRes);
      imageView2.setClickable(true);
      imageView2.setOnClickListener(new View.OnClickListener() {
         public void onClick(final View view) {
            // 0 is RESULT_CANCELED.
            AboutMe.this.setResult(0);
            AboutMe.this.finish();
         }
      });
      final LinearLayout.LayoutParams linearLayoutParams4 = new LinearLayout.LayoutParams(GameState.buttonSize, GameState.buttonSize);
      linearLayoutParams4.topMargin = GameState.roomSizeHd;
      linearLayoutParams4.bottomMargin = GameState.roomSizeHd / 2;
      linearLayoutParams4.gravity = 17;
      linearLayoutParams4.weight = 2.0f;
      imageView2.setLayoutParams(linearLayoutParams4);
      this.contentLayout.addView(imageView2);
      // Scales to 1.5x about the view's center (1 means RELATIVE_TO_SELF, 0.5 is the midpoint).
      final ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 1, 0.5f, 1, 0.5f);
      animation.setDuration(150L);
      // Repeat 2 with mode 2 (REVERSE) gives three 150 ms passes, grow, shrink, grow, 450 ms in
      // all. The view then returns to normal size because fillAfter is not set.
      animation.setRepeatCount(2);
      animation.setRepeatMode(2);
      animation.setInterpolator(new LinearInterpolator());
      imageView2.setDrawingCacheEnabled(true);
      // The pulse starts one second after the dialog opens, so it is noticed after the content
      // appears.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            imageView2.startAnimation(animation);
         }
      }, 1000L);
      // Music is paused on entry; nothing in this activity resumes it.
      if (GameState.backgroundMusic.isPlaying()) {
         GameState.backgroundMusic.pause();
      }
      if (GameState.soundEnabled) {
         try {
            // Any failure to play the sound is ignored so the dialog still opens.
            GameState.soundPool.play(GameState.dialogSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1.0f);
         } catch (Exception ex) {}
      }
      final RelativeLayout relativeLayout2 = new RelativeLayout(this);
      (this.imageView = new ImageView(this)).setLayoutParams(new RelativeLayout.LayoutParams(-1, this.contentLayout.getHeight()));
      ((RelativeLayout.LayoutParams) this.imageView.getLayoutParams()).addRule(14);
      this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Falls back to a plain color when the themed background cannot be shown.
      loadBackground:
      {
         // Once a load fails, the flag skips bitmap loading in later dialogs and goes straight to
         // the plain color.
         if (!GameState.backgroundLoadFailed) {
            try {
               switch (GameState.backgroundType) {
                  case 1: {
                     this.imageView.setImageBitmap(GameState.themeOneBackground);
                     break;
                  }
                  case 2: {
                     this.imageView.setImageBitmap(GameState.themeTwoBackground);
                     break;
                  }
                  case 3: {
                     this.imageView.setImageBitmap(GameState.themeThreeBackground);
                     break;
                  }
                  // Unknown theme values use the first theme's bitmap.
                  default: {
                     this.imageView.setImageBitmap(GameState.themeOneBackground);
                     break;
                  }
               }
               // Leaves the block on success so the fallback color below is applied only after a
               // failure or when the flag is set.
               break loadBackground;
            } catch (Exception ex2) {
               GameState.backgroundLoadFailed = true;
            }
         }
         this.imageView.setBackgroundDrawable(this.getResources().getDrawable(R.color.lightyellow));
      }
      relativeLayout2.addView(this.imageView);
      final RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-1, -2);
      layoutParams3.addRule(14);
      this.contentLayout.setLayoutParams(layoutParams3);
      relativeLayout2.addView(this.contentLayout);
      super.onCreate(bundle);
      this.setContentView(relativeLayout2);
      this.getWindow().setLayout(-1, -2);
   }

   protected void onSaveInstanceState(final Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // These keys must match the names used when this state is restored.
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
    * By the time focus changes, contentLayout has been measured, so the background is sized to its
    * real height. This runs on every focus change, both gain and loss.
    */
   public void onWindowFocusChanged(final boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, this.contentLayout.getHeight());
      layoutParams.addRule(14);
      this.imageView.setLayoutParams(layoutParams);
   }
}
