/*
 * Downloads the probes file from a server URL into a local file and sends knownVersion as
 * If-Modified-Since, so the server can answer 304 when nothing changed. The body is streamed into
 * f before the status is examined. A 200 keeps the file and stamps it with the server's
 * Last-Modified time, while a 304, any other status or an I/O failure deletes f. With no likely
 * internet access, or a URL that cannot be parsed, the method returns early and leaves f as it
 * was.
 */
package com.jalnetra.backbone.runtime.network;

import com.jalnetra.backbone.runtime.util.NetworkUtil;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Library for front-end/back-end communication - incoming streams
 */
public class ServerIn {
	/**
	 * Compile-time switches that log every response header on success and on an error status.
	 */
	private static final boolean DEBUG_HEADERS_FOR_SUCCESS = true;
	private static final boolean DEBUG_HEADERS_FOR_ERROR = true;

	public static void loadProbesFile(String urlStr, File f, long knownVersion) {
		if (!NetworkUtil.mayHaveInternet())
			return;

		long startTime = System.currentTimeMillis();
		URL url;
		try {
			url = new URL(NetworkUtil.toServerUrl(urlStr));
		} catch (MalformedURLException e1) {
			return;
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setIfModifiedSince(knownVersion);
            // FileOutputStream truncates f as soon as it opens, before the status is known, so
            // every branch below other than 200 deletes the file.
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(f)) {
				int len;
                byte[] buf = new byte[655360];
				while ((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
			}

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				f.setLastModified(conn.getLastModified());
				RuntimeLog.d("Probes",
						"Probes download took " + (System.currentTimeMillis() - startTime) + "ms");
				if (DEBUG_HEADERS_FOR_SUCCESS) {
					dumpHeaders(conn);
				}
			} else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				// up to date
				f.delete();
			} else {
				RuntimeLog.d("Probes",
					"Probes download error - response: " + responseCode + " "
					+ conn.getResponseMessage());
				if (DEBUG_HEADERS_FOR_ERROR) {
					dumpHeaders(conn);
				}
				f.delete();
			}
		} catch (IOException e) {
			RuntimeLog.d("Probes", "Probes download error", e);
			// A download cut short leaves no part of a file behind.
			f.delete();
		}
	}

	/**
	 * Writes one log line per header value, so a header sent with several values yields several
	 * lines.
	 */
	private static void dumpHeaders(HttpURLConnection conn) {
		for (Map.Entry<String,List<String>> h : conn.getHeaderFields().entrySet()) {
			for (String v : h.getValue()) {
				RuntimeLog.d("Probes", "H " + h.getKey() + ": " + v);
			}
		}
	}
}
