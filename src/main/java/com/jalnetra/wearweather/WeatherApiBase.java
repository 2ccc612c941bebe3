/*
 * Holds the weather record types, a city/country location record, small serializable selector and
 * action wrappers, and a saved list of locations. WeatherProvider is the contract that turns one
 * LocationData into current, hourly or daily data. The locations list is filled by loadLocations
 * from persistent storage under the key "Locations". addLocation and removeLocation edit the list,
 * write it back through saveLocations, then call the overridable reloadLocations hook.
 * loadLocations must run before either edit, because locations starts out null.
 */
package com.jalnetra.wearweather;

import android.content.Context;

import com.jalnetra.util.PersistantData;

import java.io.Serializable;
import java.util.ArrayList;

@com.jalnetra.backbone.runtime.ClassMetadata(clazz=413216539628721580L,container=413216539628721580L,user=true)
public class WeatherApiBase {

	/**
	 * Contract for a weather source: each query takes one LocationData, and the hourly and daily
	 * queries return lists of the matching record types.
	 */
	public static interface WeatherProvider  {
		@com.jalnetra.backbone.runtime.MethodMetadata(method=5897469102039363821L) public abstract WeatherData getCurrentWeather(LocationData location);
		@com.jalnetra.backbone.runtime.MethodMetadata(method=268641584439620531L) public abstract ArrayList<HourlyWeatherData> getHourlyWeather(LocationData location);
		@com.jalnetra.backbone.runtime.MethodMetadata(method=-4275047024901722883L) public abstract ArrayList<DailyWeatherData> getDailyWeather(LocationData location);
	}
	
