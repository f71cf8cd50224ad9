/*
 * Robolectric tests of the app's update check against the in-memory database, with the store's
 * version kept at appTable/versionCode. The first test opens About from the main board, follows
 * its policy link, then reaches the update screen three times through the "update" link: once with
 * an up-to-date version, once with a newer one and once with no stored version. The second test
 * checks that a newer version opens the update screen on its own at start, with a web page as the
 * fallback for the store, and that the start recorded a profile keyed by the device id.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.google.firebase.database.FirebaseDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void aboutShowsThePolicyAndChecksForUpdatesEachTimeItIsAsked() {
        // The test expects 23 to count as up to date and 24, set below, as newer; the null
        // listener means no completion callback is awaited.
        FirebaseDatabase.getInstance().getReference("appTable/versionCode").setValue(23, null);
        MainBoard main = AppDriver.startApp();
        main.findViewById(R.id.action_bar_about_me).performClick();
        AboutMe about = AppDriver.follow(main, AboutMe.class);
        TextView aboutText = AppDriver.text(about, "Thank you for playing Jbox");
        link(aboutText, "here");
        // Clicking the span starts the browser intent from the About activity, so that activity's
        // queue of started intents holds it.
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://policy.example/privacy-policy.html", policy.getDataString());

        // The installed version is the newest.
        ActivityController<UpdateVersion> screen = checkFromAbout(about, aboutText);
        AppDriver.text(screen.get(), "is up-to-date");
        AppDriver.text(screen.get(), "Close").performClick();
        // Each check builds a new UpdateVersion from a fresh intent, so the one before is torn
        // down first.
        screen.pause().stop().destroy();

        // Asked again after a newer one is out: expired, Back keeps it, Update opens the store app.
        FirebaseDatabase.getInstance().getReference("appTable/versionCode").setValue(24, null);
        screen = checkFromAbout(about, aboutText);
        UpdateVersion update = screen.get();
        AppDriver.text(update, "has expired");
        // An expired version must not be dismissed with Back: the screen stays open until Update
        // is tapped.
        update.onBackPressed();
        assertFalse(update.isFinishing());
        AppDriver.text(update, "Update").performClick();
        assertEquals("market://details?id=lanberex.jbox", shadowOf(update).getNextStartedActivity().getDataString());
        assertTrue(update.isFinishing());
        screen.pause().stop().destroy();

        // The store gives no version: the error with its details.
        FirebaseDatabase.getInstance().getReference("appTable").removeValue();
        screen = checkFromAbout(about, aboutText);
        AppDriver.text(screen.get(), "Unable to get the version code");
        AppDriver.text(screen.get(), "Error Details: java.lang.NullPointerException");
    }

    @Test
    public void theStartCheckOpensTheUpdateScreenForANewerVersionAndRecordsTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and a fixed device id let the app read the id, which later keys the
        // analyticsTable record read below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        FirebaseDatabase.getInstance().getReference("appTable/versionCode").setValue(25, null);
        AppDriver.startApp();
        UpdateVersion update = null;
        // The start check opens UpdateVersion later, so this polls for up to 100 rounds, draining
        // the application's started-intent queue each time and keeping only an UpdateVersion
        // intent.
        for (int t = 0; t < 100 && update == null; t++) {
            AppDriver.idle(200);
            AppDriver.sleep(100);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (UpdateVersion.class.getName().equals(next.getComponent().getClassName())) {
                    update = AppDriver.open(UpdateVersion.class, next);
                }
            }
        }
        assertNotNull("UpdateVersion opened", update);
        AppDriver.text(update, "has expired");

        // No store app on this device: Update opens the store's web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=lanberex.jbox"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        AppDriver.text(update, "Update").performClick();
        assertEquals(web.getData(), shadowOf(update).getNextStartedActivity().getData());

        // A one-element array lets the anonymous listener pass its result out; the read is
        // delivered later, so idle runs it before the asserts.
        final PlayerProfile[] profile = new PlayerProfile[1];
        FirebaseDatabase.getInstance().getReference("analyticsTable/356938035643809").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                profile[0] = snapshot.getValue(PlayerProfile.class);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        AppDriver.idle(100);
        assertTrue(profile[0].getSoundEnabled());
        assertEquals("YNNNNNNN", profile[0].getPacksEnabled());
    }

    /**
     * Clicks the clickable span over the first occurrence of word, failing the test unless exactly
     * one span covers it.
     */
    private static void link(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(word);
        ClickableSpan[] spans = text.getSpans(at, at + word.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(view);
    }

    /** Taps "update" in the About text; the spinner turns until the store has answered. */
    private static ActivityController<UpdateVersion> checkFromAbout(AboutMe about, TextView aboutText) {
        link(aboutText, "update");
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(UpdateVersion.class.getName(), next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so the check has begun before
        // the first message is read.
        ActivityController<UpdateVersion> screen = Robolectric.buildActivity(UpdateVersion.class, next).setup();
        TextView message = AppDriver.text(screen.get(), "Checking for updates");
        assertTrue(((AnimationDrawable) screen.get().spinner.getBackground()).isRunning());
        // Waits while the message still starts with "Checking", for up to 100 rounds, then returns
        // the screen in whatever state it reached.
        for (int t = 0; t < 100 && message.getText().toString().startsWith("Checking"); t++) {
            AppDriver.idle(200);
            AppDriver.sleep(100);
        }
        return screen;
    }
}
