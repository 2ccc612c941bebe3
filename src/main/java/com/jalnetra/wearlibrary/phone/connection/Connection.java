/*
 * Holds a GoogleApiClient on the Wearable API and a list of Protocol objects. Each incoming
 * message and channel is offered to the protocols in the order they were added. Outgoing messages
 * are serialized by MessageOutputStream into a byte array and sent to one node or to every
 * connected node. Channels opened to or from a node get a ChannelInputStream and a
 * ChannelOutputStream, and closing the input closes the channel. Every static method goes through
 * the single instance from instance(), which starts connecting when it is created.
 */
package com.jalnetra.wearlibrary.phone.connection;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.jalnetra.util.IgnoreSUIDInputStream;
import com.jalnetra.wearlibrary.phone.features.ApiFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link between the phone and the watch, on the Wearable API of Play services: one instance per
 * process. Every protocol added gets every message and channel and picks the paths it knows.
 * Messages carry Java object streams; channels are zlib-compressed unless their path ends with
 * "_uncompressed". The watch's Connection is this class with its own protocols.
 */
public class Connection {
    private static final String TAG = "Connection";

    /**
     * Created on first use under the class lock.
     */
    private static Connection instance;

    public final Context appContext;
    public final GoogleApiClient googleApiClient;
    /**
     * Copy-on-write, so a protocol added during a dispatch neither disturbs the loop nor receives
     * that message.
     */
    private final List<Protocol> protocols = new CopyOnWriteArrayList<Protocol>();
    /**
     * Keyed by the API class's full name; a second call for the same class replaces the version.
     */
    private final Map<String, String> protocolVersions = new HashMap<String, String>();

    /**
     * init runs before the protocol joins the list, so it receives nothing before it is set up.
     */
    public interface Protocol {
        void init(Context context, Connection connection);

        default void onConnected() {
        }

        void onMessageReceived(String node, String path, MessageInputStream in) throws Exception;

        default void onChannelOpened(String node, String path, ChannelInputStream in, ChannelOutputStream out) throws Exception {
        }
    }

    public interface ConnectionCallback {
        void isConnected(boolean isOnline);
    }

    public interface MessageDataProvider {
        void fillData(MessageOutputStream out) throws IOException;
    }

    public interface ChannelDataProvider {
        void onChannelOpened(String path, ChannelInputStream in, ChannelOutputStream out) throws Exception;
    }

