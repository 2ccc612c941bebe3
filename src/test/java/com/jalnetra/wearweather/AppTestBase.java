/*
 * Base for Robolectric tests of an app. Once per class it starts the server from TrustedStubServer
 * and points the "openweather.url" property at it. Before each test it maps the billing bind
 * intent to UnpaidBillingService, and after each test it swaps in a new WearMessages connection.
 * The helpers let subclasses read screen texts, find views by type, click list items and poll with
 * waitFor, which idles the main looper between tries. Received and Results record delivered data
 * and action outcomes so a test can wait on them or inspect them.
 */
package com.jalnetra.wearweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.jalnetra.stubs.StubServer;
import com.jalnetra.stubs.TrustedStubServer;
import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An app as its start runs it: against the stub server, with the Play Store's billing service
 * stood in by one that answers unpaid.
 */
public abstract class AppTestBase {
    protected static StubServer server;
    protected Application application;

    @BeforeClass
    public static void startServers() throws Exception {
        server = TrustedStubServer.start();
        // Code that reads "openweather.url" reaches this server, and the value ends in a slash.
        System.setProperty("openweather.url", server.getUrl() + "/");
    }

    @Before
    public void unpaidBilling() {
        application = RuntimeEnvironment.getApplication();
        // Binding with this package-bound intent now yields UnpaidBillingService. The mapping is
        // made before each test because Robolectric creates a new application for each test.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new UnpaidBillingService());
    }

    /**
     * Each test's application gets a Connection of its own, as each process of the app has.
     */
    @After
    public void newConnection() throws Exception {
        WearMessages.newConnection();
    }

    /**
     * Starts the app again, as a new process of it would.
     */
    protected void restart() throws Exception {
        // The connection is swapped before onCreate runs again, the order a new process would
        // have.
        WearMessages.newConnection();
        application.onCreate();
    }

    protected static WeatherApiBase.LocationData location(String city, String country) {
        WeatherApiBase.LocationData location = new WeatherApiBase.LocationData();
        location.city = city;
        location.country = country;
        return location;
    }

    /**
     * The texts of the screen, in the order of its views.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view is kept only if it is a visible TextView with non-empty text, and Buttons count
        // because they are TextViews. The visibility test looks at the view alone, not at its
        // parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The walk is depth-first with each parent before its children, which gives the order of
        // the views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static ListView list(Activity activity) {
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Depth-first search that returns the first match, which may be the view itself, or null when
     * nothing matches.
     */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the list item whose text starts with the prefix.
     */
    public static void clickItem(Activity activity, String prefix, boolean longClick) {
        ListView list = list(activity);
        // Measuring and laying the list out at 400 by 2000 pixels gives it bounds before any item
        // is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item view is built fresh from the adapter rather than taken from the list's
            // children, so items that would be off screen are found as well.
            View item = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<String>();
            collect(item, texts);
            // Only an item's first text is compared, so the prefix "Par" matches an item whose
            // first text is "Paris". The first matching item wins.
            if (!texts.isEmpty() && texts.get(0).startsWith(prefix)) {
                if (longClick) {
                    // The position is passed both as the position and as the id.
                    list.getOnItemLongClickListener().onItemLongClick(list, item, i, i);
                } else {
                    list.performItemClick(item, i, i);
                }
                return;
            }
        }
        // Reached only when no item's first text starts with the prefix.
        throw new AssertionError("no item " + prefix);
    }

    /**
     * Runs the main thread's tasks until the condition holds, for up to 30 s.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the clock, idles the looper, tests the condition and sleeps 20 ms. It
        // returns false after 30 s without success, so callers assert on the result. A condition
        // that throws ends the wait with that exception.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A callback that keeps what it receives.
     */
    public static class Received<D> extends AtomicReference<D> implements PhoneData.PhoneDataCallback<D> {
        /**
         * volatile so that a set made on another thread is seen by the polling loop. It is kept
         * apart from the reference, so a null delivery still counts as received.
         */
        public volatile boolean received;

        @Override
        public void onDataReceived(D data) {
            set(data);
            received = true;
        }

        @Override
        public android.content.Context getContext() {
            return null;
        }

        public D await() throws Exception {
            // Turns a 30 s wait without data into an AssertionError instead of returning false.
            if (!waitFor(() -> received)) {
                throw new AssertionError("no data received");
            }
            return get();
        }
    }

    /**
     * A callback of actions that keeps what it hears: "success", "timeout" or "fail <message>".
     */
    public static class Results extends java.util.concurrent.CopyOnWriteArrayList<String> implements PhoneActions.PhoneActionCallback {
        /**
         * Being a CopyOnWriteArrayList, the list can take outcomes added on another thread while a
         * test reads it.
         */
        @Override
        public void onSuccess() {
            add("success");
        }

        @Override
        public void onTimeout() {
            add("timeout");
        }

        @Override
        public void onFail(String message) {
            add("fail " + message);
        }
    }
}
