/*
 * Holds a shared or exclusive java.nio lock on a whole file between lock and unlock, so separate
 * processes can exclude each other; lock does nothing while a lock is already held, and unlock
 * releases it by closing the file.
 */
package com.jalnetra.backbone.runtime.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileBasedInterProcessLock {
    private final File file;
    private final boolean shared;

    private RandomAccessFile raf;
    private FileLock lock;

    public FileBasedInterProcessLock(File file, boolean shared) {
        this.file = file;
        this.shared = shared;
    }

    public void lock() throws IOException {
        if (lock != null)
            return;

        raf = new RandomAccessFile(file, "rw");
        try {
            // The range from 0 to Long.MAX_VALUE covers the file however large it grows, and the
            // call blocks until the lock is granted.
            lock = raf.getChannel().lock(0, Long.MAX_VALUE, shared);
        } catch (IOException | RuntimeException e) {
            // On failure the file is closed and raf cleared, so a later lock call starts afresh.
            try {
                raf.close();
            } catch (IOException e2) {
            }
            raf = null;
            throw e;
        }
    }

    public void unlock() throws IOException {
        if (raf == null)
            return;

        try {
            raf.close();
        } finally {
            raf = null;
            lock = null;
        }
    }
}
