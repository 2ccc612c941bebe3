/*
 * Robolectric test checking that the runtime records a crash event for an uncaught exception and
 * still passes the exception to the handler that was installed before it.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashEventTest {

    @Test
    public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // The capturing handler is installed before start, so the runtime finds it as the existing
        // default and can hand exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.set(throwable));
        Application application = RuntimeEnvironment.getApplication();
        RuntimeEvents.start(application);

        IllegalStateException crash = new IllegalStateException("boom");
        // The handler is called directly rather than by throwing, so the test thread survives.
        // After start, getDefaultUncaughtExceptionHandler returns the runtime's handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // assertSame requires the very same exception object to reach the earlier handler, not a
        // copy or a wrapper.
        assertSame(crash, handedOn.get());
        assertTrue(RuntimeEvents.recordedNames(application).contains("crash"));
    }
}
