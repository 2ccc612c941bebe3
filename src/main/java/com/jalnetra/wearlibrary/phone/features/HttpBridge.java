/*
 * Lets the watch fetch URLs over the phone's network. A "/httpbridge_get" message carrying an id
 * and a URL starts a background thread that does an HTTP request and answers the sending node with
 * "/httpbridge_response": the same id, the status code or -1, and the body bytes. init must run
 * first, since the reply uses the stored context.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.connection.Connection;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches URLs for the watch over the phone's network: "/httpbridge_get" (long id, UTF url) is
 * answered with "/httpbridge_response" (long id, int status or -1, Object byte[] body).
 */
public class HttpBridge implements Connection.Protocol {
    public static final String GET = "/httpbridge_get";
    public static final String RESPONSE = "/httpbridge_response";

    private Context context;

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(final String node, String path, Connection.MessageInputStream in) throws Exception {
        // Other paths return without reading the stream.
        if (!GET.equals(path)) {
            return;
        }
        // The id is read before the URL, in the order the sender writes them, and is echoed back
        // so the watch can match a response to its request.
        final long id = in.readLong();
        final String url = in.readUTF();
        // Each request gets its own new thread, so the network call stays off the thread that
        // delivered the message.
        new Thread(() -> {
            int status;
            byte[] body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                status = connection.getResponseCode();
                // A status of 400 or more reads the error stream, so a 404 returns the server's
                // error body and a 200 returns the normal body. A null error stream gives an empty
                // body.
                try (InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    body = stream == null ? new byte[0] : IOUtils.toByteArray(stream);
                }
            } catch (IOException e) {
                // Any IOException, including a malformed URL, still gets a reply: status -1 with
                // an empty body.
                status = -1;
                body = new byte[0];
            }
            // Copied into final locals because the lambda below can only capture effectively final
            // variables.
            final int responseStatus = status;
            final byte[] responseBody = body;
            Connection.sendTo(context, node, RESPONSE, out -> {
                out.writeLong(id);
                out.writeInt(responseStatus);
                out.writeObject(responseBody);
            });
        }, "HttpBridge").start();
    }
}
