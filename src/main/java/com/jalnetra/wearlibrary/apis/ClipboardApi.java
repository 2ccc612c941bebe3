/*
 * Publishes the phone clipboard's current text as a PhoneData value. Constructing an instance,
 * which init does, stores it in a static field and registers a loader keyed by
 * PhoneClipboardTextSelector.class. That loader reads ClipboardManager.getText on each load and
 * turns missing text into an empty string. Entry and exceptions are reported to RT when the static
 * toggles are set, then rethrown.
 */
package com.jalnetra.wearlibrary.apis;

import android.content.ClipboardManager;
import android.content.Context;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.features.PhoneData;

import java.io.Serializable;
import java.lang.invoke.MethodHandles;

@UserClass
public class ClipboardApi {
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        RT.onClassInit(com.jalnetra.wearlibrary.apis.ClipboardApi.class, -1205072564009558685L, -1205072564009558685L);
    }

    /**
     * Holds the last constructed instance. A second init replaces it and calls register again with
     * a new loader.
     */
    @FieldMetadata(field = -1564347134440884573L)
    private static ClipboardApi instance;

    /**
     * Set by the constructor. The loader reads the constructor parameter, which holds the same
     * value.
     */
    @FieldMetadata(field = -2265351965992244045L)
    private Context context;

    public static void init(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2669174296401434220L, null, context);
            }
            // The constructor does all the work; the returned object is not kept here.
            new ClipboardApi(context);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2669174296401434220L, null, context);
            }
            throw e;
        }
    }

    public ClipboardApi(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2081125649671021800L, null, context);
            }
            // Assigned before register runs, matching the order in AudioManagerApi.
            instance = this;
            this.context = context;
            // Passes null where AudioManagerApi passes an ExecutionQueue; the numeric arguments
            // match that class.
            PhoneData.register(context, PhoneClipboardTextSelector.class, 0, 0L, null, new PhoneData.PhoneDataLoader<PhoneClipboardTextSelector, String>() {
                @OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;
                @OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    RT.onClassInit(MethodHandles.lookup().lookupClass(), -1205072564009558685L, 4387533121542342816L);
                }

                @MethodMetadata(method = -439156509884758307L)
                @Override
                public String loadData(PhoneClipboardTextSelector selector, boolean firstTime) throws Exception {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            // firstTime is boxed so it can be passed to RT as an object.
                            RT.onEnter(-3277256910746824564L, this, selector, new Boolean(firstTime));
                        }
                        // The cast expects CLIPBOARD_SERVICE to return a ClipboardManager. A null
                        // service makes the next line throw NullPointerException, which is
                        // reported and rethrown below.
                        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        CharSequence charSequence = clipboard.getText();
                        // With nothing copied, getText returns null and the loader returns "", so
                        // consumers never receive null but cannot tell an empty clip from no clip.
                        return charSequence != null ? charSequence.toString() : "";
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -3277256910746824564L, this, selector, new Boolean(firstTime));
                        }
                        throw e;
                    }
                }
            });
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2081125649671021800L, null, context);
            }
            throw e;
        }
    }

    /**
     * Has no fields. Only its class is used as the registration key, and every Serializable
     * instance carries the same empty state.
     */
    @UserClass
    public static class PhoneClipboardTextSelector implements Serializable {
        @OnEnterToggle
        private static boolean $ON_ENTER_TOGGLE;
        @OnThrowToggle
        private static boolean $ON_THROW_TOGGLE;

        static {
            RT.onClassInit(PhoneClipboardTextSelector.class, 4449808724478994095L, 4449808724478994095L);
        }

        /**
         * The constructor does nothing beyond the RT entry hook.
         */
        public PhoneClipboardTextSelector() {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(-1147613112430188355L, null);
                }
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, -1147613112430188355L, null);
                }
                throw e;
            }
        }

    }

}
