/*
 * Stand-in for the driver app's backend servers: the fleet service (FleetApi), the account service
 * (KdbsApi), the transport/job service (JobRequestApi), the phone sign-in service (PhoneAuthApi) and
 * the Mapbox directions call (MapboxWebService). It is not those services: a small in-process HTTP
 * server (JDK HttpServer + Gson) for tests and local runs. Each interface is served under the path
 * part of the URL WebServiceUtils gives it (/api for the first four, /directions/v5 for Mapbox).
 * State lives in memory, seeded from stubs/backend/seed.json; every reply is computed from that
 * state and the request. start() binds a free port and sets the system property api.base.
 */
package backend;

import com.garnelor.kumpooldriverapp.model.*;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {

    private static final String J = "/api/jobrequest/", F = "/api/fleet/", K = "/api/kdbs/", P = "/api/phoneAuth/";
    /** Travel speed for ETAs and directions, metres per second (30 km/h). */
    private static final double SPEED = 30 / 3.6;
    private static final int CODE_SECONDS = 120, MAX_TRIES = 5;
    private static final List<String> OPEN = List.of("ASSIGNED", "SCHEDULED", "ACCEPTED", "REACHED_PICK_UP", "DELIVERY_IN_PROGRESS", "REACHED_DROP_OFF");
    private static final List<String> STARTED = OPEN.subList(2, OPEN.size());
    /** The picture of each stop on a company's stop list: a plain blue square. */
    private static final byte[] STOP_PICTURE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQ63iKFTEMLQkAZEJiwYEopnIAAAAASUVORK5CYII=");
    private static final Type STATUS_LIST = new TypeToken<List<JobStatusRequest>>() {}.getType();

    private static Backend running;
    private static int lastPort;

    private final Gson tss = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private final Gson plain = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;
    private String base;

    private Seed seed;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> stored = new HashMap<>();
    private final Map<String, PhoneCode> codes = new HashMap<>();
    private int codeSeconds;
    private com.sun.net.httpserver.Headers lastHeaders = new com.sun.net.httpserver.Headers();
    private int nextId = 1;
    /** The call that releases scheduled jobs names no driver: it follows the last driver's going offline. */
    private Driver wentOffline;

    // ---------------------------------------------------------------- API for tests

    /** Starts the stand-in (or re-seeds the running one, keeping its port) and sets api.base. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            Backend b = new Backend();
            try {
                b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
            } catch (IOException portTaken) {
                b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
            lastPort = b.server.getAddress().getPort();
            b.base = "http://127.0.0.1:" + lastPort;
            b.server.createContext("/", b::serve);
            b.server.start();
            running = b;
        }
        running.reset();
        System.setProperty("api.base", running.base);
        return running;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        synchronized (Backend.class) {
            if (running == this) running = null;
        }
    }

    /** How long the sign-in codes issued from now on stay valid (CODE_SECONDS after a start). */
    public synchronized void codeSeconds(int seconds) {
        codeSeconds = seconds;
    }

    /** The sign-in code last issued for a phone number (any formatting; digits count). */
    public synchronized String lastCode(String phone) {
        PhoneCode c = codes.get(digits(phone));
        return c == null ? null : c.code;
    }

    /** What was stored: "gps", "issues", "messages", "registrations", "devices", "idle", "codes" (booking codes checked). */
    public synchronized List<JsonObject> stored(String kind) {
        return new ArrayList<>(stored.getOrDefault(kind, List.of()));
    }

    public synchronized String jobStatus(int jobId) {
        return job(jobId).Status;
    }

    /** A job changed elsewhere (dispatcher, customer): fields as in the seed over job jobId's, stored under newId. */
    public synchronized void putJob(int jobId, int newId, String fields) {
        JsonObject o = tss.toJsonTree(job(jobId)).getAsJsonObject();
        JsonParser.parseString(relativeDates(fields)).getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.addProperty("JobRequestID", newId);
        seed.jobs.removeIf(j -> j.JobRequestID == newId);
        seed.jobs.add(tss.fromJson(o, Job.class));
    }

    /** A header of the last request received (e.g. "Authorization"), null when absent. */
    public synchronized String lastHeader(String name) {
        return lastHeaders.getFirst(name);
    }

    /** The driver as the login service would answer now (status, vehicle, zone, ...). */
    public synchronized JsonObject driver(String email) {
        return tss.toJsonTree(login(byEmail(email))).getAsJsonObject();
    }

    /** A seeded driver's data ("Profile", "Schedule", "Payslips", "Payouts"), live: what a test changes there is served. */
    public synchronized Object seeded(String email, String field) throws ReflectiveOperationException {
        return Driver.class.getDeclaredField(field).get(byEmail(email));
    }

    /** A passenger's app reports a new position. */
    public synchronized void passengerAt(String userId, double lat, double lng) {
        Passenger p = passenger(userId);
        p.Latitude = lat;
        p.Longitude = lng;
        p.LocationTimestamp = new Date();
    }

    // ---------------------------------------------------------------- state

    static class Seed {
        List<JsonObject> branches;
        List<SeedZone> zones;
        List<Car> vehicles;
        List<Driver> drivers;
        List<Passenger> passengers;
        List<Job> jobs;
        List<Bank> banks;
        List<String> sgBanks, countries, licenceClasses, regions, vocationalTypes, vehicleTypes, arriveMessages, paymentIssueReasons, idleAnswers;
        Map<String, List<String>> models;
        String idleQuestion;
    }

    static class SeedZone extends Zone {
        String Polygon;
    }

    static class Car {
        String VehicleID, Type, Manufacturer, Model, RoadtaxExpiryDate, InsuranceExpiryDate;
        Integer Capacity;
        boolean IsOkuVehicle;
    }

    static class Passenger {
        String UserId, Name, CountryCode, PhoneNumber;
        double Latitude, Longitude;
        Date LocationTimestamp;
    }

    static class Driver {
        int DriverID, UserID;
        String Email, Password, Phone, BranchId, ZoneID, VehicleID;
        List<String> Vehicles;
        double Emoney;
        JsonObject Login;
        DriverProfile Profile;
        List<DriverScheduleDayItems> Schedule = new ArrayList<>();
        List<DriverPayslip> Payslips = new ArrayList<>();
        List<TotalJobsAndCommissionResponse> Payouts = new ArrayList<>();
        List<Shift> Shifts = new ArrayList<>();
        Rates Dashboard;
        transient boolean loggedIn, holdsVehicle;
        transient String status = "Offline";
        transient Double lat, lng;
    }

    /** A spell online: from going online to going offline (Offline null while still online). */
    static class Shift {
        Date Online, Offline;
    }

    /** A driver's dashboard: its currency, whether earnings show, and what each unit of a figure earns. */
    static class Rates {
        String Currency;
        boolean ShowEarnings;
        double PerHourOnline, PerKM, PerGoodStop, PerRatingStar, PerMissedJob, PerCancelledJob;
    }

    static class Job extends JobDetailResponse {
        int Driver;
        String BranchId, BookingCode, OnboardPaymentIssueReason;
        Date JobTimestamp, BroadcastedTimestamp, CancelledTimestamp;
        boolean JobHasOKUPax, NotAllowViewDetails, IsMandatoryWaitingTime;
        Integer WaitingTime;
    }

    static class PhoneCode {
        String code;
        long issued;
        int sent, tries, seconds;
    }

    /** A failed request: answered with this reply (HTTP 200 and its ReturnCode unless http is set). */
    static final class Fail extends RuntimeException {
        final Object reply;
        final int http;

        Fail(int http, Object reply) {
            super(null, null, false, false);
            this.http = http;
            this.reply = reply;
        }
    }

    private synchronized void reset() throws IOException {
        Path file = Paths.get("stubs", "backend", "seed.json");
        String text;
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : Backend.class.getResourceAsStream("/seed.json")) {
            text = new String(in.readAllBytes(), UTF_8);
        }
        seed = tss.fromJson(relativeDates(text), Seed.class);
        files.clear();
        stored.clear();
        codes.clear();
        codeSeconds = CODE_SECONDS;
        wentOffline = null;
        for (Job j : seed.jobs) {
            for (int i = 0; i < j.PointList.size(); i++) {
                Point p = j.PointList.get(i);
                p.JobRequestID = j.JobRequestID;
                p.Sequence = i + 1;
                if (p.Status == null) p.Status = "";
                p.StatusDesc = title(p.Status);
                p.TypeDesc = title(p.Type);
                if (p.FeedbackID == null) p.FeedbackID = "F" + p.PointID;
                // Each leg as the directions reply reckons it; a point's time is the job's scheduled time plus the travel before it.
                Point before = i == 0 ? p : j.PointList.get(i - 1);
                double m = metres(before.Lat, before.Lng, p.Lat, p.Lng);
                p.DistanceInKMFromPreviousPoint = (int) Math.round(m / 1000);
                p.DurationInSecFromPreviousPoint = (int) Math.round(m / SPEED);
                Date from = i == 0 ? j.ScheduledTimestamp : before.Timestamp;
                p.Timestamp = from == null ? null : new Date(from.getTime() + p.DurationInSecFromPreviousPoint * 1000L);
                // A ride's points carry the booking's fare and the passenger's last reported position.
                p.Charge = j.Charge;
                p.Currency = j.Currency;
                p.PaymentType = j.PaymentType;
                p.IsNoPayment = j.IsNoPayment;
                Passenger who = passenger(p.UserId);
                if (who != null) {
                    p.Name = who.Name;
                    p.CountryCode = who.CountryCode;
                    p.PhoneNumber = who.PhoneNumber;
                    p.UserLocation = tss.fromJson(tss.toJson(who), UserLocation.class);
                }
            }
            Point first = j.PointList.get(0), last = j.PointList.get(j.PointList.size() - 1);
            j.PickUpLocation = first.Address;
            j.PickUpLocationLat = first.Lat;
            j.PickUpLocationLng = first.Lng;
            j.DropOffLocation = last.Address;
            j.DropOffLocationLat = last.Lat;
            j.DropOffLocationLng = last.Lng;
            j.StatusDesc = title(j.Status);
            j.CurrentPointID = j.PointList.stream().filter(p -> !done(p)).map(p -> p.PointID).findFirst().orElse(0);
        }
        for (Driver d : seed.drivers) {
            for (int i = 0; i < d.Payslips.size(); i++) {
                DriverPayslip s = d.Payslips.get(i);
                s.PaySlipUrl = file("payslip-" + d.DriverID + "-" + (i + 1) + ".pdf",
                        pdf("Payslip " + d.Login.getAsJsonObject("Info").get("FullName").getAsString() + " " + s.FromDate + " to " + s.ToDate));
            }
        }
    }

    /** "now+N" (minutes) and "day+N[ HH:mm]" in the seed become dates relative to this start. */
    private static String relativeDates(String text) {
        Matcher m = Pattern.compile("\"(now|day)([+-]\\d+)?( \\d\\d:\\d\\d)?\"").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            String v;
            if (m.group(1).equals("now")) {
                v = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + n * 60_000L));
            } else {
                v = LocalDate.now().plusDays(n) + (m.group(3) == null ? "" : "T" + m.group(3).trim() + ":00");
            }
            m.appendReplacement(out, "\"" + v + "\"");
        }
        return m.appendTail(out).toString();
    }

    // ---------------------------------------------------------------- HTTP

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** A reply with its own HTTP status and, for files, content type. */
    private static final class Http {
        final int code;
        final Object body;
        final String type;

        Http(int code, Object body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static final class Req {
        final Map<String, List<String>> query = new HashMap<>();
        final String body;
        final Gson gson;
        Matcher path;

        Req(HttpExchange ex, Gson gson) throws IOException {
            this.gson = gson;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    query.computeIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), k -> new ArrayList<>()).add(i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        }

        String q(String key) {
            List<String> v = query.get(key);
            return v == null ? null : v.get(0);
        }

        int qi(String key) {
            String v = q(key);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        List<String> qs(String key) {
            return query.getOrDefault(key, List.of());
        }

        JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        <T> T body(Type type) {
            return gson.fromJson(body, type);
        }
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath();
            Req r = new Req(ex, path.startsWith(J) ? tss : plain);
            Object reply = new Http(404, JsonParser.parseString("{\"message\":\"Not Found\"}"), null);
            synchronized (this) {
                lastHeaders = ex.getRequestHeaders();
                for (Route route : routes) {
                    Matcher m = route.path.matcher(path);
                    if (route.method.equals(ex.getRequestMethod()) && m.matches()) {
                        r.path = m;
                        try {
                            reply = route.handler.handle(r);
                        } catch (Fail f) {
                            reply = f.http == 200 ? f.reply : new Http(f.http, f.reply, null);
                        }
                        break;
                    }
                }
                if (reply instanceof Http) {
                    Http h = (Http) reply;
                    status = h.code;
                    reply = h.body;
                    if (h.type != null) type = h.type;
                }
                out = reply instanceof byte[] ? (byte[]) reply : r.gson.toJson(reply).getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"ReturnCode\":500,\"ReturnDesc\":\"" + e + "\"}").getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Backend() {
        phoneAuth();
        kdbs();
        fleet();
        jobs();
        rides();
        // Query parameters, the access token among them, are ignored here, while the Mapbox
        // Directions API refuses a request without a valid token.
        on("GET", "/directions/v5/mapbox/driving/([^/]+)", this::directions);
        on("GET", "/files/([^/]+)", r -> {
            byte[] b = files.get(r.path.group(1));
            String name = r.path.group(1);
            return b == null ? new Http(404, b, null) : new Http(200, b, name.endsWith(".pdf") ? "application/pdf" : "image/jpeg");
        });
    }

    // ---------------------------------------------------------------- phone sign-in (PhoneAuthApi)

    private void phoneAuth() {
        on("POST", P + "verifyPhoneNumber", r -> {
            JsonObject b = r.json();
            String number = digits(s(b, "PhoneNumber")), country = s(b, "CountryCode");
            boolean valid = "SG".equals(country) ? number.matches("65[689]\\d{7}") : number.matches("601\\d{8,9}");
            if (!valid) throw new Fail(400, phoneError("INVALID_PHONE_NUMBER"));
            PhoneCode c = codes.computeIfAbsent(number, k -> new PhoneCode());
            if (++c.sent > MAX_TRIES) throw new Fail(429, phoneError("TOO_MANY_REQUEST"));
            c.code = String.format(Locale.ENGLISH, "%06d", random.nextInt(1_000_000));
            c.issued = System.currentTimeMillis();
            c.seconds = codeSeconds;
            c.tries = 0;
            VerifyPhoneNumberResponse res = new VerifyPhoneNumberResponse();
            res.expiresIn = codeSeconds;
            return res;
        });
        on("POST", P + "VerifyCode", r -> {
            JsonObject b = r.json();
            PhoneCode c = codes.get(digits(s(b, "PhoneNumber")));
            if (c != null && ++c.tries > MAX_TRIES) throw new Fail(429, phoneError("TOO_MANY_REQUEST"));
            if (c == null || c.code == null || !c.code.equals(s(b, "Code"))
                    || System.currentTimeMillis() - c.issued > c.seconds * 1000L) {
                throw new Fail(400, phoneError("INVALID_CODE"));
            }
            c.code = null;
            return new VerifyPhoneNumberResponse();
        });
    }

    private static VerifyPhoneNumberResponse phoneError(String code) {
        VerifyPhoneNumberResponse res = new VerifyPhoneNumberResponse();
        res.errorCode = code;
        return res;
    }

    // ---------------------------------------------------------------- accounts (KdbsApi)

    private void kdbs() {
        on("POST", K + "Login", r -> {
            JsonObject b = r.json();
            Driver d = seed.drivers.stream().filter(x -> x.Email.equalsIgnoreCase(String.valueOf(s(b, "Email")).trim())).findFirst().orElse(null);
            if (d == null || !d.Password.equals(s(b, "Password"))) return fail(401, "Invalid email or password.");
            if (d.loggedIn && bool(b, "SingleLogin") && !bool(b, "LogoutOtherDevices")) {
                return fail(409, "This account is logged in on another device. Log out there and log in here?");
            }
            d.loggedIn = true;
            return login(d);
        });
        on("POST", K + "Logout", r -> {
            need(n(r.json(), "UserID")).loggedIn = false;
            return ok(new BaseResponse());
        });
        on("POST", K + "SelectDriverProfileByPhoneNumber", r -> login(byPhone(s(r.json(), "PhoneNumber"))));
        on("POST", K + "ResetPassword", r -> {
            JsonObject b = r.json();
            Driver d = byPhone(s(b, "PhoneNumber"));
            String password = s(b, "Password");
            if (blank(password)) return fail(400, "Please enter a new password.");
            d.Password = password;
            return ok(new BaseResponse());
        });
        on("POST", K + "RegisterDevice", r -> {
            JsonObject b = r.json();
            need(n(b, "manjalinkId"));
            store("devices", b);
            return ok(new BaseResponse());
        });
        on("GET", K + "SelectUserProfile", r -> login(need(r.qi("UserID"))));
        on("POST", K + "RefreshDriverData", r -> login(need(n(r.json(), "ManjalinkId"))));
        on("POST", K + "ReportIssue", r -> {
            JsonObject b = r.json();
            need(n(b, "DriverId"));
            if (s(b, "Issue") == null || s(b, "Issue").trim().isEmpty()) return fail(400, "Please describe the issue.");
            store("issues", b);
            return ok(new BaseResponse());
        });
        on("GET", K + "SelectEmoneyInfo", r -> {
            for (Driver d : seed.drivers) {
                if (r.q("AccountID") != null && r.q("AccountID").equals(s(d.Login.getAsJsonObject("Info"), "EmoneyAccID"))) {
                    EmoneyInfoResponse res = ok(new EmoneyInfoResponse());
                    res.Item = new EmoneyInfo();
                    res.Item.Amount = d.Emoney;
                    return res;
                }
            }
            return fail(404, "No e-money account.");
        });
        on("GET", K + "SelectBankList", r -> list(seed.banks));
        on("GET", K + "SelectSgBankList", r -> list(seed.sgBanks));
        on("GET", K + "SelectCountryList", r -> list(seed.countries));
        on("GET", K + "SelectSgLicenseClassList", r -> list(seed.licenceClasses));
        on("GET", K + "SelectRegionList", r -> list(seed.regions));
        on("GET", K + "SelectVocationalTypeList", r -> list(seed.vocationalTypes));
    }

    /** The login reply for a driver: the seed's account data plus the kept status, vehicle and zone. */
    private LoginResponse login(Driver d) {
        JsonObject o = d.Login.deepCopy();
        JsonObject info = o.getAsJsonObject("Info");
        info.addProperty("UserID", String.valueOf(d.UserID));
        info.addProperty("ManjaLinkID", String.valueOf(d.UserID));
        info.addProperty("Email", d.Email);
        info.addProperty("Mobile", d.Phone);
        o.addProperty("DriverID", d.DriverID);
        o.addProperty("DriverStatus", d.status);
        o.addProperty("DefaultVehicleID", d.VehicleID);
        o.addProperty("DefaultVehicleIsOkuType", d.VehicleID != null && car(d.VehicleID).IsOkuVehicle);
        o.add("VehicleList", tss.toJsonTree(d.Vehicles.stream().map(id -> vehicle(car(id), id.equals(d.VehicleID))).collect(Collectors.toList())));
        JsonObject company = branch(d.BranchId).deepCopy();
        Zone zone = zone(d.ZoneID);
        company.addProperty("ZoneId", d.ZoneID);
        company.addProperty("KumpoolZoneId", d.ZoneID);
        company.addProperty("KumpoolZoneName", zone.ZoneName);
        company.add("ZoneList", tss.toJsonTree(zones(d.BranchId)));
        o.add("Company", tss.toJsonTree(tss.fromJson(company, CompanyInfo.class)));
        o.addProperty("AllowDriverChangeFirstStop", zone.AllowDriverChangeFirstStop);
        o.addProperty("AllowDriverOverwritePickUpDropOff", zone.AllowDriverOverwritePickUpDropOff);
        o.add("StopList", branch(d.BranchId).get("Stops"));
        o.add("ZonePolygonList", tss.toJsonTree(seed.zones.stream().filter(z -> z.BranchID.equals(d.BranchId)).map(z -> z.Polygon).collect(Collectors.toList())));
        return ok(tss.fromJson(o, LoginResponse.class));
    }

    // ---------------------------------------------------------------- fleet (FleetApi)

    private void fleet() {
        on("POST", F + "BroadcastGPSData", r -> {
            JsonObject b = r.json();
            Driver d = need(n(b, "DriverID"));
            d.lat = b.get("Latitude").getAsDouble();
            d.lng = b.get("Longitude").getAsDouble();
            store("gps", b);
            JsonObject res = tss.toJsonTree(ok(new BaseResponse())).getAsJsonObject();
            res.add("OfflineGpsFrequencyInSeconds", branch(d.BranchId).get("OfflineGpsFrequencyInSeconds"));
            return res;
        });
        on("POST", F + "UpdateDriverVehicle", r -> {
            JsonObject b = r.json();
            Driver d = need(n(b, "DriverID"));
            String id = s(b, "VehicleID");
            if (id == null || seed.vehicles.stream().noneMatch(c -> c.VehicleID.equalsIgnoreCase(id))) return fail(400, "Vehicle " + id + " is not in the fleet.");
            Car c = car(id);
            for (Driver other : seed.drivers) {
                if (other != d && c.VehicleID.equals(other.VehicleID) && other.holdsVehicle) return fail(400, "Vehicle " + c.VehicleID + " is in use by another driver.");
            }
            if (!d.Vehicles.contains(c.VehicleID)) d.Vehicles.add(c.VehicleID);
            d.VehicleID = c.VehicleID;
            d.holdsVehicle = "Online".equalsIgnoreCase(s(b, "DriverStatus"));
            DriverVehicleResponse res = ok(new DriverVehicleResponse());
            res.Value = c.VehicleID;
            return res;
        });
        on("POST", F + "UpdateDriverToOnline", r -> {
            Driver d = need(n(r.json(), "ManjalinkID"));
            if (d.VehicleID == null) return fail(400, "Please choose a vehicle first.");
            if (!"Online".equals(d.status)) {
                Shift s = new Shift();
                s.Online = new Date();
                d.Shifts.add(s);
            }
            d.status = "Online";
            return ok(new BaseResponse());
        });
        on("POST", F + "UpdateDriverToOffline", r -> {
            Driver d = need(n(r.json(), "ManjalinkID"));
            d.status = "Offline";
            d.Shifts.stream().filter(s -> s.Offline == null).forEach(s -> s.Offline = new Date());
            wentOffline = d;
            OfflineResponse res = ok(new OfflineResponse());
            res.NotifyDriverOfflineInDuty = !jobs(d, j -> STARTED.contains(j.Status)).isEmpty();
            res.Message = res.NotifyDriverOfflineInDuty ? "You went offline with jobs in progress." : "You are offline.";
            return res;
        });
        on("GET", F + "SelectDriverDocExpiryNotification", r -> {
            Driver d = need(r.qi("DriverID"));
            DriverProfile p = profile(d);
            String soon = LocalDate.now().plusDays(30).toString();
            List<String> expiring = new ArrayList<>();
            if (p.DriverPsvExpiryDate != null && p.DriverPsvExpiryDate.compareTo(soon) <= 0) expiring.add("PSV licence (" + p.DriverPsvExpiryDate + ")");
            if (p.DriverVehicleRoadtaxExpiryDate != null && p.DriverVehicleRoadtaxExpiryDate.compareTo(soon) <= 0) expiring.add("road tax (" + p.DriverVehicleRoadtaxExpiryDate + ")");
            if (p.DriverVehicleInsuranceExpiryDate != null && p.DriverVehicleInsuranceExpiryDate.compareTo(soon) <= 0) expiring.add("insurance (" + p.DriverVehicleInsuranceExpiryDate + ")");
            DriverDocExpiryNotificationResponse res = ok(new DriverDocExpiryNotificationResponse());
            res.Item = new DriverDocExpiryNotification();
            res.Item.IsExpiry = !expiring.isEmpty();
            res.Item.Message = expiring.isEmpty() ? null : "Please renew your " + String.join(", ", expiring) + ".";
            return res;
        });
        on("GET", F + "SelectDriverProfile", r -> {
            DriverProfileResponse res = ok(new DriverProfileResponse());
            res.Item = profile(need(r.qi("DriverID")));
            return res;
        });
        on("POST", F + "UploadDriverImage", r -> {
            UploadImageRequest b = r.body(UploadImageRequest.class);
            Driver d = need(b.DriverID);
            if (b.DriverImageByte == null || b.DriverImageByte.length == 0) return fail(400, "No image.");
            String url = file("driver-" + d.DriverID + "-" + nextId++ + ".jpg", b.DriverImageByte);
            d.Login.getAsJsonObject("Info").addProperty("ProfilePicture", url);
            UploadImageResponse res = ok(new UploadImageResponse());
            res.Item = url;
            return res;
        });
        on("GET", F + "SelectBranchZoneList", r -> {
            List<Zone> zones = zones(String.valueOf(r.qi("BranchID")));
            return zones.isEmpty() ? fail(404, "No zones for this branch.") : list(zones);
        });
        on("POST", F + "UpdateDriverZone", r -> {
            JsonObject b = r.json();
            Driver d = need(n(b, "DriverID"));
            String id = s(b, "ZoneID");
            if (zones(d.BranchId).stream().noneMatch(z -> z.ZoneID.equals(id))) return fail(400, "Zone " + id + " is not in your branch.");
            d.ZoneID = id;
            return ok(new BaseResponse());
        });
        on("GET", F + "SelectDriverSchedule", this::schedule);
        on("POST", F + "AddDriverVehicle", r -> {
            JsonObject b = r.json();
            Driver d = need(n(b, "DriverID"));
            if (blank(s(b, "DefaultVehicleID")) || blank(s(b, "DefaultVehicleType"))) return fail(400, "Vehicle number and type are required.");
            String id = s(b, "DefaultVehicleID").trim().toUpperCase(Locale.ENGLISH);
            for (Driver other : seed.drivers) {
                if (other.Vehicles.contains(id)) return fail(400, "Vehicle " + id + " is already registered.");
            }
            if (seed.vehicles.stream().noneMatch(c -> c.VehicleID.equals(id))) {
                Car c = new Car();
                c.VehicleID = id;
                c.Type = s(b, "DefaultVehicleType");
                c.Manufacturer = s(b, "DefaultVehicleBrand");
                c.Model = s(b, "DefaultVehicleModel");
                seed.vehicles.add(c);
            }
            d.Vehicles.add(id);
            if (bool(b, "SetDefaultVehicle")) d.VehicleID = id;
            JsonObject res = tss.toJsonTree(ok(new BaseResponse())).getAsJsonObject();
            res.add("VehicleList", tss.toJsonTree(d.Vehicles.stream().map(v -> vehicle(car(v), v.equals(d.VehicleID))).collect(Collectors.toList())));
            return res;
        });
        on("GET", F + "SelectVehicleBrandList", r -> list(matching(seed.models.keySet(), r.q("Keyword"))));
        on("GET", F + "SelectVehicleModelList", r -> {
            String brand = seed.models.keySet().stream().filter(x -> x.equalsIgnoreCase(String.valueOf(r.q("Brand")).trim())).findFirst().orElse(null);
            return list(brand == null ? List.of() : matching(seed.models.get(brand), r.q("Keyword")));
        });
        on("GET", F + "SelectVehicleTypeList", r -> list(seed.vehicleTypes.stream().map(VehicleType::new).collect(Collectors.toList())));
        on("GET", F + "SelectVehicleManufacturedYearList", r -> {
            List<String> years = new ArrayList<>();
            for (int y = LocalDate.now().getYear(); y > LocalDate.now().getYear() - 25; y--) years.add(String.valueOf(y));
            return list(years);
        });
    }

    private Object schedule(Req r) {
        Driver d = need(r.qi("DriverID"));
        LocalDate day = LocalDate.parse(r.q("Date")), monday = day.with(DayOfWeek.MONDAY);
        DateTimeFormatter label = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH);
        DriverSchedule week = new DriverSchedule();
        week.Dispatchings = new ArrayList<>();
        week.DateLabel = monday.format(label) + " - " + monday.plusDays(6).format(label) + " " + monday.plusDays(6).getYear();
        for (int i = 0; i < 7; i++) {
            LocalDate date = monday.plusDays(i);
            DriverScheduleDay sd = new DriverScheduleDay();
            sd.DayName = date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
            sd.DateName = date.format(label);
            sd.DayDate = date.toString();
            sd.isSelected = date.equals(day);
            sd.Dispatching = new ArrayList<>();
            for (DriverScheduleDayItems item : d.Schedule) {
                if (item.DispatchingDate.equals(sd.DayDate)) {
                    item.BranchId = Integer.parseInt(d.BranchId);
                    item.BranchName = s(branch(d.BranchId), "Name");
                    item.ZoneName = zone(String.valueOf(item.ZoneId)).ZoneName;
                    sd.Dispatching.add(item);
                }
            }
            week.Dispatchings.add(sd);
        }
        if (d.Schedule.isEmpty()) return fail(404, "No duty scheduled.");
        DriverScheduleResponse res = ok(new DriverScheduleResponse());
        res.Item = week;
        return res;
    }

    private DriverProfile profile(Driver d) {
        DriverProfile p = tss.fromJson(tss.toJsonTree(d.Profile), DriverProfile.class);
        JsonObject info = d.Login.getAsJsonObject("Info");
        p.DriverID = String.valueOf(d.DriverID);
        p.DriverName = s(info, "FullName");
        p.DriverImage = s(info, "ProfilePicture");
        p.DriverPhoneNo = d.Phone;
        p.DriverEmail = d.Email;
        if (d.VehicleID != null) {
            Car c = car(d.VehicleID);
            p.DriverVehicleRegNo = c.VehicleID;
            p.IsOkuVehicle = c.IsOkuVehicle;
            p.DriverVehicleRoadtaxExpiryDate = c.RoadtaxExpiryDate;
            p.DriverVehicleInsuranceExpiryDate = c.InsuranceExpiryDate;
        }
        return p;
    }

    // ---------------------------------------------------------------- jobs (JobRequestApi, job mode and shared)

    private void jobs() {
        on("POST", J + "RegisterDriverFromDriverApp", r -> {
            JsonObject b = r.json();
            if (blank(s(b, "FullName")) || blank(s(b, "Mobile"))) return fail(400, "Name and mobile number are required.");
            boolean taken = seed.drivers.stream().anyMatch(d -> d.Email.equalsIgnoreCase(s(b, "Email")) || digits(d.Phone).equals(digits(s(b, "Mobile"))))
                    || stored("registrations").stream().anyMatch(x -> !blank(s(b, "Email")) && s(b, "Email").equalsIgnoreCase(s(x, "Email")));
            if (taken) return fail(400, "This email or mobile number is already registered.");
            store("registrations", b);
            return ok(new BaseResponse());
        });
        on("POST", J + "UpdateJobRequestStatus", r -> accept(r.body(JobStatusRequest.class)));
        on("POST", J + "UpdateJobRequestStatusBulk", r -> {
            Object res = ok(new UpdatePointStatusResponse());
            for (JobStatusRequest s : r.<List<JobStatusRequest>>body(STATUS_LIST)) res = accept(s);
            return res;
        });
        on("POST", J + "AcceptBroadcastedJobRequest", r -> {
            JobStatusRequest s = r.body(JobStatusRequest.class);
            Job j = available(s);
            j.Driver = need(s.CreatedBy).UserID;
            j.AssignedTimestamp = new Date();
            status(j, "ACCEPTED");
            return pointReply(j);
        });
        on("POST", J + "IsBroadcastedJobRequestAvailable", r -> {
            available(r.body(JobStatusRequest.class));
            return ok(new BaseResponse());
        });
        on("POST", J + "UpdatePointStatus", r -> {
            JobStatusRequest s = r.body(JobStatusRequest.class);
            UpdatePointStatusResponse res = pointReply(point(s, true));
            // A shuttle serves other bookings between its stops: a completed stop sends the driver back to the job list.
            res.BackToJobList |= "COMPLETED".equals(s.Status) && "shuttle".equalsIgnoreCase(job(s.JobRequestID).BreakdownType);
            return res;
        });
        on("POST", J + "UpdatePointStatusBulk", r -> {
            Job j = null;
            for (JobStatusRequest s : r.<List<JobStatusRequest>>body(STATUS_LIST)) j = point(s, false);
            return j == null ? ok(new UpdatePointStatusResponse()) : pointReply(j);
        });
        on("POST", J + "UpdatePointStatusAndCancelJobRequestBulk", r -> {
            JobStatusBulkRequest b = r.body(JobStatusBulkRequest.class);
            if (b.JobRequests != null) {
                for (CancelJobInput c : b.JobRequests) cancel(c, "Passenger did not show up.");
            }
            if (b.Points != null) {
                for (JobStatusRequest s : b.Points) point(s, false);
            }
            return ok(new UpdatePointStatusResponse());
        });
        on("POST", J + "CancelJobRequest", r -> {
            CancelJobInput c = r.body(CancelJobInput.class);
            if (blank(c.Reason)) return fail(400, "Please give a reason.");
            Job j = cancel(c, c.Reason);
            CancelJobResponse res = ok(new CancelJobResponse());
            res.setStatus(j.Status);
            return res;
        });
        on("GET", J + "SelectJobRequestDetail", r -> {
            Driver d = need(r.qi("user_id"));
            Job j = job(r.qi("job_request_id"));
            if (j.Driver != d.UserID && !broadcastFor(d).test(j)) return fail(404, "Job #" + j.JobRequestID + " not found.");
            return ok(tss.fromJson(tss.toJsonTree(j), JobDetailResponse.class));
        });
        on("GET", J + "SelectAssignedJob", r -> {
            Driver d = need(r.qi("manjalinkid"));
            List<Job> open = jobs(d, j -> OPEN.contains(j.Status));
            open.sort(Comparator.comparing((Job j) -> j.JobTimestamp, Comparator.nullsLast(Comparator.naturalOrder())));
            return page(summaries(open), r);
        });
        on("GET", J + "SelectBroadcastedJob", r -> page(summaries(broadcasts(need(r.qi("manjalinkid")))), r));
        on("GET", J + "SelectJobRequestHistory", r -> {
            Driver d = need(r.qi("manjalinkid"));
            String from = isoDay(r.q("StartDate")), to = isoDay(r.q("EndDate"));
            List<Job> done = jobs(d, j -> r.qs("status").contains(j.Status)
                    && (from == null || day(ended(j)).compareTo(from) >= 0) && (to == null || day(ended(j)).compareTo(to) <= 0));
            done.sort(Comparator.comparing(Backend::ended).reversed());
            return page(summaries(done), r);
        });
        on("GET", J + "SelectAssignedJobsCount", r -> {
            JobScheduleCountResponse res = ok(new JobScheduleCountResponse());
            res.JobCount = jobs(need(r.qi("manjalinkid")), j -> OPEN.contains(j.Status)).size();
            if (res.JobCount == 0) res.setReturnCode(404);
            return res;
        });
        on("GET", J + "SelectAssignedAndBroadcastedJobsCount", r -> {
            Driver d = need(r.qi("manjalinkid"));
            List<Job> broadcasts = broadcasts(d);
            JobScheduleAndBroadcastCountResponse res = ok(new JobScheduleAndBroadcastCountResponse());
            res.AssignedJobCount = jobs(d, j -> OPEN.contains(j.Status)).size();
            res.BroadcastedJobCount = broadcasts.size();
            res.LastBroadcastedJob = broadcasts.isEmpty() ? null : summary(broadcasts.get(0));
            return res;
        });
        on("GET", J + "SelectAssignedJobForMap", r -> {
            List<JobSummaryForMap> marks = new ArrayList<>();
            for (Job j : jobs(need(r.qi("manjalinkid")), j -> OPEN.contains(j.Status))) {
                Point p = j.PointList.stream().filter(x -> !done(x)).findFirst().orElse(j.PointList.get(0));
                JobSummaryForMap m = new JobSummaryForMap();
                m.JobRequestID = j.JobRequestID;
                m.JobRequestStatus = j.Status;
                m.Type = "PICK_UP".equals(p.Type) ? "pickup" : "dropoff";
                m.JobTimestamp = p.ETATimestamp != null ? p.ETATimestamp : j.JobTimestamp;
                m.TimeSlotStartTime = j.TimeSlotStartTime;
                m.TimeSlotEndTime = j.TimeSlotEndTime;
                m.NotAllowViewDetails = j.NotAllowViewDetails;
                m.LocationLat = p.Lat;
                m.LocationLng = p.Lng;
                marks.add(m);
            }
            return marks.isEmpty() ? fail(404, "No assigned jobs.") : list(marks);
        });
        on("GET", J + "ReassignJobRequestOnToggleOffline", r -> {
            int released = 0;
            for (Job j : seed.jobs) {
                boolean untouched = j.PointList.stream().allMatch(p -> p.Status.isEmpty());
                if (wentOffline != null && j.Driver == wentOffline.UserID && wentOffline.status.equals("Offline") && OPEN.contains(j.Status) && untouched) {
                    j.Driver = 0;
                    j.BroadcastedTimestamp = new Date();
                    status(j, "BROADCASTED");
                    released++;
                }
            }
            BaseResponse res = ok(new BaseResponse());
            res.setReturnDesc(released + " job(s) released.");
            return res;
        });
        on("POST", J + "UploadJobRequestImages", r -> {
            UploadJobImagesRequest b = r.body(UploadJobImagesRequest.class);
            Point p = pointOf(job(b.JobRequestID), b.PointID);
            if (b.ImageList == null || b.ImageList.isEmpty()) return fail(400, "No images.");
            if (p.ImageList == null) p.ImageList = new ArrayList<>();
            for (String image : b.ImageList) {
                p.ImageList.add(file("job-" + b.JobRequestID + "-" + b.PointID + "-" + nextId++ + ".jpg", Base64.getMimeDecoder().decode(image)));
            }
            UploadJobImagesResponse res = ok(new UploadJobImagesResponse());
            res.Item = new ArrayList<>(p.ImageList);
            return res;
        });
        on("POST", J + "DeleteJobRequestImages", r -> {
            DeleteJobImagesRequest b = r.body(DeleteJobImagesRequest.class);
            Point p = pointOf(job(b.JobRequestID), b.PointID);
            if (p.ImageList == null || b.ImageList == null || !p.ImageList.containsAll(b.ImageList)) return fail(404, "Image not found.");
            p.ImageList.removeAll(b.ImageList);
            for (String url : b.ImageList) files.remove(url.substring(url.lastIndexOf('/') + 1));
            return ok(new BaseResponse());
        });
        on("GET", J + "SelectDriverPayslip", r -> {
            Driver d = need(r.qi("manjalinkid"));
            return d.Payslips.isEmpty() ? fail(404, "No payslips.") : list(d.Payslips);
        });
        on("GET", J + "SelectRideDriverPayoutHistory", r -> {
            List<TotalJobsAndCommissionResponse> days = new ArrayList<>(need(r.qi("ManjalinkID")).Payouts);
            days.sort(Comparator.comparing((TotalJobsAndCommissionResponse t) -> t.Date).reversed());
            return page(days, r);
        });
        on("GET", J + "SelectNoOfJobsAndRatingInPast14Days", r -> {
            Driver d = need(r.qi("manjalinkid"));
            List<Job> done = jobs(d, j -> "COMPLETED".equals(j.Status) && day(j.CompletedTimestamp).compareTo(LocalDate.now().minusDays(14).toString()) > 0);
            TotalJobsAndCommissionResponse res = ok(new TotalJobsAndCommissionResponse());
            res.TotalNumberOfJobs = done.size();
            res.AverageRating = rating(done);
            res.CommissionToday = done.stream().filter(j -> day(j.CompletedTimestamp).equals(LocalDate.now().toString()) && j.DriverCommission != null)
                    .mapToDouble(j -> Double.parseDouble(j.DriverCommission)).sum();
            return res;
        });
        on("GET", J + "SelectRideDriverPayoutDashboard", r -> {
            Driver d = need(r.qi("manjalinkid"));
            if (d.Dashboard == null) return fail(404, "No dashboard figures.");
            String today = LocalDate.now().toString();
            Date now = new Date();
            List<Job> done = jobs(d, j -> "COMPLETED".equals(j.Status) && day(j.CompletedTimestamp).equals(today));
            TotalJobsAndCommissionResponse t = ok(new TotalJobsAndCommissionResponse());
            t.Currency = d.Dashboard.Currency;
            t.ShowEarnings = d.Dashboard.ShowEarnings;
            t.TotalNumberOfJobs = done.size();
            t.AverageRating = rating(done);
            t.CancelledJobs = jobs(d, j -> "REJECT_DRIVER".equals(j.Status) && day(j.CancelledTimestamp).equals(today)).size();
            t.CancelledJobsPercent = t.CancelledJobs == 0 ? 0 : 100.0 * t.CancelledJobs / (t.CancelledJobs + done.size());
            // A missed job: its time went by today with its pick-up not done.
            t.MissedJobs = jobs(d, j -> OPEN.contains(j.Status) && day(j.JobTimestamp).equals(today) && j.JobTimestamp.before(now) && !done(j.PointList.get(0))).size();
            // A good stop: a stop of a job done today, reached by its ETA.
            List<Point> stops = done.stream().flatMap(j -> j.PointList.stream()).collect(Collectors.toList());
            t.TotalGoodStops = (int) stops.stream().filter(p -> p.ReachedTimestamp != null && p.ETATimestamp != null && !p.ReachedTimestamp.after(p.ETATimestamp)).count();
            t.TotalGoodStopsPercent = stops.isEmpty() ? 0 : 100.0 * t.TotalGoodStops / stops.size();
            // Hours online: each spell to going offline (or now), on the day it ends.
            double hours = d.Shifts.stream().filter(s -> day(Objects.requireNonNullElse(s.Offline, now)).equals(today))
                    .mapToLong(s -> Objects.requireNonNullElse(s.Offline, now).getTime() - s.Online.getTime()).sum() / 3_600_000.0;
            // Km driven: the distance between the driver's successive location updates of today.
            List<JsonObject> fixes = stored("gps").stream()
                    .filter(g -> driver(n(g, "DriverID")) == d && day(plain.fromJson(g.get("TimeStamp"), Date.class)).equals(today)).collect(Collectors.toList());
            double km = 0;
            for (int i = 1; i < fixes.size(); i++) {
                JsonObject a = fixes.get(i - 1), b = fixes.get(i);
                km += metres(a.get("Latitude").getAsDouble(), a.get("Longitude").getAsDouble(), b.get("Latitude").getAsDouble(), b.get("Longitude").getAsDouble()) / 1000;
            }
            t.HourlyOnline = String.format(Locale.ENGLISH, "%.1f", hours);
            t.KM = String.format(Locale.ENGLISH, "%.1f", km);
            t.TotalTodayCashCollection = done.stream().filter(j -> "CASH".equals(j.PaymentType)).mapToDouble(j -> j.Charge).sum();
            t.HourlyOnlineEarning = hours * d.Dashboard.PerHourOnline;
            t.KMEarning = km * d.Dashboard.PerKM;
            t.TotalGoodStopsEarning = t.TotalGoodStops * d.Dashboard.PerGoodStop;
            t.AverageRatingEarning = "-".equals(t.AverageRating) ? 0 : Double.parseDouble(t.AverageRating) * d.Dashboard.PerRatingStar;
            t.MissedJobsEarning = t.MissedJobs * d.Dashboard.PerMissedJob;
            t.CancelledJobsEarning = t.CancelledJobs * d.Dashboard.PerCancelledJob;
            t.TotalEarnings = t.HourlyOnlineEarning + t.KMEarning + t.TotalGoodStopsEarning + t.AverageRatingEarning + t.MissedJobsEarning + t.CancelledJobsEarning;
            if (r.q("Currency") != null) t.Currency = r.q("Currency");
            t.LastUpdated = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.ENGLISH).format(now);
            return t;
        });
        on("POST", J + "InsertDriverIdleLog", r -> {
            JsonObject b = r.json();
            need(n(b, "AssigneeID"));
            b.addProperty("LogID", "IL" + nextId++);
            b.addProperty("Started", new Date().getTime());
            store("idle", b);
            return idle(200, s(b, "LogID"));
        });
        on("POST", J + "UpdateDriverIdleReason", r -> {
            JsonObject b = r.json();
            JsonObject log = stored.getOrDefault("idle", List.of()).stream().filter(x -> s(x, "LogID").equals(s(b, "LogID"))).findFirst().orElse(null);
            if (log == null) return fail(404, "Idle log not found.");
            log.addProperty("Reason", s(b, "Reason"));
            return ok(new BaseResponse());
        });
        on("GET", J + "SelectDriverIdleQuestionAndReason", r -> {
            DriverIdleQuestionAndReasonResponse res = ok(new DriverIdleQuestionAndReasonResponse());
            res.Question = seed.idleQuestion;
            res.AnswerList = seed.idleAnswers;
            return res;
        });
    }

    /** Accepts a job assigned to the driver. */
    private Object accept(JobStatusRequest s) {
        Job j = job(s.JobRequestID);
        if (!"ACCEPTED".equals(s.Status)) throw new Fail(200, fail(400, "Status " + s.Status + " cannot be set here."));
        if (j.Driver != need(s.CreatedBy).UserID) throw new Fail(200, fail(400, "Job #" + j.JobRequestID + " is not assigned to you."));
        if (!j.Status.equals("ASSIGNED") && !j.Status.equals("SCHEDULED")) throw new Fail(200, fail(400, "Job #" + j.JobRequestID + " can no longer be accepted."));
        status(j, "ACCEPTED");
        return pointReply(j);
    }

    /** A broadcast job the driver may still take. */
    private Job available(JobStatusRequest s) {
        Job j = job(s.JobRequestID);
        if (!broadcastFor(need(s.CreatedBy)).test(j)) throw new Fail(200, fail(400, "Job #" + j.JobRequestID + " has been taken or is no longer available."));
        return j;
    }

    private Predicate<Job> broadcastFor(Driver d) {
        return j -> j.Driver == 0 && "BROADCASTED".equals(j.Status) && j.BranchId.equals(d.BranchId);
    }

    private List<Job> broadcasts(Driver d) {
        List<Job> list = seed.jobs.stream().filter(broadcastFor(d)).collect(Collectors.toList());
        list.sort(Comparator.comparing((Job j) -> j.BroadcastedTimestamp).reversed());
        return list;
    }

    /** Moves one point to REACHED or COMPLETED, and with it its job. inOrder: only the job's current point. */
    private Job point(JobStatusRequest s, boolean inOrder) {
        Job j = job(s.JobRequestID);
        if (!STARTED.contains(j.Status)) throw new Fail(200, fail(400, "Job #" + j.JobRequestID + " is not in progress."));
        Point p = pointOf(j, s.PointID);
        if (inOrder && p.PointID != j.CurrentPointID) throw new Fail(200, fail(400, "Please finish the current stop first."));
        if (done(p)) throw new Fail(200, fail(400, "This stop is already completed."));
        if ("REACHED".equals(s.Status)) {
            p.ReachedTimestamp = s.GPSTimestamp != null ? s.GPSTimestamp : new Date();
        } else if ("COMPLETED".equals(s.Status)) {
            if (!"REACHED".equals(p.Status) && !s.OverwriteByDriver) throw new Fail(200, fail(400, "Please arrive at the stop first."));
            p.CompletedTimestamp = new Date();
            if (s.OnboardPaymentIssueReason != null) j.OnboardPaymentIssueReason = s.OnboardPaymentIssueReason;
            if (s.Reason != null) j.CompletedRemark = s.Reason;
        } else {
            throw new Fail(200, fail(400, "Status " + s.Status + " cannot be set here."));
        }
        p.Status = s.Status;
        p.StatusDesc = title(s.Status);
        Point current = j.PointList.stream().filter(x -> !done(x)).findFirst().orElse(null);
        j.CurrentPointID = current == null ? 0 : current.PointID;
        if (current == null) {
            j.CompletedTimestamp = new Date();
            status(j, "COMPLETED");
        } else if (!"REACHED".equals(current.Status)) {
            status(j, "DELIVERY_IN_PROGRESS");
        } else {
            status(j, current.Sequence == j.PointList.size() ? "REACHED_DROP_OFF" : "PICK_UP".equals(current.Type) ? "REACHED_PICK_UP" : "DELIVERY_IN_PROGRESS");
        }
        return j;
    }

    private UpdatePointStatusResponse pointReply(Job j) {
        UpdatePointStatusResponse res = ok(new UpdatePointStatusResponse());
        res.Model = j.CurrentPointID;
        res.BackToJobList = "COMPLETED".equals(j.Status);
        return res;
    }

    private Job cancel(CancelJobInput c, String reason) {
        Job j = job(c.JobRequestID);
        if (j.Driver != need(c.CreatedBy).UserID) throw new Fail(200, fail(400, "Job #" + j.JobRequestID + " is not assigned to you."));
        if (!OPEN.contains(j.Status)) {
            CancelJobResponse res = new CancelJobResponse();
            res.setReturnCode(400);
            res.setReturnDesc("Job #" + j.JobRequestID + " is no longer open (" + title(j.Status) + ").");
            res.setStatus(j.Status);
            throw new Fail(200, res);
        }
        j.CancelledRemark = reason;
        j.CancelledTimestamp = new Date();
        status(j, "REJECT_DRIVER");
        return j;
    }

    private List<JobSummary> summaries(List<Job> jobs) {
        return jobs.stream().map(this::summary).collect(Collectors.toList());
    }

    private JobSummary summary(Job j) {
        JobSummary s = tss.fromJson(tss.toJsonTree(j), JobSummary.class);
        s.Address = j.PickUpLocation;
        s.WaypointCount = Math.max(0, j.PointList.size() - 2);
        return s;
    }

    private static Date ended(Job j) {
        return j.CompletedTimestamp != null ? j.CompletedTimestamp : j.CancelledTimestamp != null ? j.CancelledTimestamp : j.JobTimestamp;
    }

    /** The average of the rated jobs; "-" when none was rated. */
    private static String rating(List<Job> jobs) {
        java.util.OptionalDouble avg = jobs.stream().filter(j -> j.Rating > 0).mapToDouble(j -> j.Rating).average();
        return avg.isPresent() ? String.format(Locale.ENGLISH, "%.1f", avg.getAsDouble()) : "-";
    }

    // ---------------------------------------------------------------- rides (next stop, remaining stops)

    private void rides() {
        on("GET", J + "SelectRideNextStop", this::nextStop);
        on("GET", J + "SelectRideRemainingStop", r -> {
            Driver d = need(r.qi("manjalinkid"));
            List<List<Point>> stops = stops(d);
            if (stops.isEmpty()) return fail(404, "No remaining stops.");
            JsonObject res = tss.toJsonTree(ok(new BaseResponse())).getAsJsonObject();
            JsonArray list = new JsonArray();
            int pickUps = 0, dropOffs = 0;
            Date previous = new Date();
            for (List<Point> at : stops) {
                JsonObject stop = stopJson(at);
                Date eta = at.get(0).ETATimestamp;
                stop.addProperty("DurationMinutes", Math.max(0, (eta.getTime() - previous.getTime()) / 60_000));
                stop.add("EarliestJobTimestamp", tss.toJsonTree(at.stream().map(p -> job(p.JobRequestID).ScheduledTimestamp).filter(Objects::nonNull).min(Date::compareTo).orElse(eta)));
                stop.add("Points", tss.toJsonTree(at.stream().map(p -> tss.fromJson(tss.toJsonTree(p), PointBase.class)).collect(Collectors.toList())));
                previous = eta;
                pickUps += stop.get("PickUpPax").getAsInt();
                dropOffs += stop.get("DropOffPax").getAsInt();
                list.add(stop);
                res.addProperty("PickUpHasOKUPax", bool(stop, "PickUpHasOKUPax") || bool(res, "PickUpHasOKUPax"));
                res.addProperty("DropOffHasOKUPax", bool(stop, "DropOffHasOKUPax") || bool(res, "DropOffHasOKUPax"));
            }
            res.add("Stops", list);
            res.addProperty("NoOfStopRemaining", stops.size());
            res.addProperty("PickUpPax", pickUps);
            res.addProperty("DropOffPax", dropOffs);
            res.add("LastJobETATimestamp", tss.toJsonTree(last(last(stops)).ETATimestamp));
            return tss.fromJson(res, RemainingStopResponse.class);
        });
        on("POST", J + "UpdateRideRemainingStopFirstSequence", r -> {
            List<JobStatusRequest> moves = r.body(STATUS_LIST);
            if (moves.isEmpty()) return idle(400, "No stop was chosen.");
            Driver d = need(moves.get(0).CreatedBy);
            List<List<Point>> stops = stops(d);
            List<Point> moved = stops.stream().filter(at -> at.stream().anyMatch(p -> p.PointID == moves.get(0).PointID)).findFirst().orElse(null);
            if (moved == null) return idle(400, "This stop is no longer on your route.");
            if (!Boolean.TRUE.equals(zone(d.ZoneID).AllowDriverChangeFirstStop)) return idle(400, "Changing the first stop is not allowed in your zone.");
            for (Point p : moved) {
                Point pickUp = job(p.JobRequestID).PointList.get(0);
                if ("DROP_OFF".equals(p.Type) && !done(pickUp) && !moved.contains(pickUp)) return idle(400, "Pick up " + pickUp.Name + " before this drop-off.");
            }
            List<Point> first = stops.get(0);
            if (moved != first && first.stream().anyMatch(p -> "REACHED".equals(p.Status)) && !Boolean.TRUE.equals(moves.get(0).ProceedFirstStopChange)) {
                return idle(409, "You have arrived at " + first.get(0).Address + ". Make " + moved.get(0).Address + " the first stop anyway?");
            }
            stops.remove(moved);
            stops.add(0, moved);
            long t = System.currentTimeMillis();
            double lat = d.lat != null ? d.lat : moved.get(0).Lat, lng = d.lng != null ? d.lng : moved.get(0).Lng;
            for (List<Point> at : stops) {
                t += (long) (metres(lat, lng, at.get(0).Lat, at.get(0).Lng) / SPEED * 1000);
                for (Point p : at) p.ETATimestamp = new Date(t);
                lat = at.get(0).Lat;
                lng = at.get(0).Lng;
                t += 60_000;
            }
            return idle(200, null);
        });
        on("POST", J + "VerifyRideBookingCode", r -> {
            JsonObject b = r.json();
            store("codes", b);
            Job j = job(n(b, "JobRequestID"));
            return j.BookingCode != null && j.BookingCode.equals(s(b, "BookingCode")) ? ok(new BaseResponse()) : fail(400, "Invalid verification code.");
        });
        on("POST", J + "SelectDriverArriveMessages", r -> {
            JsonObject b = r.json();
            Driver d = need(n(b, "ManjalinkID"));
            double m = metres(b.get("CurrentLatitude").getAsDouble(), b.get("CurrentLongitude").getAsDouble(), b.get("NextStopLatitude").getAsDouble(), b.get("NextStopLongitude").getAsDouble());
            List<List<Point>> stops = stops(d);
            String stop = stops.isEmpty() ? "the stop" : stops.get(0).get(0).Address;
            long minutes = Math.max(1, Math.round(m / SPEED / 60));
            List<String> messages = new ArrayList<>();
            for (String t : seed.arriveMessages) {
                if (t.contains("%d") == m > 150) messages.add(t.contains("%d") ? String.format(Locale.ENGLISH, t, minutes) : String.format(Locale.ENGLISH, t, stop));
            }
            return list(messages);
        });
        on("POST", J + "SendArriveMessages", r -> {
            DriverArriveMessagesSendRequest b = r.body(DriverArriveMessagesSendRequest.class);
            Driver d = need(b.ManjalinkID);
            if (blank(b.Message) || b.Receivers == null || b.Receivers.isEmpty()) return fail(400, "Error sending message.");
            for (DriverArriveMessagesSendReceiver to : b.Receivers) {
                Job j = seed.jobs.stream().filter(x -> x.JobRequestID == to.JobRequestID).findFirst().orElse(null);
                if (j == null || j.Driver != d.UserID) return fail(404, "Error sending message.");
            }
            for (DriverArriveMessagesSendReceiver to : b.Receivers) message(to.JobRequestID, to.PhoneNo, b.Message);
            return ok(new BaseResponse());
        });
        on("GET", J + "SelectOnboardPaymentIssueReason", r -> {
            need(r.qi("ManjalinkID"));
            return list(seed.paymentIssueReasons);
        });
        on("GET", J + "IsOnboardPaymentIssueReasonEnabled", r ->
                bool(branch(need(r.qi("ManjalinkID")).BranchId), "PaymentIssueEnabled") ? ok(new BaseResponse()) : fail(404, "Payment issue reasons are not enabled."));
        on("GET", J + "SelectCustomerLocation", r -> {
            Passenger p = passenger(r.q("UserID"));
            if (p == null) return fail(404, "Passenger not found.");
            PassengerLocationResponse res = ok(new PassengerLocationResponse());
            res.Model = new UserLocation();
            res.Model.Latitude = p.Latitude;
            res.Model.Longitude = p.Longitude;
            res.Model.LocationTimestamp = p.LocationTimestamp;
            return res;
        });
    }

    /**
     * The stop to drive to, or the pinned stop (PointIDs) while at it; ASSIGNED with the job ids
     * while jobs wait to be accepted.
     */
    private Object nextStop(Req r) {
        Driver d = need(r.qi("manjalinkid"));
        List<Job> waiting = jobs(d, j -> "ASSIGNED".equals(j.Status));
        if (!waiting.isEmpty()) {
            NextStopSummary s = ok(new NextStopSummary());
            s.Status = "ASSIGNED";
            s.ToBeAcceptedJobRequestIDs = waiting.stream().map(j -> j.JobRequestID).collect(Collectors.toList());
            s.AssignedTimestamp = waiting.stream().map(j -> j.AssignedTimestamp).filter(Objects::nonNull).min(Date::compareTo).orElse(null);
            s.Address = waiting.get(0).PickUpLocation;
            return s;
        }
        List<List<Point>> stops = stops(d);
        List<Point> at;
        if (!r.qs("PointIDs").isEmpty()) {
            at = new ArrayList<>();
            for (Job j : jobs(d, x -> STARTED.contains(x.Status) || "COMPLETED".equals(x.Status))) {
                for (Point p : j.PointList) if (r.qs("PointIDs").contains(String.valueOf(p.PointID))) at.add(p);
            }
        } else {
            at = stops.isEmpty() ? List.of() : stops.get(0);
        }
        if (at.isEmpty()) return fail(404, "No next stop.");
        JsonObject o = stopJson(at);
        JsonObject branch = branch(d.BranchId);
        List<Job> jobs = at.stream().map(p -> job(p.JobRequestID)).distinct().collect(Collectors.toList());
        Date reached = at.stream().map(p -> p.ReachedTimestamp).filter(Objects::nonNull).min(Date::compareTo).orElse(null);
        o.addProperty("Status", reached == null ? "ACCEPTED" : "DELIVERY_IN_PROGRESS");
        o.add("ReachedTimestamp", tss.toJsonTree(reached));
        o.add("PointIDs", tss.toJsonTree(at.stream().map(p -> p.PointID).collect(Collectors.toList())));
        o.addProperty("Latitude", at.get(0).Lat);
        o.addProperty("Longitude", at.get(0).Lng);
        o.addProperty("IsFixedTask", at.stream().anyMatch(p -> "FIXED_TASK".equals(p.Type)));
        o.add("FixedTaskDepartureTimestamp", tss.toJsonTree(jobs.stream().filter(j -> "FIXED_TASK".equals(j.PointList.get(0).Type)).map(j -> j.DropOffTimestamp).filter(Objects::nonNull).findFirst().orElse(null)));
        o.addProperty("IsAdvancedBooking", at.stream().anyMatch(p -> p.IsAdvancedBooking));
        o.add("ScheduledTimestamp", tss.toJsonTree(jobs.stream().map(j -> j.ScheduledTimestamp).filter(Objects::nonNull).min(Date::compareTo).orElse(null)));
        jobs.stream().map(j -> j.WaitingTime).filter(Objects::nonNull).max(Integer::compare).ifPresent(w -> o.addProperty("WaitingTime", w));
        o.addProperty("IsMandatoryWaitingTime", jobs.stream().anyMatch(j -> j.IsMandatoryWaitingTime));
        o.addProperty("NoOfPax", String.valueOf(jobs(d, j -> STARTED.contains(j.Status) && done(j.PointList.get(0))).size()));
        o.addProperty("NoOfStopRemaining", String.valueOf(stops.size()));
        if (!stops.isEmpty()) o.add("LastJobETATimestamp", tss.toJsonTree(last(last(stops)).ETATimestamp));
        for (String key : List.of("IsEnabledDriverMessage", "BlockArrivalEnabled", "BlockArrivalDistanceMeter")) o.add(key, branch.get(key));
        for (JsonElement place : branch.getAsJsonArray("Stops")) {
            if (s(place.getAsJsonObject(), "Name").equals(at.get(0).Address)) o.addProperty("StopImgUrl", file("stop-" + at.get(0).Address.replace(' ', '-') + ".png", STOP_PICTURE));
        }
        if (d.Login.get("AskDriverIdleReasonEnabled").getAsBoolean()) o.add("AskDriverIdleReasonAfterXMinutes", d.Login.get("AskDriverIdleReasonAfterMinutes"));
        if ("1".equals(r.q("sendDepartMessage"))) {
            for (Point p : at) {
                if ("PICK_UP".equals(p.Type) && !done(p)) message(p.JobRequestID, p.CountryCode + p.PhoneNumber, "Your driver is on the way to " + p.Address + ".");
            }
        }
        return ok(tss.fromJson(o, NextStopSummary.class));
    }

    /** The driver's route: open points of started jobs in ETA order, grouped by address into stops. */
    private List<List<Point>> stops(Driver d) {
        List<Point> points = new ArrayList<>();
        for (Job j : jobs(d, x -> STARTED.contains(x.Status))) {
            for (Point p : j.PointList) if (!done(p)) points.add(p);
        }
        points.sort(Comparator.comparing((Point p) -> p.ETATimestamp, Comparator.nullsLast(Comparator.naturalOrder())).thenComparingInt(p -> p.PointID));
        List<List<Point>> stops = new ArrayList<>();
        for (Point p : points) {
            if (stops.isEmpty() || !last(stops).get(0).Address.equals(p.Address)) stops.add(new ArrayList<>());
            last(stops).add(p);
        }
        return stops;
    }

    /** The parts NextStopSummary and RemainingStop share. */
    private JsonObject stopJson(List<Point> at) {
        List<Point> pickUps = ofType(at, "PICK_UP"), dropOffs = ofType(at, "DROP_OFF");
        JsonObject o = tss.toJsonTree(ok(new BaseResponse())).getAsJsonObject();
        o.addProperty("Address", at.get(0).Address);
        o.add("JobTimestamp", tss.toJsonTree(at.get(0).ETATimestamp));
        o.add("PickUpPoints", tss.toJsonTree(pickUps));
        o.add("DropOffPoints", tss.toJsonTree(dropOffs));
        o.add("FixedTaskPoints", tss.toJsonTree(ofType(at, "FIXED_TASK")));
        o.addProperty("PickUpPax", pickUps.stream().mapToInt(p -> p.PackageSize + p.SecondaryPackageSize).sum());
        o.addProperty("DropOffPax", dropOffs.stream().filter(p -> !done(p)).mapToInt(p -> p.PackageSize + p.SecondaryPackageSize).sum());
        o.addProperty("PickUpHasOKUPax", pickUps.stream().anyMatch(p -> job(p.JobRequestID).JobHasOKUPax));
        o.addProperty("DropOffHasOKUPax", dropOffs.stream().anyMatch(p -> job(p.JobRequestID).JobHasOKUPax));
        return o;
    }

    private static List<Point> ofType(List<Point> points, String type) {
        return points.stream().filter(p -> type.equals(p.Type)).collect(Collectors.toList());
    }

    private void message(int jobId, String phone, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("JobRequestID", jobId);
        m.addProperty("PhoneNo", phone);
        m.addProperty("Message", text);
        store("messages", m);
    }

    // ---------------------------------------------------------------- Mapbox directions

    private Object directions(Req r) {
        String[] pairs = dec(r.path.group(1)).split(";");
        // Distance is the straight-line haversine sum between successive coordinates, and duration
        // is that distance at a fixed 30 km/h, unlike the Mapbox Directions API, which routes
        // along roads and times the route by its profile.
        double distance = 0;
        try {
            for (int i = 1; i < pairs.length; i++) {
                String[] a = pairs[i - 1].split(","), b = pairs[i].split(",");
                distance += metres(Double.parseDouble(a[1]), Double.parseDouble(a[0]), Double.parseDouble(b[1]), Double.parseDouble(b[0]));
            }
        } catch (RuntimeException bad) {
            pairs = new String[0];
        }
        if (pairs.length < 2) return new Http(422, JsonParser.parseString("{\"code\":\"InvalidInput\",\"message\":\"Coordinates are not valid\"}"), null);
        // The reply holds one route with only distance and duration, and none of the geometry,
        // legs or top-level waypoints that a Mapbox reply carries.
        JsonObject route = new JsonObject();
        route.addProperty("distance", distance);
        route.addProperty("duration", distance / SPEED);
        JsonObject res = new JsonObject();
        res.addProperty("code", "Ok");
        res.add("routes", new JsonArray());
        res.getAsJsonArray("routes").add(route);
        return res;
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends BaseResponse> T ok(T reply) {
        reply.setReturnCode(200);
        reply.setReturnDesc("Success");
        return reply;
    }

    private static BaseResponse fail(int code, String desc) {
        BaseResponse reply = new BaseResponse();
        reply.setReturnCode(code);
        reply.setReturnDesc(desc);
        return reply;
    }

    private static DriverIdleLogResponse idle(int code, String model) {
        DriverIdleLogResponse reply = ok(new DriverIdleLogResponse());
        reply.setReturnCode(code);
        reply.Model = model;
        return reply;
    }

    /** The shape of every *ListResponse: ReturnCode 200 and List. */
    private JsonObject list(Collection<?> items) {
        JsonObject o = tss.toJsonTree(ok(new BaseResponse())).getAsJsonObject();
        o.add("List", tss.toJsonTree(items));
        return o;
    }

    /** One page (pageNumber from 0, pageSize) with PageNumber and TotalCount; 404 when empty. */
    private JsonObject page(List<?> all, Req r) {
        int size = r.qi("pageSize") > 0 ? r.qi("pageSize") : 20, from = r.qi("pageNumber") * size;
        if (from >= all.size()) return tss.toJsonTree(fail(404, "No records found.")).getAsJsonObject();
        JsonObject o = list(all.subList(from, Math.min(all.size(), from + size)));
        o.addProperty("PageNumber", r.qi("pageNumber"));
        o.addProperty("TotalCount", all.size());
        return o;
    }

    private void store(String kind, JsonObject item) {
        stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
    }

    private String file(String name, byte[] bytes) {
        files.put(name, bytes);
        return base + "/files/" + name;
    }

    private Driver driver(int id) {
        return seed.drivers.stream().filter(d -> d.DriverID == id || d.UserID == id).findFirst().orElse(null);
    }

    private Driver need(int id) {
        Driver d = driver(id);
        if (d == null) throw new Fail(200, fail(404, "Driver " + id + " not found."));
        return d;
    }

    private Driver byEmail(String email) {
        return seed.drivers.stream().filter(d -> d.Email.equalsIgnoreCase(email)).findFirst().orElseThrow();
    }

    private Driver byPhone(String phone) {
        return seed.drivers.stream().filter(d -> digits(d.Phone).equals(digits(phone))).findFirst()
                .orElseThrow(() -> new Fail(200, fail(404, "No driver has this phone number.")));
    }

    private List<Job> jobs(Driver d, Predicate<Job> which) {
        return seed.jobs.stream().filter(j -> j.Driver == d.UserID && which.test(j)).collect(Collectors.toList());
    }

    private Job job(int id) {
        return seed.jobs.stream().filter(j -> j.JobRequestID == id).findFirst().orElseThrow(() -> new Fail(200, fail(404, "Job #" + id + " not found.")));
    }

    private static Point pointOf(Job j, int id) {
        return j.PointList.stream().filter(p -> p.PointID == id).findFirst().orElseThrow(() -> new Fail(200, fail(404, "Stop " + id + " not found.")));
    }

    private Passenger passenger(String userId) {
        return seed.passengers.stream().filter(p -> p.UserId.equals(userId)).findFirst().orElse(null);
    }

    private JsonObject branch(String id) {
        return seed.branches.stream().filter(b -> s(b, "BranchId").equals(id)).findFirst().orElseThrow();
    }

    private Zone zone(String id) {
        return seed.zones.stream().filter(z -> z.ZoneID.equals(id)).findFirst().orElseThrow();
    }

    private List<Zone> zones(String branchId) {
        return seed.zones.stream().filter(z -> z.BranchID.equals(branchId)).map(z -> tss.fromJson(tss.toJsonTree(z), Zone.class)).collect(Collectors.toList());
    }

    private Car car(String id) {
        return seed.vehicles.stream().filter(c -> c.VehicleID.equalsIgnoreCase(id)).findFirst().orElseThrow();
    }

    private Vehicle vehicle(Car c, boolean isDefault) {
        JsonObject o = tss.toJsonTree(c).getAsJsonObject();
        o.addProperty("IsDefault", isDefault);
        return tss.fromJson(o, Vehicle.class);
    }

    private static void status(Job j, String status) {
        j.Status = status;
        j.StatusDesc = title(status);
    }

    private static boolean done(Point p) {
        return "COMPLETED".equals(p.Status);
    }

    private static List<String> matching(Collection<String> names, String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ENGLISH);
        return names.stream().filter(n -> n.toLowerCase(Locale.ENGLISH).contains(k)).sorted().collect(Collectors.toList());
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** "REACHED_PICK_UP" -> "Reached Pick Up". */
    private static String title(String code) {
        StringBuilder sb = new StringBuilder();
        for (String w : code.toLowerCase(Locale.ENGLISH).split("_")) {
            if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    /** A date as the server reads it: "2024-3-1" is 2024-03-01. */
    private static String isoDay(String date) {
        return date == null ? null : LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
    }

    private static String day(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int n(JsonObject o, String key) {
        String v = s(o, key);
        return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    /** Great-circle distance in metres (haversine). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    /** A one-page PDF showing one line of text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(ISO_8859_1);
    }
}
