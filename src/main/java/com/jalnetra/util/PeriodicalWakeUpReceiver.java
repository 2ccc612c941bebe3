/*
 * Forwards the "com.jalnetra.RUNNING_ALARM" broadcast to one process-wide listener and runs it on
 * the thread of the handler registered with it. setOnRunningListener stores both in static fields,
 * and broadcasts that arrive before it is called are dropped.
 */
package com.jalnetra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class PeriodicalWakeUpReceiver extends BroadcastReceiver {

    @FieldMetadata(field = -3584652642636583760L)
    private static Handler handler;
    @FieldMetadata(field = -1845827567339670496L)
    private static OnRunningListener listener;

    public PeriodicalWakeUpReceiver() {
        super();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();

        // Broadcasts with another action, or with no listener registered, are ignored.
        if (action.equals("com.jalnetra.RUNNING_ALARM") && listener != null) {
            // Posting moves the callback off onReceive onto the thread of the registered handler.
            handler.post(new Runnable() {
                @MethodMetadata(method = -1905632685523611688L)
                public void run() {
                    // listener is read when the task runs, so a listener set after posting is the
                    // one that gets called.
                    listener.onRunning();
                }
            });
        }
    }

    /**
     * Sets the listener that each alarm runs on the handler's thread.
     */
    public static void setOnRunningListener(Handler handler, OnRunningListener listener) {
        // A later call replaces both the handler and the listener together.
        PeriodicalWakeUpReceiver.handler = handler;
        PeriodicalWakeUpReceiver.listener = listener;
    }

    /**
     * Listener for alarm signal.
     */
    public interface OnRunningListener {
        void onRunning();
    }
}
