/*
 * Snapshot of device size, keyboard height, key and touch state and the visible widgets, with
 * every field public and mutable.
 */
package com.jalnetra.backbone.api.objects;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UIScene {
    public int deviceWidth;
    public int deviceHeight;
    public int imeHeight;
    public boolean isWatch;
    public boolean pressedBackKey;
    public boolean pressedKey;
    public int touchX;
    public int touchY;
    public int touchX2;
    public int touchY2;
    public UISceneWidget widgets[];

    /**
     * Passing no widgets gives an empty array; passing a null array throws on widgets.length.
     */
    public UIScene(int deviceWidth, int deviceHeight, int imeHeight, boolean isWatch, boolean pressedBackKey, boolean pressedKey, int touchX, int touchY, int touchX2, int touchY2, UISceneWidget ... widgets) {
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;
        this.imeHeight = imeHeight;
        this.isWatch = isWatch;
        this.pressedBackKey = pressedBackKey;
        this.pressedKey = pressedKey;
        this.touchX = touchX;
        this.touchY = touchY;
        this.touchX2 = touchX2;
        this.touchY2 = touchY2;

        // Keeps only non-null widgets with positive width and height; for widgets sized 100x40,
        // 0x40 and null, only the first survives and widgets has length 1.
        List<UISceneWidget> filteredWidgets = new ArrayList<>();
        for (int i=0;i<widgets.length;i++) {
            UISceneWidget w = widgets[i];
            if (null != w && w.width > 0 && w.height > 0) {
                filteredWidgets.add(w);
            }
        }
        this.widgets = filteredWidgets.toArray(new UISceneWidget[filteredWidgets.size()]);
    }
}
