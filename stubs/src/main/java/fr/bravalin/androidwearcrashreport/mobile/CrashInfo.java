package fr.bravalin.androidwearcrashreport.mobile;

/**
 * Stand-in for the crash-report library's crash description (see CrashReport).
 */
public class CrashInfo {
}
