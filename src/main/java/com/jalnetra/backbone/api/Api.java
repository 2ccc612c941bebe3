package com.jalnetra.backbone.api;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.define.DefineOccurrences;
import com.jalnetra.backbone.api.objects.CatchExceptions;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.api.runtime.RuntimeHolder;

/**
 * A set of static library utility methods.
 */
@Keep
public class Api {

	/**
	 * Defines an event.
	 * 
	 * @param name
	 *            The name of the event to define.
	 * @return An object for defining the event's content.
	 */
	public static DefineOccurrences defineEvent(String name) {
		// Every call goes through RuntimeHolder.get(), so what each method returns depends on the
		// runtime installed there.
		return RuntimeHolder.get().defineEvent(name);
	}

	/**
	 * Undefines a previously defined event.
	 * 
	 * @param name
	 *            The name of the event to undefine.
	 */
	public static void undefineEvent(String name) {
		RuntimeHolder.get().undefineEvent(name);
	}

	/**
	 * Creates an object for setting up a new event.
	 * 
	 * @return An event.
	 */
	public static EventData event() {
		return RuntimeHolder.get().event();
	}

	/**
	 * Creates an event with the specified message.
	 * 
	 * @param value
	 *            The message to use for the event.
	 * 
	 * @return A new event.
	 */
	public static EventData event(Object value) {
		// Passing a CatchExceptions picks the overload below, which stores the wrapper itself as
		// the value rather than the result of calling it.
		return RuntimeHolder.get().event().setValue(value);
	}
	
	/**
	 * Creates an event with a function wrapped in an {@link CatchExceptions} object.
	 * 
	 * @param arg The message to use for the event.
	 * 
	 * @return A new event.
	 */
	public static EventData event(CatchExceptions<?> arg) {
		return RuntimeHolder.get().event().setValue(arg);
	}

	/**
	 * Creates an event intended to mark a property (typically useful for
	 * user properties).
	 * 
	 * @return An event with its <code>isProperty</code> flag set.
	 */
	public static EventData property() {
		// A property is an ordinary event with its property flag set; the overloads below add a
		// value to it the same way event(...) does.
		return RuntimeHolder.get().event().setIsProperty(true, false);
	}

	/**
	 * Creates a property with the given value (typically useful for user
	 * properties).
	 * 
	 * @param value
	 *            The value of the property
	 * @return An event with its <code>isProperty</code> flag set.
	 */
	public static EventData property(Object value) {
		return RuntimeHolder.get().event().setIsProperty(true, false).setValue(value);
	}

	/**
	 * Creates a property with the given value (typically useful for user
	 * properties).
	 * 
	 * @param arg
	 *            The value of the property
	 * 
	 * @return An event with its <code>isProperty</code> flag set.
	 */
	public static EventData property(CatchExceptions<?> arg) {
		return RuntimeHolder.get().event().setIsProperty(true, false).setValue(arg);
	}

	/**
	 * Creates a identifier string that is associated with the given object.
	 * 
	 * @param object
	 *            The object to identify.
	 * 
	 * @return A string for the given object
	 */
	public static String identifier(Object object) {
		return RuntimeHolder.get().identifier(object);
	}

	/**
	 * Creates an anonymous user ID from an arbitrary string.
	 * 
	 * @param id
	 *            The identifier to anonymize.
	 * 
	 * @return An anonymous ID.
	 */
	public static String anonymous(CharSequence id) {
		return RuntimeHolder.get().anonymous(id);
	}
	
	/**
	 * Safely calls a function and returns its value. If the function
	 * throws, the exception is caught and <code>null</code> is returned.
	 * 
	 * @param function The function to call
	 * 
	 * @return The function's returned value or <code>null</code> if an exception occurred.
	 */
	public static <T> T catch_(CatchExceptions<T> function) {
		try {
			// Catches Throwable, so Errors are swallowed too. A function that returns null cannot
			// be told apart from one that threw.
			return function.getValue();
		} catch (Throwable e) {
			// do nothing
		}
		
		return null;
	}

	public static String getAppId() {
		return RuntimeHolder.get().getAppId();
	}

	public static String getAppVersionName() {
		return RuntimeHolder.get().getAppVersionName();
	}
	
	public static int getAppVersionCode() {
		return RuntimeHolder.get().getAppVersionCode();
	}
	
	public static String getAppName() {
		return RuntimeHolder.get().getAppName();
	}
	
	public static String getBuildVariantName() {
		return RuntimeHolder.get().getBuildVariantName();
	}

	public static boolean isWatchDevice() {
		return RuntimeHolder.get().isWatchDevice();
	}

	public static long getDeviceTotalMemory() {
		return RuntimeHolder.get().getDeviceTotalMemory();
	}

	public static String getDeviceFeaturesText() {
		return RuntimeHolder.get().getDeviceFeatureText();
	}
	
	public static String getDisplayMetricsText() {
		return RuntimeHolder.get().getDisplayMetricsText();
	}
	
	public static long getInstallTime() {
		return RuntimeHolder.get().getInstallTime();
	}
	
	public static long getLastUpdateTime() {
		return RuntimeHolder.get().getLastUpdateTime();
	}
	
	public static boolean hasBeenUpdated() {
		// An install time equal to the last update time means the app has not been updated since
		// install. The two times come from separate runtime calls.
		return getInstallTime() != getLastUpdateTime();
	}
	
	public static long getTimeSinceInstall() {
		return RuntimeHolder.get().getTimeSinceInstall();
	}
	
	public static boolean isMainProcess() {
		return RuntimeHolder.get().isMainProcess();
	}
	
	public static String getProcessName() {
		return RuntimeHolder.get().getProcessName();
	}
	
	public static boolean isMainThread() {
		return RuntimeHolder.get().isMainThread();
	}
	
	public static <T> T this_(Class<T> type) {
		return RuntimeHolder.get().getThis(type);
	}

}
