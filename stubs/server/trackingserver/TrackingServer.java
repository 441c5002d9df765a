/*
 * Replacement of the tracking server, which can't be had here: a small working server on a loopback
 * port that answers every path the app calls. Each answer is computed from tracking-data.json beside
 * this file (accounts, vehicles with their drivers, positions dated as days from today, and events
 * at those positions). Sign-in checks the credentials and hands out a token; every other path wants
 * that token and answers for the account's own vehicles only.
 * Run alone: mvn -q test-compile exec:java -Dexec.args="8080"
 */
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a JSON tracking API on a loopback HTTP server, answering from a data file that is read
 * once at start. Each request flows handle → params → answer. answer dispatches on method and
 * path: the two sign-in paths issue tokens, and every other path looks up the Account by its token
 * and reaches the data only through vehicles(account), so a fleet user sees the company's vehicles
 * and a student sees only the assigned one. Positions carry a day offset from the server's start
 * date plus a time of day, and time() turns them into timestamps for sorting, date filters and
 * updatedAt stamps. Device reports are merged per account in memory and logged to deviceLog, and
 * Failure carries an error status back to handle.
 */
public class TrackingServer {

    /**
     * The path is relative, so it resolves against the working directory; main uses it unless a
     * second argument names another file.
     */
    public static final String DATA_FILE = "stubs/server/trackingserver/tracking-data.json";
    /**
     * Every updatedAt stamp uses this format: a 24-hour clock with seconds.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A signed-in fleet user or student. */
    static final class Account {
        /**
         * The username for fleet users and the admissionId for students; it is also the key of
         * tokens and devices.
         */
        final String name;
        final String companyId;
        /**
         * Null for fleet users, which makes vehicles() filter by company; set for students, which
         * limits them to that one vehicle.
         */
        final String vehicleId;

        Account(String name, String companyId, String vehicleId) {
            this.name = name;
            this.companyId = companyId;
            this.vehicleId = vehicleId;
        }
    }

    /** Thrown to end a request with an error status. */
    static final class Failure extends Exception {
        /**
         * handle sends this status with the message wrapped as {"message": ...}.
         */
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Parsed once and only read afterwards, so edits to the file take effect only after a restart.
     */
    private final JSONObject data;
    /**
     * Fixed at construction, so day offsets in the data keep counting from the start day even if
     * the server runs past midnight.
     */
    private final LocalDate today = LocalDate.now();
    private final HttpServer http;
    /**
     * Maps each token to its account; only signIn fills it.
     */
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /**
     * Maps each account name to its token, so a name keeps the same token for the server's
     * lifetime.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /**
     * Maps each account name to its last reported device fields; later reports merge into the map
     * rather than replace it.
     */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
    /** Each device change, as "account path fields". */
    public final List<String> deviceLog = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Binds to the loopback address only and starts serving before returning; with port 0 the
     * system picks a free port, which url() then reports.
     */
    public TrackingServer(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // A cached pool runs requests concurrently, which is why the shared maps are concurrent
        // and deviceLog is synchronized.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws Exception {
        // The first argument is the port (default 8080) and the second is the data file.
        TrackingServer server = new TrackingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("Tracking server on " + server.url());
    }

