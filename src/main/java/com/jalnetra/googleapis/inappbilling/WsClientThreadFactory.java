package com.jalnetra.googleapis.inappbilling;

import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

import java.util.concurrent.ThreadFactory;

/**
 * Names every thread it makes "WS client". client and service are stored here but newThread never
 * reads them.
 */
@UserClass
class WsClientThreadFactory implements ThreadFactory {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	final GooglePlayInAppBillingService.WsClient client;
	final GooglePlayInAppBillingService service;
	static {
		RT.onClassInit(WsClientThreadFactory.class, -2641330256762044119L, 1608404832482120528L);
	}

	WsClientThreadFactory(final GooglePlayInAppBillingService.WsClient wsClient,
			final GooglePlayInAppBillingService googlePlayInAppBillingService) {
		super();
		this.client = wsClient;
		this.service = googlePlayInAppBillingService;
	}

	@Override
	@MethodMetadata(method = 2481891917254298835L)
	public Thread newThread(final Runnable runnable) {
		try {
			if (WsClientThreadFactory.$ON_ENTER_TOGGLE) {
				RT.onEnter(5249127656323563292L, this, runnable);
			}
			final Thread created = new Thread(runnable);
			created.setName("WS client");
			return created;
		}
		catch (Throwable t) {
			if (WsClientThreadFactory.$ON_THROW_TOGGLE) {
				RT.onThrow(t, 5249127656323563292L, this, runnable);
			}
			throw t;
		}
	}

}
