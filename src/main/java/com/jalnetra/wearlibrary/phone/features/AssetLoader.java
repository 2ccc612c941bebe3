/*
 * Serves asset files from the app's assets to a node that sends an "/assets_load" message. The
 * message carries a count followed by that many pairs of asset name and version. For each name,
 * transferAssets opens an "/assets_loaded" channel back to the sender. When a channel opens, a new
 * thread writes the name, the version, the asset's byte length and then its bytes. init must run
 * before any message arrives, because both the channel opening and the asset reading use the
 * stored context.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.util.Log;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

@UserClass
public class AssetLoader implements Connection.Protocol {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	/**
	 * Null until init stores it, and read later from the writer threads.
	 */
	@FieldMetadata(field = -3345000202785982363L)
	private Context context;

	static {
		RT.onClassInit(AssetLoader.class, 95650518794200284L, 95650518794200284L);
	}

	public AssetLoader() {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(2220646813601103360L, null); }
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 2220646813601103360L, null);
			throw e;
		}
	}

	@Override
	public void init(Context context, Connection connection) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-5013008147804006784L, this, context, connection); }
			this.context = context;
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -5013008147804006784L, this, context, connection);
			throw e;
		}
	}

	@Override
	public void onConnected() {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(2141212037211960265L, this); }
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 2141212037211960265L, this);
			throw e;
		}
	}

	@Override
	public void onMessageReceived(String nodeId, String messageName, Connection.MessageInputStream in) throws Exception {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(4362046385198953869L, this, nodeId, messageName, in); }
			// Other message names are ignored. A null name makes the switch throw
			// NullPointerException.
			switch (messageName) {
			case "/assets_load":
				Log.d("AssetLoader", "Received request to send asset files");
				List<String> assetNames = new ArrayList<String>();
				// If count is zero or negative, the loop never runs, version stays "", and
				// transferAssets opens no channels.
				int count = in.readInt();
				String version = "";
				for (int i = 0; i < count; i++) {
					assetNames.add(in.readUTF());
					// version is overwritten on each pass, so every asset is sent with the last
					// pair's version. For example, pairs ("a","1") and ("b","2") send "2" with
					// both assets.
					version = in.readUTF();
				}
				transferAssets(nodeId, assetNames, version);
				break;
			}
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 4362046385198953869L, this, nodeId, messageName, in);
			throw e;
		}
	}

	@MethodMetadata(method = 580828652663079933L)
	private void transferAssets(String nodeId, List<String> assetNames, final String version) {
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-1064673772848154755L, this, nodeId, assetNames, version); }
			for (final String assetName : assetNames) {
				Connection.openChannelTo(context, nodeId, "/assets_loaded", new Connection.ChannelDataProvider() {
					@OnEnterToggle
					private static boolean $ON_ENTER_TOGGLE;
					@OnThrowToggle
					private static boolean $ON_THROW_TOGGLE;

					static {
						// registers this anonymous class itself
						RT.onClassInit(MethodHandles.lookup().lookupClass(), 95650518794200284L, 773236824486786935L);
					}

					@Override
					@MethodMetadata(method = -1627777547288967360L)
					public void onChannelOpened(String nodeId, Connection.ChannelInputStream in, final Connection.ChannelOutputStream out) throws Exception {
						try {
							{	if($ON_ENTER_TOGGLE) RT.onEnter(688264452347335416L, this, nodeId, in, out); }
							// The copy runs on its own thread, so the channel callback returns
							// while blocking asset reads and writes continue.
							new Thread(new Runnable() {
								@OnEnterToggle
								private static boolean $ON_ENTER_TOGGLE;
								@OnThrowToggle
								private static boolean $ON_THROW_TOGGLE;

								static {
									// registers this anonymous class itself
									RT.onClassInit(MethodHandles.lookup().lookupClass(), 95650518794200284L, -2882245071613538000L);
								}

								@Override
								@MethodMetadata(method = 2464353551914183651L)
								public void run() {
									try {
										{	if($ON_ENTER_TOGGLE) RT.onEnter(1068745205935761480L, this); }
										try {
											// One pass for calculating size
											Log.d("AssetLoader", "Started sending asset: " + assetName);
											// Stream layout per channel: UTF name, UTF version,
											// long byte length, then the raw bytes.
											out.writeUTF(assetName);
											out.writeUTF(version);
											InputStream is = context.getAssets().open(assetName);
											byte[] buffer = new byte[2000];
											// The length has to be written before the data, so the
											// whole asset is read once just to count it. A
											// 4500-byte asset reads as 2000, 2000 and 500, giving
											// 4500.
											long len = 0;
											int readed;
											while ((readed = is.read(buffer)) != -1) {
												len += readed;
											}
											out.writeLong(len);
											is.close();
											// Another pass for real copying
											is = context.getAssets().open(assetName);
											boolean first = true; // For logging info about first data bytes sent
											while ((readed = is.read(buffer)) != -1) {
												out.write(buffer, 0, readed);
												if (first && readed != 0) {
													first = false;
													Log.d("AssetLoader", "Sent some asset bytes: " + assetName);
												}
											}
											is.close();
											out.close();
											Log.d("AssetLoader", "Finished sending asset: " + assetName);
										} catch (IOException e) {
											e.printStackTrace();
										}
									} catch (Throwable e) {
										if($ON_THROW_TOGGLE) RT.onThrow(e, 1068745205935761480L, this);
										throw e;
									}
								}
							}).start();
						} catch (Throwable e) {
							if($ON_THROW_TOGGLE) RT.onThrow(e, 688264452347335416L, this, nodeId, in, out);
							throw e;
						}
					}
				});
			}
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -1064673772848154755L, this, nodeId, assetNames, version);
			throw e;
		}
	}

	@Override
	public void onChannelOpened(String nodeId, String messageName, Connection.ChannelInputStream in, Connection.ChannelOutputStream out) throws Exception {
		// Channels opened toward this protocol by name get no handling here.
		try {
			{	if($ON_ENTER_TOGGLE) RT.onEnter(-55306924808750748L, this, nodeId, messageName, in, out); }
			// Not used
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, -55306924808750748L, this, nodeId, messageName, in, out);
			throw e;
		}
	}

}
