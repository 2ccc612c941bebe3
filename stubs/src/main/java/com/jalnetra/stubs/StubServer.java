package com.jalnetra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers that the apps talk to and that these machines cannot reach, on the JDK
 * alone, over HTTPS on a loopback port:
 * <ul>
 * <li>the weather service that the watch's OpenWeather client asks: current weather
 * ({@code /data/2.5/weather}) and the 3-hour forecast ({@code /data/2.5/forecast}) for
 * {@code q=<city>,<country>} or {@code q=<city>}, computed from the city table {@code stubs/cities.csv};</li>
 * <li>the analytics servers: the probes file (any path ending in {@code .probes} or
 * {@code probes.zip}: the bytes of {@code current.probes} in the data folder, with
 * Last-Modified, 304 when If-Modified-Since is not older) and the report ingest (POST to
 * {@code /api/report/...}: each NDJSON line is appended to {@code reports.ndjson} in the data
 * folder; a project with a file {@code gone/<project id>} there answers 410).</li>
 * </ul>
 * At its first start in a data folder it makes a keystore there with keytool, kept when it starts
 * again there, and prints where it is, so that a client JVM can trust it (password {@value #PASSWORD}).
 * <p>
 * Run: {@code java stubs/src/main/java/com/jalnetra/stubs/StubServer.java [port] [data folder]}
 */
public class StubServer {
    public static final String PASSWORD = "changeit";
    private static final File CITIES = new File("stubs/cities.csv");
    private static final long THREE_HOURS = 3 * 3600;

    private final HttpsServer server;
    private final File dataDir;
    private final File keyStore;
    private final Map<String, String[]> cities = new HashMap<String, String[]>();

    public StubServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        for (String line : Files.readAllLines(CITIES.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] city = line.split(",");
                cities.put((city[0] + "," + city[1]).toLowerCase(Locale.ROOT), city);
                cities.putIfAbsent(city[0].toLowerCase(Locale.ROOT), city);
            }
        }
        keyStore = new File(dataDir, "stub-keystore.p12");
        makeKeyStore(keyStore);

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private static void makeKeyStore(File file) throws Exception {
        if (file.exists()) {
            return;
        }
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
    }

    public File getKeyStore() {
        return keyStore;
    }

    public File getDataDir() {
        return dataDir;
    }

    /**
     * The scheme, host and port to put in place of the real servers' own.
     */
    public String getUrl() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/report/")) {
                report(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.endsWith(".probes") || path.endsWith("probes.zip")) {
                probes(exchange);
            } else if (path.equals("/data/2.5/weather") || path.equals("/data/2.5/forecast")) {
                weather(exchange, path.endsWith("forecast"));
            } else {
                send(exchange, 404, "{\"cod\":\"404\",\"message\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private void report(HttpExchange exchange, String projectId) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (new File(dataDir, "gone/" + projectId).exists()) {
            send(exchange, 410, "");
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.append(line).append('\n');
            }
        }
        synchronized (this) {
            Files.write(new File(dataDir, "reports.ndjson").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(exchange, 200, "");
    }

    private void probes(HttpExchange exchange) throws IOException {
        File probes = new File(dataDir, "current.probes");
        if (!probes.exists()) {
            send(exchange, 404, "");
            return;
        }
        long lastModified = probes.lastModified() / 1000 * 1000;
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= lastModified) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(lastModified).atZone(ZoneOffset.UTC)));
        byte[] bytes = Files.readAllBytes(probes.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void weather(HttpExchange exchange, boolean forecast) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        // Only q is read, and a name missing from the table gives 404. The real OpenWeather
        // service also accepts other location parameters, such as lat and lon, and answers 401
        // without a valid appid key, which this stub never checks.
        String[] city = cities.get(String.valueOf(query.get("q")).toLowerCase(Locale.ROOT).replace(", ", ","));
        if (city == null) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        String units = query.getOrDefault("units", "standard");
        long now = System.currentTimeMillis() / 1000;
        String[] conditions = city[10].trim().split(" ");
        if (!forecast) {
            // Here sunset is always 12 hours after sunrise whatever the season or latitude, unlike
            // the real service.
            send(exchange, 200, String.format(Locale.ROOT,
                    "{\"coord\":{\"lon\":%s,\"lat\":%s},%s,\"dt\":%d,\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\",\"cod\":200}",
                    city[3], city[2], values(city, conditions[0], now, units), now, city[1],
                    sunrise(city, now), sunrise(city, now) + 12 * 3600, city[0]));
            return;
        }
        // Without cnt the real forecast returns 40 three-hour steps (five days), while this stub
        // returns 8 (one day).
        int count = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 8;
        List<String> list = new ArrayList<String>();
        long first = (now / THREE_HOURS + 1) * THREE_HOURS;
        for (int i = 0; i < count; i++) {
            long dt = first + i * THREE_HOURS;
            list.add(String.format(Locale.ROOT, "{\"dt\":%d,%s,\"dt_txt\":\"%s\"}", dt,
                    values(city, conditions[i % conditions.length], dt, units),
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(dt).atZone(ZoneOffset.UTC))));
        }
        send(exchange, 200, String.format(Locale.ROOT,
                "{\"cod\":\"200\",\"cnt\":%d,\"list\":[%s],\"city\":{\"name\":\"%s\",\"country\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"sunrise\":%d,\"sunset\":%d}}",
                count, String.join(",", list), city[0], city[1], city[2], city[3], sunrise(city, now), sunrise(city, now) + 12 * 3600));
    }

    /**
     * The main, weather, wind and clouds members at that time: the city's mean temperature,
     * warmest at 15:00 local solar time.
     */
    private static String values(String[] city, String condition, long time, String units) {
        double hours = (time % 86400) / 3600.0 + Double.parseDouble(city[3]) / 15;
        double celsius = Double.parseDouble(city[4]) + 4 * Math.sin(2 * Math.PI * (hours - 9) / 24);
        double wind = Double.parseDouble(city[7]) * ("imperial".equals(units) ? 2.237 : 1);
        int id = Integer.parseInt(condition);
        // Every 7xx code is called Mist here, and the description is just main in lower case. The
        // real service names each 7xx kind, such as Fog or Haze, and gives finer descriptions.
        // Icons here always end in d, never in the night form n.
        String main = id < 300 ? "Thunderstorm" : id < 400 ? "Drizzle" : id < 600 ? "Rain" : id < 700 ? "Snow"
                : id < 800 ? "Mist" : id == 800 ? "Clear" : "Clouds";
        String icon = id < 300 ? "11d" : id < 400 ? "09d" : id < 600 ? "10d" : id < 700 ? "13d"
                : id < 800 ? "50d" : id == 800 ? "01d" : "0" + Math.min(id - 799, 4) + "d";
        return String.format(Locale.ROOT,
                "\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%s,\"humidity\":%s},"
                        + "\"weather\":[{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                        + "\"wind\":{\"speed\":%.2f,\"deg\":%s},\"clouds\":{\"all\":%s}",
                temperature(celsius, units), temperature(celsius - 1, units), temperature(celsius + 1, units),
                city[6], city[5], id, main, main.toLowerCase(Locale.ROOT), icon, wind, city[8], city[9]);
    }

    private static double temperature(double celsius, String units) {
        return "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }

    /**
     * Six hours before local solar noon of that UTC day, in seconds.
     */
    private static long sunrise(String[] city, long time) {
        return time / 86400 * 86400 + 6 * 3600 - (long) (Double.parseDouble(city[3]) / 15 * 3600);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                new File(args.length > 1 ? args[1] : "target/stub-server"));
        System.out.println("Stub server at " + server.getUrl());
        System.out.println("Data folder: " + server.getDataDir().getAbsolutePath());
        System.out.println("Keystore to trust: " + server.getKeyStore().getAbsolutePath() + " (password " + PASSWORD + ")");
    }
}
