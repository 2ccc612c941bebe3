/*
 * Sets up the weather side of a watch app and offers it to callers as one shared object.
 * Construction loads the saved locations, registers PhoneData loaders for the location list and
 * for current, hourly and daily weather, and registers PhoneActions executors that add or remove a
 * location. The query and action methods then reach those loaders and executors through selector
 * and action objects. Weather itself comes from an OpenWeatherProvider. The same queries feed a
 * complication, refreshed for a saved location, and alert notifications checked on a repeating
 * timer; both are started at the end of construction.
 */
package com.jalnetra.wearweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.jalnetra.util.BitmapHelper;
import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.util.PersistantData;
import com.jalnetra.wearlibrary.wear.complications.ComplicationsData;
import com.jalnetra.wearlibrary.wear.connection.WatchApp;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.util.VersionHelper;
import com.jalnetra.backbone.runtime.ClassMetadata;
import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@ClassMetadata(clazz = 7347479477491204561L, container = 7347479477491204561L, user = true)
public class WeatherApi extends WeatherApiBase {
    /**
     * Set by every constructor call rather than by getInstance, so after construction it holds the
     * most recently built object.
     */
    @FieldMetadata(field = -168860523342403893L)
    private static WeatherApi instance;

    @FieldMetadata(field = 2606806971288424343L)
    private Context context;
    /**
     * Assigned in the constructor after loadLocations; the three weather loaders below read it on
     * each load.
     */
    @FieldMetadata(field = -1089541826409823875L)
    private final OpenWeatherProvider provider;
    @FieldMetadata(field = -406449925298217297L)
    public static final String CURRENT_WEATHER_COMPLICATION = "CURRENT_WEATHER_COMPLICATION";
    @FieldMetadata(field = -4357335727096219201L)
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    // The alert checks' own handler, so that a new run can drop the check still pending.
    private final Handler alertHandler = new Handler();

    /**
     * Returns null until init or the constructor has run at least once.
     */
    @MethodMetadata(method = 3351883743052826148L)
    public static WeatherApi getInstance() {
        return instance;
    }

    @MethodMetadata(method = -7854042849412481568L)
    public static void init(Context context) {
        // The new object is not kept here; the constructor itself stores it in instance, which is
        // how getInstance later finds it.
        new WeatherApi(context);
    }

