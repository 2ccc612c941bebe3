package fr.bravalin.androidwearcrashreport.mobile;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

/**
 * Has no members, so loading it only runs the static block.
 */
@UserClass
class CrashInfoInit {
	// Registers this class with the backbone runtime on load
	static {
		RT.onClassInit(CrashInfoInit.class, -2678463949694096704L, -7138776929873379031L);
	}
}
