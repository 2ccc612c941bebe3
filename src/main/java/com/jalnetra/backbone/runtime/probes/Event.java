package com.jalnetra.backbone.runtime.probes;

import com.jalnetra.backbone.api.define.DefineHook;
import com.jalnetra.backbone.api.define.DefineOccurrences;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.runtime.hooks.Hook;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.network.ServerOut;
import com.jalnetra.backbone.runtime.state.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one analytics event definition. Choosing an occurrence method through DefineOccurrences
 * sets a flag and adds an EventHook, and results from every hook come back to onResult. For
 * once-per-period modes, AppState decides whether the event already occurred. The first result
 * that has not occurred is logged through ServerOut, and then all of the event's hooks are
 * deactivated. Each-occurrence events log every result, and hook errors go to ProbesController.
 */
public class Event implements DefineOccurrences  {
	private String name;
	private long probesBuildTime;
	/**
	 * Every asXxx call and every addNextHook appends here, so one event can own several hooks that
	 * share its flags.
	 */
	private List<EventHook> hooks = new ArrayList<EventHook>();
	private boolean occursEachTime;
	private boolean occursOnce;
	private boolean occursOncePerAppVersion;
	private boolean occursOncePerSecond;
	private boolean occursOncePerMinute;
	private boolean occursOncePerHour;
	private boolean occursOncePerDay;
	private boolean occursOncePerWeek;
	private boolean occursOncePerMonth;

	public Event(String name, long probesBuildTime) {
		this.name = name;
		this.probesBuildTime = probesBuildTime;
	}

	public String getName() {
		return name;
	}

	@Override
	public DefineHook asEachOccurrenceOf() {
		occursEachTime = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrenceOf() {
		occursOnce = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrencePerAppVersionOf() {
		occursOncePerAppVersion = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrencePerSecondOf() {
		occursOncePerSecond = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrencePerMinuteOf() {
		occursOncePerMinute = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrencePerHourOf() {
		occursOncePerHour = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrencePerDayOf() {
		occursOncePerDay = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrencePerWeekOf() {
		occursOncePerWeek = true;
		return addHook();
	}

	@Override
	public DefineHook asFirstOccurrencePerMonthOf() {
		occursOncePerMonth = true;
		return addHook();
	}

	@Override
	public void asEachSessionEnd() {
	}

	@Override
	public void asEachSessionStartWithParameters(String... params) {
	}

	private EventHook addHook() {
		EventHook hook = new EventHook();
		hooks.add(hook);
		return hook;
	}

	/**
	 * Returns the live list, so hooks added later are visible through it.
	 */
	public List<EventHook> getHooks() {
		return hooks;
	}

	/**
	 * Checks without marking, so calling isOpen never uses up the occurrence.
	 */
	public boolean isOpen() {
		return hasOccurred(false) == AppState.HAS_NOT_OCCURRED;
	}

	/**
	 * Flags are checked in a fixed order and the first one set decides. After both
	 * asEachOccurrenceOf and asFirstOccurrenceOf, the event counts as each-occurrence. With no
	 * flag set, it reports not occurred.
	 */
	private int hasOccurred(boolean markAsOccurred) {
		if (occursEachTime) {
			return AppState.HAS_NOT_OCCURRED;
		}

		if (occursOnce) {
			return AppState.hasOccurred(this, markAsOccurred);
		}

		if (occursOncePerAppVersion) {
			return AppState.hasOccurredForAppVersion(this, markAsOccurred);
		}

		if (occursOncePerSecond) {
			return AppState.hasOccurredForSecond(this, markAsOccurred);
		}

		if (occursOncePerMinute) {
			return AppState.hasOccurredForMinute(this, markAsOccurred);
		}

		if (occursOncePerHour) {
			return AppState.hasOccurredForHour(this, markAsOccurred);
		}

		if (occursOncePerDay) {
			return AppState.hasOccurredForDay(this, markAsOccurred);
		}

		if (occursOncePerWeek) {
			return AppState.hasOccurredForWeek(this, markAsOccurred);
		}

		if (occursOncePerMonth) {
			return AppState.hasOccurredForMonth(this, markAsOccurred);
		}

		return AppState.HAS_NOT_OCCURRED;
	}

	/**
	 * Non-each modes mark the occurrence while checking. So of two results in the same period, the
	 * first is logged and the second sees HAS_OCCURRED_BEFORE and returns.
	 */
	private void onResult(long timestamp, EventData eventData) {
		if (occursEachTime) {
			ServerOut.logEvent(this, timestamp, eventData);
		} else {
			if (hasOccurred(true) == AppState.HAS_OCCURRED_BEFORE) {
				return;
			}

			ServerOut.logEvent(this, timestamp, eventData);
			// Deactivates every hook of this event, not only the one that produced the result.
			HookController.deactivateHooks(getHooks());
		}
	}

	public long getProbesBuildTime() {
		return probesBuildTime;
	}

	/**
	 * A hook bound to its enclosing Event, to which it forwards its results, errors and follow-up
	 * hook creation.
	 */
	public class EventHook extends Hook implements DefineHook {
		@Override
		public String getEventName() {
			return Event.this.getName();
		};

		@Override
		protected void onResult(long timestamp, EventData eventData) {
			Event.this.onResult(timestamp, eventData);
		}

		@Override
		protected void onError(long timestamp, Throwable t) {
			ProbesController.onEventError(Event.this, timestamp, t);
		}

		@Override
		protected EventHook addNextHook() {
			return Event.this.addHook();
		}
	}
}