    /**
     * Must be called on a thread with a Looper, because the alertHandler field initializer runs
     * new Handler(), which binds to the current thread's looper and throws otherwise; the posted
     * alert checks later run on that thread.
     */
    @MethodMetadata(method = 1879859594027835520L)
    public WeatherApi(Context context) {
        super(context);
        // Published before any loader is registered, so getInstance already returns this object
        // during the rest of construction.
        instance = this;
        this.context = context;
        AppSettings.initDefaults(context);
        // Must run before the locations loader is registered, because that loader hands out
        // copies of this.locations.
        loadLocations();
        this.provider = new OpenWeatherProvider();
        // The locations loader answers only when the watch runs standalone and returns the watch's
        // own list. It gets Long.MAX_VALUE in the same argument position where the weather loaders
        // below take 3600000, 10800000 and 86400000.
        PhoneData.register(context, WeatherApiBase.LocationsSelector.class, true, 1, 1, Long.MAX_VALUE, new ExecutionQueue(), new PhoneData.PhoneDataLoader<WeatherApiBase.LocationsSelector, ArrayList<LocationData>>() {
            @Override
            @MethodMetadata(method = 531583809422898964L)
            public boolean canLoad(WeatherApiBase.LocationsSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            @MethodMetadata(method = -364439424758284701L)
            public ArrayList<WeatherApiBase.LocationData> loadData(WeatherApiBase.LocationsSelector selector, boolean isRefresh) throws Exception {
                // A copy: the actions change the list on another thread.
                return new ArrayList<>(WeatherApi.this.locations);
            }
        });
        // Current weather is fetched from the provider for selector.location, but only when
        // VersionHelper reports Android Wear 2; the hourly and daily loaders below follow the same
        // pattern with their own provider calls.
        PhoneData.register(context, WeatherApiBase.CurrentWeatherSelector.class, true, 1, 1, 3600000, new ExecutionQueue(), new PhoneData.PhoneDataLoader<WeatherApiBase.CurrentWeatherSelector, WeatherApiBase.WeatherData>() {
            @Override
            @MethodMetadata(method = -12027084347272665L)
            public boolean canLoad(WeatherApiBase.CurrentWeatherSelector selector) {
                return VersionHelper.isAndroidWear2(context);
            }

            @Override
            @MethodMetadata(method = 663718710891445760L)
            public WeatherApiBase.WeatherData loadData(WeatherApiBase.CurrentWeatherSelector selector, boolean isRefresh) throws Exception {
                return WeatherApi.this.provider.getCurrentWeather(selector.location);
            }
        });
        PhoneData.register(context, WeatherApiBase.HourlyWeatherSelector.class, true, 1, 1, 10800000, new ExecutionQueue(), new PhoneData.PhoneDataLoader<WeatherApiBase.HourlyWeatherSelector, ArrayList<WeatherApiBase.HourlyWeatherData>>() {
            @Override
            @MethodMetadata(method = 524513666648389736L)
            public boolean canLoad(WeatherApiBase.HourlyWeatherSelector selector) {
                return VersionHelper.isAndroidWear2(context);
            }

            @Override
            @MethodMetadata(method = -270301927183075897L)
            public ArrayList<WeatherApiBase.HourlyWeatherData> loadData(WeatherApiBase.HourlyWeatherSelector selector, boolean isRefresh) throws Exception {
                return WeatherApi.this.provider.getHourlyWeather(selector.location);
            }
        });
        PhoneData.register(context, WeatherApiBase.DailyWeatherSelector.class, true, 1, 1, 86400000, new ExecutionQueue(), new PhoneData.PhoneDataLoader<WeatherApiBase.DailyWeatherSelector, ArrayList<WeatherApiBase.DailyWeatherData>>() {
            @Override
            @MethodMetadata(method = 622605701233852467L)
            public boolean canLoad(WeatherApiBase.DailyWeatherSelector selector) {
                return VersionHelper.isAndroidWear2(context);
            }

            @Override
            @MethodMetadata(method = -1106730896803726768L)
            public ArrayList<WeatherApiBase.DailyWeatherData> loadData(WeatherApiBase.DailyWeatherSelector selector, boolean isRefresh) throws Exception {
                return WeatherApi.this.provider.getDailyWeather(selector.location);
            }
        });
        // Add and remove each get their own ExecutionQueue and run only in standalone mode, the
        // same condition that gates the locations loader.
        PhoneActions.register(context, new ExecutionQueue(), WeatherApiBase.AddLocationAction.class, new PhoneActions.PhoneActionExecutor<WeatherApiBase.AddLocationAction>() {
            @Override
            @MethodMetadata(method = -571884853966638120L)
            public boolean canExecute(WeatherApiBase.AddLocationAction action) {
                return WatchApp.runStandalone(context);
            }

            @Override
            @MethodMetadata(method = 631496926112959476L)
            public void execute(WeatherApiBase.AddLocationAction action) throws Exception {
                // Calls the one-argument addLocation, not the two-argument overload below that
                // sends this action.
                WeatherApi.this.addLocation(action.location);
            }
        });
        PhoneActions.register(context, new ExecutionQueue(), WeatherApiBase.RemoveLocationAction.class, new PhoneActions.PhoneActionExecutor<WeatherApiBase.RemoveLocationAction>() {
            @Override
            @MethodMetadata(method = -1821379873635370512L)
            public boolean canExecute(WeatherApiBase.RemoveLocationAction action) {
                return WatchApp.runStandalone(context);
            }

            @Override
            @MethodMetadata(method = 527197210081931664L)
            public void execute(WeatherApiBase.RemoveLocationAction action) throws Exception {
                WeatherApi.this.removeLocation(action.location);
            }
        });
        // Complication and notification setup come last, after every loader and executor above is
        // registered, because the alert check may query locations and hourly weather straight
        // away.
        initComplication();
        initNotifications();
    }

    @MethodMetadata(method = -2709621900546209955L)
    public void queryLocations(PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.LocationData>> callback) {
        PhoneData.query(this.context, new WeatherApiBase.LocationsSelector(), callback);
    }

    @MethodMetadata(method = 1755680414520996789L)
    public List<WeatherApiBase.LocationData> getLocations() {
        // Reads through PhoneData.get with an empty ArrayList as the default value; the result
        // comes from PhoneData, not directly from the locations field.
        return PhoneData.get(this.context, new WeatherApiBase.LocationsSelector(), new ArrayList<>());
    }

    @MethodMetadata(method = 49493913836656328L)
    public void queryCurrentWeather(WeatherApiBase.LocationData location, PhoneData.PhoneDataCallback<WeatherApiBase.WeatherData> callback) {
        // Each weather query wraps the location in a fresh selector; the loader registered for
        // that selector class does the fetch with selector.location.
        WeatherApiBase.CurrentWeatherSelector selector = new WeatherApiBase.CurrentWeatherSelector();
        selector.location = location;
        PhoneData.query(this.context, selector, null, callback);
    }

    @MethodMetadata(method = -5338004547115033640L)
    public void queryHourlyWeather(WeatherApiBase.LocationData location, PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.HourlyWeatherData>> callback) {
        WeatherApiBase.HourlyWeatherSelector selector = new WeatherApiBase.HourlyWeatherSelector();
        selector.location = location;
        PhoneData.query(this.context, selector, null, callback);
    }

    @MethodMetadata(method = 1768485967695740232L)
    public void queryDailyWeather(WeatherApiBase.LocationData location, PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.DailyWeatherData>> callback) {
        WeatherApiBase.DailyWeatherSelector selector = new WeatherApiBase.DailyWeatherSelector();
        selector.location = location;
        PhoneData.query(this.context, selector, null, callback);
    }

    @MethodMetadata(method = 922341581609910840L)
    public void addLocation(WeatherApiBase.LocationData location, PhoneActions.PhoneActionCallback callback) {
        WeatherApiBase.AddLocationAction action = new WeatherApiBase.AddLocationAction();
        action.location = location;
        // Passes 30000 to execute, while removeLocationAction uses the overload without that
        // argument. Both wrap the caller's callback so the list reloads on success.
        PhoneActions.execute(this.context, action, 30000, reloadLocationsOnSuccess(callback));
    }

    @MethodMetadata(method = -702175754801697033L)
    public void removeLocationAction(WeatherApiBase.LocationData location, PhoneActions.PhoneActionCallback callback) {
        WeatherApiBase.RemoveLocationAction action = new WeatherApiBase.RemoveLocationAction();
        action.location = location;
        PhoneActions.execute(this.context, action, reloadLocationsOnSuccess(callback));
    }

    /**
     * The phone's list changed once it confirms an action, and the cached list never expires: it
     * is loaded again before the caller hears of the success.
     */
    private PhoneActions.PhoneActionCallback reloadLocationsOnSuccess(final PhoneActions.PhoneActionCallback callback) {
        return new PhoneActions.PhoneActionCallback() {
            @Override
            public void onSuccess() {
                reloadLocations();
                callback.onSuccess();
            }

            @Override
            public void onTimeout() {
                // Timeout and failure pass straight through without a reload, since the phone
                // never confirmed a change.
                callback.onTimeout();
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        };
    }

    @Override
    @MethodMetadata(method = 4971353262779990000L)
    public void reloadLocations() {
        // A fresh selector is enough, because the locations loader ignores the selector's
        // contents.
        PhoneData.reload(this.context, new WeatherApiBase.LocationsSelector());
    }

    @MethodMetadata(method = 1035998636792099056L)
    public void addComplication(WeatherApiBase.LocationData location) {
        // Saving comes first because initComplication reads the location back from PersistantData.
        // The refreshComplication call updates the complication at once rather than waiting for
        // the refresher.
        PersistantData.save(this.context, "ComplicationLocation", location);
        refreshComplication(location);
        initComplication();
    }

    @MethodMetadata(method = 4154092238393485605L)
    private void initComplication() {
        // With no saved location, no refresher is registered. The refresher captures the location
        // loaded at this moment, so a new location takes effect only when addComplication calls
        // this method again.
        WeatherApiBase.LocationData location = PersistantData.load(this.context, "ComplicationLocation", (WeatherApiBase.LocationData) null);
        if (location != null) {
            ComplicationsData.addRefresher(this.context, CURRENT_WEATHER_COMPLICATION, 3600000, new ComplicationsData.ComplicationRefresher() {
                @Override
                @MethodMetadata(method = 5925600890481142412L)
                public void refreshComplication() {
                    WeatherApi.this.refreshComplication(location);
                }
            });
        }
    }

    @MethodMetadata(method = -3147354351493254112L)
    private void refreshComplication(WeatherApiBase.LocationData location) {
        Log.d("Complication", "start refresh");
        // The tap action opens WeatherActivity with the city name parsed as a Uri. It is set
        // before the query, so it is in place even when no weather arrives.
        ComplicationsData.setTapAction(this.context, CURRENT_WEATHER_COMPLICATION, WeatherActivity.class, Uri.parse(location.city));
        queryCurrentWeather(location, new PhoneData.PhoneDataCallback<WeatherApiBase.WeatherData>() {
            @Override
            @MethodMetadata(method = 3302092456189499595L)
            public void onDataReceived(WeatherApiBase.WeatherData data) {
                Log.d("Complication", "refresh data " + data);
                // A null result leaves the complication's text and image as they were.
                if (data != null) {
                    // Render the weather icon, crop it and send it as PNG along with the temperature
                    Drawable d = WeatherHelpers.getIcon(context, data.id, data.icon, data.cloudiness);
                    // The bitmap takes the drawable's minimum width and height, and setBounds
                    // makes the drawable fill it exactly.
                    Bitmap bitmap = Bitmap.createBitmap(d.getMinimumWidth(), d.getMinimumHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    d.draw(canvas);
                    Bitmap cropped = BitmapHelper.cropBitmapToBoundingBox(BitmapHelper.eraseColor(bitmap, Color.WHITE), Color.TRANSPARENT);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality value of 100. The bytes go
                    // out with the temperature string in a single setTextAndImage call, so the
                    // text and the icon change together.
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    ComplicationsData.setTextAndImage(context, CURRENT_WEATHER_COMPLICATION, WeatherHelpers.getTemperatureString(context, data.temperature), stream.toByteArray());
                }
            }

            @Override
            @MethodMetadata(method = 174639421942970025L)
            public Context getContext() {
                return WeatherApi.this.context;
            }
        });
    }

    @MethodMetadata(method = -4881879896505748425L)
    private void initNotifications() {
        this.onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            @MethodMetadata(method = -2691942831969493515L)
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Either the on/off switch or the time of day reschedules the daily notification;
                // only the alert switch restarts the alert loop.
                if (key.equals(AppSettings.SHOW_NOTIFICATION_PREFERENCE) || key.equals(AppSettings.NOTIFICATION_MINUTE_OF_DAY_PREFERENCE)) {
                    WeatherApi.this.scheduleNotifications();
                }
                if (key.equals(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE)) {
                    WeatherApi.this.scheduleAlertNotifications();
                }
            }
        };
        DefaultSharedPreferences.get(this.context).registerOnSharedPreferenceChangeListener(this.onSharedPreferenceChangeListener);
        // Both schedules run once at start-up with the current settings, because the listener
        // reacts only to later changes.
        scheduleNotifications();
        scheduleAlertNotifications();
    }

    @MethodMetadata(method = -4075316897531522688L)
    private void scheduleNotifications() {
        // The notification is on unless it has been turned off, and minute 0 is used when no time
        // is stored. When the setting is off, this method schedules nothing.
        if (DefaultSharedPreferences.get(this.context).getBoolean(AppSettings.SHOW_NOTIFICATION_PREFERENCE, true)) {
            WeatherNotificationAlarmReceiver.scheduleWeatherNotifications(this.context, DefaultSharedPreferences.get(this.context).getInt(AppSettings.NOTIFICATION_MINUTE_OF_DAY_PREFERENCE, 0));
        }
    }

    @MethodMetadata(method = -203554815023252880L)
    private void scheduleAlertNotifications() {
        // The pending check is dropped first, so one loop runs however often the setting changes.
        // Turning the setting off ends the loop; turning it on again restarts it through the listener.
        alertHandler.removeCallbacksAndMessages(null);
        // Enabled by default. The check runs at once, and the posted runnable calls this method
        // again after 10800000 ms; that call clears the handler and posts the next run, so at most
        // one check is ever pending.
        if (DefaultSharedPreferences.get(this.context).getBoolean(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE, true)) {
            showAlertNotifications();
            // Check again every three hours
            alertHandler.postDelayed(new Runnable() {
                @Override
                @MethodMetadata(method = 1583079695047285195L)
                public void run() {
                    WeatherApi.this.scheduleAlertNotifications();
                }
            }, 10800000);
        }
    }

    @MethodMetadata(method = 1348174731757456896L)
    private void showAlertNotifications() {
        // Each alert check rereads the location list, then asks for hourly weather for every
        // location. Each location gets its own callback, so one location raises at most one
        // notification per check.
        queryLocations(new PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.LocationData>>() {
            @Override
            @MethodMetadata(method = 4616929917294637280L)
            public void onDataReceived(ArrayList<WeatherApiBase.LocationData> list) {
                if (list != null) {
                    for (WeatherApiBase.LocationData location : list) {
                        WeatherApi.this.queryHourlyWeather(location, new PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.HourlyWeatherData>>() {
                            @Override
                            @MethodMetadata(method = -509062689895753772L)
                            public Context getContext() {
                                return WeatherApi.this.context;
                            }

                            @Override
                            @MethodMetadata(method = -1742670886666276989L)
                            public void onDataReceived(ArrayList<WeatherApiBase.HourlyWeatherData> list) {
                                if (list != null) {
                                    // Show a notification for the first significant weather entry only
                                    for (WeatherApiBase.HourlyWeatherData data : list) {
                                        if (WeatherHelpers.isSignificantWeather(data)) {
                                            // location is the loop variable captured from the
                                            // outer callback, so the notification names the place
                                            // this hourly list belongs to. The return ends only
                                            // this callback, not the loop over the other
                                            // locations.
                                            WeatherNotifications.showAlertNotification(WeatherApi.this.context, location, data);
                                            return;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            @MethodMetadata(method = -4366162017790941641L)
            public Context getContext() {
                return WeatherApi.this.context;
            }
        });
    }
}
