/*
 * Runs the watch's WatchConnectionService under WearApplication. It checks how the service answers
 * a phone asking whether the watch app runs standalone or with its companion, first with nothing
 * chosen and then after the user's choice is saved and the app restarted.
 */
package com.jalnetra.wearlibrary.wear;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.wear.connection.WatchConnectionService;
import com.jalnetra.wearlibrary.wear.features.CompanionApp;
import com.jalnetra.wearweather.AppTestBase;
import com.jalnetra.wearweather.WearApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WatchConnectionServiceTest extends AppTestBase {
    private WatchConnectionService service;

    @Before
    public void startWatch() throws Exception {
        service = Robolectric.setupService(WatchConnectionService.class);
    }

    @Test
    public void standaloneQueryIsAnsweredWithTheCompanionDefault() throws Exception {
        service.onMessageReceived(WearMessages.event("phone-1", "/companionapp_query_standalone", null));

        // With no saved choice, the answer goes back to the asking phone on the companion path.
        assertNotNull(WearMessages.sent("/companionapp_watchapp_companion", "phone-1"));
    }

    @Test
    public void standaloneChoicePersistsAndAnswersThePhone() throws Exception {
        CompanionApp.setUserChoiceStandalone(application);
        // Saving the choice also announces it to all nodes right away.
        assertNotNull(WearMessages.sent("/companionapp_watchapp_standalone", "all nodes"));

        // The restart brings a new connection and runs onCreate again, so the answer below must
        // come from the stored choice.
        restart();
        service.onMessageReceived(WearMessages.event("phone-1", "/companionapp_query_standalone", null));

        assertTrue(CompanionApp.userChoiceStandalone(application));
        assertNotNull(WearMessages.sent("/companionapp_watchapp_standalone", "phone-1"));
    }
}
