/*
 * Configuration screen for a weather complication. It opens the location picker as soon as it is
 * created, and offers a single preference that reopens the picker. When the picker returns a
 * location, that location is registered with WeatherApi as a complication, the result is set to
 * RESULT_OK and the screen closes.
 */
package com.jalnetra.wearweather;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.activities.WearPreferencesActivityBase;

import java.util.ArrayList;
import java.util.List;

@com.jalnetra.backbone.runtime.ClassMetadata(clazz=3860455180067862564L,container=3860455180067862564L,user=true)
public class WeatherComplicationConfigActivity extends WearPreferencesActivityBase {

	/**
	 * Request code that lets onActivityResult recognise results coming back from the picker.
	 */
	@com.jalnetra.backbone.runtime.FieldMetadata(field=5853717925966946247L)
	private static final int REQUEST_LOCATION = 1485;

	@Override
	@com.jalnetra.backbone.runtime.MethodMetadata(method=1360980205864983576L)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the picker opens immediately, the preference list is only seen if the user comes
		// back without choosing.
		WeatherLocationsActivity.startPicker( this, REQUEST_LOCATION );
	}
	
	@Override
	@com.jalnetra.backbone.runtime.MethodMetadata(method=-3822673759449905805L)
	protected List<Preference> getPreferences() {
		List<Preference> preferences = new ArrayList<Preference>();
		
		Preference pref1 = new Preference( this );
		pref1.setTitle( R.string.complication_choose_location );
		pref1.setIcon( R.drawable.action_location );
		// onPreferenceClick switches on this key, so the two must stay identical.
		pref1.setKey("choose_location");
		preferences.add( pref1 );
		
		return preferences;
	}
	
	@Override
	@com.jalnetra.backbone.runtime.MethodMetadata(method=-193107724659648925L)
	protected void onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		
		switch (key) {
		case "choose_location":
			WeatherLocationsActivity.startPicker( this, REQUEST_LOCATION );
			break;
		}
		
		super.onPreferenceClick(preference);
	}
	
	@Override
	@com.jalnetra.backbone.runtime.MethodMetadata(method=-631955190698224912L)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an unrelated request code leaves the activity open on its
		// preference, so the user can try again.
		if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
			WeatherApiBase.LocationData location = (WeatherApiBase.LocationData) IntentHelper.getObject(data, "EXTRA_LOCATION");
			// A missing location extra is treated the same as a cancel: nothing is registered and
			// the screen stays open.
			if (location != null) {
				WeatherApi.getInstance().addComplication( location );
				setResult( RESULT_OK );
				finish();
			}
		}
	}

}
