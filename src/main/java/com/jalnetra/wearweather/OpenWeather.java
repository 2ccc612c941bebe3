/*
 * Wraps the service's REST API in the Google HTTP client's JSON client. The Builder fixes the base
 * URL and the data/2.5/ service path; currentWeather and hourlyWeather each return a Resource
 * bound to one endpoint and one response class, and Resource.get turns a location into a Request
 * whose @Key fields become query parameters. Executing a Request parses the JSON reply into the
 * classes below, where @Key ties each field to its JSON name and GenericJson keeps any other
 * names.
 */
package com.jalnetra.wearweather;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the OpenWeather service: current weather and the 3-hour forecast of a location's city
 * and country (when it has one), always in metric units. The system property openweather.url replaces the service's
 * base URL (such as "https://localhost:8443/").
 */
public class OpenWeather extends AbstractGoogleJsonClient {
    /**
     * Used only when the openweather.url property is not set.
     */
    private static final String ROOT_URL = "https://api.openweathermap.org/";

    private OpenWeather(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AbstractGoogleJsonClient.Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory) {
            // No request initializer is passed, and false makes replies parse as plain JSON rather
            // than being unwrapped from a data envelope.
            super(transport, jsonFactory, System.getProperty("openweather.url", ROOT_URL), "data/2.5/", null, false);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            // Narrows the return type so chained calls keep this Builder.
            return (Builder) super.setApplicationName(applicationName);
        }

        @Override
        public OpenWeather build() {
            return new OpenWeather(this);
        }
    }

    public Resource<CurrentWeatherResponse> currentWeather() {
        return new Resource<CurrentWeatherResponse>("weather", CurrentWeatherResponse.class);
    }

    public Resource<HourlyWeatherResponse> hourlyWeather() {
        return new Resource<HourlyWeatherResponse>("forecast", HourlyWeatherResponse.class);
    }

    /**
     * An inner class, so each Resource and the Request it makes belong to the client that created
     * them.
     */
    public class Resource<T> {
        private final String path;
        private final Class<T> responseClass;

        Resource(String path, Class<T> responseClass) {
            this.path = path;
            this.responseClass = responseClass;
        }

        public Request<T> get(WeatherApiBase.LocationData location) {
            // Example: city "Paris" with country "fr" gives q = "Paris,fr"; with a null country q
            // is just "Paris".
            return new Request<T>(path, responseClass, location.country == null ? location.city : location.city + "," + location.country);
        }
    }

    public class Request<T> extends AbstractGoogleJsonClientRequest<T> {
        /**
         * Sent as the query parameter q, next to units=metric, which makes the service report
         * temperatures in Celsius and wind speed in metres per second.
         */
        @Key
        private String q;
        @Key
        private String units = "metric";

        Request(String path, Class<T> responseClass, String q) {
            // No request body; the path is resolved against the base URL plus data/2.5/, so
            // "weather" requests .../data/2.5/weather.
            super(OpenWeather.this, "GET", path, null, responseClass);
            this.q = q;
        }
    }

    /**
     * The values of one time, with the sun's times of that day.
     */
    public static class CurrentWeatherResponse extends HourlyWeatherObject {
        /**
         * The JSON sys object, which carries sunrise and sunset in seconds since the epoch.
         */
        @Key("sys")
        private SysValue sysValues;

        public SysValue getSysValues() {
            return sysValues;
        }
    }

    public static class HourlyWeatherResponse extends GenericJson {
        /**
         * The reply's list array, one entry per forecast time, in the reply's order.
         */
        @Key("list")
        private ArrayList<HourlyWeatherObject> hourlyWeathers;

        public ArrayList<HourlyWeatherObject> getHourlyWeathers() {
            return hourlyWeathers;
        }
    }

    public static class HourlyWeatherObject extends GenericJson {
        /**
         * Time of the values in seconds since the epoch; WeatherActivity multiplies it by 1000
         * before formatting.
         */
        @Key
        private long dt;
        /**
         * A JSON array of conditions; the provider reads only its first element.
         */
        @Key("weather")
        private List<WeatherValue> weatherValues;
        @Key("main")
        private MainValue mainValues;
        @Key("wind")
        private WindValue windValues;
        @Key("clouds")
        private CloudinessValue cloudinessValue;

        public long getDt() {
            return dt;
        }

        public List<WeatherValue> getWeatherValues() {
            return weatherValues;
        }

        public MainValue getMainValues() {
            return mainValues;
        }

        public WindValue getWindValues() {
            return windValues;
        }

        public CloudinessValue getCloudinessValue() {
            return cloudinessValue;
        }
    }

    public static class WeatherValue extends GenericJson {
        /**
         * Condition code that, with icon and cloudiness, selects the drawable in
         * WeatherHelpers.getIcon.
         */
        @Key
        private int id;
        @Key
        private String main;
        @Key
        private String icon;

        public int getId() {
            return id;
        }

        public String getMain() {
            return main;
        }

        public String getIcon() {
            return icon;
        }
    }

    public static class MainValue extends GenericJson {
        @Key
        private double temp;
        @Key
        private double temp_min;
        @Key
        private double temp_max;
        @Key
        private double pressure;
        @Key
        private double humidity;

        public double getTemp() {
            return temp;
        }

        public double getTemp_min() {
            return temp_min;
        }

        public double getTemp_max() {
            return temp_max;
        }

        public double getPressure() {
            return pressure;
        }

        public double getHumidity() {
            return humidity;
        }
    }

    public static class WindValue extends GenericJson {
        @Key
        private double speed;
        /**
         * Wind direction in degrees, mapped from the JSON key deg.
         */
        @Key("deg")
        private int degree;

        public double getSpeed() {
            return speed;
        }

        public int getDegree() {
            return degree;
        }
    }

    public static class SysValue extends GenericJson {
        @Key
        private long sunrise;
        @Key
        private long sunset;

        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }
    }

    public static class CloudinessValue extends GenericJson {
        /**
         * Cloud cover, mapped from the JSON key all.
         */
        @Key("all")
        private int cloudiness;

        public int getCloudiness() {
            return cloudiness;
        }
    }
}
