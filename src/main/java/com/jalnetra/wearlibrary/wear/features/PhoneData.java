/*
 * Serves every request through load, which picks per call between a fresh cache entry, the local
 * loader on its queue, and a message to the phone with a random id. The registrations, cache and
 * open queries are three maps guarded by the instance lock, while loads and callbacks run outside
 * it. Results from the local loader and from the phone both pass through store, which updates the
 * cache, and then deliver, which posts to the main thread. reload clears an entry and starts a
 * load with no callback, so only the cache sees its result.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Data the watch gets by selector: from its cache while younger than the selector's maximum age,
 * else from the local loader when that can load it, else from the phone ("/phonedata_query", see
 * the phone's PhoneData). Callbacks run on the main thread; a query that the phone does not answer
 * in time, or whose load gives no data, gets the cached data or null.
 */
public class PhoneData implements Connection.Protocol {
    /**
     * In milliseconds, so 30 seconds: how long the watch waits for the phone's answer before
     * falling back to the cache.
     */
    private static final long PHONE_TIMEOUT = 30000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Random random = new Random();

    private Context context;
    /**
     * Per selector class: whether results are cached, the default maximum age, and where and how
     * to load locally.
     */
    private final Map<Class<?>, Registration> registrations = new HashMap<Class<?>, Registration>();
    /**
     * Keyed by the Base64 of the serialized selector, so selectors that serialize to the same
     * bytes share one entry.
     */
    private final Map<String, Entry> cache = new HashMap<String, Entry>();
    /**
     * Phone queries still open, keyed by random id; each is removed once by answer, on the phone's
     * result or on the timeout.
     */
    private final Map<Long, Query> queries = new HashMap<Long, Query>();

    public interface PhoneDataLoader<S extends Serializable, D> {
        boolean canLoad(S selector);

        D loadData(S selector, boolean isRefresh) throws Exception;
    }

    public interface PhoneDataCallback<D> {
        void onDataReceived(D data);

        Context getContext();
    }

    private static class Registration {
        final boolean cached;
        final long maxAgeMs;
        final ExecutionQueue queue;
        final PhoneDataLoader loader;

        Registration(boolean cached, long maxAgeMs, ExecutionQueue queue, PhoneDataLoader loader) {
            this.cached = cached;
            this.maxAgeMs = maxAgeMs;
            this.queue = queue;
            this.loader = loader;
        }
    }

    private static class Entry {
        final Object data;
        final long time;

        Entry(Object data, long time) {
            this.data = data;
            this.time = time;
        }
    }

    private static class Query {
        final String key;
        final Registration registration;
        final PhoneDataCallback callback;

        Query(String key, Registration registration, PhoneDataCallback callback) {
            this.key = key;
            this.registration = registration;
            this.callback = callback;
        }
    }

    /**
     * The version and the phone's version describe the data; they are not checked here.
     */
    public static <S extends Serializable, D> void register(Context context, Class<S> selectorClass, boolean cached,
            int version, int phoneVersion, long maxAgeMs, ExecutionQueue queue, PhoneDataLoader<S, D> loader) {
        // A later register for the same class replaces the earlier registration.
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        synchronized (phoneData) {
            phoneData.registrations.put(selectorClass, new Registration(cached, maxAgeMs, queue, loader));
        }
    }

    public static <D> void query(Context context, Serializable selector, PhoneDataCallback<D> callback) {
        query(context, selector, null, callback);
    }

    /**
     * With maxAgeMs null, the maximum age the selector was registered with.
     */
    public static <D> void query(Context context, Serializable selector, Long maxAgeMs, PhoneDataCallback<D> callback) {
        // isRefresh is false here, but load still tells the loader it refreshes when a stale entry
        // exists.
        Connection.get(context, PhoneData.class).load(selector, maxAgeMs, false, callback);
    }

    /**
     * The cached data, whatever its age, or the default.
     */
    @SuppressWarnings("unchecked")
    public static <D> D get(Context context, Serializable selector, D defaultValue) {
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        synchronized (phoneData) {
            Entry entry = phoneData.cache.get(key(selector));
            // The unchecked cast trusts the caller's type D, so a mismatch surfaces as a
            // ClassCastException where the value is used.
            return entry != null ? (D) entry.data : defaultValue;
        }
    }

