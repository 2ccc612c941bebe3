/*
 * Turns probe event occurrences into LogEntry records and queues them on EventTransmission.
 * logEvent first passes two throttles and then resolves a session id through AtomicIdentifiers.
 * When that session id is new, it replays stored AudienceProperties. It then queues the event
 * itself and records it in AudienceProperties, which may queue it once more under the current
 * session. Timestamps become microseconds through two MonotonicTimeStamp instances, and the
 * throttles and stamps are static and shared by every call.
 */
package com.jalnetra.backbone.runtime.network;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.runtime.probes.Event;
import com.jalnetra.backbone.runtime.probes.ProbesController;
import com.jalnetra.backbone.runtime.state.AtomicIdentifiers;
import com.jalnetra.backbone.runtime.util.MonotonicTimeStamp;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.UUIDUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerOut {
	private static MonotonicTimeStamp currentTimestamp = new MonotonicTimeStamp();
	private static MonotonicTimeStamp backdatedTimestamp = new MonotonicTimeStamp();

	/**
	 * Holds one Throttle per event name, created on first use and kept for the life of the
	 * process; each allows 100 events per 60000 ms.
	 */
	private static Map<String, Throttle> eventThrottles = new HashMap<String, Throttle>();
	/**
	 * Caps all events together at 1000 per 60000 ms window.
	 */
	private static Throttle allEventsThrottle = new Throttle(60 * 1000, 1000);

	public static boolean flush(long timestamp) {
		return EventTransmission.flush(timestamp);
	}

	public static void logEvent(Event event, long timestamp, EventData data) {
		if (!eventThrottles.containsKey(event.getName())) {
			eventThrottles.put(event.getName(), new Throttle(60 * 1000, 100));
		}

		// The per-name throttle is checked first, so an event that the global throttle then
		// refuses has still used one of its name's 100 slots.
		if (!eventThrottles.get(event.getName()).fire()) {
			return;
		}
		if (!allEventsThrottle.fire()) {
			return;
		}

		RuntimeLog.d("Output", "(" + timestamp + ") Event: " + event.getName() + " " + data.toString());

		// Callers must pass an EventDataImpl; any other EventData makes this cast throw
		// ClassCastException.
		EventDataImpl dataImpl = ((EventDataImpl) data);
		AtomicIdentifiers.GetSessionIdResult logEntryResult = AtomicIdentifiers.getSessionIdForEvent
			(timestamp, dataImpl.isUserActive);
		if(logEntryResult.isNewSessionId){
			RuntimeLog.d("Properties", "Add properties for new session");
			//if user has started new session log all of the permanent properties (at most the last 1000)
			List<AudienceProperties.PropertyEvent> properties = AudienceProperties.getAll();
			// Keeps only the newest 1000 entries: with 1500 properties, subList(500, 1500) keeps
			// the last 1000.
			if(properties.size() > 1000)
				properties = properties.subList(properties.size() - 1000, properties.size());
			// A property is replayed only if its event is still defined and it was recorded before
			// newSessionHistoryTime. The replayed entry gets a fresh id and the new session id,
			// and it carries the property's original eventId and time as its audience fields.
			for (AudienceProperties.PropertyEvent property: properties) {
				RuntimeLog.d("Properties", "Property " + property.eventName+ " " +
					ProbesController.isEventDefined(property.eventName) +" "+
				(property.time < logEntryResult.newSessionHistoryTime));
				//check if event is defined and it happened before the session history time
				if(ProbesController.isEventDefined(property.eventName) &&
					property.time < logEntryResult.newSessionHistoryTime){
					//Log the event with audienceId from history and send it
					LogEntry newSessionProperty = new LogEntry(UUIDUtil.toShortString(UUID.randomUUID()),
						property.eventName, property.params,
						ensureMonotonicityAndConvertToMicros(timestamp),
						event.getProbesBuildTime(), Api.getBuildVariantName(),
						Api.getAppVersionCode(), Api.getAppId(),
						AtomicIdentifiers.getDeviceId(), logEntryResult.sessionId,
						getProcessString(), property.eventId, property.time, -1);
					EventTransmission.addEvent(newSessionProperty);
				}
			}
		}
		String eventId = UUIDUtil.toShortString(UUID.randomUUID());
		LogEntry logEntry = new LogEntry(eventId, event.getName(), (EventDataImpl) data,
			ensureMonotonicityAndConvertToMicros(timestamp),
			event.getProbesBuildTime(), Api.getBuildVariantName(),
			Api.getAppVersionCode(), Api.getAppId(), AtomicIdentifiers.getDeviceId(),
			logEntryResult.sessionId, getProcessString(), null, -1, -1);
		EventTransmission.addEvent(logEntry);

		//Add event to history
		AudienceProperties.PropertyEvent property = AudienceProperties.put(eventId, event.getName(),
			(EventDataImpl) data, timestamp);
		// check if history exists and if the property was added to the history before the session history time
		AtomicIdentifiers.GetSessionIdResult getSessionIdRes = property != null
			? AtomicIdentifiers.getCurrentSessionRes() : null;
		// A property is requeued only when put returned one, a current session result exists, and
		// the property predates that session's history time. It is dated newSessionStartTime*1000
		// - 10000, so a start of 2000 ms gives 1990000, which places it before the session start
		// on the microsecond scale.
		if(property!=null && getSessionIdRes != null &&
			property.time < getSessionIdRes.newSessionHistoryTime){
			//Log the event with audienceId from history and send it
			LogEntry propertyEntry = new LogEntry(UUIDUtil.toShortString(UUID.randomUUID()),
				property.eventName, property.params,
				(getSessionIdRes.newSessionStartTime * 1000) - 10000,
				event.getProbesBuildTime(), Api.getBuildVariantName(),
				Api.getAppVersionCode(), Api.getAppId(),
				AtomicIdentifiers.getDeviceId(), getSessionIdRes.sessionId,
				getProcessString(), property.eventId, property.time, -1);
			EventTransmission.addEvent(propertyEntry);
		}
	}

	/**
	 * Records the start of an event recording. The timestamp is multiplied by 1000 directly and
	 * bypasses the monotonic stamps, so 1500 ms becomes 1500000. A fresh random id stands as the
	 * session id instead of one from AtomicIdentifiers.
	 */
	public static void logEventDefinition(Event event, long timestamp, long endtTimeStamp) {
		RuntimeLog.d("Output", "(" + endtTimeStamp + ") Event recording start: " + event.getName());
		UUID uuid = UUID.randomUUID();
		LogEntry logEntry = new LogEntry(
			UUIDUtil.toShortString(uuid),
			event.getName(),
			new EventDataImpl(),
			1000*timestamp,
			event.getProbesBuildTime(),
			Api.getBuildVariantName(),
			Api.getAppVersionCode(),
			Api.getAppId(),
			AtomicIdentifiers.getDeviceId(),
			UUIDUtil.toShortString(UUID.randomUUID()),
			getProcessString(),
			null,	// audienceEventId (only relevant for history events)
			-1,		// audienceEventTimestamp (only relevant for history events)
			endtTimeStamp
		);
		EventTransmission.addEvent(logEntry);
	}

	/**
	 * Errors only go to the debug log; nothing is queued.
	 */
	public static void logEventError(Event event, long timestamp, Throwable t) {
		RuntimeLog.d("Output", "(" + timestamp + ") Event error: " + event.getName(), t);
	}

	/**
	 * An empty process name is sent as null.
	 */
	private static String getProcessString() {
		String result = Api.getProcessName().toString();
		return "".equals(result) ? null : result;
	}

	/**
	 * A timestamp that is not in the past for currentTimestamp is converted by it. An earlier one
	 * goes to backdatedTimestamp, so late timestamps never pass through currentTimestamp.
	 */
	private static long ensureMonotonicityAndConvertToMicros(long timestamp) {
		if (!currentTimestamp.isInThePast(timestamp)) {
			return currentTimestamp.getMicros(timestamp);
		} else {
			return backdatedTimestamp.getMicros(timestamp);
		}
	}

}
