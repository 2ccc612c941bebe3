package com.jalnetra.weatherapi;

import com.jalnetra.backbone.runtime.ClassMetadata;
import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;

@ClassMetadata(clazz = -1152367636634136140L, container = -1152367636634136140L, user = true)
public final class BuildConfig {

    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE = false;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE = false;
    @FieldMetadata(field = 1384286996168785344L)
    public static final String APPLICATION_ID = "com.jalnetra.weatherapi";
    @FieldMetadata(field = 815714520483758015L)
    public static final String BUILD_TYPE = "release";
    @FieldMetadata(field = -2751372036484699005L)
    public static final boolean DEBUG = false;
    @FieldMetadata(field = 1296882768447000104L)
    public static final String FLAVOR = "";
    @FieldMetadata(field = -3892983178048930224L)
    public static final int VERSION_CODE = 1;
    @FieldMetadata(field = -3872970669363300736L)
    public static final String VERSION_NAME = "1.0";

    static {
        RT.onClassInit(BuildConfig.class);
    }

    @MethodMetadata(method = -631246473776420229L)
    public BuildConfig() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(3425289009540313867L, null);
            }
        } catch (Throwable $__ex__) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow($__ex__, 3425289009540313867L, null);
            }
            throw $__ex__;
        }
    }

}
