/*
 * Runs actions that a connected node asks for and reports their progress back to that node. An
 * EXECUTE message carries an id, a second long and a serialized action. The action's exact class
 * picks the executor and queue given to register, and the id is recorded so that a repeated
 * message for it is ignored. While the job waits, a started notice is resent once a second. After
 * it runs, a success or failure notice is resent the same way, up to six times each, unless the
 * node's EXECUTE_CONFIRMED for that id arrives first. The posted, executed and confirmed id sets
 * are shared by the receiver, the queued job and the resend chains, and an action whose class is
 * not yet registered is dropped.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.os.Handler;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.IOException;
import java.io.Serializable;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Executes actions on the phone that a connected node requests.
 * Executors are registered per action class with {@link #register(Context, ExecutionQueue, Class, PhoneActionExecutor)}.
 */
@UserClass
public class PhoneActions implements Connection.Protocol {
	/**
	 * When true, each method first passes its receiver and arguments to RT.onEnter.
	 */
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	/**
	 * When true, any Throwable a method raises goes to RT.onThrow with the same arguments and is
	 * then rethrown unchanged.
	 */
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;
	static {
		// Hands the class to RT.onClassInit once, when the class is initialised.
		RT.onClassInit(
			PhoneActions.class, -737804174354127220L,
			-737804174354127220L
		);
	}


	/**
	 * Set by init and used later to send every reply and to resolve failure texts.
	 */
	@FieldMetadata(field = -1970863271005763232L)
	private Context context;
	/**
	 * Created in init, so it schedules the one-second resends on the looper of the thread that
	 * called init.
	 */
	@FieldMetadata(field = -1080261642032529879L)
	private Handler handler;
	/**
	 * Keyed by exact action class; register fills it together with executors, so both maps have
	 * the same keys.
	 */
	@FieldMetadata(field = 310874495614719807L)
	private Map<Class, ExecutionQueue> queues;
	@FieldMetadata(field = 1606317519781214559L)
	private Map<Class, PhoneActionExecutor> executors;
	/**
	 * Ids already accepted; entries are never removed here, so a given id runs at most once in
	 * this instance's life.
	 */
	@FieldMetadata(field = -1188914372294899200L)
	private Set<Long> posted;
	/**
	 * Ids whose job has begun; sendStart checks it on each tick and stops resending once the id is
	 * present.
	 */
	@FieldMetadata(field = -2283847172305139744L)
	private Set<Long> executed;
	/**
	 * Ids the node has confirmed; sendSuccess and sendFail stop, or never send at all, once the id
	 * is present.
	 */
	@FieldMetadata(field = 2149131594882394728L)
	private Set<Long> confirmed;

	/**
	 * Only EXECUTE and EXECUTE_CONFIRMED are handled on receipt; the other three paths are only
	 * sent.
	 */
	private static final String EXECUTE               = "/phoneaction_execute";
	private static final String EXECUTE_STARTED       = "/phoneaction_execute_started";
	private static final String EXECUTE_SUCCESS       = "/phoneaction_execute_success";
	private static final String EXECUTE_FAILED        = "/phoneaction_execute_failed";
	private static final String EXECUTE_CONFIRMED     = "/phoneaction_execute_confirmed";

