package com.jalnetra.googleapis.inappbilling;

import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
class GooglePlayInAppBillingService$8 {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;
	/**
	 * Indexed by ResponseCode ordinal. The nine listed constants hold 1 to 9, and any other
	 * constant stays 0, so a switch over this table goes to its default branch for them.
	 */
	static final int[] $SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode;

	static {
		try {
			RT.onClassInit(GooglePlayInAppBillingService$8.class, -3339718794539012688L, 4229234629671902808L);
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(2779038432344053209L, null);
			}
			// Sized from values() at run time so every ordinal that exists has a slot, even if
			// constants are later added or reordered.
			$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode = new int[GooglePlayInAppBillingService.ResponseCode.values().length];
			// Each entry has its own guard. If a constant is absent at run time, only that entry
			// stays 0 and the remaining entries are still filled.
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_OK.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_USER_CANCELED.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_DEVELOPER_ERROR.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_ERROR.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_ITEM_ALREADY_OWNED.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_ITEM_NOT_OWNED.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[GooglePlayInAppBillingService.ResponseCode.RESULT_ITEM_UNAVAILABLE.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
		} catch (Throwable t) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(t, 2779038432344053209L, null);
			}
			// Rethrown unchanged, so class initialisation still fails with the original error.
			throw t;
		}
	}

}