    protected Connection(Context context) {
        // Keeps the application context, so the shared instance holds no activity.
        appContext = context.getApplicationContext();
        googleApiClient = new GoogleApiClient.Builder(appContext)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new ApiConnectionCallbacks(this))
                .addOnConnectionFailedListener(new ApiConnectionFailedListener(this))
                .build();
        // connect() is asynchronous, so just after creation isConnected() can still be false and
        // sends are dropped.
        googleApiClient.connect();
    }

    public static synchronized Connection instance(Context context) {
        if (instance == null) {
            instance = new Connection(context);
        }
        return instance;
    }

    public static void addApi(Context context) {
        ApiFactory.addApi(context);
    }

    public static void add(Context context, Class<? extends Protocol> protocolClass) {
        Connection connection = instance(context);
        try {
            // Needs an accessible no-argument constructor; failures are rethrown unchecked.
            Protocol protocol = protocolClass.newInstance();
            protocol.init(connection.appContext, connection);
            // Adding a class twice gives two instances that both receive messages, while get
            // returns only the first.
            connection.protocols.add(protocol);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T get(Context context, Class<T> protocolClass) {
        // Returns the first protocol, in order of adding, that is an instance of the class, so an
        // interface or superclass also matches; null when none does.
        for (Protocol protocol : instance(context).protocols) {
            if (protocolClass.isInstance(protocol)) {
                return protocolClass.cast(protocol);
            }
        }
        return null;
    }

    public static void addProtocolVersion(Context context, Class<?> api, String version) {
        instance(context).protocolVersions.put(api.getName(), version);
    }

    public static void send(Context context, String path) {
        sendTo(context, null, path, null);
    }

    public static void send(Context context, String path, MessageDataProvider provider) {
        sendTo(context, null, path, provider);
    }

    /**
     * Sends to the node, or to every connected node when node is null. Without a connection to
     * Play services nothing is sent.
     */
    public static void sendTo(Context context, final String node, final String path, MessageDataProvider provider) {
        final Connection connection = instance(context);
        final byte[] data;
        try {
            // Encoded before the connection check, so a provider error logs and sends nothing.
            data = MessageOutputStream.toBytes(provider);
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + path, e);
            return;
        }
        Log.d(TAG, path + " to " + (node == null ? "all nodes" : node) + ": " + Base64.encodeToString(data, Base64.NO_WRAP));
        // A send while disconnected is dropped, not queued.
        if (!connection.googleApiClient.isConnected()) {
            Log.w(TAG, "Not connected: " + path + " not sent");
            return;
        }
        if (node != null) {
            Wearable.MessageApi.sendMessage(connection.googleApiClient, node, path, data);
            return;
        }
        // Asks for the connected nodes asynchronously and sends the same bytes to each; with no
        // nodes, nothing is sent.
        Wearable.NodeApi.getConnectedNodes(connection.googleApiClient).setResultCallback(
                (NodeApi.GetConnectedNodesResult result) -> {
                    for (Node each : result.getNodes()) {
                        Wearable.MessageApi.sendMessage(connection.googleApiClient, each.getId(), path, data);
                    }
                });
    }

    public static void openChannelTo(Context context, String node, final String path, final ChannelDataProvider provider) {
        final Connection connection = instance(context);
        if (!connection.googleApiClient.isConnected()) {
            Log.w(TAG, "Not connected: channel " + path + " not opened to " + node);
            return;
        }
        Wearable.ChannelApi.openChannel(connection.googleApiClient, node, path).setResultCallback(
                (ChannelApi.OpenChannelResult result) -> {
                    // A failed open calls nothing, so the provider only ever sees an open channel.
                    if (result.getStatus().isSuccess()) {
                        connection.openStreams(result.getChannel(), provider);
                    }
                });
    }

    /**
     * Answers whether a node is reachable.
     */
    public static void checkConnection(Context context, final ConnectionCallback callback) {
        Connection connection = instance(context);
        // Answers false at once on the calling thread; otherwise it answers later from the result
        // callback, true when at least one node is connected.
        if (!connection.googleApiClient.isConnected()) {
            callback.isConnected(false);
            return;
        }
        Wearable.NodeApi.getConnectedNodes(connection.googleApiClient).setResultCallback(
                (NodeApi.GetConnectedNodesResult result) -> callback.isConnected(!result.getNodes().isEmpty()));
    }

    public void onConnected() {
        for (Protocol protocol : protocols) {
            protocol.onConnected();
        }
    }

    public void onMessageReceived(MessageEvent event) {
        for (Protocol protocol : protocols) {
            try {
                // Each protocol gets its own stream over the same bytes, so one protocol's reads
                // leave the others' data intact; a bad stream header is caught here too.
                protocol.onMessageReceived(event.getSourceNodeId(), event.getPath(), new MessageInputStream(event.getData()));
            } catch (Exception e) {
                // A failure in one protocol is logged, and the rest still get the message.
                Log.e(TAG, "Message " + event.getPath() + " failed in " + protocol.getClass().getSimpleName(), e);
            }
        }
    }

    public void onChannelOpened(final Channel channel) {
        // Every protocol shares the same two streams, so what one reads is gone for the next, and
        // an exception in one ends the loop before the later protocols.
        openStreams(channel, (path, in, out) -> {
            for (Protocol protocol : protocols) {
                protocol.onChannelOpened(channel.getNodeId(), path, in, out);
            }
        });
    }

    private void openStreams(Channel channel, ChannelDataProvider provider) {
        // The wrapper lets ChannelInputStream close the channel when it is closed.
        ChannelWrapper wrapper = new ChannelWrapper(googleApiClient, channel);
        channel.getInputStream(googleApiClient).setResultCallback(
                new ChannelInputResultCallback(wrapper, this, channel, channel.getPath(), provider));
    }

    public static class ChannelWrapper {
        private final GoogleApiClient googleApiClient;
        private final Channel channel;

        ChannelWrapper(GoogleApiClient googleApiClient, Channel channel) {
            this.googleApiClient = googleApiClient;
            this.channel = channel;
        }

        public void closeChannel() {
            channel.close(googleApiClient);
        }
    }

    /**
     * Reads the stream header as it is constructed, so data without one fails right away.
     */
    public static class MessageInputStream extends IgnoreSUIDInputStream {
        public MessageInputStream(byte[] data) throws IOException {
            super(new ByteArrayInputStream(data));
        }

        /**
         * Reads what writeUri wrote.
         */
        public Uri readUri() throws IOException {
            return Uri.parse(readUTF());
        }
    }

    public static class MessageOutputStream extends ObjectOutputStream {
        public MessageOutputStream(OutputStream out) throws IOException {
            super(out);
        }

        public void writeUri(Uri uri) throws IOException {
            writeUTF(uri.toString());
        }

        /**
         * The message that the provider fills; a stream header alone for none.
         */
        public static byte[] toBytes(MessageDataProvider provider) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The stream is closed before toByteArray, so the data it buffered is flushed first;
            // with no provider only the 4-byte stream header remains.
            try (MessageOutputStream out = new MessageOutputStream(bytes)) {
                if (provider != null) {
                    provider.fillData(out);
                }
            }
            return bytes.toByteArray();
        }
    }

    /**
     * Reads nothing until it is first read from, so that the other end's stream header, which
     * comes only once that end has opened its output, does not block opening.
     */
    public static class ChannelInputStream extends InputStream {
        private final ChannelWrapper wrapper;
        private final InputStream in;
        /**
         * Created on the first read, under the lock, so concurrent first reads create it only
         * once.
         */
        private ObjectInputStream objects;

        public ChannelInputStream(ChannelWrapper wrapper, InputStream in) {
            this.wrapper = wrapper;
            this.in = in;
        }

        private synchronized ObjectInputStream objects() throws IOException {
            if (objects == null) {
                objects = new IgnoreSUIDInputStream(in);
            }
            return objects;
        }

        public Object readObject() throws IOException, ClassNotFoundException {
            return objects().readObject();
        }

        public String readUTF() throws IOException {
            return objects().readUTF();
        }

        public long readLong() throws IOException {
            return objects().readLong();
        }

        public int readInt() throws IOException {
            return objects().readInt();
        }

        public boolean readBoolean() throws IOException {
            return objects().readBoolean();
        }

        @Override
        public int read() throws IOException {
            // Raw bytes go through the object stream, so they must have been written as block
            // data, as ChannelOutputStream.write does.
            return objects().read();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return objects().read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            // Closes the raw input, then the channel itself.
            in.close();
            wrapper.closeChannel();
        }
    }

    public static class ChannelOutputStream extends ObjectOutputStream {
        public ChannelOutputStream(ChannelWrapper wrapper, OutputStream out) throws IOException {
            super(out);
        }

        /**
         * Copies length bytes of the stream.
         */
        public void write(InputStream in, long length) throws IOException {
            // Copies in chunks of up to 8192 bytes: a length of 20000 reads 8192, 8192, then 3616.
            // The cast is safe because the minimum never exceeds the buffer size.
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (read < 0) {
                    // The input ended before length bytes; the message carries how many were still
                    // missing.
                    throw new IOException("Stream ended " + length + " bytes early");
                }
                // ObjectOutputStream.write sends these bytes as block data, which
                // ChannelInputStream.read on the other end returns.
                write(buffer, 0, read);
                length -= read;
            }
        }
    }
}
