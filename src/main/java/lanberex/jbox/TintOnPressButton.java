/*
 * Image button that darkens its drawable while pressed and restores it on release, so the press
 * shows without a separate pressed image.
 */
package lanberex.jbox;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageButton;

final class TintOnPressButton extends AppCompatImageButton {
    public TintOnPressButton(Context context) {
        super(context);
        setBackgroundColor(0xffffff);
    }

    @Override
    public final void setPressed(boolean pressed) {
        super.setPressed(pressed);
        
        if (getDrawable() != null) {
            if (pressed) {
                // Alpha 0x44 (68 of 255, about 27%) black, drawn with SRC_ATOP so it only darkens
                // the drawable's non-transparent pixels.
                getDrawable().setColorFilter(0x44000000, PorterDuff.Mode.SRC_ATOP);
                invalidate();
            } else {
                getDrawable().clearColorFilter();
                invalidate();
            }
        }
    }
}
