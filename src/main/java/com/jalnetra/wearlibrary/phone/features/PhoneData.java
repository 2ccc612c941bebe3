/*
 * Answers data queries from a node by running the loader registered for the selector's exact class
 * and sending back the result. register and onMessageReceived share the queues and loaders maps
 * under this instance's monitor. The loaded map records which selector classes have been queried
 * before, and that record is what sets firstTime. A query whose class has no loader gets no reply.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.util.Log;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the watch's data queries. A loader is registered per selector class; a query
 * ("/phonedata_query": long id, Object selector) is loaded on the loader's queue, or at once
 * without one, and answered to the node that asked ("/phonedata_result": long id, boolean loaded,
 * Object data).
 */
public class PhoneData implements Connection.Protocol {
    public static final String QUERY = "/phonedata_query";
    public static final String RESULT = "/phonedata_result";

    private Context context;
    private final Map<Class<?>, ExecutionQueue> queues = new HashMap<Class<?>, ExecutionQueue>();
    private final Map<Class<?>, PhoneDataLoader> loaders = new HashMap<Class<?>, PhoneDataLoader>();
    /**
     * A key is added on the first query for its selector class, whether or not a loader exists for
     * it yet.
     */
    private final Map<Class<?>, Boolean> loaded = new HashMap<Class<?>, Boolean>();

    public interface PhoneDataLoader<S extends Serializable, D> {
        D loadData(S selector, boolean firstTime) throws Exception;
    }

    /**
     * The version and the maximum age describe the data; the phone loads it on every query.
     */
    public static <S extends Serializable, D> void register(Context context, Class<S> selectorClass, int version,
            long maxAgeMs, ExecutionQueue queue, PhoneDataLoader<S, D> loader) {
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        // Locks the same instance that onMessageReceived synchronizes on, so a lookup sees both
        // the queue and the loader of a registration or neither.
        synchronized (phoneData) {
            phoneData.queues.put(selectorClass, queue);
            phoneData.loaders.put(selectorClass, loader);
        }
    }

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(final String node, String path, Connection.MessageInputStream in) throws Exception {
        if (!QUERY.equals(path)) {
            return;
        }
        final long id = in.readLong();
        final Serializable selector = (Serializable) in.readObject();
        final PhoneDataLoader loader;
        final boolean firstTime;
        ExecutionQueue queue;
        synchronized (this) {
            loader = loaders.get(selector.getClass());
            queue = queues.get(selector.getClass());
            // put returns null only the first time a class is seen, so firstTime is true for
            // exactly one query per class.
            firstTime = loaded.put(selector.getClass(), Boolean.TRUE) == null;
        }
        if (loader == null) {
            return;
        }
        Runnable load = () -> {
            Object data = null;
            boolean success = false;
            try {
                data = loader.loadData(selector, firstTime);
                success = true;
            } catch (Exception e) {
                // A failed load is logged and still answered, with loaded false and null data, so
                // each query that reaches a loader gets a reply.
                Log.e("PhoneData", "Loading " + selector.getClass().getSimpleName() + " failed", e);
            }
            final boolean loadedData = success;
            final Object result = data;
            Connection.sendTo(context, node, RESULT, out -> {
                out.writeLong(id);
                out.writeBoolean(loadedData);
                out.writeObject(result);
            });
        };
        // Without a queue, the loader runs on the thread that delivered the message.
        if (queue != null) {
            queue.post(load);
        } else {
            load.run();
        }
    }
}
