/*
 * Registers the phone-side feature protocols with Connection and sets up two API helpers, all
 * through the static addApi call. addApi records protocol version "1.1" under ApiFactory.class,
 * passes fourteen feature classes to Connection.add with the same context, then calls
 * AudioManagerApi.init and ClipboardApi.init. When the enter toggle is set, each method reports
 * its entry and arguments to RT.onEnter. Any Throwable is reported to RT.onThrow when the throw
 * toggle is set, then rethrown.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.apis.AudioManagerApi;
import com.jalnetra.wearlibrary.apis.ClipboardApi;
import com.jalnetra.wearlibrary.phone.connection.Connection;

@UserClass
public class ApiFactory {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	static {
		// The class reports its initialisation to RT once, when it is first loaded.
		RT.onClassInit(ApiFactory.class, 5652007785177347805L, 5652007785177347805L);
	}

	public ApiFactory() {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(2833352023442764551L, null); }
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 2833352023442764551L, null);
			throw e;
		}
	}

	/**
	 * Steps run in order, so an exception from one registration skips every later registration and
	 * both init calls.
	 */
	public static void addApi(Context context) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(8553646637125633809L, null, context); }
			Connection.addProtocolVersion(context, ApiFactory.class, "1.1");
			Connection.add(context, HttpBridge.class);
			Connection.add(context, PhoneIntents.class);
			Connection.add(context, InstallStatus.class);
			Connection.add(context, ConnectivityStatus.class);
			Connection.add(context, ApplicationSettings.class);
			Connection.add(context, LicenseState.class);
			Connection.add(context, Analytics.class);
			Connection.add(context, AssetLoader.class);

			Connection.add(context, WearIntents.class);
			Connection.add(context, WearActions.class);
			Connection.add(context, PhoneActions.class);
			Connection.add(context, PhoneData.class);
			Connection.add(context, PhoneDataStream.class);

			Connection.add(context, CompanionApp.class);

			AudioManagerApi.init(context);
			ClipboardApi.init(context);
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 8553646637125633809L, null, context);
			throw e;
		}
	}

}
