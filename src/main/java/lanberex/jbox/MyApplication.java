/*
 * Installs a process-wide handler for uncaught exceptions when the application starts. The handler
 * opens LastBreath in a new task with a short error text, then hands the error to the handler that
 * was in place before, so that handler's behaviour still follows.
 */
package lanberex.jbox;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class MyApplication extends Application{

    /**
     * Application context kept for the handler, which has no activity to start LastBreath from.
     */
    Context appContext;
    /**
     * The handler in place before onCreate replaced it, kept so the error can be passed on
     * afterwards.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Setup handler for uncaught exceptions.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thrd, Throwable error)
                    {
                        Intent intent = new Intent(appContext, LastBreath.class);
                        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                        // non-activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        String errMsg = error.toString() + "\n";
                        StackTraceElement[] stacktrace = error.getStackTrace();
                        // At most five stack frames are kept so that the message fits on the error
                        // screen, one per line.
                        int count = (stacktrace.length > 5) ? 5 :stacktrace.length;
                        // With 12 frames, count is 5 and frames 0 to 4 are appended; with 3
                        // frames, all 3 are.
                        for (int i = 0; i < count; i++) {
                            errMsg += stacktrace[i] + "\n";
                        }

                        intent.putExtra("errorMessage", errMsg);
                        appContext.startActivity(intent);

                        // Runs after LastBreath has been requested, so the error screen is asked
                        // for before the earlier handler acts.
                        defaultExceptionHandler.uncaughtException(thrd, error);
                    }
                }
        );
    }
}
