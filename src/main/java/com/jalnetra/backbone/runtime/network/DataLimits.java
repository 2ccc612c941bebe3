package com.jalnetra.backbone.runtime.network;

/**
 * Caps on stored properties and on reported events.
 */
public class DataLimits {
  // How many entries to keep per property before the oldest ones are removed
  public static final int PROPERTY_MAX_COUNT_PER_SESSION = 100;

  // Maximum number of properties for all events
  public static final int ALL_PROPERTIES_MAX_COUNT_PER_SESSION = 1000;

  // Maximum number of parameters per event
  public static final int EVENT_MAX_PARAMETER_COUNT = 20;

  // Maximum length of a parameter
  public static final int PARAMETER_MAX_LENGTH = 5000;

  // Maximum number of log entries to report per time span, PER EVENT
  public static final long EVENT_THROTTLE_TIME_SPAN = 60000;
  /**
   * With a span of 60000 ms, this allows at most 100 entries per event per minute.
   */
  public static final long EVENT_MAX_COUNT_PER_THROTTLE_TIME_SPAN = 100;

  // Maximum number of log entries to report per time span, FOR ALL EVENTS
  public static final long ALL_EVENTS_THROTTLE_TIME_SPAN = 60000;
  /**
   * This allows at most 1000 entries per minute across all events.
   */
  public static final long ALL_EVENTS_MAX_COUNT_PER_THROTTLE_TIME_SPAN = 1000;
}
