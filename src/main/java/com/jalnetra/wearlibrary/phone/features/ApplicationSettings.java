/*
 * Keeps SharedPreferences files in step with the watches over Connection. Each file holds a
 * "__sync_version" long, read as 1 when absent. A "/settings_get" carrying a file name and a
 * version is answered with the whole file, as "/settings_update", only when the versions differ. A
 * "/settings_changed" writes one value into the file, then onChangePreferences raises the version
 * and sends the whole file out. init must run first, since every preferences lookup uses the
 * stored context.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.Set;

@UserClass
public class ApplicationSettings implements Connection.Protocol {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	/**
	 * Stays null until init sets it.
	 */
	@FieldMetadata(field = -864975145281701544L)
	private Context context;

	static {
		RT.onClassInit(ApplicationSettings.class, -5994284478153530640L, -5994284478153530640L);
	}

	public ApplicationSettings() {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-7346001549247628575L, null); }
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -7346001549247628575L, null);
			throw e;
		}
	}

	@Override
	public void init(Context context, Connection connection) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-1342492022546527093L, this, context, connection); }
			this.context = context;
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -1342492022546527093L, this, context, connection);
			throw e;
		}
	}

	@Override
	public void onConnected() {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-3049011406908550656L, this); }
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -3049011406908550656L, this);
			throw e;
		}
	}

	@Override
	public void onMessageReceived(String nodeId, String messageName, Connection.MessageInputStream in) throws Exception {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(503219582847883200L, this, nodeId, messageName, in); }
			// A null messageName throws NullPointerException here. Any name not listed is ignored,
			// and its payload is not read.
			switch (messageName) {
			case "/settings_get":
				String prefs = in.readUTF();
				long syncVersion = in.readLong();
				// If the watch holds version 3 and the phone holds 3, nothing is sent. If the
				// phone holds 4, the full file goes back to the asking node only.
				if (syncVersion != getSyncVersion(prefs)) {
					sendPreferences(nodeId, prefs);
				}
				break;
			case "/settings_changed":
				String prefsFile = in.readUTF();
				String name = in.readUTF();
				// Name and value are read in the order the watch writes them: file, key, then
				// value.
				Object value = in.readObject();

				SharedPreferences pref = getPrefs(prefsFile);
				// Only String, Boolean, Integer and Set values are stored. Any other type writes
				// nothing, yet onChangePreferences below still raises the version and sends the
				// file.
				if (value instanceof String) {
					// commit writes before returning, so the file that onChangePreferences sends
					// already holds the new value.
					pref.edit().putString(name, (String)value).commit();
				} else if (value instanceof Boolean) {
					pref.edit().putBoolean(name, (Boolean)value).commit();
				} else if (value instanceof Integer) {
					pref.edit().putInt(name, (Integer)value).commit();
				} else if (value instanceof Set) {
					pref.edit().putStringSet(name, (Set<String>)value).commit();
				}
				onChangePreferences(prefsFile, name);
				break;
			}
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 503219582847883200L, this, nodeId, messageName, in);
			throw e;
		}
	}

	@Override
	public void onChannelOpened(final String nodeId, final String messageName, Connection.ChannelInputStream in, Connection.ChannelOutputStream out) throws Exception {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(685892612461019755L, this, nodeId, messageName, in, out); }
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 685892612461019755L, this, nodeId, messageName, in, out);
			throw e;
		}
	}

	@MethodMetadata(method = -1986916924205489289L)
	private long getSyncVersion(String preferencesFileName) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-3250062758023315641L, this, preferencesFileName); }
			SharedPreferences prefs = getPrefs(preferencesFileName);
			// The default of 1 equals what sendPreferences stores when the key is missing, so a
			// file never synced counts as version 1 either way.
			return prefs.getLong("__sync_version", 1);
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -3250062758023315641L, this, preferencesFileName);
			throw e;
		}
	}

	@MethodMetadata(method = -413993011197111021L)
	private void increaseSyncVersion(String preferencesFileName) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(4884016075556945815L, this, preferencesFileName); }
			SharedPreferences prefs = getPrefs(preferencesFileName);
			// With the key absent, 1 + 1 stores 2.
			prefs.edit().putLong("__sync_version", getSyncVersion(preferencesFileName) + 1).commit();
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 4884016075556945815L, this, preferencesFileName);
			throw e;
		}
	}

	public void onChangePreferences(String preferencesFileName, String key) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(334171359218223715L, this, preferencesFileName, key); }
			// A change to the version key itself neither raises the version nor sends, so a caller
			// reporting each written key does not set off a second bump from the bump's own write.
			if ("__sync_version".equals(key)) {
				return;
			}
			increaseSyncVersion(preferencesFileName);
			// The node id passed is null, unlike the /settings_get reply, which names the asking
			// node.
			sendPreferences(null, preferencesFileName);
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 334171359218223715L, this, preferencesFileName, key);
			throw e;
		}
	}

	@MethodMetadata(method = -1023500250523520L)
	private void sendPreferences(String nodeId, final String preferencesFileName) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-4057289570539462236L, this, nodeId, preferencesFileName); }
			SharedPreferences prefs = getPrefs(preferencesFileName);
			// This puts the version key into the map sent below, so the receiver gets the version
			// along with the values.
			if (!prefs.contains("__sync_version")) {
				prefs.edit().putLong("__sync_version", 1).commit();
			}
			// The map is read here, before sendTo, and fillData writes this same map.
			final Map<String, ?> map = prefs.getAll();
			Connection.sendTo(context, nodeId, "/settings_update", new Connection.MessageDataProvider() {
				@OnEnterToggle
				private static boolean $ON_ENTER_TOGGLE;
				@OnThrowToggle
				private static boolean $ON_THROW_TOGGLE;

				static {
					// registers this anonymous class itself
					RT.onClassInit(MethodHandles.lookup().lookupClass(), -5994284478153530640L, 5097471220088032752L);
				}

				@Override
				@MethodMetadata(method = -1808797322418486624L)
				public void fillData(Connection.MessageOutputStream out) throws IOException {
					try {
						{	if($ON_ENTER_TOGGLE) RT.onEnter(1502947788857860100L, this, out); }
						// A null file name goes out as "", which getPrefs also maps to the default
						// file.
						out.writeUTF(preferencesFileName == null ? "" : preferencesFileName);
						out.writeObject(map);
					} catch (Throwable e) {
						if($ON_THROW_TOGGLE) RT.onThrow(e, 1502947788857860100L, this, out);
						throw e;
					}
				}
			});
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -4057289570539462236L, this, nodeId, preferencesFileName);
			throw e;
		}
	}

	@MethodMetadata(method = -1071313399818386680L)
	private SharedPreferences getPrefs(String preferencesFileName) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(862334964649068960L, this, preferencesFileName); }
			// A null or empty name selects the default preferences file; any other name opens a
			// private file of that name.
			if (preferencesFileName == null || preferencesFileName.length() == 0) {
				return DefaultSharedPreferences.get(context);
			} else {
				return context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
			}
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 862334964649068960L, this, preferencesFileName);
			throw e;
		}
	}

	public void onVibrationSettingChanged(final String pattern) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(3980620707255193617L, this, pattern); }
			// Only the pattern string is sent, with no node id.
			Connection.send(context, "/settings_demo_vibration", new Connection.MessageDataProvider() {
				@OnEnterToggle
				private static boolean $ON_ENTER_TOGGLE;
				@OnThrowToggle
				private static boolean $ON_THROW_TOGGLE;

				static {
					// registers this anonymous class itself
					RT.onClassInit(MethodHandles.lookup().lookupClass(), -5994284478153530640L, 5097557625042445849L);
				}

				@Override
				@MethodMetadata(method = 1651175440624595392L)
				public void fillData(Connection.MessageOutputStream out) throws IOException {
					try {
						{	if($ON_ENTER_TOGGLE) RT.onEnter(-49759723072584013L, this, out); }
						out.writeUTF(pattern);
					} catch (Throwable e) {
						if($ON_THROW_TOGGLE) RT.onThrow(e, -49759723072584013L, this, out);
						throw e;
					}
				}
			});
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 3980620707255193617L, this, pattern);
			throw e;
		}
	}

}
