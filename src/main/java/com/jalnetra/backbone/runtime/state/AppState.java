/*
 * Keeps two kinds of per-install state that several processes can share: an opt-in deadline held
 * in a file-based inter-process share, and a JSON map in appstate.json that records whether named
 * events have occurred in various time buckets. The opt-in value is a millisecond timestamp stored
 * as a decimal string, where Long.MAX_VALUE means enabled with no end and any other value is the
 * time until which sending is still allowed. Each hasOccurred* method builds a key and a current
 * bucket value for the event and passes them to EventOccurrenceState.check, which reloads the file
 * when its modification time changes and rewrites it atomically when recording a new occurrence.
 * init must run before any opt-in method, because those methods dereference optInUntilTimeShare.
 */
package com.jalnetra.backbone.runtime.state;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.probes.Event;
import com.jalnetra.backbone.runtime.util.FileBasedInterProcessLock;
import com.jalnetra.backbone.runtime.util.FileBasedInterProcessShare;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.Storage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AppState {
    /**
     * Result codes of check: 0 means no match and nothing recorded, 1 means the stored value
     * already matched, and 2 means this call recorded the occurrence.
     */
    public static int HAS_NOT_OCCURRED = 0;
    public static int HAS_OCCURRED_BEFORE = 1;
    public static int HAS_OCCURRED_JUST_SET = 2;

    /**
     * Holds the opt-in deadline string, and stays null until init runs.
     */
    private static FileBasedInterProcessShare optInUntilTimeShare;

    public static void init(boolean optedInByDefault) {
        optInUntilTimeShare = new FileBasedInterProcessShare(
                new File(Storage.getBackboneNoBackupFilesDir(RT.getApplication()),
                        "optin"), new File(
                Storage.getBackboneNoBackupFilesDir(RT.getApplication()),
                "optin.lock"));

        // A default of 0 is a deadline already in the past, so sending reads as disabled from the
        // start.
        optInUntilTimeShare.init(Long.toString(optedInByDefault ? Long.MAX_VALUE
                : 0L));
    }

    public static void setOptInEnabled(boolean enabled) {
        // Disabling stores now plus ten seconds rather than 0, so sending stays allowed for a
        // short grace period. For example, disabling at 1,000,000 ms stores 1,010,000, and at
        // 1,005,000 optInSendingEnabled is still true while optInEnabled is already false.
        optInUntilTimeShare.set(Long.toString(enabled ? Long.MAX_VALUE
                : System.currentTimeMillis() + 10 * 1000L));
    }

    public static boolean optInEnabled() {
        // A missing value counts as opted in, and only the exact MAX_VALUE marker counts as
        // enabled.
        return optInUntilTimeShare.get() == null
                || Long.parseLong(optInUntilTimeShare.get()) == Long.MAX_VALUE;
    }

    public static boolean optInSendingEnabled() {
        // True while the stored deadline has not yet passed, which MAX_VALUE never does.
        return optInUntilTimeShare.get() == null
                ||
                Long.parseLong(optInUntilTimeShare.get()) >= System.currentTimeMillis();
    }

    public static int hasOccurred(Event event, boolean setIfNotSetYet) {
        // The anytime bucket value is the constant "true", so once it is set it matches for the
        // rest of the install.
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getAnytimeKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getAnytimeValue(), setIfNotSetYet);
    }

    public static int hasOccurredForAppVersion(Event event, boolean setIfNotSetYet) {
        // Matches only while the app version code equals the one stored, so an update resets this
        // bucket.
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getAppVersionKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getAppVersionValue(), setIfNotSetYet);
    }

    public static int hasOccurredForMonth(Event event, boolean setIfNotSetYet) {
        // Months are fixed 31-day periods counted from install, not calendar months; at 40 days
        // since install the bucket is 40/31 = 1.
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getMonthKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getMonthValue(), setIfNotSetYet);
    }

    public static int hasOccurredForWeek(Event event, boolean setIfNotSetYet) {
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getWeekKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getWeekValue(), setIfNotSetYet);
    }

    public static int hasOccurredForDay(Event event, boolean setIfNotSetYet) {
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getDayKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getDayValue(), setIfNotSetYet);
    }

    public static int hasOccurredForHour(Event event, boolean setIfNotSetYet) {
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getHourKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getHourValue(), setIfNotSetYet);
    }

    public static int hasOccurredForMinute(Event event, boolean setIfNotSetYet) {
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getMinuteKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getMinuteValue(), setIfNotSetYet);
    }

    public static int hasOccurredForSecond(Event event, boolean setIfNotSetYet) {
        // Day, hour, minute and second buckets likewise count whole periods since install; at
        // 90,061,000 ms they are day 1, hour 25, minute 1501 and second 90061.
        return EventOccurrenceState.check(EventOccurrenceState.getEventId(event),
                EventOccurrenceState.getSecondKey(EventOccurrenceState.getEventId(event)),
                EventOccurrenceState.getSecondValue(), setIfNotSetYet);
    }

    /**
     * Keeps an in-memory copy of appstate.json together with the file modification time it was
     * loaded from.
     */
    static class EventOccurrenceState {
        /**
         * Serializes threads of this process, while FileBasedInterProcessLock coordinates with
         * other processes.
         */
        private static final Object lock = new Object();

        /**
         * Replaced wholesale by reloadAppState, and changed in place only by set.
         */
        private static JSONObject values = new JSONObject();
        /**
         * -1 never equals a value from File.lastModified, so the first check after start always
         * reloads an existing file.
         */
        private static long lastKnownAppStateFileLastModified = -1;

        /**
         * Records all eight buckets at once, so a call through any hasOccurred* variant marks the
         * event in every bucket for the current time; the change lives only in memory until
         * saveAppState runs.
         */
        private static void setHasOccurred(String eventId) throws JSONException {
            set(AppState.EventOccurrenceState.getAnytimeKey(eventId), AppState.EventOccurrenceState.getAnytimeValue());
            set(AppState.EventOccurrenceState.getAppVersionKey(eventId), AppState.EventOccurrenceState.getAppVersionValue());
            set(AppState.EventOccurrenceState.getMonthKey(eventId), AppState.EventOccurrenceState.getMonthValue());
            set(AppState.EventOccurrenceState.getWeekKey(eventId), AppState.EventOccurrenceState.getWeekValue());
            set(AppState.EventOccurrenceState.getDayKey(eventId), AppState.EventOccurrenceState.getDayValue());
            set(AppState.EventOccurrenceState.getHourKey(eventId), AppState.EventOccurrenceState.getHourValue());
            set(AppState.EventOccurrenceState.getMinuteKey(eventId), AppState.EventOccurrenceState.getMinuteValue());
            set(AppState.EventOccurrenceState.getSecondKey(eventId), AppState.EventOccurrenceState.getSecondValue());
        }

        static String getEventId(Event event) {
            // Two events with the same name share all their keys.
            return "event_" + event.getName();
        }

        static String getSecondKey(String eventId) {
            return "has_occurred_for_second_" + eventId;
        }

        static String getSecondValue() {
            return "" + (Api.getTimeSinceInstall() / 1000L);
        }

        static String getHourKey(String eventId) {
            return "has_occurred_for_hour_" + eventId;
        }

        static String getHourValue() {
            return "" + (Api.getTimeSinceInstall() / (1l * 1000l * 60l * 60l));
        }

        static String getMinuteKey(String eventId) {
            return "has_occurred_for_minute_" + eventId;
        }

        static String getMinuteValue() {
            return "" + (Api.getTimeSinceInstall() / (1l * 1000l * 60l));
        }

        static String getMonthKey(String eventId) {
            return "has_occurred_for_month_" + eventId;
        }

        static String getMonthValue() {
            return "" + (Api.getTimeSinceInstall() / (1l * 1000l * 60l * 60l * 24l * 31l));
        }

        static String getWeekKey(String eventId) {
            return "has_occurred_for_week_" + eventId;
        }

        static String getWeekValue() {
            return "" + (Api.getTimeSinceInstall() / (1l * 1000l * 60l * 60l * 24l * 7l));
        }

        static String getDayKey(String eventId) {
            return "has_occurred_for_day_" + eventId;
        }

        static String getDayValue() {
            return "" + (Api.getTimeSinceInstall() / (1000l * 60l * 60l * 24l));
        }

        static String getAppVersionKey(String eventId) {
            return "has_occurred_for_app_version_" + eventId;
        }

        static String getAppVersionValue() {
            return "" + Api.getAppVersionCode();
        }

        static String getAnytimeKey(String eventId) {
            return "has_occurred_" + eventId;
        }

        static String getAnytimeValue() {
            return "true";
        }

        /**
         * Runs in two phases: a read-only pass under the first lock, then, only if recording is
         * needed, a pass under a second lock that re-checks and writes.
         */
        static int check(final String eventId, final String key, final String stringValue,
                         boolean setIfNotSetYet) {

            // Start time, used only for the elapsed-time log lines.
            long time = System.currentTimeMillis();
            synchronized (lock) {
                try {

                    FileBasedInterProcessLock lock =
                            new FileBasedInterProcessLock(getLockFile(), true);
                    lock.lock();
                    try {

                        if (!getAppStateFile().exists()) {
                            // With no file and no request to set, the answer is not occurred; with
                            // a set request, control falls through to the write phase.
                            if (!setIfNotSetYet) {
                                return AppState.HAS_NOT_OCCURRED;
                            }

                        } else {

                            long fileLastModified = getAppStateFile().lastModified();

                            boolean fileChanged = false;
                            // Reloads only when the file's modification time differs from the last
                            // one seen, which is how writes from other processes are picked up.
                            if (lastKnownAppStateFileLastModified != fileLastModified) {
                                reloadAppState();
                                fileChanged = true;
                            }

                            String curValue = values.optString(key, null);
                            // Compares strings exactly, so a stored day value of "3" does not
                            // match a current value of "4" and the event counts as not yet
                            // occurred today.
                            if (stringValue.equals(curValue)) {
                                if (fileChanged) {
                                    RuntimeLog.d("App state",
                                            "Reading appstate value elapsed " +
                                                    (System.currentTimeMillis() - time) + "ms.");
                                }

                                return AppState.HAS_OCCURRED_BEFORE;

                            } else if (!setIfNotSetYet) {
                                if (fileChanged) {
                                    RuntimeLog.d("App state",
                                            "Reading appstate value elapsed " +
                                                    (System.currentTimeMillis() - time) + "ms.");
                                }

                                return AppState.HAS_NOT_OCCURRED;
                            }
                        }

                    } finally {
                        lock.unlock();
                    }

                    // The first lock is released before this one is taken, so another process may
                    // have written in between; the checks below are repeated for that reason.
                    lock =
                            new FileBasedInterProcessLock(getLockFile(), false);
                    lock.lock();
                    try {

                        if (getAppStateFile().exists()) {
                            long fileLastModified = getAppStateFile().lastModified();

                            if (lastKnownAppStateFileLastModified != fileLastModified) {
                                reloadAppState();
                            }

                            String curValue = values.optString(key, null);

                            if (stringValue.equals(curValue)) {
                                // Another writer recorded the same bucket during the gap, so
                                // nothing is rewritten.
                                return AppState.HAS_OCCURRED_BEFORE;
                            }
                        }

                        // Reached when the file is missing or the bucket value differs.
                        setHasOccurred(eventId);
                        saveAppState();

                        RuntimeLog.d("App state", "Saving appstate elapsed " +
                                (System.currentTimeMillis() - time) + "ms.");

                        return AppState.HAS_OCCURRED_JUST_SET;

                    } finally {
                        lock.unlock();
                    }

                } catch (IOException | JSONException e) {
                    // Any I/O or JSON failure is logged and reported as not occurred.
                    RuntimeLog.wtf("I/O error accessing appstate", e);
                    return AppState.HAS_NOT_OCCURRED;
                }
            }
        }

        private static void saveAppState() throws IOException, JSONException {
            // Returns 0 when the file does not exist yet.
            long fileLastModified = getAppStateFile().lastModified();

            // Do a write-atomic save.
            File tmpFile = File.createTempFile("tmp", "json", getAppStateFile().getParentFile());
            try {
                try (FileOutputStream fout = new FileOutputStream(tmpFile);
                     BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(fout))) {
                    bout.write(values.toString(4));
                    bout.flush();
                    // Forces the bytes to disk before the rename, so the renamed file holds the
                    // full contents.
                    fout.getFD().sync();
                }

                if (!tmpFile.renameTo(getAppStateFile())) {
                    throw new IOException("Could not rename temp file to app state file.");
                }

                long newLastModified = getAppStateFile().lastModified();
                if (newLastModified == 0) {
                    throw new IOException("App state file vanished after creation.");
                }
                // When the timestamp resolution leaves the time unchanged, for example 5,000
                // before and after, it is bumped to 5,001 so that other processes comparing times
                // still notice the rewrite.
                if (newLastModified == fileLastModified) {
                    newLastModified += 1;
                    if (!getAppStateFile().setLastModified(newLastModified)) {
                        throw new IOException("Could not bump app state last modified.");
                    }
                }

                // Recording our own write's time keeps the next check from reloading what was just
                // saved.
                lastKnownAppStateFileLastModified = newLastModified;

            } finally {
                // After a successful rename the temp file no longer exists, so this only removes a
                // leftover when an earlier step failed.
                tmpFile.delete();
            }
        }

        private static void reloadAppState() throws IOException, JSONException {
            // Taken before reading, so a write that lands during the read leaves a newer time on
            // disk and triggers another reload later.
            final long fileLastModified = getAppStateFile().lastModified();

            StringBuilder builder = new StringBuilder();
            try (FileReader reader = new FileReader(getAppStateFile());
                 BufferedReader bufReader = new BufferedReader(reader)) {

                final char[] buffer = new char[64 * 1024];
                int read = 0;

                // Reads 64K-character chunks until read returns -1.
                while ((read = bufReader.read(buffer, 0, buffer.length)) >= 0) {
                    builder.append(buffer, 0, read);
                }

                values = new JSONObject(builder.toString());

                // A time of 0 means the file was gone when checked, so the old known time is kept
                // and the next check tries again.
                if (fileLastModified != 0) {
                    lastKnownAppStateFileLastModified = fileLastModified;
                }
            }
        }

        private static File getLockFile() {
            // Both files live in the same no-backup storage directory.
            return new File(
                    Storage.getBackboneNoBackupFilesDir(RT.getApplication()), "appstate.json.lock");
        }

        private static File getAppStateFile() {
            return new File(
                    Storage.getBackboneNoBackupFilesDir(RT.getApplication()), "appstate.json");
        }

        private static void set(String key, String value) throws JSONException {
            // Overwrites any earlier value under the same key.
            values.put(key, value);
        }
    }
}
