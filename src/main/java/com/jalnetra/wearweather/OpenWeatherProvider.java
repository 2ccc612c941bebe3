/*
 * Implements the weather provider contract by querying an OpenWeather client and copying response
 * fields into WeatherData and HourlyWeatherData objects. The constructor builds one client over a
 * java.net HTTP transport with Jackson JSON parsing, and both fetch methods reuse it. Each
 * request's execute() blocks until the response arrives. An IOException is printed and turned into
 * a null result.
 */
package com.jalnetra.wearweather;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.util.ArrayList;

public class OpenWeatherProvider implements WeatherApiBase.WeatherProvider {

    private OpenWeather openWeather;

    public OpenWeatherProvider() {
        openWeather = new OpenWeather.Builder(new NetHttpTransport(), new JacksonFactory())
                .setApplicationName("WearWeather").build();
    }

    @Override
    public WeatherApiBase.WeatherData getCurrentWeather(WeatherApiBase.LocationData location) {
        WeatherApiBase.WeatherData wd;
        try {
            // Created before the request but returned only if every step below succeeds; on
            // IOException this partly filled object is dropped.
            wd = new WeatherApiBase.WeatherData();

            OpenWeather.CurrentWeatherResponse resp = openWeather.currentWeather().get(location).execute();
            // Only the first weather condition supplies the description, id and icon. An empty
            // condition list would throw here instead of returning null, since only IOException is
            // caught.
            OpenWeather.WeatherValue w = resp.getWeatherValues().get(0);
            OpenWeather.MainValue m = resp.getMainValues();
            OpenWeather.WindValue wi = resp.getWindValues();
            OpenWeather.SysValue s = resp.getSysValues();
            OpenWeather.CloudinessValue c = resp.getCloudinessValue();

            wd.description = w.getMain();
            wd.temperature = m.getTemp();
            wd.temperatureMin = m.getTemp_min();
            wd.temperatureMax = m.getTemp_max();
            wd.pressure = m.getPressure();
            wd.humidty = m.getHumidity();
            wd.windSpeed = wi.getSpeed();
            wd.windDegree = wi.getDegree();
            wd.sunrise = s.getSunrise();
            wd.sunset = s.getSunset();
            wd.id = w.getId();
            wd.icon = w.getIcon();
            wd.cloudiness = c.getCloudiness();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return wd;
    }

    @Override
    public ArrayList<WeatherApiBase.HourlyWeatherData> getHourlyWeather(WeatherApiBase.LocationData location) {
        ArrayList<WeatherApiBase.HourlyWeatherData> wds;
        try {
            OpenWeather.HourlyWeatherResponse resp = openWeather.hourlyWeather().get(location).execute();
            ArrayList<OpenWeather.HourlyWeatherObject> objects = resp.getHourlyWeathers();
            // The list is created only after the response has been received, so a failed request
            // yields null rather than a partial list.
            wds = new ArrayList<>();
            for (OpenWeather.HourlyWeatherObject hf : objects) {
                WeatherApiBase.HourlyWeatherData wd = new WeatherApiBase.HourlyWeatherData();
                // As in the current-weather call, each hourly entry takes its description, id and
                // icon from its first condition only.
                OpenWeather.WeatherValue w = hf.getWeatherValues().get(0);
                OpenWeather.MainValue m = hf.getMainValues();
                OpenWeather.WindValue wi = hf.getWindValues();
                OpenWeather.CloudinessValue c = hf.getCloudinessValue();

                wd.description = w.getMain();
                wd.temperature = m.getTemp();
                wd.pressure = m.getPressure();
                wd.humidty = m.getHumidity();
                wd.windSpeed = wi.getSpeed();
                wd.windDegree = wi.getDegree();
                // Hourly entries carry their own forecast time in place of the sunrise, sunset and
                // min/max temperature fields set for current weather.
                wd.timestamp = hf.getDt();
                wd.id = w.getId();
                wd.icon = w.getIcon();
                wd.cloudiness = c.getCloudiness();

                wds.add(wd);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return wds;
    }

    @Override
    public ArrayList<WeatherApiBase.DailyWeatherData> getDailyWeather(WeatherApiBase.LocationData location) {
        return null;
    }
}
