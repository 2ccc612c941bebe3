/*
 * Static entry point that forwards adding, init with an API key, and timed flushing to one
 * ProductionEventTransmissionStrategy created when the class loads.
 */
package com.jalnetra.backbone.runtime.network;

public class EventTransmission {
    private static EventTransmissionStrategy eventTransmissionStrategy = new ProductionEventTransmissionStrategy();

    public static void addEvent(LogEntry entry) {
        eventTransmissionStrategy.add(entry);
    }

    public static void init(String apiKey) {
        eventTransmissionStrategy.init(apiKey);
    }

    public static boolean flush(long timeout) {
        return eventTransmissionStrategy.flush(timeout);
    }
}
