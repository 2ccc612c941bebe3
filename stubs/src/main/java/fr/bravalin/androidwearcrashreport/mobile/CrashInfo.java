package fr.bravalin.androidwearcrashreport.mobile;

/**
 * Stand-in for the crash-report library's crash description (see CrashReport): the watch's thread
 * and its exception with the stack trace.
 */
public class CrashInfo {
    final String thread;
    final String exception;

    CrashInfo(String thread, String exception) {
        this.thread = thread;
        this.exception = exception;
    }
}
