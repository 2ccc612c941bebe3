/*
 * Contract for queuing log entries, initializing with an API key, and flushing within a timeout.
 */
package com.jalnetra.backbone.runtime.network;

public interface EventTransmissionStrategy {
    void add(LogEntry entry);
    void init(String apiKey);
    boolean flush(long timeout);
}
