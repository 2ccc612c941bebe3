package com.jalnetra.backbone.runtime.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A string kept in a file and guarded by a separate lock file so several processes see one value.
 * Java file locks belong to the whole process and overlapping ones within it are rejected, so
 * threadLock serializes threads first.
 */
public class FileBasedInterProcessShare {
    private final Object threadLock = new Object();
    private final File file;
    private final File lockFile;

    public FileBasedInterProcessShare(File file, File lockFile) {
        this.file = file;
        this.lockFile = lockFile;
    }

    /**
     * Initialize the file with a default value if the file hasn't been initialized yet. Write operation.
     * 
     * @param defaultValue the value to write if the file doesn't exist
     */
    public void init(String defaultValue) {
        try {
            synchronized (threadLock) {
                // Exclusive lock so the existence check and the write act as one step across
                // processes.
                FileBasedInterProcessLock lock = new FileBasedInterProcessLock(lockFile, false);
                try {
                    lock.lock();

                    if (!file.exists()) {
                        write(file, defaultValue);
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            // Failures are logged, not thrown; the file may stay uninitialized.
            RuntimeLog.wtf("FileBasedInterProcessShare", e);
        }
    }

    /**
     * Read the value from the file. Read operation.
     * 
     * @return the value of the file, or null if it hasn't been initialized
     */
    public String get() {
        try {
            synchronized (threadLock) {
                // Shared lock: readers in several processes may overlap, but not with a writer.
                FileBasedInterProcessLock lock = new FileBasedInterProcessLock(lockFile, true);
                try {
                    lock.lock();

                    if (!file.exists()) {
                        return null;
                    }

                    return read(file);
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            RuntimeLog.wtf("FileBasedInterProcessShare", e);
            return null;
        }
    }

    /**
     * Write a value to the file. Write operation.
     * 
     * @param value the value to write
     */
    public void set(String value) {
        try {
            synchronized (threadLock) {
                FileBasedInterProcessLock lock = new FileBasedInterProcessLock(lockFile, false);
                try {
                    lock.lock();

                    write(file, value);
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            RuntimeLog.wtf("FileBasedInterProcessShare", e);
        }
    }

    private static void write(File file, String value) throws IOException {
        // Truncates the old content; sync forces the bytes to disk before the lock is released.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Encodes with the platform default charset, as read() decodes with it; both must
            // agree.
            fos.write(value.getBytes());
            fos.getFD().sync();
        } finally {
            fos.close();
        }
    }

    private static String read(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[16000];
            int read;

            while ((read = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }

            return bos.toString();
        } finally {
            fis.close();
        }
    }
}
