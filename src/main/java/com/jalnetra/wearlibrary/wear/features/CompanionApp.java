/*
 * Stores the standalone-or-companion choice as a boolean in the default preferences and tells the
 * phone each time it is set. Both public setters go through setUserChoice, which writes the
 * preference and then sends the matching path. Once init has given it a context, the protocol
 * answers the phone's queries to the node that asked: the standalone query gets the stored choice,
 * and the install-status query gets the watch app's version code.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;
import com.jalnetra.wearlibrary.wear.connection.Connection;

/**
 * The user's choice between running the watch app on its own (standalone) or with the phone app
 * (companion), kept in the preferences, and what the watch tells the phone app about itself: that
 * choice and the version of the watch app.
 */
@UserClass
public class CompanionApp implements Connection.Protocol {
    /**
     * Read by both setters: when true, they call RT.onEnter with a fixed long and the context
     * before doing their work.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    /**
     * When true, the setters pass a caught throwable to RT.onThrow before rethrowing it.
     */
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        RT.onClassInit(CompanionApp.class, -134445014981493763L, -134445014981493763L);
    }

    public static final String QUERY_STANDALONE = "/companionapp_query_standalone";
    public static final String WATCHAPP_STANDALONE = "/companionapp_watchapp_standalone";
    public static final String WATCHAPP_COMPANION = "/companionapp_watchapp_companion";
    /**
     * Absent until a setter runs, so userChoiceStandalone reads false, meaning companion, on a
     * fresh install.
     */
    private static final String STANDALONE_PREFERENCE = "companionapp_standalone";

    private Context context;

    public static boolean userChoiceStandalone(Context context) {
        return DefaultSharedPreferences.get(context).getBoolean(STANDALONE_PREFERENCE, false);
    }

    public static void setUserChoiceStandalone(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(175100928597906045L, null, context);
            setUserChoice(context, true);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) RT.onThrow(e, 175100928597906045L, null, context);
            // The same throwable goes on to the caller, so the setter fails just as setUserChoice
            // did.
            throw e;
        }
    }

    public static void setUserChoiceCompanion(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(451543466119445644L, null, context);
            setUserChoice(context, false);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) RT.onThrow(e, 451543466119445644L, null, context);
            throw e;
        }
    }

    private static void setUserChoice(Context context, boolean standalone) {
        // commit writes before returning, so the choice is already stored when the phone is told,
        // and a later standalone query reads the new value.
        DefaultSharedPreferences.get(context).edit().putBoolean(STANDALONE_PREFERENCE, standalone).commit();
        // No payload is sent; the path alone carries the choice.
        Connection.send(context, standalone ? WATCHAPP_STANDALONE : WATCHAPP_COMPANION);
    }

    @Override
    public void init(Context context, com.jalnetra.wearlibrary.phone.connection.Connection connection) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(String node, String path, Connection.MessageInputStream in) throws Exception {
        switch (path) {
            case QUERY_STANDALONE:
                // Answers only the asking node, using the same two paths the setters send, with a
                // null writer and so no payload.
                Connection.sendTo(context, node, userChoiceStandalone(context) ? WATCHAPP_STANDALONE : WATCHAPP_COMPANION, null);
                break;
            case InstallStatus.QUERY:
                // A NameNotFoundException here leaves onMessageReceived without sending any
                // version.
                final int versionCode = getVersionCode();
                Connection.sendTo(context, node, InstallStatus.VERSION, out -> out.writeInt(versionCode));
                break;
        }
    }

    private int getVersionCode() throws PackageManager.NameNotFoundException {
        // Flags 0: only the basic package info is needed to read this app's own version code.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
