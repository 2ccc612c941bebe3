package com.jalnetra.wearlibrary.phone.features;

import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
class Analytics$1 {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;
	static final int[] $SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState;

	static {
		try {
			RT.onClassInit(Analytics$1.class, -6643748032187303583L, 217066016218058688L);
			{	if($ON_ENTER_TOGGLE) RT.onEnter(2274975904959877528L, null); }
			$SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState = new int[InstallStatus.AndroidWearAppState.values().length];
			try {
				$SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState[InstallStatus.AndroidWearAppState.OK.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				$SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState[InstallStatus.AndroidWearAppState.OUTDATED.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				$SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState[InstallStatus.AndroidWearAppState.NOT_INSTALLED.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
		} catch (Throwable e) {
			if($ON_THROW_TOGGLE) RT.onThrow(e, 2274975904959877528L, null);
			throw e;
		}
	}

}
