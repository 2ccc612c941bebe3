/*
 * Connects a crash-report library to the phone application. init registers a listener on the
 * library's instance for the app, and each crash that listener receives triggers
 * reportToPlayStore.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.app.Application;

import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

import fr.bravalin.androidwearcrashreport.mobile.CrashInfo;
import fr.bravalin.androidwearcrashreport.mobile.CrashReport;

@UserClass
public class WearCrashReportingPhone {

    static {
        RT.onClassInit(WearCrashReportingPhone.class, -4760728065329947480L, -4760728065329947480L);
    }

    /**
     * The class is never instantiated; only the static init is used.
     */
    private WearCrashReportingPhone() {

    }

    public static void init(final Application app) {
        CrashReport.getInstance(app).setOnCrashListener(new CrashReport.IOnCrashListener() {

            @Override
            @MethodMetadata(method = -821877438040398160L)
            public void onCrashReceived(CrashInfo crashInfo) {
                // The CrashInfo is not passed on; the report goes through the instance for the
                // captured application.
                CrashReport.getInstance(app).reportToPlayStore(app);
            }
        });
    }
}
