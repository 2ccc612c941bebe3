package com.jalnetra.backbone.runtime;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.integrations.CodeController;
import com.jalnetra.backbone.runtime.integrations.GlobalWindowManager;
import com.jalnetra.backbone.runtime.integrations.InAppBilling;
import com.jalnetra.backbone.runtime.integrations.InstallReferrer;
import com.jalnetra.backbone.runtime.integrations.IntentActions;
import com.jalnetra.backbone.runtime.integrations.NotificationActions;
import com.jalnetra.backbone.runtime.integrations.PackageManagerIntegration;
import com.jalnetra.backbone.runtime.integrations.RuntimeApiImpl;
import com.jalnetra.backbone.runtime.integrations.UncaughtExceptions;
import com.jalnetra.backbone.runtime.integrations.WindowUserInteractionIntercept;
import com.jalnetra.backbone.runtime.network.EventTransmission;
import com.jalnetra.backbone.runtime.probes.ProbesController;
import com.jalnetra.backbone.runtime.state.AppState;
import com.jalnetra.backbone.runtime.state.AtomicIdentifiers;
import com.jalnetra.backbone.runtime.state.ProcessState;
import com.jalnetra.backbone.runtime.util.NotificationUtil;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.Storage;

import java.io.File;

/**
 * Static entry points called by hooks in app code. Most of them swallow and log any Throwable so a
 * runtime fault never reaches the host app. The do_* methods perform the real platform call
 * themselves and do not catch.
 */
public class RT {

	/**
	 * Guards the one-time setup in onContext against concurrent callers.
	 */
	private static Object lock = new Object();

	private static Application application;

	private static String variantName;

	public static Application getApplication() {
		return application;
	}

	public static String getBuildVariantName() {
		return variantName;
	}

	/**
	 * The form the newer callers use; the second flag has no use here.
	 */
	public static void onContext(Object context, long runId, String variantName, String storagePath,
			boolean testing, boolean unused, String probesUrl, String probesAppKey, String eulaAccepted) {
		onContext(context, runId, variantName, storagePath, testing, probesUrl, probesAppKey, eulaAccepted);
	}

