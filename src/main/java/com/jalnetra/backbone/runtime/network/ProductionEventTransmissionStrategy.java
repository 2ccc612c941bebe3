/*
 * Buffers log entries in memory, groups them into newline-delimited JSON files on disk, and
 * uploads those files to a reporting endpoint in the background. add() puts entries on a queue.
 * init() starts a disk-writer thread that drains the queue into a temporary file, renames each
 * finished file into an outgoing directory and wakes a networking thread, which posts every
 * outgoing file in one HTTPS request and deletes them on success. A barrier entry queued by
 * flush() makes the writer close its current file, and two conditions on one lock let flush() wait
 * first for disk and then for upload. init() must run before any queued entry leaves memory.
 */
package com.jalnetra.backbone.runtime.network;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.state.AppState;
import com.jalnetra.backbone.runtime.state.AtomicIdentifiers;
import com.jalnetra.backbone.runtime.util.FileBasedInterProcessLock;
import com.jalnetra.backbone.runtime.util.NetworkUtil;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.Storage;
import com.jalnetra.backbone.runtime.util.UUIDUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

public class ProductionEventTransmissionStrategy implements EventTransmissionStrategy {

    /**
     * A file is closed after this long with no new entry, so a lone entry is staged after about
     * one second.
     */
    private static final int DISK_FLUSH_AFTER_IDLE_TIME = 1000; // 1 second
    /**
     * Caps how long one file keeps collecting. The check runs only between polls, so a file can
     * stay open up to one idle interval past it. It is also the pause after a failed disk write.
     */
    private static final int DISK_FLUSH_AFTER_MAX_TIME = 10000; // 10 seconds

    /**
     * Backoff starts here and doubles after each sleep up to the maximum: 4, 8, 16, 32 and 64
     * seconds, then 128 for every later sleep, each with up to one second of random jitter added.
     */
    private static final int NETWORK_INITIAL_BACKOFF_TIME = 4000; // 4 seconds
    private static final int NETWORK_MAX_BACKOFF_TIME = 128000; // 4 seconds * 2^5 = 128 seconds

    /**
     * Compared by reference only, so no real entry can be mistaken for it, and it is never written
     * to a file.
     */
    private static final LogEntry BARRIER_LOG_ENTRY = new LogEntry(); // sentinel value
    /**
     * Set by the networking thread on HTTP 410. After that add() drops entries and the writer
     * exits the next time it reaches its loop test.
     */
    private AtomicBoolean goneEncountered = new AtomicBoolean(false);

    private final BlockingQueue<LogEntry> logEntryQueue = new LinkedBlockingQueue<>();
    /**
     * The writer notifies on this after each rename into the outgoing directory, and the
     * networking thread waits on it while that directory holds no .json files.
     */
    private final Object networkFilesAvailableNotificationLock = new Object();
    private final Object networkAvailableNotificationLock = new Object();

    /**
     * Guards only the two flush conditions. flush() holds it while queueing its barrier, so the
     * writer cannot signal between that add and the await.
     */
    private final ReentrantLock conditionLock = new ReentrantLock();
    private final Condition allEventsWrittenToDisk = conditionLock.newCondition();
    private final Condition allFilesSent = conditionLock.newCondition();

    /**
     * Lives in the outgoing directory, but its .lock name keeps it out of getNetworkFiles(), which
     * accepts only names ending in .json.
     */
    private File getNetworkingInterProcessLockFile() throws IOException {
        return new File(getOutgoingDirectory(), "networking.lock");
    }

