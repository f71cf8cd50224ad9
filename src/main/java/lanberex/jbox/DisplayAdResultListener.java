/*
 * Click handler for the OK image DisplayAd adds after an Ad closes; it returns RESULT_OK and
 * finishes that activity.
 */
package lanberex.jbox;

import android.app.Activity;
import android.view.View;

        final class DisplayAdResultListener implements View.OnClickListener {
            final DisplayAd activity;

            DisplayAdResultListener(DisplayAd activity) {
                this.activity = activity;
            }

            @Override
            public final void onClick(View v) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