	public static void onContext(Object context, long runId, String variantName,
			String storagePath, boolean testing, String probesUrl, String probesAppKey, String eulaAccepted) {
		try {
			synchronized (lock) {
				// Setup runs at most once. After application is set, every later call returns
				// here, including after an early exit or a failure further down.
				if (application != null) {
					return;
				}

				// Below API 14 nothing is set, application stays null, and every hook below skips
				// its work or falls back to the plain platform call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Application application = getApplication(context);
					if (application != null) {
						// Set before the gone-marker check, so a run stopped by that marker also
						// ignores later onContext calls.
						RT.application = application;
						RT.variantName = variantName;

						Storage.init(storagePath);

						// Do not start if the "gone" marker file exists
						File expiredFile = Storage.getGoneFilePath(application, eulaAccepted);
						if (expiredFile != null && expiredFile.exists()) {
							return;
						}

						AppState.init(testing);
						RuntimeApiImpl.init();

						// Computed once here and passed to both HookController.init and
						// ProbesController.init.
						boolean isFirstRun = ProcessState.checkIsFirstRun();

						AtomicIdentifiers.init();
						NotificationUtil.init();

						// The init calls must come before the onApplicationCreate calls below,
						// including HookController's own.
						HookController.init(isFirstRun);
						ProbesController.init(isFirstRun, runId, probesUrl, probesAppKey);
						GlobalWindowManager.init();
						UncaughtExceptions.init();
						EventTransmission.init(eulaAccepted);
						PackageManagerIntegration.onApplicationCreate();
						HookController.onApplicationCreate();
						InstallReferrer.onApplicationCreate();
						InAppBilling.onApplicationCreate();
					}
				}
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	/**
	 * Returns null when context is not a Context, or when its application context is not an
	 * Application.
	 */
	private static Application getApplication(Object context) {
		if (context instanceof Application) {
			return (Application) context;

		} else if (context instanceof Context) {
			if (((Context) context).getApplicationContext() instanceof Application) {
				return (Application) ((Context) context).getApplicationContext();
			}
		}

		return null;
	}

	/**
	 * Reads the hashes from the class's @ClassMetadata, then does what the three-argument form does.
	 */
	public static void onClassInit(Class<?> clazz) {
		ClassMetadata metadata = clazz.getAnnotation(ClassMetadata.class);
		if (metadata != null) {
			onClassInit(clazz, metadata.container(), metadata.clazz());
		}
	}

	/**
	 * This does not check application, so it also runs before setup or when setup was skipped.
	 */
	public static void onClassInit(Class<?> clazz, long id, long clazzHash) {
		try {
			CodeController.onClassInit(clazz, id, clazzHash);
			HookController.onClassInit(id, clazzHash);
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	/**
	 * Windows go through the intercept only after setup. Otherwise the view is added directly. If
	 * self is neither kind of manager, the call is dropped.
	 */
	public static void do_addView(Object self, View view, ViewGroup.LayoutParams params) {
		if (self instanceof WindowManager && application != null) {
			WindowUserInteractionIntercept.addWindowManagerView((WindowManager) self, view, params);
		} else if (self instanceof ViewManager) {
			((ViewManager) self).addView(view, params);
		}
	}

	public static void do_removeView(Object self, View view) {
		if (self instanceof WindowManager && application != null) {
			WindowUserInteractionIntercept.removeWindowManagerView((WindowManager) self, view);
		} else if (self instanceof ViewManager) {
			((ViewManager) self).removeView(view);
		}
	}

	public static void on_startIntentSenderForResult(Object self, IntentSender intent, int requestCode,
			Intent toFillIn, int flagsMask, int flagsValues, int extraFlags) {
		try {
			if (application != null) {
				InAppBilling.on_startIntentSenderForResult(self, intent, requestCode, toFillIn, flagsMask,
						flagsValues, extraFlags);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void on_notify(Object self, int id, Notification notification) {
		try {
			if (application != null && self instanceof NotificationManager) {
				NotificationActions.onNotification(null, id, notification);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	/**
	 * Before setup this is the plain platform PendingIntent.getActivity call.
	 */
	public static PendingIntent do_getActivity(Context context, int requestCode,
			Intent intent, int flags) {
		if (application != null) {
			return NotificationActions.getActivity(context, requestCode, intent, flags, null);
		} else {
			return PendingIntent.getActivity(context, requestCode, intent, flags);
		}
	}

	public static void onNewIntent(Object self, Intent intent) {
		try {
			if (application != null) {
				if (self instanceof Activity) {
					NotificationActions.onIntent((Activity) self, intent);
				}
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}
	
	public static void on_startActivity(Object self, Intent intent) {
		// This public form has no options bundle and passes null.
		RT.on_startActivity(self, intent, null);
	}

	private static void on_startActivity(Object self, Intent intent, Bundle options) {
		try {
			if (application != null) {
				if (self instanceof Context) {
					IntentActions.on_startActivity((Context) self, intent, options);
				}
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void on_getSkuDetails(Bundle self, Object context, int version,
			String packageName, String sku, Bundle skus) {
		try {
			if (application != null) {
				InAppBilling.on_getSkuDetails(self, context, version, packageName, sku, skus);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void on_getBuyIntent(Bundle self, Object context, int version,
			String packageName, String sku, String type, String developerPayload) {
		try {
			if (application != null) {
				InAppBilling.on_getBuyIntent(self, context, version, packageName, sku,
						type, developerPayload);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onInitAppCompatPopupWindow(Object self, Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		try {
			if (application != null) {
				// self is cast unchecked. A ClassCastException is caught and logged below like any
				// other failure.
				GlobalWindowManager.onPopupWindowCreated((PopupWindow) self);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onActivityResult(Object self, int requestCode, int resultCode, Intent data) {
		try {
			if (application != null) {
				InAppBilling.onActivityResult(self, requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onThrow(Throwable throwable, long methodHash,
			Object ret, Object v0, Object v1, Object v2, Object v3, Object v4) {
		try {
			// Only hashes in the active set reach HookController. These overloads differ only in
			// how many values they carry, from none up to five.
			if (CodeController.activeOnThrowMethodHashes.contains(methodHash)) {
				HookController.onThrow(methodHash, throwable, ret, v0, v1, v2, v3, v4);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onThrow(Throwable throwable, long methodHash,
			Object ret, Object v0, Object v1, Object v2, Object v3) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodHash)) {
				HookController.onThrow(methodHash, throwable, ret, v0, v1, v2, v3);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onThrow(Throwable throwable, long methodHash,
			Object ret, Object v0, Object v1, Object v2) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodHash)) {
				HookController.onThrow(methodHash, throwable, ret, v0, v1, v2);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onThrow(Throwable throwable, long methodHash,
			Object ret, Object v0, Object v1) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodHash)) {
				HookController.onThrow(methodHash, throwable, ret, v0, v1);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onThrow(Throwable throwable, long methodHash,
			Object ret, Object v0) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodHash)) {
				HookController.onThrow(methodHash, throwable, ret, v0);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onThrow(Throwable throwable, long methodHash,
			Object ret) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodHash)) {
				HookController.onThrow(methodHash, throwable, ret);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	/**
	 * The array form covers calls whose arguments do not fit the fixed-arity overloads below. Like
	 * onThrow, it checks the active hash set, not application.
	 */
	public static void onEnter(long methodHash, Object ret, Object[] values) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, values);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onEnter(long methodHash, Object ret, Object v0,
			Object v1, Object v2, Object v3, Object v4) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, v0, v1, v2, v3, v4);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onEnter(long methodHash, Object ret, Object v0,
			Object v1, Object v2, Object v3) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, v0, v1, v2, v3);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onEnter(long methodHash, Object ret, Object v0,
			Object v1, Object v2) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, v0, v1, v2);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onEnter(long methodHash, Object ret, Object v0,
			Object v1) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, v0, v1);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onEnter(long methodHash, Object ret, Object v0) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, v0);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	/**
	 * The int and boolean overloads pass the argument through with its primitive type instead of
	 * as Object.
	 */
	public static void onEnter(long methodHash, Object ret, int v0) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, v0);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onEnter(long methodHash, Object ret, boolean v0) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret, v0);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}

	public static void onEnter(long methodHash, Object ret) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodHash)) {
				HookController.onEnter(methodHash, ret);
			}
		} catch (Throwable e) {
			RuntimeLog.wtf("Runtime Error", e);
		}
	}
}