    /**
     * Drops the cached data and loads it again: a query from now on waits for the new data.
     */
    public static void reload(Context context, Serializable selector) {
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        synchronized (phoneData) {
            phoneData.cache.remove(key(selector));
        }
        // A maximum age of 0 makes any entry stale, and the entry was just removed anyway, so this
        // always loads locally or from the phone; with no callback, the result only updates the
        // cache.
        phoneData.load(selector, 0L, true, null);
    }

    @SuppressWarnings("unchecked")
    private void load(final Serializable selector, Long maxAgeMs, final boolean isRefresh, final PhoneDataCallback callback) {
        final String key = key(selector);
        final Registration registration;
        final Entry entry;
        synchronized (this) {
            registration = registrations.get(selector.getClass());
            entry = cache.get(key);
        }
        // An explicit age wins, then the registered one; with neither, 0 makes every entry stale.
        // For example, an entry stored 10 s ago is used with 30000 but not with 5000.
        long maxAge = maxAgeMs != null ? maxAgeMs : registration != null ? registration.maxAgeMs : 0;
        // Strictly younger than maxAge: an entry exactly maxAge old is stale.
        if (entry != null && System.currentTimeMillis() - entry.time < maxAge) {
            deliver(callback, entry.data);
        } else if (registration != null && registration.loader.canLoad(selector)) {
            registration.queue.post(() -> {
                try {
                    // The loader is told it refreshes when reload asked or an older entry exists;
                    // a null result leaves the cache as it was and delivers the older data.
                    deliver(callback, store(key, registration, registration.loader.loadData(selector, isRefresh || entry != null)));
                } catch (Exception e) {
                    Log.e("PhoneData", "Loading " + selector.getClass().getSimpleName() + " failed", e);
                    // The failure is only logged: the callback gets the stale data, or null when
                    // there is none.
                    deliver(callback, entry != null ? entry.data : null);
                }
            });
        } else {
            final long id = random.nextLong();
            synchronized (this) {
                // The registration may be null here; store then treats the data as cached.
                queries.put(id, new Query(key, registration, callback));
            }
            // The timeout calls answer with loaded false; if the phone answered first, the query
            // is already gone and answer returns at once.
            mainHandler.postDelayed(() -> answer(id, false, null), PHONE_TIMEOUT);
            Connection.send(context, com.jalnetra.wearlibrary.phone.features.PhoneData.QUERY, out -> {
                out.writeLong(id);
                out.writeObject(selector);
            });
        }
    }

    private synchronized Object store(String key, Registration registration, Object data) {
        if (data == null) {
            // A load that gave no data is not stored: the earlier entry's data stands.
            Entry entry = cache.get(key);
            return entry != null ? entry.data : null;
        }
        // Only a registration made with cached false skips the cache; the data is still returned
        // for delivery.
        if (registration == null || registration.cached) {
            cache.put(key, new Entry(data, System.currentTimeMillis()));
        }
        return data;
    }

    /**
     * Hands the phone's data to the query's callback, or the cached data when the phone did not
     * load it.
     */
    private void answer(long id, boolean loaded, Object data) {
        Query query;
        Entry entry;
        synchronized (this) {
            // Removing under the lock lets only the first of the phone's answer and the timeout
            // deliver.
            query = queries.remove(id);
            if (query == null) {
                return;
            }
            entry = cache.get(query.key);
        }
        // loaded false means the phone could not load the data; as with a timeout, the callback
        // then gets the cached data, even if stale, or null.
        deliver(query.callback, loaded ? store(query.key, query.registration, data) : entry != null ? entry.data : null);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final PhoneDataCallback callback, final Object data) {
        if (callback != null) {
            // Posted to the main thread; a null callback, as from reload, drops the data after
            // store has kept it.
            mainHandler.post(() -> callback.onDataReceived(data));
        }
    }

    private static String key(Serializable selector) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(selector);
        } catch (IOException e) {
            // A selector that cannot be serialized, e.g. one with a non-serializable field, fails
            // here before any map is touched.
            throw new IllegalArgumentException(e);
        }
        // NO_WRAP keeps the key on a single line, so equal bytes always give the same string.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public void init(Context context, com.jalnetra.wearlibrary.phone.connection.Connection connection) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(String node, String path, Connection.MessageInputStream in) throws Exception {
        if (com.jalnetra.wearlibrary.phone.features.PhoneData.RESULT.equals(path)) {
            long id = in.readLong();
            // Read in the order the phone writes them: id, loaded flag, then the data object,
            // which is read even when loaded is false.
            boolean loaded = in.readBoolean();
            answer(id, loaded, in.readObject());
        }
    }
}
