/*
 * Stand-in for the Android-Bootstrap library's FontAwesomeText (the served 2.3.x has none).
 * Only the members this app calls. It has no icon font: it shows the icon name as a short word,
 * a plain visible placeholder, and spins with a RotateAnimation.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

    public enum AnimationSpeed {
        FAST(500), MEDIUM(1000), SLOW(2000);

        final long mDurationMillis;

        AnimationSpeed(long durationMillis) {
            mDurationMillis = durationMillis;
        }
    }

    public FontAwesomeText(Context context) {
        super(context);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the icon's name without the "fa-" prefix, e.g. "fa-tag" shows "tag". */
    public void setIcon(String icon) {
        setText(icon.startsWith("fa-") ? icon.substring(3) : icon);
    }

    public void startRotate(Context context, boolean clockwise, AnimationSpeed speed) {
        float to = clockwise ? 360f : -360f;
        RotateAnimation rotate = new RotateAnimation(0f, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(speed.mDurationMillis);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopAnimation() {
        clearAnimation();
    }
}
