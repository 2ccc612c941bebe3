package com.jalnetra.wearlibrary.wear.complications;

import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;

/**
 * A complication provider that answers the watch face with what ComplicationsData holds for its
 * complication: the text, the image as icon and the tap action; no data until there is a text.
 */
public abstract class ComplicationProviderServiceBase extends ComplicationProviderService {

    protected abstract String getComplication();

    @Override
    public void onComplicationUpdate(int complicationId, int type, ComplicationManager manager) {
        String text = ComplicationsData.getText(this, getComplication());
        if (text == null) {
            manager.updateComplicationData(complicationId, new ComplicationData.Builder(ComplicationData.TYPE_NO_DATA).build());
            return;
        }
        byte[] image = ComplicationsData.getImage(this, getComplication());
        manager.updateComplicationData(complicationId, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText(text))
                .setIcon(image == null ? null : Icon.createWithData(image, 0, image.length))
                .setTapAction(ComplicationsData.getTapAction(this, getComplication()))
                .build());
    }
}
