/*
 * Implements Connection.Protocol with callbacks that take no action of their own. init stores the
 * context, and onConnected, onMessageReceived and onChannelOpened run only the shared wrapper.
 * When the static toggles are set, that wrapper reports entry to RT, and it reports any throwable
 * before rethrowing it.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.connection.Connection;

/**
 * Protocol for wear actions on the phone side; it handles no messages or channels.
 */
@UserClass
public class WearActions implements Connection.Protocol {
	/**
	 * When these are false, the RT calls in every method are skipped.
	 */
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;
	static {
		// Runs once at class initialization, passing the class and two fixed ids to RT.
		RT.onClassInit(
			WearActions.class, 73009563312010145L,
			73009563312010145L
		);
	}


	/**
	 * Set by init and not read anywhere else in this class.
	 */
	@FieldMetadata(field = 1927974228599988729L)
	private Context context;

	/**
	 * There is no state to set up; only the entry hook runs.
	 */
	public WearActions() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-576361759412400000L,
					null
				);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-576361759412400000L,
					null
				);
			}
			// The throwable is rethrown unchanged after it is reported.
			throw e;
		}
	}

	@Override
	public void init(Context context, Connection connection) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					3956627624588638665L,
					this,
					context,
					connection
				);
			}
			this.context = context;
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					3956627624588638665L,
					this,
					context,
					connection
				);
			}
			throw e;
		}
	}

	@Override
	public void onConnected() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-407505578341305600L,
					this
				);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-407505578341305600L,
					this
				);
			}
			throw e;
		}
	}

	/**
	 * Every message is accepted and dropped without reading inputStream, so nothing it carries is
	 * consumed here.
	 */
	@Override
	public void onMessageReceived(String node, String message, Connection.MessageInputStream inputStream) throws Exception {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					1283506714332382932L,
					this,
					node,
					message,
					inputStream
				);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					1283506714332382932L,
					this,
					node,
					message,
					inputStream
				);
			}
			throw e;
		}
	}

	/**
	 * Neither channel stream is read, written or closed here.
	 */
	@Override
	public void onChannelOpened(String node, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-74036942763563923L,
					this,
					node,
					path,
					inputStream,
					outputStream
				);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-74036942763563923L,
					this,
					node,
					path,
					inputStream,
					outputStream
				);
			}
			throw e;
		}
	}

}
