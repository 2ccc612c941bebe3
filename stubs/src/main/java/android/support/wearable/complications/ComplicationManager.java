package android.support.wearable.complications;

/**
 * Stand-in for the wearable support library's complication manager (see
 * ComplicationProviderService): the host's end that a provider hands its data to.
 */
public class ComplicationManager {

    public void updateComplicationData(int complicationId, ComplicationData data) {
    }
}
