package android.support.wearable.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the wearable support library's complication provider (not served). The watch face
 * is the host that asks a provider for its data; it calls onComplicationUpdate with a
 * ComplicationManager that takes the answer. Only the members the app calls.
 */
public abstract class ComplicationProviderService extends Service {
    public static final String ACTION_COMPLICATION_UPDATE_REQUEST =
            "android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST";

    public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager manager);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
