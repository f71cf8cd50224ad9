/*
 * Scroll view that calls a registered listener when scrolling lands exactly at the bottom of its
 * last child. The check runs on every scroll change, before the base class handles it, and does
 * nothing while no listener is set.
 */
package lanberex.jbox;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

// ScrollView that notifies a listener when scrolling reaches the bottom of its last child.

public final class BottomAwareScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        public void onBottomReached();
    }

    public BottomAwareScrollView(Context context) {
        super(context);
    }

    OnBottomReachedListener bottomListener;

    public final OnBottomReachedListener getOnBottomReachedListener() {
        return bottomListener;
    }

    @Override
    protected final void onScrollChanged(int x, int y, int pastX, int pastY) {

        View view = getChildAt(getChildCount() - 1);
        // Gap between the last child's bottom edge and the lower edge of the visible area, e.g.
        // child bottom 1500, height 800, scrollY 700 gives 0; the listener fires only at an exact
        // 0, so a scroll that skips past that value does not trigger it.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (diff == 0) {
            if (bottomListener != null) {
                bottomListener.onBottomReached();
            }
        }

        super.onScrollChanged(x, y, pastX, pastY);
    }

    public final void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        bottomListener = onBottomReachedListener;
    }
}
