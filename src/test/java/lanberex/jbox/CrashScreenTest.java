/*
 * Checks the crash path: an exception thrown on the main looper reaches the app's uncaught
 * handler, which must hand it on to Android's own handler and start LastBreath showing the error
 * text and its first five stack frames. The test replays by hand what Android does when the main
 * thread dies, then opens the started screen and taps Close.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {
    @Test
    public void anUncaughtErrorShowsItsTextAndFirstFiveFrames() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        final Throwable[] ended = new Throwable[1];
        // Android's own handler, which ends the process after the app's handler has run.
        app.defaultExceptionHandler = (thread, error) -> ended[0] = error;

        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom");
        });
        Throwable error = null;
        try {
            AppDriver.idle(100);
        } catch (IllegalStateException e) {
            // The main thread dies with it; Android hands it to the default handler.
            error = e;
            // For ended to hold the error afterwards, the default handler called here must be the
            // app's, and it must forward the same Throwable to defaultExceptionHandler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), e);
        }
        assertEquals(error, ended[0]);

        Intent crash = shadowOf(app).getNextStartedActivity();
        LastBreath screen = AppDriver.open(LastBreath.class, crash);
        // The expected text is the exception's toString followed by five frames, each ending in a
        // newline.
        String frames = "";
        for (int i = 0; i < 5; i++) {
            frames += error.getStackTrace()[i] + "\n";
        }
        AppDriver.text(screen, "A fatal error has occurred");
        AppDriver.text(screen, "java.lang.IllegalStateException: boom\n" + frames);
        AppDriver.text(screen, "Close").performClick();
        assertTrue(screen.isFinishing());
    }
}
