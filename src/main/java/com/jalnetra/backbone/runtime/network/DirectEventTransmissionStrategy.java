/*
 * Sends queued log entries to a report URL from one background thread as HTTPS POST requests whose
 * body has one JSON object per line. The thread blocks on the queue, opens a request when an entry
 * arrives and keeps adding entries that arrive within about a second. flush puts a barrier marker
 * on the queue and waits on barrierWaitLock until the thread, finding the queue empty, wakes it or
 * the timeout passes. Nothing is sent until init has started the thread.
 */
package com.jalnetra.backbone.runtime.network;

import com.jalnetra.backbone.runtime.state.AtomicIdentifiers;
import com.jalnetra.backbone.runtime.util.NetworkUtil;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.UUIDUtil;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

public class DirectEventTransmissionStrategy implements EventTransmissionStrategy {
  /**
   * Marker compared by identity; it is never sent and only makes the reporter pass through its
   * empty-queue check.
   */
  private static final LogEntry BARRIER_LOG_ENTRY = new LogEntry();
  private final BlockingQueue<LogEntry> logEntryQueue
      = new LinkedBlockingQueue<LogEntry>();
  private final Object barrierWaitLock = new Object();

  @Override
  public void init(final String reportUrlString) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        RuntimeLog.d("Networking", "Reporting thread started");
        List<LogEntry> tempList = new ArrayList<LogEntry>();
        while (true) {
          try {
            // Skipped when a failed request left entries in tempList, so those are sent again on
            // the next attempt.
            while (tempList.isEmpty()) {
              // Wake up a waiting flush once everything queued so far has been handled
              synchronized (barrierWaitLock) {
                // Checking and notifying under the lock means a flush that has just put a barrier
                // cannot miss the wake-up, because its wait holds the lock until it starts
                // waiting.
                if (logEntryQueue.isEmpty()) {
                  barrierWaitLock.notify();
                }
              }
              LogEntry logEntry = logEntryQueue.take();
              // A barrier is discarded and the loop returns to the empty-queue check, which is
              // what wakes a waiting flush.
              if (logEntry != BARRIER_LOG_ENTRY) {
                RuntimeLog.d("Networking", "Reporting thread woke up");
                tempList.add(logEntry);
                break;
              }
            }

            // Each request carries a fresh report id and the current time, device id and session
            // id as query parameters.
            String requestUrl = reportUrlString + "?clientTime=" + System.currentTimeMillis() +
                "&formatVersion=2" +
                "&deviceId=" + AtomicIdentifiers.getDeviceId() +
                "&reportId=" + UUIDUtil.toShortString(UUID.randomUUID()) +
                "&currentSessionId=" + AtomicIdentifiers.getCurrentSessionId();

            HttpsURLConnection httpsURLConnection
                = (HttpsURLConnection) new URL(requestUrl).openConnection();
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/stream+json");
            try (OutputStream outputStream = httpsURLConnection.getOutputStream();
                 PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(outputStream))) {
              // Keep collecting entries for up to a second while new ones keep arriving
              final long start = System.currentTimeMillis();
              int lastSize = 0;
              // Each pass drains the queue and writes only entries past lastSize, and a pass that
              // finds nothing new ends the body early; entries kept from a failed request are all
              // written on the first pass because lastSize starts at zero.
              while (System.currentTimeMillis() - start < 1000) {
                logEntryQueue.drainTo(tempList);
                if (lastSize == tempList.size()) break;
                while (lastSize < tempList.size()) {
                  LogEntry logEntry = tempList.get(lastSize);
                  if (logEntry != BARRIER_LOG_ENTRY) {
                    printWriter.println(logEntry.toJsonObject().toString());
                  }
                  lastSize++;
                }
              }
            }
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == 200) {
              RuntimeLog.d("Networking", "Reported " + tempList.size() + " events.");
            } else {
              RuntimeLog.d("Networking", "Reporting error: Received non-OK status code: " + responseCode);
            }
            // The list is cleared after any response, including non-200 codes, so only an
            // exception keeps entries for a retry.
            tempList.clear();
          } catch (Throwable fallback) {
            RuntimeLog.wtf("Reporting error", fallback);
            try {
              // Waits ten seconds after a failure so an unreachable server is not retried in a
              // tight loop.
              Thread.sleep(10000);
            } catch (InterruptedException e) {
              RuntimeLog.d("Networking", "Unexpected InterruptedException", e);
            }
          }
        }
      }
    }, "a4backbone reporter").start();
  }

  @Override
  public void add(LogEntry logEntry) {

  }

  @Override
  public boolean flush(long maxTimeToFlush) {
    // Without a likely connection no barrier is queued and the flush reports failure at once.
    if (!NetworkUtil.mayHaveInternet()) {
      return false;
    }
    try {
      if (maxTimeToFlush <= 0) {
        // A zero or negative time only nudges the reporter and does not wait.
        logEntryQueue.put(BARRIER_LOG_ENTRY);
        return false;
      }
      synchronized (barrierWaitLock) {
        logEntryQueue.put(BARRIER_LOG_ENTRY);
        // wait releases the lock so the reporter can take it to notify; the result is whether the
        // queue is empty when the wait ends, by notify or by timeout.
        barrierWaitLock.wait(maxTimeToFlush);
        return logEntryQueue.isEmpty();
      }
    } catch (InterruptedException e) {
      RuntimeLog.d("Flush", "Unexpected InterruptedException", e);
      return false;
    }
  }
}
