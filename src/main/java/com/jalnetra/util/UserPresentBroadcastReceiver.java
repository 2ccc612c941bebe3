/*
 * Defers work until the device is interactive. Callers either run a ContextRunnable now or start
 * an activity now when PowerManager says the device is interactive; otherwise the work goes into a
 * shared static queue. A receiver registered by init for ACTION_USER_PRESENT runs that queue in
 * insertion order with its own context, then empties it. Each method except $startActivityTracked
 * reports entry and thrown exceptions to RT when the matching static toggle is set, then rethrows.
 */
package com.jalnetra.util;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

@UserClass
public class UserPresentBroadcastReceiver extends BroadcastReceiver {
    /**
     * Read before each RT.onEnter call; when false, entry reporting is skipped.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    /**
     * Gates RT.onThrow in every catch block; the exception is rethrown whether or not it is
     * reported.
     */
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        try {
            // Runs first in the initializer, before the toggle check and before the queue exists.
            RT.onClassInit(com.jalnetra.util.UserPresentBroadcastReceiver.class, 4804782254663865408L, 4804782254663865408L);
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2769705092645747760L, null);
            }
            // The queue is created here. The field declared below has no initializer, so this
            // assignment survives class initialization and the list exists before any static
            // method can add to it.
            runnables = new ArrayList<ContextRunnable>();
        } catch (Throwable e) {
            // A failure here, including one from RT.onClassInit, is reported and rethrown, so
            // initialization of the class fails.
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2769705092645747760L, null);
            }
            throw e;
        }
    }

    /**
     * Pending work shared by every receiver and caller. Entries are added while the device is not
     * interactive and are removed only by the clear in onReceive.
     */
    @FieldMetadata(field = -3060122951012440355L)
    private static List<ContextRunnable> runnables;

    public UserPresentBroadcastReceiver() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2550325783522977600L, null);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2550325783522977600L, null);
            }
            throw e;
        }
    }

    /**
     * Each call registers one more receiver instance on the given context.
     */
    public static void init(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(6470978761566915351L, null, context);
            }
            context.registerReceiver(new UserPresentBroadcastReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 6470978761566915351L, null, context);
            }
            throw e;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-603030365892125325L, this, context, intent);
            }
            // Only ACTION_USER_PRESENT runs the queue. getAction() is dereferenced directly, so an
            // intent with no action throws NullPointerException here.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // Runnables run in insertion order with the context handed to onReceive, not the
                // context the caller held when queueing.
                for (ContextRunnable contextRunnable : runnables) {
                    contextRunnable.run(context);
                    
                }
                // The clear comes after the loop. If the third of five runnables throws, the clear
                // is skipped and all five stay queued, including the two that already ran, until
                // the next USER_PRESENT.
                runnables.clear();
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -603030365892125325L, this, context, intent);
            }
            throw e;
        }
    }

    // Starts the activity now if the device is interactive, otherwise once the user is present
    public static void startActivityWhenUserIsPresent(Context context, final Intent intent) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2805703516597883300L, null, context, intent);
            }
            // Replaced by what AndroidHelper.getApplicationContext returns; that context is used
            // for the interactive check and for an immediate start.
            context = AndroidHelper.getApplicationContext(context);
            if (isInteractive(context)) {
                // A missing target activity is printed and swallowed, so the caller gets no signal
                // that nothing started.
                try {
                    com.jalnetra.util.UserPresentBroadcastReceiver.$startActivityTracked(context, intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // The queued runnable captures only the intent. Its run method receives the
                // receiver's context at delivery time, which shadows the outer context.
                runnables.add(new ContextRunnable() {
                    @OnEnterToggle
                    private static boolean $ON_ENTER_TOGGLE;
                    @OnThrowToggle
                    private static boolean $ON_THROW_TOGGLE;
                    
                    static {
                        // lookupClass names this anonymous class itself, so RT.onClassInit gets
                        // the anonymous class and not the outer one.
                        RT.onClassInit(MethodHandles.lookup().lookupClass(), 4804782254663865408L, -1659377000123548485L);
                    }

                    @MethodMetadata(method = 2595283052090857445L)
                    @Override
                    public void run(Context context) {
                        try {
                            if ($ON_ENTER_TOGGLE) {
                                RT.onEnter(53523275797917969L, this, context);
                            }
                            try {
                                // Same start-and-report path as the immediate case.
                                // ActivityNotFoundException is swallowed, but any other exception
                                // propagates into onReceive's loop.
                                com.jalnetra.util.UserPresentBroadcastReceiver.$startActivityTracked(context, intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (Throwable e) {
                            if ($ON_THROW_TOGGLE) {
                                RT.onThrow(e, 53523275797917969L, this, context);
                            }
                            throw e;
                        }
                    }

                });
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2805703516597883300L, null, context, intent);
            }
            throw e;
        }
    }

    // Runs the runnable now if the device is interactive, otherwise once the user is present
    public static void runWhenUserIsPresent(final Context context, ContextRunnable runnable) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(3145747040246242320L, null, context, runnable);
            }
            // Unlike startActivityWhenUserIsPresent, the context is used as given. On an
            // interactive device the runnable runs synchronously on the caller's thread, so its
            // exceptions reach the caller.
            if (isInteractive(context)) {
                runnable.run(context);
            } else {
                runnables.add(runnable);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 3145747040246242320L, null, context, runnable);
            }
            throw e;
        }
    }

    @MethodMetadata(method = -1517445917067531855L)
    private static boolean isInteractive(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2165188299232416943L, null, context);
            }
            // PowerManager.isInteractive exists from KITKAT_WATCH on; older releases fall back to
            // isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
            } else {
                return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2165188299232416943L, null, context);
            }
            throw e;
        }
    }

    /**
     * RT.on_startActivity runs only after startActivity returns, so a start that throws is never
     * reported. The context arrives as Object and is cast back to Context.
     */
    private static void $startActivityTracked(Object context, Intent intent) {
        ((Context)context).startActivity(intent);
        RT.on_startActivity(context, intent);
    }

}
