/*
 * Local stand-in for the app's meeting search server (the backend behind
 * com.teldarex.service.APIService.doSearch), which is not reachable here.
 *
 * What it does: any POST, whatever the path, carries a flat JSON SearchRequest
 * ({"client_id":..,"latitude":"34.0","longitude":"-118.0","radius":20,"secret":..}).
 * The server reads latitude, longitude and radius (miles) and replies 200,
 * Content-Type application/json, with a SearchResponse:
 *   {"actualRadius": <radius>, "meetings": [<RoomResponse>, ...]}
 * holding every meeting of the data file whose haversine distance from the
 * requested point is <= radius miles. Remote meetings (zipcode "VIRTUAL") are
 * always included. client_id and secret are not checked.
 * A body without a usable latitude/longitude/radius gets 400; a method other
 * than POST gets 405.
 *
 * Data file: one complete meeting JSON object per line (JSON Lines). Each line
 * is sent back byte for byte; the server only pulls "latitude", "longitude"
 * and "zipcode" out of it with a regex. Blank lines and lines that are just
 * "[" or "]" are skipped and a trailing comma is dropped, so a JSON array
 * written one object per line works as well. The file is read once, in start().
 *
 * Run alone (JDK 17 single-file launch, from the project root):
 *   java stubs/server/com/teldarex/stubserver/MeetingSearchServer.java [port] [dataFile]
 * (defaults: port 8765, dataFile stubs/server/meetings.json relative to the working dir).
 * In-process (tests): MeetingSearchServer s = MeetingSearchServer.start(0, path);
 *   s.port(); s.requests(); s.lastRequestBody(); s.stop();
 *
 * Plain JDK only and Java 8 source level (this folder is also compiled as a
 * test source root with -source 1.8).
 */
package com.teldarex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MeetingSearchServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_DATA_FILE = "stubs/server/meetings.json";

    /** Mean Earth radius in statute miles, for the haversine distance. */
    static final double EARTH_RADIUS_MILES = 3958.8;

    // A JSON number, quoted (as SearchRequest sends latitude/longitude) or not.
    private static final String NUM = "\"?\\s*(-?[0-9]+(?:\\.[0-9]+)?(?:[eE][-+]?[0-9]+)?)\\s*\"?";
    private static final Pattern LATITUDE = Pattern.compile("\"latitude\"\\s*:\\s*" + NUM + "\\s*[,}]");
    private static final Pattern LONGITUDE = Pattern.compile("\"longitude\"\\s*:\\s*" + NUM + "\\s*[,}]");
    private static final Pattern RADIUS = Pattern.compile("\"radius\"\\s*:\\s*\"?\\s*(-?[0-9]+)\\s*\"?\\s*[,}]");
    private static final Pattern VIRTUAL = Pattern.compile("\"zipcode\"\\s*:\\s*\"VIRTUAL\"");

    /** One meeting of the data file: its raw JSON line plus what the filter needs. */
    private static final class Meeting {
        final String json;
        final double latitude;
        final double longitude;
        final boolean remote;

        Meeting(String json, double latitude, double longitude, boolean remote) {
            this.json = json;
            this.latitude = latitude;
            this.longitude = longitude;
            this.remote = remote;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Meeting> meetings;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String lastRequestBody;

    private MeetingSearchServer(HttpServer server, ExecutorService executor, List<Meeting> meetings) {
        this.server = server;
        this.executor = executor;
        this.meetings = meetings;
    }

    /**
     * Reads dataFile, binds 127.0.0.1:port (0 = any free port) and starts serving.
     *
     * @throws IOException if the file can't be read or the port can't be bound
     * @throws IllegalArgumentException if a data line has no usable latitude/longitude
     */
    public static MeetingSearchServer start(int port, Path dataFile) throws IOException {
        List<Meeting> meetings = load(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "meeting-search-stub-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        final MeetingSearchServer stub = new MeetingSearchServer(http, executor, meetings);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    /** Starts on the default port with the default data file (relative to the working dir). */
    public static MeetingSearchServer start() throws IOException {
        return start(DEFAULT_PORT, Paths.get(DEFAULT_DATA_FILE));
    }

    /** The bound port (the real one when started with port 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL for Retrofit, e.g. "http://127.0.0.1:8765/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Number of HTTP requests received so far (any method, any path, valid or not). */
    public int requests() {
        return requests.get();
    }

    /** Body of the most recent request, or null before the first one. */
    public String lastRequestBody() {
        return lastRequestBody;
    }

    /** Number of meetings loaded from the data file. */
    public int meetingCount() {
        return meetings.size();
    }

    /** Stops serving at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            requests.incrementAndGet();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            lastRequestBody = body;
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, "{\"error\":\"POST only\"}");
                return;
            }
            Double latitude = number(LATITUDE, body);
            Double longitude = number(LONGITUDE, body);
            Integer radius = integer(RADIUS, body);
            if (latitude == null || longitude == null || radius == null
                    || Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || radius < 0) {
                send(exchange, 400, "{\"error\":\"body needs latitude, longitude (strings) and radius (int >= 0)\"}");
                return;
            }
            send(exchange, 200, search(latitude, longitude, radius));
        } finally {
            exchange.close();
        }
    }

    /** The SearchResponse JSON for a point and a radius in miles. */
    String search(double latitude, double longitude, int radius) {
        StringBuilder out = new StringBuilder();
        out.append("{\"actualRadius\":").append(radius).append(",\"meetings\":[");
        boolean first = true;
        for (Meeting m : meetings) {
            if (m.remote || distanceMiles(latitude, longitude, m.latitude, m.longitude) <= radius) {
                if (!first) {
                    out.append(",\n");
                }
                out.append(m.json);
                first = false;
            }
        }
        return out.append("]}").toString();
    }

    /** Great-circle (haversine) distance in miles. */
    public static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static List<Meeting> load(Path dataFile) throws IOException {
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        List<Meeting> out = new ArrayList<Meeting>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.equals("[") || line.equals("]")) {
                continue;
            }
            if (line.endsWith(",")) {
                line = line.substring(0, line.length() - 1).trim();
            }
            Double lat = number(LATITUDE, line);
            Double lng = number(LONGITUDE, line);
            if (!line.startsWith("{") || !line.endsWith("}") || lat == null || lng == null) {
                throw new IllegalArgumentException(dataFile + ":" + (i + 1)
                        + ": expected one meeting JSON object with \"latitude\" and \"longitude\"");
            }
            out.add(new Meeting(line, lat, lng, VIRTUAL.matcher(line).find()));
        }
        return Collections.unmodifiableList(out);
    }

    private static Double number(Pattern p, String s) {
        Matcher m = p.matcher(s);
        if (!m.find()) {
            return null;
        }
        try {
            double d = Double.parseDouble(m.group(1));
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer integer(Pattern p, String s) {
        Matcher m = p.matcher(s);
        if (!m.find()) {
            return null;
        }
        try {
            return Integer.valueOf(m.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** java MeetingSearchServer.java [port] [dataFile] — serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        MeetingSearchServer stub = start(port, data);
        System.out.println("MeetingSearchServer: " + stub.meetingCount() + " meetings from " + data
                + " on " + stub.baseUrl());
        Thread.currentThread().join();
    }
}
