package com.jalnetra.wearlibrary;

import android.util.Base64;

import com.google.android.gms.wearable.MessageEvent;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.PhoneConnectionService;
import com.jalnetra.wearlibrary.wear.connection.WatchConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages as Play services hands them to a listener service, and what the Connection did with
 * the replies, which cannot leave without Play services.
 */
public class WearMessages {

    public static MessageEvent event(String node, String path, Connection.MessageDataProvider provider) throws IOException {
        return dataEvent(node, path, Connection.MessageOutputStream.toBytes(provider));
    }

    public static MessageEvent dataEvent(String node, String path, byte[] data) {
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return node;
            }
        };
    }

    /**
     * The last message with that path that the Connection sent, or tried to send, to that target
     * ("all nodes" for all), or null.
     */
    public static Connection.MessageInputStream sent(String path, String target) throws IOException {
        List<byte[]> messages = allSent(path, target);
        return messages.isEmpty() ? null : new Connection.MessageInputStream(messages.get(messages.size() - 1));
    }

    public static List<byte[]> allSent(String path, String target) {
        String prefix = path + " to " + target + ": ";
        List<byte[]> messages = new ArrayList<byte[]>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Connection")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(Base64.decode(item.msg.substring(prefix.length()), Base64.NO_WRAP));
            }
        }
        return messages;
    }

    /**
     * A new Connection for each test, as each process of the app has its own.
     */
    public static void newConnection() throws Exception {
        Field instance = Connection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Play services between the watch ("watch-1") and its phone ("phone-1") when both run in this
     * process: what the phone sends to the watch goes to the watch's listener service, all else to
     * the phone's.
     */
    public static class Link {
        private static final Pattern MESSAGE = Pattern.compile("(/\\S+) to (.+): (\\S*)");
        private final PhoneConnectionService phone = Robolectric.setupService(PhoneConnectionService.class);
        private final WatchConnectionService watch = Robolectric.setupService(WatchConnectionService.class);
        private int handedOn;

        /**
         * Hands on each message sent since the last call, in the order they were sent.
         */
        public void handOn() throws IOException {
            for (List<ShadowLog.LogItem> items; handedOn < (items = ShadowLog.getLogsForTag("Connection")).size(); ) {
                Matcher message = MESSAGE.matcher(items.get(handedOn++).msg);
                if (!message.matches()) {
                    continue;
                }
                byte[] data = Base64.decode(message.group(3), Base64.NO_WRAP);
                if ("watch-1".equals(message.group(2))) {
                    watch.onMessageReceived(dataEvent("phone-1", message.group(1), data));
                } else {
                    phone.onMessageReceived(dataEvent("watch-1", message.group(1), data));
                }
            }
        }
    }
}
