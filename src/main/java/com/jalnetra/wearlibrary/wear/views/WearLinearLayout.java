/*
 * Gives watch layouts one hook, onApplyWatchLayout, which runs each time the view is attached to a
 * window and after the parent's attach handling, so subclasses can arrange their children knowing
 * from isRoundWatch whether the screen is round.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that lays itself out for the watch's screen shape once it is attached.
 */
public abstract class WearLinearLayout extends LinearLayout {

    public WearLinearLayout(Context context) {
        super(context);
    }

    public WearLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WearLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void onApplyWatchLayout();

    public boolean isRoundWatch() {
        return getResources().getConfiguration().isScreenRound();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onApplyWatchLayout();
    }
}
