/*
 * Tracks whether the other side of Connection reports a standalone app, and uses that flag to show
 * a long toast before running a caller's action. init stores the Context, onMessageReceived sets
 * or clears hasStandaloneWatchApp for two message paths, and queryStandaloneWatchApp sends a query
 * over the same Connection. Each method body is wrapped so that, when the static toggles are set,
 * RT.onEnter is called on entry and RT.onThrow is called before any throwable is rethrown.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.widget.Toast;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;

@UserClass
public class CompanionApp implements Connection.Protocol {
    /**
     * Static switches checked by every method: when set, entry and throw events go to RT with that
     * method's own long constant and its arguments.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;
    
    /**
     * Set only in init, and showStandaloneWarning(Runnable) passes it to Toast, so init must have
     * run before a warning can appear.
     */
    @FieldMetadata(field = -2629035309904440605L)
    private Context context;
    /**
     * False until a "/companionapp_watchapp_standalone" message arrives, so no warning is shown
     * before then; a "/companionapp_watchapp_companion" message sets it back to false.
     */
    @FieldMetadata(field = 7978250114048542533L)
    private boolean hasStandaloneWatchApp;

    static {
        RT.onClassInit(CompanionApp.class, -759189019347809120L, -759189019347809120L);
    }
    
    public CompanionApp() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2308983717621045643L, null);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2308983717621045643L, null);
            }
            // Rethrowing after the report leaves the failure unchanged for the caller.
            throw e;
        }
    }
    
    public static void setHasEverConnected(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(4119680033711500896L, null, context);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 4119680033711500896L, null, context);
            }
            throw e;
        }
    }

    @Override
    public void init(Context c, Connection connection) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1875731301077457039L, this, c, connection);
            }
            // The Connection argument is not kept; only the Context is stored.
            context = c;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1875731301077457039L, this, c, connection);
            }
            throw e;
        }
    }

    @Override
    public void onConnected() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-718613915478021300L, this);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -718613915478021300L, this);
            }
            throw e;
        }
    }

    @Override
    public void onMessageReceived(String address, String path,
            Connection.MessageInputStream in) throws Exception {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2480962230454173200L, this, address, path, in);
            }
            // Any other path leaves the flag as it was, and the input stream is never read.
            switch (path) {
            case "/companionapp_watchapp_standalone":
                hasStandaloneWatchApp = true;
                break;
            case "/companionapp_watchapp_companion":
                hasStandaloneWatchApp = false;
                break;
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2480962230454173200L, this, address, path, in);
            }
            throw e;
        }
    }

    @Override
    public void onChannelOpened(String address, String path,
            Connection.ChannelInputStream in, Connection.ChannelOutputStream out) throws Exception {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(1280648262569895045L, this, address, path, in, out);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 1280648262569895045L, this, address, path, in, out);
            }
            throw e;
        }
    }
    
    public static void queryStandaloneWatchApp(Context c) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-246650055483589128L, null, c);
            }
            // Sends only a path with no payload; the flag changes later, when one of the two paths
            // handled in onMessageReceived arrives, not when this call returns.
            Connection.send(c, "/companionapp_query_standalone");
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -246650055483589128L, null, c);
            }
            throw e;
        }
    }
    
    public static void showStandaloneWarning(Context c, Runnable r) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-3297065535947558256L, null, c, r);
            }
            // Gets a CompanionApp through Connection.get and delegates to the instance method, so
            // the flag checked belongs to that instance.
            CompanionApp companionApp = Connection.get(c, CompanionApp.class);
            companionApp.showStandaloneWarning(r);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -3297065535947558256L, null, c, r);
            }
            throw e;
        }
    }

    @MethodMetadata(method = 185588258490176964L)
    private void showStandaloneWarning(Runnable r) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(211244580666873733L, this, r);
            }
            // show does not wait for the toast, so r runs right after the toast is queued; r runs
            // whether or not the warning appears, and a null r throws only after the toast.
            if (hasStandaloneWatchApp) {
                Toast.makeText(context, R.string.standalone_watchapp_warning,
                        Toast.LENGTH_LONG).show();
            }
            r.run();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 211244580666873733L, this, r);
            }
            throw e;
        }
    }
}
