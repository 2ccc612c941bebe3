/*
 * Gives the watch one call, execute, that either runs a registered executor on its ExecutionQueue
 * or sends the action to the phone and waits. Executors and their queues are kept per action class
 * by register. Remote calls are tracked in the pending map by a random id, each with a timeout
 * runnable posted on the main handler. Whichever comes first, the phone's answer in
 * onMessageReceived or the timeout, removes the entry through the synchronized finish, so only one
 * of them reaches the callback.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Runs an action here when a local executor can, else on the phone ("/phoneaction_execute": long
 * id, long timeout, Object action). The phone answers success or failed until the result
 * is confirmed; the callback gets one result on the main thread, or onTimeout when none comes in
 * time.
 */
public class PhoneActions implements Connection.Protocol {
    /**
     * In milliseconds, so 30 seconds; used by the three-argument execute.
     */
    public static final long DEFAULT_TIMEOUT = 30000;

    private static final String EXECUTE = "/phoneaction_execute";
    private static final String EXECUTE_SUCCESS = "/phoneaction_execute_success";
    private static final String EXECUTE_FAILED = "/phoneaction_execute_failed";
    private static final String EXECUTE_CONFIRMED = "/phoneaction_execute_confirmed";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Random random = new Random();

    private Context context;
    /**
     * register fills this map and executors together, and execute reads both, each time under the
     * instance lock, so an action class has a queue whenever it has an executor.
     */
    private final Map<Class<?>, ExecutionQueue> queues = new HashMap<Class<?>, ExecutionQueue>();
    private final Map<Class<?>, PhoneActionExecutor> executors = new HashMap<Class<?>, PhoneActionExecutor>();
    /**
     * Remote calls still waiting, keyed by id; an entry leaves only through finish.
     */
    private final Map<Long, Pending> pending = new HashMap<Long, Pending>();

    public interface PhoneActionExecutor<T extends Serializable> {
        boolean canExecute(T action);

        void execute(T action) throws Exception;
    }

    public interface PhoneActionCallback {
        void onSuccess();

        void onTimeout();

        void onFail(String message);
    }

    private static class Pending {
        final PhoneActionCallback callback;
        final Runnable timeout;

        Pending(PhoneActionCallback callback, Runnable timeout) {
            this.callback = callback;
            this.timeout = timeout;
        }
    }

    public static <T extends Serializable> void register(Context context, ExecutionQueue queue, Class<T> clazz, PhoneActionExecutor<T> executor) {
        PhoneActions phoneActions = Connection.get(context, PhoneActions.class);
        synchronized (phoneActions) {
            phoneActions.queues.put(clazz, queue);
            phoneActions.executors.put(clazz, executor);
        }
    }

    public static void execute(Context context, Serializable action, PhoneActionCallback callback) {
        execute(context, action, DEFAULT_TIMEOUT, callback);
    }

    public static void execute(Context context, Serializable action, long timeoutMs, PhoneActionCallback callback) {
        Connection.get(context, PhoneActions.class).execute(action, timeoutMs, callback);
    }

    private void execute(final Serializable action, final long timeoutMs, final PhoneActionCallback callback) {
        final PhoneActionExecutor executor;
        ExecutionQueue queue;
        synchronized (this) {
            // Looked up by the action's exact class, so an action whose class is a subclass of a
            // registered class is not matched and goes to the phone.
            executor = executors.get(action.getClass());
            queue = queues.get(action.getClass());
        }
        // canExecute runs on the calling thread; if it returns false, the action goes to the phone
        // even though an executor is registered.
        if (executor != null && executor.canExecute(action)) {
            queue.post(() -> {
                try {
                    executor.execute(action);
                    // The callback runs on the main thread, not on the queue's thread, and only
                    // once, since a local run posts no timeout and adds no pending entry.
                    mainHandler.post(callback::onSuccess);
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail(e.getMessage()));
                }
            });
            return;
        }
        // Random 64-bit id that the phone sends back with its answer.
        final long id = random.nextLong();
        Runnable timeout = () -> {
            // finish returns null once the answer has been taken, so a late timeout does nothing.
            if (finish(id) != null) {
                callback.onTimeout();
            }
        };
        synchronized (this) {
            // Stored before the timeout is posted and the message sent, so an answer that arrives
            // at once still finds its entry.
            pending.put(id, new Pending(callback, timeout));
        }
        mainHandler.postDelayed(timeout, timeoutMs);
        Connection.send(context, EXECUTE, out -> {
            out.writeLong(id);
            // Sent along so the phone knows how long the watch waits, e.g. 30000 for the default.
            out.writeLong(timeoutMs);
            out.writeObject(action);
        });
    }

    private synchronized Pending finish(long id) {
        Pending done = pending.remove(id);
        if (done != null) {
            // Cancels the timeout so onTimeout cannot follow a success or a failure.
            mainHandler.removeCallbacks(done.timeout);
        }
        return done;
    }

    @Override
    public void init(Context context, com.jalnetra.wearlibrary.phone.connection.Connection connection) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(String node, String path, Connection.MessageInputStream in) throws Exception {
        if (!EXECUTE_SUCCESS.equals(path) && !EXECUTE_FAILED.equals(path)) {
            return;
        }
        final long id = in.readLong();
        // A failure carries its message as UTF after the id; a success carries only the id, so
        // null here marks success.
        final String message = EXECUTE_FAILED.equals(path) ? in.readUTF() : null;
        // Every result is confirmed, so the phone stops repeating it; the callback hears it once.
        Connection.sendTo(context, node, EXECUTE_CONFIRMED, out -> out.writeLong(id));
        // Null when the timeout already fired or a repeated answer arrives; in either case the
        // callback is not called again.
        final Pending done = finish(id);
        if (done != null) {
            mainHandler.post(() -> {
                if (message == null) {
                    done.callback.onSuccess();
                } else {
                    done.callback.onFail(message);
                }
            });
        }
    }
}
