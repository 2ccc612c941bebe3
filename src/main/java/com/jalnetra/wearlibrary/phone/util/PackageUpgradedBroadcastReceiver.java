/*
 * A single static runnable is shared by every instance of this receiver. Each broadcast it
 * receives passes that runnable, with the receiving context, to
 * UserPresentBroadcastReceiver.runWhenUserIsPresent.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.util.ContextRunnable;
import com.jalnetra.util.UserPresentBroadcastReceiver;

/**
 * Runs the registered runnable once the user is present after the package was upgraded.
 */
@UserClass
public class PackageUpgradedBroadcastReceiver extends BroadcastReceiver {

    static {
        RT.onClassInit(PackageUpgradedBroadcastReceiver.class, 2677837286118990072L, 2677837286118990072L);
    }

    @FieldMetadata(field = -3596318449215641423L)
    private static ContextRunnable packageUpgradedContextRunnable;

    /**
     * Replaces any earlier runnable. Because the field is static process memory, it must be set in
     * the same process before a broadcast arrives.
     */
    public static void setPackageUpgradedRunnable(ContextRunnable contextRunnable) {
        packageUpgradedContextRunnable = contextRunnable;
    }

    public PackageUpgradedBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast received while no runnable is set is dropped.
        if (packageUpgradedContextRunnable != null) {
            UserPresentBroadcastReceiver.runWhenUserIsPresent(context, packageUpgradedContextRunnable);
        }
    }
}
