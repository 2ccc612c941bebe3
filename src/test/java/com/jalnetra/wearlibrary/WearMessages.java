package com.jalnetra.wearlibrary;

import android.util.Base64;

import com.google.android.gms.wearable.MessageEvent;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages as Play services hands them to a listener service, and what the Connection did with
 * the replies, which cannot leave without Play services.
 */
public class WearMessages {

    public static MessageEvent event(String node, String path, Connection.MessageDataProvider provider) throws IOException {
        final byte[] data = Connection.MessageOutputStream.toBytes(provider);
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
}
