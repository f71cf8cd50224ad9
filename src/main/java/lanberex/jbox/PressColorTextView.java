/*
 * Text view that gives touch feedback by color: dark background with light text while pressed,
 * then a transparent background with dark text when the touch ends, is cancelled or goes outside.
 * Event handling itself is left to the base class.
 */
package lanberex.jbox;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;

public final class PressColorTextView extends AppCompatTextView {
    
    public PressColorTextView(Context context) {
        super(context);
        // 0xffffff has an alpha of 0, so the starting background is fully transparent.
        setBackgroundColor(0xffffff);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setBackgroundColor(getResources().getColor(R.color.black));
                setTextColor(getResources().getColor(R.color.offwhite));
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                setBackgroundColor(getResources().getColor(R.color.transparent));
                setTextColor(getResources().getColor(R.color.darkslategray));
            }
            break;

            default:
            break;
        }

        // Returning the base class result keeps normal click handling working.
        return super.onTouchEvent(event);
    }
}
