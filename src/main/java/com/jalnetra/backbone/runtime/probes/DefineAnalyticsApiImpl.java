package com.jalnetra.backbone.runtime.probes;

import com.jalnetra.backbone.api.define.DefineAnalytics;
import com.jalnetra.backbone.api.define.DefineOccurrences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the Event objects that a definition callback declares. getEvents holds the lock, points
 * the collection state at the caller's list and runs the getter. defineEvent starts a pending
 * event and commits the previous one, and the finally block commits the last one and clears the
 * state. Outside getEvents the state is null, so defined events are dropped and undefines are
 * ignored.
 */
public abstract class DefineAnalyticsApiImpl implements DefineAnalytics {
    public interface DoGetEvents { void get() throws Exception; }

    private Object lock = new Object();
    private List<Event> events;
    private Set<String> undefinedEvents;
    private Event currentEvent;
    private long probesBuildTime;

    public void getEvents(long probesBuildTime, DoGetEvents getter, List<Event> result) throws Exception {
        synchronized (lock) {
            try {
                events = result;
                undefinedEvents = new HashSet<String>();
                currentEvent = null;
                this.probesBuildTime = probesBuildTime;
                getter.get();
            } finally {
                addCurrentEvent();
                events = null;
                undefinedEvents = null;
                currentEvent = null;
            }
        }
    }

    @Override
    public void onDefineEventError(Throwable throwable) {
        Event ev = currentEvent;
        if (ev != null) {
            ProbesController.onEventError(ev, System.currentTimeMillis(), throwable);
            currentEvent = null;
        }
    }

    @Override
    public DefineOccurrences defineEvent(String eventName) {
        addCurrentEvent();
        // The previous event is committed before the name check, so it is kept even when this name
        // is rejected.
        if (! NameCheck.checkEventName(eventName))
            throw new RuntimeException("Invalid event name");
        currentEvent = new Event(eventName, probesBuildTime);
        return currentEvent;
    }

    /**
     * A pending event is added only if its name is not already in the list and not undefined at
     * commit time. So undefineEvent("a") keeps "a" out if it comes before the next define, but
     * once "b" has been defined, "a" is already in the list.
     */
    private void addCurrentEvent() {
        Event ev = currentEvent;
        if (ev != null && events != null && !isNameAlreadyDefined(ev.getName()))
            if (undefinedEvents != null && !undefinedEvents.contains(currentEvent.getName()))
                events.add(currentEvent);
    }

    @Override
    public void undefineEvent(String eventName) {
        if (undefinedEvents != null)
            undefinedEvents.add(eventName);
    }

    private boolean isNameAlreadyDefined(String eventName) {
        for (Event e : events)
            if (eventName.equals(e.getName()))
                return true;
        return false;
    }
}
