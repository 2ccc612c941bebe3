/*
 * Maps each InstallStatus.AndroidWearAppState ordinal to the case number that
 * Analytics.logPhoneProperties switches on: OK gives 1, OUTDATED gives 2, NOT_INSTALLED gives 3,
 * and any other slot keeps 0, which falls to the default case.
 */
package com.jalnetra.wearlibrary.phone.features;

import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

/**
 * The case numbers of Analytics' switch over InstallStatus.AndroidWearAppState, by ordinal.
 */
@UserClass
class AndroidWearAppStateSwitchMap {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;
	static final int[] CASES;

	static {
		try {
			RT.onClassInit(AndroidWearAppStateSwitchMap.class, -6643748032187303583L, 217066016218058688L);
			{	if($ON_ENTER_TOGGLE) RT.onEnter(2274975904959877528L, null); }
			// The array is sized by the enum's length at run time, so every ordinal indexes inside
			// it.
			CASES = new int[InstallStatus.AndroidWearAppState.values().length];
			// Each entry sits in its own try, so a constant missing at run time leaves only its
			// own slot at 0.
			try {
				CASES[InstallStatus.AndroidWearAppState.OK.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				CASES[InstallStatus.AndroidWearAppState.OUTDATED.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				CASES[InstallStatus.AndroidWearAppState.NOT_INSTALLED.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 2274975904959877528L, null);
			// The Throwable is rethrown, so a failure still fails class initialisation.
			throw e;
		}
	}

}
