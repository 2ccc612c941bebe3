/*
 * Publishes whether music is playing on the phone as a PhoneData value. Constructing an instance,
 * which init does, stores it in a static field and registers a loader keyed by
 * MusicActiveSelector.class. That loader calls AudioManager.isMusicActive on each load. Entry and
 * exceptions are reported to RT when the static toggles are set, then rethrown.
 */
package com.jalnetra.wearlibrary.apis;

import android.content.Context;
import android.media.AudioManager;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.features.PhoneData;

import java.io.Serializable;
import java.lang.invoke.MethodHandles;

@UserClass
public class AudioManagerApi {
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        RT.onClassInit(com.jalnetra.wearlibrary.apis.AudioManagerApi.class, -1191208330571675552L, -1191208330571675552L);
    }

    /**
     * Holds the most recently constructed instance; each construction overwrites it.
     */
    @FieldMetadata(field = 3781952696992201600L)
    private static AudioManagerApi instance;

    /**
     * Set by the constructor. The loader reads the constructor parameter of the same name, which
     * holds the same value.
     */
    @FieldMetadata(field = -1980502182593304528L)
    private Context context;

    public static void init(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1153237790475170631L, null, context);
            }
            // All work happens in the constructor; the new object is not kept by this method.
            new AudioManagerApi(context);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1153237790475170631L, null, context);
            }
            throw e;
        }
    }

    public AudioManagerApi(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(3953369440645820760L, null, context);
            }
            // The instance is assigned before register is called, so it is already set when
            // registration runs.
            instance = this;
            this.context = context;
            // The two numeric arguments and a fresh ExecutionQueue go to PhoneData.register as
            // given; ClipboardApi passes null in the queue position.
            PhoneData.register(context, MusicActiveSelector.class, 0, 0L, new ExecutionQueue(), new PhoneData.PhoneDataLoader<MusicActiveSelector, Boolean>() {
                @OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;
                @OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    RT.onClassInit(MethodHandles.lookup().lookupClass(), -1191208330571675552L, 599866376832701937L);
                }

                @MethodMetadata(method = 182265158219366000L)
                @Override
                public Boolean loadData(MusicActiveSelector selector, boolean firstTime) throws Exception {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            // firstTime is boxed so it can be passed to RT as an object.
                            RT.onEnter(-4477550182401952593L, this, selector, new Boolean(firstTime));
                        }
                        // The result depends only on the audio state at load time; neither
                        // selector nor firstTime changes it. A null AUDIO_SERVICE would throw here
                        // and be reported below.
                        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -4477550182401952593L, this, selector, new Boolean(firstTime));
                        }
                        throw e;
                    }
                }
            });
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 3953369440645820760L, null, context);
            }
            throw e;
        }
    }

    /**
     * Has no fields. Its class object is the key passed to register, and as a Serializable with no
     * state, every instance serializes to the same content.
     */
    @UserClass
    public static class MusicActiveSelector implements Serializable {
        @OnEnterToggle
        private static boolean $ON_ENTER_TOGGLE;
        @OnThrowToggle
        private static boolean $ON_THROW_TOGGLE;

        static {
            RT.onClassInit(MusicActiveSelector.class, -1990175320844139896L, -1990175320844139896L);
        }

        public MusicActiveSelector() {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(-4472887939566912168L, null);
                }
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, -4472887939566912168L, null);
                }
                throw e;
            }
        }

    }

}
