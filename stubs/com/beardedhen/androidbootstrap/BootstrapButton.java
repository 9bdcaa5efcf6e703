/*
 * Stand-in for the Android-Bootstrap library's BootstrapButton (the served 2.3.x lacks
 * setBootstrapButtonEnabled). Only the members this app calls: a plain Button that looks
 * faded while disabled.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {

    public BootstrapButton(Context context) {
        super(context);
    }

    public BootstrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBootstrapButtonEnabled(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
