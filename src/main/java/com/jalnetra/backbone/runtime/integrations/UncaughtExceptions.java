/*
 * Installs a process-wide handler for uncaught exceptions that reports the crash through
 * HookController, then gives ServerOut up to FLUSH_TIMEOUT_MS to send pending events before
 * passing the exception on to the handler that was set before. Each call to init wraps whatever
 * handler is current at that moment.
 */
package com.jalnetra.backbone.runtime.integrations;

import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.network.ServerOut;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

public class UncaughtExceptions {
  /**
   * Maximum time to wait for pending events to be sent before the
   * previous uncaught exception handler is invoked.
   */
  public static final int FLUSH_TIMEOUT_MS = 1500;

  public static void init() {
    final Thread.UncaughtExceptionHandler previous
        = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread thread, Throwable throwable) {
        try {
          // Reported before the flush so that anything this queues can still be sent by it.
          HookController.onUncaughtException(thread, throwable);
          final long start = System.currentTimeMillis();
          RuntimeLog.d("Flush", "Initiating uncaught exception flush.");
          // ServerOut.flush returns false when it runs out of time; either way the crash goes on
          // to the previous handler.
          if (ServerOut.flush(FLUSH_TIMEOUT_MS)) {
            RuntimeLog.d("Flush", "Flush successful: elapsed " +
                (System.currentTimeMillis() - start) + "ms.");
          } else {
            RuntimeLog.d("Flush", "Could not flush within allotted time of "
                + FLUSH_TIMEOUT_MS + "ms.");
          }
        } catch (Throwable fallback) {
          // A failing hook or flush is only logged, so the previous handler still receives the
          // original exception.
          RuntimeLog.wtf("Runtime Error", fallback);
        }
        previous.uncaughtException(thread, throwable);
      }
    });
  }

}
