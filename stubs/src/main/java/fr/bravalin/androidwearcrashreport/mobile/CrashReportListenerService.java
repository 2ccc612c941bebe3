package fr.bravalin.androidwearcrashreport.mobile;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import fr.bravalin.androidwearcrashreport.wear.CrashReporter;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the crash-report library's phone listener service (see CrashReport): it receives
 * the crashes that the watch half (wear.CrashReporter) sends and hands each to CrashReport.
 */
public class CrashReportListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent event) {
        if (CrashReporter.PATH.equals(event.getPath())) {
            String message = new String(event.getData(), StandardCharsets.UTF_8);
            int lineBreak = message.indexOf('\n');
            CrashReport.getInstance(this).onCrashReceived(new CrashInfo(message.substring(0, lineBreak), message.substring(lineBreak + 1)));
        }
    }
}
