package com.jalnetra.backbone.api.objects;

import android.graphics.Rect;
import android.support.annotation.Keep;

/**
 * One rectangle of a UIScene: filled for foreground parts (buttons, windows), not for backgrounds,
 * with its text at the top for containers.
 */
@Keep
public class UISceneWidget {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean fill;
    public String text;
    public boolean textAlignTop;

    public UISceneWidget(Rect bounds, boolean fill, String text, boolean textAlignTop) {
        this.x = bounds.left;
        this.y = bounds.top;
        this.width = bounds.width();
        this.height = bounds.height();
        this.fill = fill;
        this.text = text;
        this.textAlignTop = textAlignTop;
    }
}
