package com.jalnetra.backbone.runtime.probes;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.hooks.Hook;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.integrations.RuntimeApiImpl;
import com.jalnetra.backbone.runtime.network.ServerIn;
import com.jalnetra.backbone.runtime.network.ServerOut;
import com.jalnetra.backbone.runtime.util.AudienceUtil;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.Storage;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the probe classes, lets them define their events and activates the hooks of the open
 * events. The probes file downloaded last time is used when it loads; otherwise the probes bundled
 * with the app. A newer probes file is fetched in the background for the next start.
 */
public class ProbesController {
    private static final String PROBES_CLASS = "probes";

    private static final Set<String> definedEvents = new HashSet<String>();

    public static void init(boolean isFirstRun, long runId, String devProbesUrl, String publicProbesUrl) {
        long launchTime = System.currentTimeMillis();
        File probesDir = Storage.getBackboneNoBackupFilesSubDirectory(RT.getApplication(), "probes");
        final File probesFile = new File(probesDir, "current.probes");
        final File downloadFile = new File(probesDir, "download.tmp");

        try {
            ClassLoader loader = getProbesClassLoader(probesFile);
            Class<?> probes = loader.loadClass(PROBES_CLASS);
            String[] classes = (String[]) probes.getField("classes").get(null);
            String[] strings = (String[]) probes.getField("strings").get(null);
            long buildTime = probes.getField("buildtime").getLong(null);

            RuntimeApiImpl.get().setProbesStrings(Arrays.asList(strings));

            List<Event> events = new ArrayList<Event>();
            RuntimeApiImpl.get().getEvents(buildTime, () -> {
                for (String className : classes) {
                    define(loader, className);
                }
            }, events);

            HookController.beginHookDefinitionAfterFirstLoad();
            long now = System.currentTimeMillis();
            for (Event event : events) {
                definedEvents.add(event.getName());
                if (event.isOpen()) {
                    long recordingStart = now;
                    for (Hook hook : event.getHooks()) {
                        recordingStart = Math.min(recordingStart, HookController.getRecordingStartTime(hook, now, launchTime));
                    }
                    ServerOut.logEventDefinition(event, now, recordingStart);
                    HookController.activateHooks(event.getHooks());
                }
            }
        } catch (Throwable t) {
            RuntimeLog.wtf("Probes", t);
        }

        final String url = AudienceUtil.isDeveloper() ? devProbesUrl : publicProbesUrl;
        new Thread("a4backbone probes") {
            @Override
            public void run() {
                // ServerIn deletes the file again when the server has nothing newer or the
                // download fails.
                ServerIn.loadProbesFile(url, downloadFile, probesFile.exists() ? probesFile.lastModified() : 0);
                if (downloadFile.length() > 0) {
                    downloadFile.renameTo(probesFile);
                }
            }
        }.start();
    }

    /**
     * The downloaded probes file, asked for its own classes first, when it holds a probes class;
     * else the class loader of the app.
     */
    private static ClassLoader getProbesClassLoader(File probesFile) {
        ClassLoader appLoader = ProbesController.class.getClassLoader();
        if (probesFile.exists()) {
            try {
                ClassLoader loader = new DelegateLastClassLoader(probesFile.getPath(),
                        probesFile.getParent(), null, appLoader, false);
                loader.loadClass(PROBES_CLASS);
                return loader;
            } catch (Throwable t) {
                RuntimeLog.d("Probes", "Probes file does not load, using the bundled probes", t);
            }
        }
        return appLoader;
    }

    /**
     * Probe classes and their define() are package-private: they are created and called by
     * reflection. A class that fails leaves the others defined.
     */
    private static void define(ClassLoader loader, String className) {
        try {
            Class<?> clazz = loader.loadClass(className);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Method define = clazz.getDeclaredMethod("define");
            define.setAccessible(true);
            define.invoke(constructor.newInstance());
        } catch (Throwable t) {
            RuntimeLog.d("Probes", "Probe class " + className + " failed", t);
        }
    }

    public static boolean isEventDefined(String eventName) {
        return definedEvents.contains(eventName);
    }

    public static void onEventError(Event event, long timestampMs, Throwable t) {
        ServerOut.logEventError(event, timestampMs, t);
    }
}
