/*
 * Serves byte streams to a remote node on request. A node sends an OPEN_STREAM message carrying a
 * serialized selector. onMessageReceived reads the selector, looks up the provider registered for
 * its runtime class, gets the stream and its length, and opens a channel back to that node on
 * STREAM. When the channel opens, a new thread writes the selector and then the stream content,
 * and closes the output. init must store the context before a request arrives, because the channel
 * is opened with it. Each method body reports entry to RT, and reports any throwable before
 * rethrowing it, whenever the matching static toggle is set.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams data from the phone to a connected node over a channel.
 */
@UserClass
public class PhoneDataStream implements Connection.Protocol {
	/**
	 * Static switches checked on method entry and in each catch block; when they are false, the RT
	 * calls are skipped and the method runs unchanged.
	 */
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;
	static {
		// Runs once at class initialization, passing the class and two fixed ids to RT.
		RT.onClassInit(
			PhoneDataStream.class, 2619878652214252755L,
			2619878652214252755L
		);
	}


	/**
	 * Keyed by the exact runtime class of a selector, so a subclass of a registered class finds no
	 * provider; filled by register and read in onMessageReceived.
	 */
	@FieldMetadata(field = -2631208263543882989L)
	private Map<Class, PhoneDataStreamProvider> providers;
	/**
	 * Null until init runs.
	 */
	@FieldMetadata(field = -3243987768425113440L)
	private Context context;

	private static final String OPEN_STREAM   = "/phonedatastream_open_stream";
	private static final String STREAM        = "/phonedatastream_stream";

	public PhoneDataStream() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-5136287361796743601L,
					null
				);
			}
			// Created in the constructor, so the map exists as soon as an instance does and
			// register can add to it whether or not init has run.
			providers = new HashMap<Class, PhoneDataStreamProvider>();
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-5136287361796743601L,
					null
				);
			}
			// The throwable is rethrown unchanged, so reporting it never hides a failure from the
			// caller.
			throw e;
		}
	}

	@Override
	public void init(Context context, Connection connection) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-2560598364379287120L,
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
					-2560598364379287120L,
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
					1292418693800883909L,
					this
				);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					1292418693800883909L,
					this
				);
			}
			throw e;
		}
	}

	@Override
	public void onMessageReceived(final String node, String message, Connection.MessageInputStream inputStream) throws Exception {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-1061890410226285471L,
					this,
					node,
					message,
					inputStream
				);
			}
			// Only OPEN_STREAM is acted on; any other message falls through, and its input stream
			// is left unread.
			switch (message) {
				case OPEN_STREAM: {
					// The first object in the message is the selector, and its runtime class
					// chooses the provider.
					final Serializable selector = (Serializable) inputStream.readObject();
					PhoneDataStreamProvider provider = providers.get(selector.getClass());
					// The stream and its length are both fetched here, on the calling thread,
					// before any channel exists; an IOException from either leaves
					// onMessageReceived and no channel is opened.
					final InputStream stream = provider.getStream(selector);
					final long length = provider.getLength(selector);
					// Opens a channel back to the node that asked, on the STREAM path; nothing is
					// written until the callback below runs.
					Connection.openChannelTo(
						context, node, STREAM, new Connection.ChannelDataProvider() {
							@OnEnterToggle
							private static boolean $ON_ENTER_TOGGLE;
							@OnThrowToggle
							private static boolean $ON_THROW_TOGGLE;
							static {
								RT.onClassInit(
									MethodHandles.lookup().lookupClass(),
									2619878652214252755L,
									-4255576958945604768L
								);
							}

							@Override
							@MethodMetadata(method = 2976357738532675565L)
							public void onChannelOpened(String node, Connection.ChannelInputStream inputStream, final Connection.ChannelOutputStream outputStream) throws Exception {
								try {
									if ($ON_ENTER_TOGGLE) {
										RT.onEnter(
											-160293855646847511L,
											this,
											node,
											inputStream,
											outputStream
										);
									}
									// The transfer runs on its own thread, so onChannelOpened
									// returns without waiting for the whole stream to be written.
									new Thread(
										new Runnable() {
											@OnEnterToggle
											private static boolean $ON_ENTER_TOGGLE;
											@OnThrowToggle
											private static boolean $ON_THROW_TOGGLE;
											static {
												RT.onClassInit(
													MethodHandles.lookup().lookupClass(),
													2619878652214252755L,
													4050376302601952971L
												);
											}

											@Override
											@MethodMetadata(method = -1990865230113214875L)
											public void run() {
												try {
													if ($ON_ENTER_TOGGLE) {
														RT.onEnter(
															-6652647854191400143L,
															this
														);
													}
													try {
														// The selector is written before the data, followed
														// by the stream with the length the provider
														// reported, and the output is closed last.
														outputStream.writeObject(selector);
														outputStream.write(stream, length);
														outputStream.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												} catch (Throwable e) {
													if ($ON_THROW_TOGGLE) {
														RT.onThrow(
															e,
															-6652647854191400143L,
															this
														);
													}
													throw e;
												}
											}
										}
									).start();
								} catch (Throwable e) {
									if ($ON_THROW_TOGGLE) {
										RT.onThrow(
											e,
											-160293855646847511L,
											this,
											node,
											inputStream,
											outputStream
										);
									}
									throw e;
								}
							}
						}
					);
					break;
				}
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-1061890410226285471L,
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
	 * Channels opened by other nodes get no handling here; only the entry hook runs.
	 */
	@Override
	public void onChannelOpened(String node, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-259537046202058100L,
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
					-259537046202058100L,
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

	/**
	 * Registers the provider of the streams for a selector class.
	 */
	public static <S extends Serializable> void register(Context context, Class<S> clazz, PhoneDataStreamProvider<S> provider) {
		// Adds to the providers map of the PhoneDataStream instance that Connection returns for
		// this context. Registering the same class a second time replaces the earlier provider.
		Connection.get(context, PhoneDataStream.class).providers.put(clazz, provider);
	}

	/**
	 * Phone data stream provider.
	 *
	 * @param <S> Selector type.
	 */

	public interface PhoneDataStreamProvider<S extends Serializable> {
		/**
		 * Called once per request, with the selector read from the message.
		 */
		InputStream getStream(S selector) throws IOException;

		/**
		 * Its result is passed unchanged to the channel write together with the stream from
		 * getStream.
		 */
		long getLength(S selector) throws IOException;
	}
}
