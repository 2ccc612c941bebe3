/*
 * Keeps a device id and a session record, each in a file shared between the app's processes
 * through FileBasedInterProcessShare. init must run before any getter: it creates both shares and
 * hands a fresh random id to the device share's init. getSessionIdForEvent reads the stored
 * session line, starts a new session when there is none or when a user-active event comes too long
 * after the last activity, and writes the line back. The other getters only read it.
 */
package com.jalnetra.backbone.runtime.state;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.util.FileBasedInterProcessShare;
import com.jalnetra.backbone.runtime.util.Storage;
import com.jalnetra.backbone.runtime.util.UUIDUtil;

import java.io.File;
import java.util.UUID;

/**
 * The device id, stable for the install, and the session id, shared by all processes of the app
 * through files. A user-active event after SESSION_TIMEOUT of inactivity starts a new session.
 */
public class AtomicIdentifiers {
    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1800000.
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static FileBasedInterProcessShare deviceIdShare;
    /**
     * "sessionId,startTime,lastActiveTime", or absent before the first event.
     */
    private static FileBasedInterProcessShare sessionShare;

    public static class GetSessionIdResult {
        public boolean isNewSessionId;
        /**
         * Stored properties older than this are replayed into the new session.
         */
        public long newSessionHistoryTime;
        public String sessionId;
        public long newSessionStartTime;
    }

    public static void init() {
        File dir = Storage.getBackboneNoBackupFilesDir(RT.getApplication());
        deviceIdShare = new FileBasedInterProcessShare(new File(dir, "deviceid"), new File(dir, "deviceid.lock"));
        deviceIdShare.init(UUIDUtil.toShortString(UUID.randomUUID()));
        sessionShare = new FileBasedInterProcessShare(new File(dir, "session"), new File(dir, "session.lock"));
    }

    public static String getDeviceId() {
        return deviceIdShare.get();
    }

    public static String getCurrentSessionId() {
        GetSessionIdResult current = getCurrentSessionRes();
        return current != null ? current.sessionId : null;
    }

    /**
     * Reading, deciding and writing all happen under this class's lock, so two threads of one
     * process cannot both start a session.
     */
    public static synchronized GetSessionIdResult getSessionIdForEvent(long timestampMs, boolean isUserActive) {
        String value = sessionShare.get();
        GetSessionIdResult current = parse(value);
        // The third field is the last active time. parse ignores it, so it is read here.
        long lastActiveTime = value != null ? Long.parseLong(value.split(",")[2]) : 0;

        // For example, last active at 1000000 and a user-active event at 2900000 give a gap of
        // 1900000, over 1800000, so a new session begins. An event that is not user-active starts
        // one only when none exists.
        if (current == null || (isUserActive && timestampMs - lastActiveTime > SESSION_TIMEOUT)) {
            current = new GetSessionIdResult();
            current.isNewSessionId = true;
            current.sessionId = UUIDUtil.toShortString(UUID.randomUUID());
            current.newSessionStartTime = timestampMs;
            current.newSessionHistoryTime = timestampMs;
            lastActiveTime = timestampMs;
        } else if (isUserActive) {
            // Max keeps a late event with an older timestamp from moving the last active time
            // back.
            lastActiveTime = Math.max(lastActiveTime, timestampMs);
        }
        // The line is written on every call, even when nothing changed.
        sessionShare.set(current.sessionId + "," + current.newSessionStartTime + "," + lastActiveTime);
        return current;
    }

    /**
     * The session in force, or null before the first event.
     */
    public static GetSessionIdResult getCurrentSessionRes() {
        return parse(sessionShare.get());
    }

    private static GetSessionIdResult parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        GetSessionIdResult result = new GetSessionIdResult();
        result.sessionId = parts[0];
        result.newSessionStartTime = Long.parseLong(parts[1]);
        // A parsed session gives its start time as the history time, with isNewSessionId false.
        result.newSessionHistoryTime = result.newSessionStartTime;
        return result;
    }
}