    public String url() {
        // Reads the port from the bound address, so with port 0 this gives the real port.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** What the account's device last reported: deviceId, uri, companyId, type, status. */
    public Map<String, String> device(String account) {
        // Null until the account has posted to one of the device paths.
        return devices.get(account);
    }

    /**
     * Every answer is JSON: the result's text with status 200, a Failure's message with its
     * status, or "bad request" with 400 for a JSONException or runtime error, such as a key
     * missing from the data or a malformed percent escape in the form.
     */
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange,
                    params(exchange)).toString();
        } catch (Failure f) {
            status = f.status;
            body = "{\"message\":" + JSONObject.quote(f.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"message\":\"bad request\"}";
        }
        // The length comes from the encoded bytes, not the string, so non-ASCII messages are sent
        // whole.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Sign-in paths are checked before the token, so they need none; every other path must
     * authorize first, so an unknown path gets 401 without a token and 404 with one.
     */
    private Object answer(String method, String path, HttpExchange exchange, Map<String, String> params)
            throws Failure, JSONException {
        if (method.equals("POST") && path.equals("/auth/signin")) {
            return userSignIn(params);
        }
        if (method.equals("POST") && path.equals("/auth/school/schoolSignIn")) {
            return studentSignIn(params);
        }
        Account account = accounts.get(token(exchange));
        if (account == null) {
            throw new Failure(401, "Unauthorized");
        }
        // last is the final path segment, used as the vehicle id; split drops a trailing empty
        // segment, so "/api/vehiclesDetails/" gives "vehiclesDetails", which matches no vehicle
        // and yields 404.
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        if (method.equals("GET")) {
            if (path.equals("/api/vehicleListMobile")) {
                JSONArray list = new JSONArray();
                // latest() throws 404 for a vehicle with no positions, so one such vehicle fails
                // the whole list.
                for (JSONObject vehicle : vehicles(account)) {
                    JSONObject latest = latest(vehicle);
                    // acc goes through opt, so if ignition is missing the key is left out, while a
                    // missing speed or address throws and becomes 400.
                    list.put(new JSONObject().put("id", vehicle.getString("id"))
                            .put("vehicleno", vehicle.getString("vehicleno"))
                            .put("acc", latest.opt("ignition")).put("speed", latest.get("speed"))
                            .put("updatedAt", stamp(latest)).put("address", latest.get("address")));
                }
                return list;
            }
            if (path.startsWith("/api/vehiclesDetails/")) {
                JSONObject vehicle = vehicle(account, last);
                JSONObject latest = latest(vehicle);
                // A vehicle without a driver object throws a JSONException, which handle turns
                // into 400.
                JSONObject driver = vehicle.getJSONObject("driver");
                return new JSONObject().put("vehicleno", vehicle.getString("vehicleno"))
                        .put("address", latest.get("address")).put("name", driver.getString("name"))
                        .put("mobile", driver.getString("mobile")).put("updatedAt", stamp(latest))
                        .put("speed", latest.get("speed")).put("acc", String.valueOf(latest.get("ignition")));
            }
            if (path.startsWith("/api/vehicle/getDistanceData/")) {
                List<JSONObject> positions = positions(vehicle(account, last));
                // There are three windows, each inclusive: today, yesterday, and the seven days
                // today-6..today; a position at offset -7 counts in none of them, one at -6 only
                // in week.
                return new JSONObject().put("today", distance(positions, today, today))
                        .put("yesterday", distance(positions, today.minusDays(1), today.minusDays(1)))
                        .put("week", distance(positions, today.minusDays(6), today));
            }
            if (path.startsWith("/api/deviceLatestPosition/")) {
                JSONObject latest = latest(vehicle(account, last));
                // The position goes as JSON text inside the answer, as the app parses it twice
                return new JSONObject().put("position", new JSONObject()
                                .put("latitude", String.valueOf(latest.getDouble("latitude")))
                                .put("longitude", String.valueOf(latest.getDouble("longitude"))).toString())
                        .put("Ignition_status", latest.getBoolean("ignition") ? "1" : "0");
            }
            if (path.equals("/school/vehicleInfo")) {
                // This is the student route; a fleet user's vehicleId is null, which vehicle()
                // compares as the text "null", so that user gets 404.
                JSONObject vehicle = vehicle(account, account.vehicleId);
                JSONObject latest = latest(vehicle);
                Object lastStop = JSONObject.NULL;
                // Positions come oldest first, so lastStop ends as the address of the newest
                // ignition-off position, or JSON null if there is none.
                for (JSONObject position : positions(vehicle)) {
                    if (!position.getBoolean("ignition")) {
                        lastStop = position.get("address");
                    }
                }
                return new JSONObject().put("vehicleId", vehicle.getString("id"))
                        .put("vehicleNo", vehicle.getString("vehicleno"))
                        .put("acc", String.valueOf(latest.get("ignition"))).put("speed", latest.get("speed"))
                        .put("updatedAt", stamp(latest)).put("address", latest.get("address"))
                        .put("name", lastStop);
            }
            if (path.equals("/school/driverInfo")) {
                // The driver object from the data is sent unchanged, inside a one-element array.
                return new JSONArray().put(vehicle(account, account.vehicleId).getJSONObject("driver"));
            }
            if (path.equals("/school/vehicleLatestPosition")) {
                JSONArray list = new JSONArray();
                // Lists the assigned vehicle for a student, and every company vehicle for a fleet
                // user.
                for (JSONObject vehicle : vehicles(account)) {
                    JSONObject latest = latest(vehicle);
                    list.put(new JSONObject().put("latitude", latest.get("latitude"))
                            .put("longitude", latest.get("longitude"))
                            .put("acc", String.valueOf(latest.get("ignition"))));
                }
                return list;
            }
        } else if (method.equals("POST")) {
            if (path.equals("/api/devices/mobileDisplayEventReport")) {
                JSONArray rows = new JSONArray();
                // Each pair is {event, position}: the type comes from the event, the address and
                // time from the position it happened at.
                for (JSONObject[] event : events(account, params)) {
                    rows.put(new JSONObject().put("event_type", event[0].getString("type"))
                            .put("address", event[1].get("address")).put("updatedAt", stamp(event[1])));
                }
                return rows;
            }
            if (path.equals("/api/devices/routePlayBackReport")) {
                JSONArray positions = new JSONArray();
                // A missing vehicleId reaches vehicle() as null and ends in 404.
                for (JSONObject position : positions(vehicle(account, params.get("vehicleId")))) {
                    LocalDate day = time(position).toLocalDate();
                    // Both bounds are inclusive ISO dates (yyyy-MM-dd), and each is parsed once
                    // per position.
                    if (!day.isBefore(date(params, "startDate")) && !day.isAfter(date(params, "endDate"))) {
                        positions.put(new JSONObject().put("id", position.getString("id"))
                                .put("latitude", position.get("latitude")).put("longitude", position.get("longitude")));
                    }
                }
                JSONArray logs = new JSONArray();
                // events() applies the same dates plus the posted event types; each log points at
                // its position through the position's id.
                for (JSONObject[] event : events(account, params)) {
                    logs.put(new JSONObject().put("last_position_id", event[1].getString("id"))
                            .put("event_type", event[0].getString("type")));
                }
                return new JSONObject().put("positions", positions).put("logs", logs);
            }
            if (path.equals("/api/settings/pushnotification/updateMobileDeviceInfo")
                    || path.equals("/api/settings/pushnotification/updateMobileDeviceStatus")
                    || path.equals("/api/school/pushnotification/studentMobileDevices")) {
                // Creates one map per account name on its first report.
                Map<String, String> device = devices.computeIfAbsent(account.name, k -> new ConcurrentHashMap<String, String>());
                // Only these five keys are stored, and a key missing from the request keeps its
                // earlier value; for example, a status-only update keeps the deviceId sent before.
                for (String key : new String[] {"deviceId", "uri", "companyId", "type", "status"}) {
                    if (params.get(key) != null) {
                        device.put(key, params.get(key));
                    }
                }
                // The line shows the device's full merged state after this update, not only the
                // fields just posted.
                String change = account.name + " " + path + " " + device;
                deviceLog.add(change);
                System.out.println("device change: " + change);
                return new JSONObject().put("success", true);
            }
        }
        // Reached for unknown paths, and also for known paths called with the other method.
        throw new Failure(404, "Not found");
    }

    /**
     * Scans users in order and takes the first match on both username and password; a missing
     * request field is null, so equals fails and the scan ends in 401.
     */
    private JSONObject userSignIn(Map<String, String> params) throws Failure, JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(params.get("username"))
                    && user.getString("password").equals(params.get("password"))) {
                // A null vehicleId marks this as a fleet account for vehicles().
                Account account = new Account(user.getString("username"), user.getString("companyId"), null);
                return new JSONObject().put("token", signIn(account)).put("user", new JSONObject()
                        .put("username", account.name).put("company", new JSONObject().put("id", account.companyId)));
            }
        }
        throw new Failure(401, "Invalid user name or password");
    }

    /**
     * All three fields must match, so a correct admissionId and password under another companyId
     * is rejected.
     */
    private JSONObject studentSignIn(Map<String, String> params) throws Failure, JSONException {
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.getString("admissionId").equals(params.get("admissionId"))
                    && student.getString("password").equals(params.get("password"))
                    && student.getString("companyId").equals(params.get("companyId"))) {
                Account account = new Account(student.getString("admissionId"), student.getString("companyId"),
                        student.getString("vehicleId"));
                return new JSONObject().put("token", signIn(account)).put("student", new JSONObject()
                        .put("id", student.getString("id")).put("admissionId", account.name)
                        .put("company", new JSONObject().put("id", account.companyId)));
            }
        }
        throw new Failure(401, "Invalid admission id or password");
    }

    /** One token per account, so that repeated sign-ins keep earlier sessions valid. */
    private String signIn(Account account) {
        // A repeated sign-in under the same name gets back the same token.
        String token = tokens.computeIfAbsent(account.name, k -> UUID.randomUUID().toString());
        accounts.put(token, account);
        return token;
    }

    private static String token(HttpExchange exchange) {
        // A non-empty token header wins; otherwise the Bearer value of Authorization is used.
        String token = exchange.getRequestHeaders().getFirst("token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && authorization != null && authorization.startsWith("Bearer ")) {
            token = authorization.substring("Bearer ".length());
        }
        // With neither header this returns "", and since tokens are UUIDs, accounts holds no such
        // key and the request gets 401.
        return token == null ? "" : token;
    }

    private List<JSONObject> vehicles(Account account) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray vehicles = data.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            // A null vehicleId means a fleet account, matched by companyId; otherwise only the
            // vehicle with exactly that id matches.
            if (account.vehicleId == null ? vehicle.getString("companyId").equals(account.companyId)
                    : vehicle.getString("id").equals(account.vehicleId)) {
                list.add(vehicle);
            }
        }
        return list;
    }

    private JSONObject vehicle(Account account, String id) throws Failure, JSONException {
        for (JSONObject vehicle : vehicles(account)) {
            // String.valueOf turns a null id into "null" instead of throwing, and ids match
            // regardless of case, so "v1" finds "V1".
            if (vehicle.getString("id").equalsIgnoreCase(String.valueOf(id))) {
                return vehicle;
            }
        }
        throw new Failure(404, "No such vehicle");
    }

    /** The vehicle's positions, oldest first. */
    private List<JSONObject> positions(JSONObject vehicle) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray positions = data.getJSONArray("positions");
        for (int i = 0; i < positions.length(); i++) {
            // Filters the whole positions array on every call; nothing is cached, so each request
            // filters and sorts again.
            if (positions.getJSONObject(i).getString("vehicleId").equals(vehicle.getString("id"))) {
                list.add(positions.getJSONObject(i));
            }
        }
        // Sorts by day offset plus time of day; Collections.sort is stable, so positions with
        // equal times keep their order in the file.
        Collections.sort(list, Comparator.comparing(this::time));
        return list;
    }

    private JSONObject latest(JSONObject vehicle) throws Failure, JSONException {
        List<JSONObject> positions = positions(vehicle);
        if (positions.isEmpty()) {
            throw new Failure(404, "No position yet");
        }
        // After the oldest-first sort, the last element is the newest position.
        return positions.get(positions.size() - 1);
    }

    /** The events of the posted vehicle, dates and types, each with the position it happened at. */
    private List<JSONObject[]> events(Account account, Map<String, String> params) throws Failure, JSONException {
        JSONObject vehicle = vehicle(account, params.get("vehicleId"));
        LocalDate from = date(params, "startDate");
        LocalDate to = date(params, "endDate");
        List<String> types = new ArrayList<String>();
        // event is JSON array text such as ["overspeed"]; if it is missing, no types match and the
        // list is empty, and if it is not an array, the JSONException becomes 400.
        JSONArray posted = new JSONArray(params.get("event") == null ? "[]" : params.get("event"));
        for (int i = 0; i < posted.length(); i++) {
            types.add(posted.getString(i));
        }
        // byId holds only this vehicle's positions, so events at another vehicle's positions drop
        // out below.
        Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
        for (JSONObject position : positions(vehicle)) {
            byId.put(position.getString("id"), position);
        }
        List<JSONObject[]> list = new ArrayList<JSONObject[]>();
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            JSONObject position = byId.get(event.getString("positionId"));
            if (position != null && types.contains(event.getString("type"))) {
                LocalDate day = time(position).toLocalDate();
                // Same inclusive bounds as the playback positions, checked on the position's date.
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    list.add(new JSONObject[] {event, position});
                }
            }
        }
        return list;
    }

    /** Kilometres between consecutive positions dated from..to, as the app's distance rows. */
    private JSONArray distance(List<JSONObject> positions, LocalDate from, LocalDate to) throws JSONException {
        // Sums legs between consecutive in-window positions. For positions A, B, C on the day, the
        // total is A→B plus B→C. Positions outside the window are skipped without breaking the
        // chain, and a single in-window position gives "0.0".
        double km = 0;
        JSONObject previous = null;
        for (JSONObject position : positions) {
            LocalDate day = time(position).toLocalDate();
            if (day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            if (previous != null) {
                km += haversine(previous.getDouble("latitude"), previous.getDouble("longitude"),
                        position.getDouble("latitude"), position.getDouble("longitude"));
            }
            previous = position;
        }
        return new JSONArray().put(new JSONObject().put("distance", String.valueOf(km)));
    }

    /**
     * Gives the great-circle distance in km on a sphere of radius 6371; two points one degree of
     * latitude apart give about 111.19 km.
     */
    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private LocalDateTime time(JSONObject position) {
        try {
            // The day offset is added to the start date (-1 is yesterday), and the time is parsed
            // as ISO local time, such as "08:30" or "08:30:15". The checked JSONException is
            // rewrapped so time() can serve as a Comparator key, and handle turns it into 400.
            return today.plusDays(position.getInt("day")).atTime(LocalTime.parse(position.getString("time")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String stamp(JSONObject position) {
        return STAMP.format(time(position));
    }

    /**
     * LocalDate.parse throws a runtime exception for both a missing and a malformed value, so
     * either one gives 400 "Bad startDate" or "Bad endDate".
     */
    private static LocalDate date(Map<String, String> params, String name) throws Failure {
        try {
            return LocalDate.parse(params.get(name));
        } catch (RuntimeException e) {
            throw new Failure(400, "Bad " + name);
        }
    }

    /** The query's and the form body's fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        // The query is decoded first and the body second, so a body field overrides a query field
        // with the same name.
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            // Reads the body to its end; InputStream.read blocks until at least one byte arrives
            // or returns -1, so the loop stops only at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        for (String form : new String[] {query, body.toString("UTF-8")}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                // Skips pairs without '=' or with an empty name; "a=" gives a an empty value, and
                // URLDecoder turns '+' into a space.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