	/**
	 * Builds the empty maps and sets; context and handler stay null until init runs.
	 */
	public PhoneActions() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					1416328855283399979L,
					null
				);
			}
			queues = new HashMap<Class, ExecutionQueue>();
			executors = new HashMap<Class, PhoneActionExecutor>();
			posted = new HashSet<Long>();
			executed = new HashSet<Long>();
			confirmed = new HashSet<Long>();
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					1416328855283399979L,
					null
				);
			}
			throw e;
		}
	}

	/**
	 * Keeps the context and builds the handler; the connection argument is not stored.
	 */
	@Override
	public void init(Context context, Connection connection) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-2972479555791867155L,
					this,
					context,
					connection
				);
			}
			this.context = context;
			handler = new Handler();
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-2972479555791867155L,
					this,
					context,
					connection
				);
			}
			throw e;
		}
	}

	/**
	 * Does nothing beyond the RT entry hook.
	 */
	@Override
	public void onConnected() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					657129017827328436L,
					this
				);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					657129017827328436L,
					this
				);
			}
			throw e;
		}
	}

	/**
	 * Any path other than the two cases below is ignored. Reading and checking happen on the
	 * delivering thread; only the executor call and its reply run on the queue.
	 */
	@Override
	public void onMessageReceived(final String node, String message, Connection.MessageInputStream inputStream) throws Exception {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					627439949350506432L,
					this,
					node,
					message,
					inputStream
				);
			}
			switch (message) {
				case EXECUTE: {
					// Message layout: the id, then a long that is skipped, then the action object.
					final long id = inputStream.readLong();
					// second value is read but not used
					inputStream.readLong();
					final Serializable action = (Serializable) inputStream.readObject();
					final Class actionClass = action.getClass();
					// Matching is by exact runtime class, so an action whose class is a subclass
					// of a registered class finds no executor and is dropped without a reply. A
					// second EXECUTE with an id already in posted is dropped the same way.
					if (executors.containsKey(actionClass) && !posted.contains(id)) {
						posted.add(id);
						// count 5 makes sendStart send now and reschedule itself with 4, 3, 2, 1
						// and 0, so at most six notices a second apart, fewer once the job starts.
						sendStart(node, id, 5);
						final PhoneActionExecutor executor = executors.get(actionClass);
						// register stores the queue and executor together, so this lookup pairs
						// with the executor above.
						ExecutionQueue queue = queues.get(actionClass);
						queue.post(
								new Runnable() {
									@OnEnterToggle
									private static boolean $ON_ENTER_TOGGLE;
									@OnThrowToggle
									private static boolean $ON_THROW_TOGGLE;
									static {
										RT.onClassInit(
											MethodHandles.lookup().lookupClass(),
											-737804174354127220L,
											-1848885735231383049L
										);
									}

									@Override
									@MethodMetadata(method = -2257180581794674140L)
									public void run() {
										try {
											if ($ON_ENTER_TOGGLE) {
												RT.onEnter(
													-4816099436862460584L,
													this
												);
											}
											try {
												// Marked before execute so pending started resends
												// stop as soon as the job begins, even if it runs
												// for a long time.
												executed.add(id);
												// Runs on the queue's thread; no success or failure
												// notice goes out until it returns or throws.
												executor.execute(node, action);
												// Uses the same six-send scheme as sendStart, cut
												// short by the node's confirmation of this id.
												sendSuccess(node, id, 5);
											} catch (PhoneActionException e) {
												e.printStackTrace();
												// The exception resolves its own text through the
												// context, from a string resource or a plain string.
												sendFail(node, id, e.getMessage(context), 5);
											} catch (Exception e) {
												e.printStackTrace();
												// Any other Exception is reported with an empty
												// message. Errors that are not Exceptions are not
												// caught here and leave run through the RT throw
												// hook.
												sendFail(node, id, "", 5);
											}
										} catch (Throwable e) {
											if ($ON_THROW_TOGGLE) {
												RT.onThrow(
													e,
													-4816099436862460584L,
													this
												);
											}
											throw e;
										}
									}
								}
						);
					}
					break;
				}
				case EXECUTE_CONFIRMED: {
					// Only the id is read. A confirmation that arrives before the result is sent
					// still suppresses every notice for that id.
					long id = inputStream.readLong();
					confirmed.add(id);
					break;
				}
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					627439949350506432L,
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
	 * Sends EXECUTE_STARTED with the id unless the job has begun, then, while count is above zero,
	 * schedules itself after 1000 ms with count - 1. Because each tick repeats the executed check,
	 * a job that starts ends the chain at its next tick. Example: count 2 gives sends at 0 s, 1 s
	 * and 2 s if the job never starts.
	 */
	@MethodMetadata(method = 3248838061725001760L)
	private void sendStart(final String node, final long id, final int count) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					2144512116877206604L,
					this,
					node,
					new Long(
						id
					),
					new Integer(
						count
					)
				);
			}
			if (!executed.contains(id)) {
				Connection.sendTo(
					context, node, EXECUTE_STARTED, new Connection.MessageDataProvider() {
						@OnEnterToggle
						private static boolean $ON_ENTER_TOGGLE;
						@OnThrowToggle
						private static boolean $ON_THROW_TOGGLE;
						static {
							RT.onClassInit(
								MethodHandles.lookup().lookupClass(),
								-737804174354127220L,
								-1848989622726926224L
							);
						}

						@Override
						@MethodMetadata(method = -1526886050359912808L)
						public void fillData(Connection.MessageOutputStream outputStream) throws IOException {
							try {
								if ($ON_ENTER_TOGGLE) {
									RT.onEnter(
										-4127721113391018116L,
										this,
										outputStream
									);
								}
								// The payload is only the id, written as a long.
								outputStream.writeLong(id);
							} catch (Throwable e) {
								if ($ON_THROW_TOGGLE) {
									RT.onThrow(
										e,
										-4127721113391018116L,
										this,
										outputStream
									);
								}
								throw e;
							}
						}
					}
				);
				// At count 0 this send is the last one and nothing more is scheduled.
				if (count > 0) {
					handler.postDelayed(
						new Runnable() {
							@OnEnterToggle
							private static boolean $ON_ENTER_TOGGLE;
							@OnThrowToggle
							private static boolean $ON_THROW_TOGGLE;
							static {
								RT.onClassInit(
									MethodHandles.lookup().lookupClass(),
									-737804174354127220L,
									-1849093510218406105L
								);
							}

							@Override
							@MethodMetadata(method = -1490222845973103871L)
							public void run() {
								try {
									if ($ON_ENTER_TOGGLE) {
										RT.onEnter(
											-4549165690859315155L,
											this
										);
									}
									sendStart(node, id, count - 1);
								} catch (Throwable e) {
									if ($ON_THROW_TOGGLE) {
										RT.onThrow(
											e,
											-4549165690859315155L,
											this
										);
									}
									throw e;
								}
							}
						}, 1000
					);
				}
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					2144512116877206604L,
					this,
					node,
					new Long(
						id
					),
					new Integer(
						count
					)
				);
			}
			throw e;
		}
	}

	/**
	 * The same resend chain as sendStart, but it stops on the node's confirmation of the id rather
	 * than on the start of execution.
	 */
	@MethodMetadata(method = 4300116589748219765L)
	private void sendSuccess(final String node, final long id, final int count) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					2314276903191237075L,
					this,
					node,
					new Long(
						id
					),
					new Integer(
						count
					)
				);
			}
			if (!confirmed.contains(id)) {
				Connection.sendTo(
					context, node, EXECUTE_SUCCESS, new Connection.MessageDataProvider() {
						@OnEnterToggle
						private static boolean $ON_ENTER_TOGGLE;
						@OnThrowToggle
						private static boolean $ON_THROW_TOGGLE;
						static {
							RT.onClassInit(
								MethodHandles.lookup().lookupClass(),
								-737804174354127220L,
								-1849197397705822692L
							);
						}

						@Override
						@MethodMetadata(method = -1630219787731298405L)
						public void fillData(Connection.MessageOutputStream outputStream) throws IOException {
							try {
								if ($ON_ENTER_TOGGLE) {
									RT.onEnter(
										-216697578407217975L,
										this,
										outputStream
									);
								}
								outputStream.writeLong(id);
							} catch (Throwable e) {
								if ($ON_THROW_TOGGLE) {
									RT.onThrow(
										e,
										-216697578407217975L,
										this,
										outputStream
									);
								}
								throw e;
							}
						}
					}
				);
				if (count > 0) {
					handler.postDelayed(
						new Runnable() {
							@OnEnterToggle
							private static boolean $ON_ENTER_TOGGLE;
							@OnThrowToggle
							private static boolean $ON_THROW_TOGGLE;
							static {
								RT.onClassInit(
									MethodHandles.lookup().lookupClass(),
									-737804174354127220L,
									-1849301285189175985L
								);
							}

							@Override
							@MethodMetadata(method = -6468596133498239L)
							public void run() {
								try {
									if ($ON_ENTER_TOGGLE) {
										RT.onEnter(
											4398820323415733280L,
											this
										);
									}
									sendSuccess(node, id, count - 1);
								} catch (Throwable e) {
									if ($ON_THROW_TOGGLE) {
										RT.onThrow(
											e,
											4398820323415733280L,
											this
										);
									}
									throw e;
								}
							}
						}, 1000
					);
				}
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					2314276903191237075L,
					this,
					node,
					new Long(
						id
					),
					new Integer(
						count
					)
				);
			}
			throw e;
		}
	}

	/**
	 * Works like sendSuccess; every resend carries the same msg.
	 */
	@MethodMetadata(method = -2032040674964158144L)
	private void sendFail(final String node, final long id, final String msg, final int count) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					1117317798731226792L,
					this,
					node,
					new Long(
						id
					),
					msg,
					new Integer(
						count
					)
				);
			}
			if (!confirmed.contains(id)) {
				Connection.sendTo(
					context, node, EXECUTE_FAILED, new Connection.MessageDataProvider() {
						@OnEnterToggle
						private static boolean $ON_ENTER_TOGGLE;
						@OnThrowToggle
						private static boolean $ON_THROW_TOGGLE;
						static {
							RT.onClassInit(
								MethodHandles.lookup().lookupClass(),
								-737804174354127220L,
								-1849405172668465984L
							);
						}

						@Override
						@MethodMetadata(method = -577828902571499888L)
						public void fillData(Connection.MessageOutputStream outputStream) throws IOException {
							try {
								if ($ON_ENTER_TOGGLE) {
									RT.onEnter(
										1648528163612419744L,
										this,
										outputStream
									);
								}
								outputStream.writeLong(id);
								// Written after the id, so the receiver reads a long and then a
								// UTF string.
								outputStream.writeUTF(msg);
							} catch (Throwable e) {
								if ($ON_THROW_TOGGLE) {
									RT.onThrow(
										e,
										1648528163612419744L,
										this,
										outputStream
									);
								}
								throw e;
							}
						}
					}
				);
				if (count > 0) {
					handler.postDelayed(
						new Runnable() {
							@OnEnterToggle
							private static boolean $ON_ENTER_TOGGLE;
							@OnThrowToggle
							private static boolean $ON_THROW_TOGGLE;
							static {
								RT.onClassInit(
									MethodHandles.lookup().lookupClass(),
									-737804174354127220L,
									-1849509060143692689L
								);
							}

							@Override
							@MethodMetadata(method = 2345097425596430784L)
							public void run() {
								try {
									if ($ON_ENTER_TOGGLE) {
										RT.onEnter(
											-1462751366342918551L,
											this
										);
									}
									sendFail(node, id, msg, count - 1);
								} catch (Throwable e) {
									if ($ON_THROW_TOGGLE) {
										RT.onThrow(
											e,
											-1462751366342918551L,
											this
										);
									}
									throw e;
								}
							}
						}, 1000
					);
				}
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					1117317798731226792L,
					this,
					node,
					new Long(
						id
					),
					msg,
					new Integer(
						count
					)
				);
			}
			throw e;
		}
	}

	/**
	 * Channels are not used by this protocol; only the RT hook runs.
	 */
	@Override
	public void onChannelOpened(String node, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					763100207771361801L,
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
					763100207771361801L,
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
	 * Register phone action executor.
	 *
	 * @param context  Context.
	 * @param queue    Execution queue.
	 * @param clazz    Action class.
	 * @param executor Action executor.
	 * @param <T>      Concrete action type.
	 */
	public static <T extends Serializable> void register(Context context, ExecutionQueue queue, Class<T> clazz, PhoneActionExecutor<T> executor) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-4620849000881276557L,
					null,
					context,
					queue,
					clazz,
					executor
				);
			}
			// Forwards to the instance that Connection.get returns for PhoneActions, so the entry
			// goes into the maps that onMessageReceived reads.
			Connection.get(context, PhoneActions.class).register(queue, clazz, executor);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-4620849000881276557L,
					null,
					context,
					queue,
					clazz,
					executor
				);
			}
			throw e;
		}
	}

	/**
	 * A second registration for the same class replaces both its queue and its executor.
	 */
	@MethodMetadata(method = 2916294182917271040L)
	private <T extends Serializable> void register(ExecutionQueue queue, Class<T> clazz, PhoneActionExecutor<T> executor) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(
					-714003151306091808L,
					this,
					queue,
					clazz,
					executor
				);
			}
			queues.put(clazz, queue);
			executors.put(clazz, executor);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(
					e,
					-714003151306091808L,
					this,
					queue,
					clazz,
					executor
				);
			}
			throw e;
		}
	}

	/**
	 * Custom exception for phone action execution.
	 */
	@UserClass
	public static class PhoneActionException extends Exception {
		@OnEnterToggle
		private static boolean $ON_ENTER_TOGGLE;
		@OnThrowToggle
		private static boolean $ON_THROW_TOGGLE;
		static {
			RT.onClassInit(
				PhoneActionException.class,
				547369190351698497L,
				547369190351698497L
			);
		}

		/**
		 * A string resource id; 0 means none, and then msg is used.
		 */
		@FieldMetadata(field = -1852309362847537464L)
		private int msgRes;
		@FieldMetadata(field = 1664648410355092536L)
		private String msg;

		/**
		 * Only one of the two constructors' values is set; the other field stays 0 or null.
		 */
		public PhoneActionException(int msgRes) {
			this.msgRes = msgRes;
		}

		public PhoneActionException(String msg) {
			this.msg = msg;
		}

		public String getMessage(Context context) {
			try {
				if ($ON_ENTER_TOGGLE) {
					RT.onEnter(
						1073622202237826528L,
						this,
						context
					);
				}
				// A non-zero msgRes is resolved with context.getString; otherwise the plain msg is
				// returned.
				return msgRes != 0 ? context.getString(msgRes) : msg;
			} catch (Throwable e) {
				if ($ON_THROW_TOGGLE) {
					RT.onThrow(
						e,
						1073622202237826528L,
						this,
						context
					);
				}
				throw e;
			}
		}
	}

	/**
	 * Phone action executor.
	 *
	 * @param <T> Concrete action type.
	 */
	public interface PhoneActionExecutor<T extends Serializable> {
		/**
		 * Called on the queue registered for T. Throwing PhoneActionException sends its text to
		 * the node, and any other Exception sends an empty one.
		 */
		void execute(String node, T action) throws Exception, PhoneActionException;
	}
}