    /**
     * Per File.listFiles, the result is null when the directory cannot be listed.
     */
    private File[] getNetworkFiles() {
        return getOutgoingDirectory().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".json");
            }
        });
    }

    private File getOutgoingDirectory() {
        return Storage.getBackboneNoBackupFilesSubDirectory(RT.getApplication(), "logfiles-outgoing");
    }

    /**
     * Each call names a new random file in the temporary directory, so a file being written is
     * never listed for upload until it is renamed into the outgoing directory under the same name.
     */
    private File getCurrentOutputFile() {
        return new File(Storage.getBackboneNoBackupFilesSubDirectory(RT.getApplication(), "logfiles-tmp"), UUID.randomUUID().toString() + ".json");
    }

    /**
     * Starts both worker threads and registers the network listener. reportUrlString is used both
     * to build the upload URL and to locate the gone file.
     */
    @Override
    public void init(final String reportUrlString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeLog.d("Cache", "Writing thread started");
                final List<LogEntry> events = new ArrayList<>();
                // Checked only between batches: a thread already blocked in take() keeps waiting
                // after the flag is set.
                while (!goneEncountered.get()) {
                    try {
                        // Signals only when nothing is pending, meaning the previous batch was
                        // staged and events was cleared, or nothing has arrived yet, and nothing
                        // is queued: a flush that queued its barrier behind further events waits
                        // for them. After a failed write the retained events keep this from firing.
                        conditionLock.lock();
                        try {
                            if (events.isEmpty() && logEntryQueue.isEmpty()) {
                                allEventsWrittenToDisk.signalAll();
                            }
                        } finally {
                            conditionLock.unlock();
                        }
                        RuntimeLog.d("Cache", "Waiting for next event.");
                        // Blocks with no timeout, so a file is opened only once there is something
                        // to put in it.
                        LogEntry logEntry = logEntryQueue.take();
                        // A barrier that arrives with nothing pending ends no file. It only loops
                        // back so the empty-state signal above fires for flush. Events kept after a
                        // failed write are written again with it.
                        if (logEntry == BARRIER_LOG_ENTRY && events.isEmpty()) {
                            continue;
                        }
                        events.add(logEntry);

                        File currentOutputFile = getCurrentOutputFile();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(currentOutputFile)) {
                            try (Writer writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream))) {
                                // Starts at 0 for each new file, so entries kept from a failed
                                // earlier write are written again first.
                                int startOfUnwritten = 0;
                                boolean receivedBarrier = false;
                                long startTime = System.currentTimeMillis();
                                while (true) {
                                    // Entries are unwritten right after take() or poll() added
                                    // one. The whole queue is then drained, so a burst is written
                                    // in one pass rather than one poll per entry.
                                    if (events.size() != startOfUnwritten) {
                                        logEntryQueue.drainTo(events);
                                        for (int i = startOfUnwritten; i < events.size(); i++) {
                                            logEntry = events.get(i);
                                            // A barrier closes the file only after the rest of the
                                            // drained batch is written. For example, queue [e1,
                                            // barrier, e2] writes e1 and e2, then closes.
                                            if (logEntry == BARRIER_LOG_ENTRY) {
                                                receivedBarrier = true;
                                            } else {
                                                writer.write(logEntry.toJsonObject().toString());
                                                writer.write('\n');
                                            }
                                        }
                                        startOfUnwritten = events.size();
                                        if (receivedBarrier) {
                                            RuntimeLog.d("Cache", "Received flush. Finishing up file.");
                                            break;
                                        }
                                        continue;
                                    }

                                    // break after 10 seconds
                                    if (System.currentTimeMillis() - startTime >= DISK_FLUSH_AFTER_MAX_TIME) {
                                        RuntimeLog.d("Cache", "Collected events for " + DISK_FLUSH_AFTER_MAX_TIME + "ms. Finishing up file.");
                                        break;
                                    }

                                    // break after (at most) 1 second without any events
                                    logEntry = logEntryQueue.poll(DISK_FLUSH_AFTER_IDLE_TIME, TimeUnit.MILLISECONDS);
                                    if (logEntry == null) {
                                        RuntimeLog.d("Cache", "No events for " + DISK_FLUSH_AFTER_IDLE_TIME + "ms. Finishing up file.");
                                        break;
                                    } else {
                                        events.add(logEntry);
                                    }
                                }

                                // Flushing the writer and then syncing the descriptor puts the
                                // data on storage before the rename makes the file visible to the
                                // uploader.
                                writer.flush();
                                fileOutputStream.getFD().sync();
                            }
                        }

                        // On failure the catch below keeps events, so the same entries go into a
                        // new file once another entry or barrier arrives.
                        if (!currentOutputFile.renameTo(new File(getOutgoingDirectory(), currentOutputFile.getName()))) {
                            throw new IOException("Could not move file to outgoing directory");
                        }

                        // Notified under the monitor and after the rename, so the networking
                        // thread's listing under the same monitor either sees the file or is
                        // already waiting.
                        synchronized (networkFilesAvailableNotificationLock) {
                            networkFilesAvailableNotificationLock.notify();
                        }
                        RuntimeLog.d("Cache", "Staged file with " + events.size() + " events for network I/O: " + currentOutputFile.getName());
                        // Clearing here is what lets the next loop pass signal
                        // allEventsWrittenToDisk.
                        events.clear();
                    } catch (Throwable e) {
                        RuntimeLog.wtf("Error writing events to disk", e);
                        try {
                            // The pause keeps a lasting fault from spinning the loop.
                            Thread.sleep(DISK_FLUSH_AFTER_MAX_TIME);
                        } catch (InterruptedException e2) {
                            RuntimeLog.d("Cache", "Unexpected InterruptedException", e2);
                        }
                    }
                }
                RuntimeLog.d("Cache", "HTTP GONE encountered - exiting thread");
            }
        }, "a4backbone disk writer").start();

        // RETRY THREAD

        new Thread(new Runnable() {
            // Shared by every backoff path: no internet, opt-out and failed uploads all lengthen
            // the same delay.
            private int currentBackoffTimeMillis = NETWORK_INITIAL_BACKOFF_TIME;
            private Random random = new Random();

            @Override
            public void run() {
                RuntimeLog.d("Networking", "Thread started");
                FileBasedInterProcessLock lock;

                while (true) {
                    try {
                        // wait for data to be ready for transmission
                        while (true) {
                            File[] files = getNetworkFiles();
                            if (files != null && files.length != 0) {
                                RuntimeLog.d("Networking", "Found " + files.length + " files ready for transmission.");
                                break;
                            }

                            // Reached only when the listing is empty, so a waiting flush() is
                            // released once no staged file remains.
                            conditionLock.lock();
                            try {
                                allFilesSent.signalAll();
                            } finally {
                                conditionLock.unlock();
                            }

                            // The directory is listed again after every wake-up, so a notify sent
                            // while this thread was busy elsewhere does not leave files unsent. It is
                            // also listed under the lock before waiting: the writer renames a file
                            // before it notifies under that lock, so no notify is missed.
                            synchronized (networkFilesAvailableNotificationLock) {
                                files = getNetworkFiles();
                                if (files == null || files.length == 0) {
                                    RuntimeLog.d("Networking", "No files ready for transmission - sleeping...");
                                    networkFilesAvailableNotificationLock.wait();
                                }
                            }
                        }

                        // Both gates sleep with backoff instead of waiting on a condition. Only a
                        // network-change notify or the timeout ends each sleep.
                        while (!NetworkUtil.mayHaveInternet()) {
                            RuntimeLog.d("Networking", "No internet");
                            sleepBackoff();
                        }

                        while (!AppState.optInSendingEnabled()) {
                            RuntimeLog.d("Networking", "Opt-out");
                            sleepBackoff();
                        }

                        // Released in the finally below on every path, including the early
                        // continue. The directory is listed again under the lock because the
                        // earlier listing may be stale.
                        lock = new FileBasedInterProcessLock(getNetworkingInterProcessLockFile(), false);
                        lock.lock();

                        File[] files;
                        try {
                            files = getNetworkFiles();
                            if (files.length == 0) {
                                continue; // files may have gone away between determining files are in place and acquiring lock
                            }

                            // DO TRANSMISSION
                            RuntimeLog.d("Networking", "Starting transmission of " + files.length + " network files.");

                            String reportIDStr = UUIDUtil.toShortString(UUID.randomUUID());
                            // Each attempt gets a new reportId and clientTime, so a retried upload
                            // of the same files carries new values. formatVersion is fixed at 2.
                            String urlStr = NetworkUtil.toServerUrl(reportUrlString) + "?clientTime=" + System.currentTimeMillis() + "&formatVersion=" + 2 + "&deviceId=" + AtomicIdentifiers.getDeviceId() + "&reportId=" + reportIDStr + "&currentSessionId=" + AtomicIdentifiers.getCurrentSessionId();

                            HttpsURLConnection connection = (HttpsURLConnection) new URL(urlStr).openConnection();
                            connection.setDoOutput(true);
                            connection.setConnectTimeout(10000);
                            connection.setReadTimeout(60000);
                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("Content-Type", "application/stream+json");

                            // Files are copied in 64 KiB chunks straight into one body. Each file
                            // is a sequence of newline-ended JSON lines, so their concatenation is
                            // still one line per entry.
                            byte[] buf = new byte[64 * 1024];
                            try (OutputStream outputStream = connection.getOutputStream()) {
                                for (File file : files) {
                                    // An empty file is only logged. It is still sent and adds no
                                    // bytes.
                                    if (file.length() == 0) {
                                        RuntimeLog.wtf("Empty file encountered sending log files", new IOException("Empty file encountered"));
                                    }

                                    try (FileInputStream inputStream = new FileInputStream(file)) {
                                        while (true) {
                                            int len = inputStream.read(buf, 0, buf.length);
                                            if (len >= 0) {
                                                outputStream.write(buf, 0, len);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Only 200 and 202 count as delivered.
                            int responseCode = connection.getResponseCode();
                            if (responseCode != HttpsURLConnection.HTTP_OK && responseCode != HttpsURLConnection.HTTP_ACCEPTED) {
                                // 410 ends the thread: files stay on disk, an empty gone file is
                                // created for the report URL, and allFilesSent is not signalled
                                // again.
                                if (responseCode == HttpsURLConnection.HTTP_GONE) {
                                    RuntimeLog.d("Networking", "HTTP GONE encountered: exiting thread.");
                                    goneEncountered.set(true);
                                    File goneFilePath = Storage.getGoneFilePath(RT.getApplication(), reportUrlString);
                                    if (goneFilePath != null) {
                                        try {
                                            new FileOutputStream(goneFilePath).close(); // creates file
                                        } catch (IOException e) {
                                            RuntimeLog.wtf("Could not write gone file", e);
                                        }
                                    } else {
                                        RuntimeLog.wtf("Could not calculate gone file path", new Exception());
                                    }
                                    return;
                                } else {
                                    // Any other status leaves the files in place, and they are
                                    // resent whole after a backoff.
                                    throw new IOException("Reporting error: Received non-OK status code: " + responseCode);
                                }
                            }

                            RuntimeLog.d("Networking", "Reported " + files.length + " event files");
                            // Files not yet deleted when a delete fails stay behind and go out
                            // again in the next request.
                            for (File file : files) {
                                if (!file.delete()) {
                                    throw new IOException("Could not delete network file: " + file.getName());
                                }
                            }
                            // Only a successful upload resets the backoff.
                            currentBackoffTimeMillis = NETWORK_INITIAL_BACKOFF_TIME;

                        } finally {
                            lock.unlock();
                        }
                    } catch (IOException e) {
                        RuntimeLog.d("Networking", "Reporting I/O error", e);
                        sleepBackoff();
                        continue;
                    } catch (Throwable e) {
                        RuntimeLog.wtf("Reporting error", e);
                        sleepBackoff();
                        continue;
                    }
                }
            }

            // Waits rather than sleeps so onNetworkChange can cut the pause short. The delay
            // doubles afterwards whether or not the wait ended early.
            private void sleepBackoff() {
                RuntimeLog.d("Networking", "Sleeping for " + currentBackoffTimeMillis / 1000 + " seconds.");
                try {
                    synchronized (networkAvailableNotificationLock) {
                        networkAvailableNotificationLock.wait(currentBackoffTimeMillis + random.nextInt(1000));
                    }
                } catch (InterruptedException e) {
                    RuntimeLog.d("Networking", "Unexpected InterruptedException", e);
                }

                // 64000 doubles to 128000, after which the test fails and the value stays at the
                // maximum.
                if (currentBackoffTimeMillis < NETWORK_MAX_BACKOFF_TIME) {
                    currentBackoffTimeMillis *= 2;
                }
            }
        }, "a4backbone networking").start();

        // Only a change to possible connectivity notifies, waking a networking thread in
        // sleepBackoff().
        NetworkUtil.addOnNetworkChangeListener(new NetworkUtil.OnNetworkChangeListener() {
            @Override
            public void onNetworkChange(boolean mayHaveInternet) {
                if (mayHaveInternet) {
                    RuntimeLog.d("Networking", "Network became available - notifying networking thread...");
                    synchronized (networkAvailableNotificationLock) {
                        networkAvailableNotificationLock.notify();
                    }
                }
            }
        });
    }

    @Override
    public void add(LogEntry logEntry) {
        if (!goneEncountered.get()) {
            logEntryQueue.add(logEntry);
        }
    }

    @Override
    public boolean flush(long timeoutMillis) {
        try {
            conditionLock.lock();
            // Queued while holding conditionLock, so the writer's empty check cannot signal until
            // this thread is awaiting.
            logEntryQueue.add(BARRIER_LOG_ENTRY);

            // With no time budget the barrier is still queued and the current file closes early,
            // but the call returns false without waiting.
            if (timeoutMillis <= 0) return false;

            long start = System.currentTimeMillis();

            // Wait for all events to be written to disk
            RuntimeLog.d("Flush", "Waiting for all events written to disk.");
            if (!allEventsWrittenToDisk.await(timeoutMillis, TimeUnit.MILLISECONDS)) return false;
            // Time spent on the disk wait comes out of the upload wait. For example, a 5000 ms
            // budget with 1200 ms spent writing leaves 3800 ms.
            long timeLeft = timeoutMillis - (System.currentTimeMillis() - start);
            if (timeLeft <= 0) return false;

            // Wait for all files to be reported
            RuntimeLog.d("Flush", "Waiting for all files reported.");
            // Fires when the networking thread next finds the outgoing directory empty, which may
            // come after uploading files from other batches too.
            return allFilesSent.await(timeLeft, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            RuntimeLog.d("Flush", "Unexpected InterruptedException", e);
            return false;
        } finally {
            conditionLock.unlock();
        }
    }

}