	///////////////////////////
	// Current weather
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-80040402183895424L,container=-80040402183895424L,user=true)
 public static class WeatherData implements Serializable {
		/**
		 * Current conditions, Serializable so the object can be stored or passed whole; unlike the
		 * hourly record it carries sunrise, sunset and min/max temperatures instead of a
		 * timestamp.
		 */
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-312788567451539872L)
		public int cloudiness;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-312295636507248625L)
		public String description;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-3061054064693144421L)
		public double humidty;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-458138653368187164L)
		public String icon;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=1035762969288862080L)
		public int id;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-3141271213877043092L)
		public double pressure;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=325592880257220100L)
		public long sunrise;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-2991012271060694313L)
		public long sunset;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-4600201170770038657L)
		public double temperatureMax;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-4600836514458647025L)
		public double temperatureMin;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-2545876391423545035L)
		public double temperature;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-3417772865611035375L)
		public int windDegree;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=2358691821791192160L)
		public double windSpeed;
	}

	/////////////////////////
	// Hourly weather
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-1995875828724814993L,container=-1995875828724814993L,user=true)
 public static class HourlyWeatherData implements Serializable {
		/**
		 * One hourly record; it shares most fields with WeatherData but has a single timestamp in
		 * place of sunrise, sunset and the min/max pair.
		 */
		@com.jalnetra.backbone.runtime.FieldMetadata(field=3400252200228872371L)
		public int cloudiness;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-2743080512637853920L)
		public String description;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=733842332777292976L)
		public double humidty;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=1627293312855918069L)
		public String icon;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=702493752902655807L)
		public int id;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-112077862200727815L)
		public double pressure;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-4095956167882439832L)
		public long timestamp;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=4737691811720161792L)
		public double temperature;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=251870453283843900L)
		public int windDegree;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=3025622659913191575L)
		public double windSpeed;
	}
	
	////////////////////////////
	// Daily weather

	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-2009177186815623951L,container=-2009177186815623951L,user=true)
 public static class DailyWeatherData implements Serializable {
		/**
		 * One daily record; besides min/max it has tempDay and a timestamp, and hourlyWeathers can
		 * hold a list of HourlyWeatherData records alongside it.
		 */
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-3816096827555664556L)
		public int cloudiness;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-2513746494108464115L)
		public String description;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=1310162447337307641L)
		public double humidty;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=2058704555183475240L)
		public String icon;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=2309993494030792348L)
		public int id;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=1964236145207999256L)
		public double windSpeed;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=1962664542632102199L)
		public int windDegree;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=3236066183175761691L)
		public long timestamp;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-3367331095210211920L)
		public double pressure;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-1243617196911104655L)
		public double temperatureMax;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-1243775714891475795L)
		public double temperatureMin;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-1769151792050874335L)
		public double tempDay;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-2673786364659149669L)
		public ArrayList<HourlyWeatherData> hourlyWeathers;
	}
	
	////////////////////
	// Locations
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-140554402800483399L,container=-140554402800483399L,user=true)
 public static class LocationData implements Serializable {
		/**
		 * City alone is the identity that addLocation and removeLocation compare, so country never
		 * affects matching.
		 */
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-747115741384594972L)
		public String city;
		@com.jalnetra.backbone.runtime.FieldMetadata(field=145706944720965019L)
		public String country;
		
		@com.jalnetra.backbone.runtime.MethodMetadata(method=-1961790935327044176L)
		public LocationData() {}
	}
	
	/**
	 * Saved locations in insertion order; null until loadLocations runs, and written back as a
	 * whole list on every successful change.
	 */
	@com.jalnetra.backbone.runtime.FieldMetadata(field=1335452839337952888L)
	protected ArrayList<LocationData> locations;
	
	/**
	 * Used only to reach PersistantData when saving and loading the list.
	 */
	@com.jalnetra.backbone.runtime.FieldMetadata(field=1446643398610252473L)
	private Context context;
	
	/**
	 * Runs after each successful add or remove; it is empty here, so a subclass overrides it to
	 * refresh whatever depends on the list.
	 */
	@com.jalnetra.backbone.runtime.MethodMetadata(method=743165179609159008L)
	protected void reloadLocations() {
	}
	
	////////////////////
	// Dynamic selectors
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-7432716017830385220L,container=-7432716017830385220L,user=true)
 public static class CurrentWeatherSelector implements Serializable {
		/**
		 * The selector and action classes each wrap just the location they apply to and are
		 * Serializable, so they can travel as plain objects.
		 */
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-465110673818319837L)
		public LocationData location;
	}
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=90082359169122600L,container=90082359169122600L,user=true)
 public static class HourlyWeatherSelector implements Serializable {
		@com.jalnetra.backbone.runtime.FieldMetadata(field=707330564196778085L)
		public LocationData location;
	}
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-1365834594221574500L,container=-1365834594221574500L,user=true)
 public static class DailyWeatherSelector implements Serializable {
		@com.jalnetra.backbone.runtime.FieldMetadata(field=-111839487097655475L)
		public LocationData location;
	}
	
	/**
	 * Has no fields, since selecting the whole location list needs no parameter.
	 */
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=3303514783623149151L,container=3303514783623149151L,user=true)
 public static class LocationsSelector implements Serializable {
	}
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=4089839129483604612L,container=4089839129483604612L,user=true)
 public static class AddLocationAction implements Serializable {
		@com.jalnetra.backbone.runtime.FieldMetadata(field=1820727026965661115L)
		public LocationData location;
	}
	
	@com.jalnetra.backbone.runtime.ClassMetadata(clazz=-3470862358737323517L,container=-3470862358737323517L,user=true)
 public static class RemoveLocationAction implements Serializable {
		@com.jalnetra.backbone.runtime.FieldMetadata(field=1392566317739778792L)
		public LocationData location;
	}
	
	/////////////////
	// API
	
	@com.jalnetra.backbone.runtime.MethodMetadata(method=-71893259305084112L)
	public WeatherApiBase(Context context) {
		// Only stores the context; locations stays null until loadLocations is called.
		this.context = context;
	}
	
	@com.jalnetra.backbone.runtime.MethodMetadata(method=2158647222058338960L)
	private void saveLocations() {
		// Writes the entire list under the same key that loadLocations reads, so each change
		// replaces the stored copy rather than appending to it.
		PersistantData.save(context, "Locations", locations);
	}
	
	@com.jalnetra.backbone.runtime.MethodMetadata(method=-1639859039134589661L)
	public void loadLocations() {
		// Replaces the in-memory list with what is stored under "Locations", passing a fresh empty
		// list as the third argument.
		locations = PersistantData.load(context, "Locations", new ArrayList<LocationData>());
	}
	
	@com.jalnetra.backbone.runtime.MethodMetadata(method=1244080884541512105L)
	public void addLocation(LocationData location) {
		// Duplicates are detected by city name only. For example, with Paris/FR already stored,
		// adding Paris/US finds a match and is ignored, so nothing is saved and the hook does not
		// run.
		boolean found = false;
		for (LocationData data : locations) {
			if (data.city.equals(location.city))
				found = true;
		}
		// Only a new city triggers append, persist and reload, in that order, so both the saved
		// copy and the hook see the new entry.
		if (!found) {
			locations.add( location );
			saveLocations();
			reloadLocations();
		}
	}

	@com.jalnetra.backbone.runtime.MethodMetadata(method=4110288334586717976L)
	public void removeLocation(LocationData location) {
		// Removes only the first entry whose city matches. If none matches, nothing is saved and
		// the hook does not run.
		for (LocationData data : locations) {
			if (data.city.equals(location.city)) {
				// The return right after remove stops the enhanced for loop from advancing over a
				// list it has just modified, which could otherwise throw
				// ConcurrentModificationException.
				locations.remove(data);
				saveLocations();
				reloadLocations();
				return;
			}
		}
	}
	
}
