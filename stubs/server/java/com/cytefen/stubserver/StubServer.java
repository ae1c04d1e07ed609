/*
 * Stand-in for the app's own server, for tests and the start command (stubs/server, see README).
 * It answers the REST calls that the app's jobs make, under /2.0 (api and web base) and /api
 * (work apps), from an in-memory Store seeded from stubs/server/seed.json, and serves the
 * grid-events websocket on any other path. It listens on 127.0.0.1 only.
 */
package com.cytefen.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import com.cytefen.stubserver.Store.StubException;

/**
 * Each HTTP request goes through handle. It strips the /2.0 or api/rp prefix and answers the
 * sign-in and server-info calls before any token check. It then resolves the bearer token to a
 * user and tries the account, home, grid, conversation and other handlers in turn until one
 * returns a response. Calls that touch the Store hold its lock. A StubException becomes a JSON
 * error with its own status, and any other failure becomes a 500. Row changes in the Store call
 * broadcast, which sends each event to sockets subscribed to that grid, except sockets with no
 * session or the one whose session belongs to the access token that made the change.
 */
public final class StubServer {

    private static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json";

    private final Store store;
    private final List<GridEventsSocket> sockets = new CopyOnWriteArrayList<>();
    private Http http;

    /** Seeds the store from the given seed file, or from stubs/server/seed.json when null. */
    public StubServer(Path seedFile) throws IOException {
        Path path = seedFile != null ? seedFile : Paths.get(DEFAULT_SEED);
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            store = new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
        store.rowEventListener = this::broadcast;
    }

    /** Seeds the store from stubs/server/seed.json. */
    public StubServer() throws IOException {
        this((Path) null);
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. */
    public StubServer start(int port) throws IOException {
        http = new Http(port);
        // No read timeout: the websocket stays open between the client's pings.
        http.start(0, true);
        return this;
    }

    public int port() {
        return http.getListeningPort();
    }

    /** The api base URL, as url_config.json's serverUrl takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/2.0";
    }

    /** The notification type that a push's category tells of; any other category is a basic one, of the subtype it names. */
    private static final Map<String, String> PUSH_TYPES = Map.of("change", "SHEET", "reminder", "REMINDER",
            "approval", "APPROVALREQUEST", "update", "UPDATE_REQUEST", "sharing", "SHARING");

    /**
     * As the server does before it sends a push: records the notification that the push's [data]
     * tells of (its category's type, header, title and text), unseen, and returns the data with that
     * notification's id. The sheet that its objectUrl names is its target, and the last commenter of
     * the conversation that the url names, if any, triggered it.
     */
    public Map<String, String> push(Map<String, String> data) {
        long id = store.newId();
        String category = data.getOrDefault("category", "");
        String type = PUSH_TYPES.getOrDefault(category, "BASIC");
        JsonObject notification = new JsonObject();
        notification.addProperty("id", id);
        notification.addProperty("createdAt", Store.now());
        notification.addProperty("notificationStatus", "UNSEEN");
        notification.addProperty("notificationType", type);
        if (type.equals("BASIC")) {
            // conversationsSubscription names CONVERSATIONS_SUBSCRIPTION, atMention AT_MENTION.
            notification.addProperty("notificationSubType", category.replaceAll("([A-Z])", "_$1").toUpperCase(Locale.ROOT));
            // The push goes to one who follows what it tells of.
            JsonObject values = new JsonObject();
            values.addProperty("isSubscribed", "true");
            JsonObject details = new JsonObject();
            details.add("values", values);
            notification.add("details", details);
        }
        notification.addProperty("title", data.get("contentTitle"));
        notification.addProperty("subject", data.get("header"));
        notification.addProperty("message", data.get("contentText"));
        JsonArray triggeredBy = new JsonArray();
        String url = data.get("objectUrl");
        if (url != null) {
            notification.addProperty("actionUrl", url);
            URI uri = URI.create(url);
            Map<String, String> query = new HashMap<>();
            parseForm(uri.getRawQuery(), query);
            for (JsonObject sheet : store.sheets.values()) {
                if (uri.getPath().endsWith("/" + Store.directId(sheet.get("id").getAsLong()))) {
                    JsonObject target = new JsonObject();
                    target.add("objectId", sheet.get("id"));
                    target.addProperty("objectType", "sheet");
                    target.add("objectName", sheet.get("name"));
                    target.addProperty("objectUrl", url);
                    notification.add("notificationTarget", target);
                    JsonObject discussion = query.containsKey("discussionId")
                            ? Store.findById(sheet.getAsJsonArray("discussions"), Long.parseLong(query.get("discussionId"))) : null;
                    if (discussion != null) {
                        JsonArray comments = discussion.getAsJsonArray("comments");
                        triggeredBy.add(comments.get(comments.size() - 1).getAsJsonObject().get("createdBy"));
                    }
                }
            }
        }
        notification.addProperty("tabType", "ALL");
        notification.add("triggeredBy", triggeredBy);
        notification.addProperty("version", 1);
        store.notifications.put(id, notification);
        Map<String, String> sent = new HashMap<>(data);
        sent.put("notificationId", Long.toString(id));
        return sent;
    }

    public void stop() {
        for (GridEventsSocket socket : sockets) {
            try {
                socket.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "server stopping", false);
            } catch (IOException ignored) {
                // the socket is gone already
            }
        }
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = args.length > 1 ? Paths.get(args[1]) : null;
        StubServer server = new StubServer(seed).start(port);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // region HTTP plumbing

    private final class Http extends NanoWSD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession session) {
            return new GridEventsSocket(session);
        }

        @Override
        protected Response serveHttp(IHTTPSession session) {
            try {
                Request request = new Request(session);
                return announceMaintenance(handle(request));
            } catch (StubException e) {
                return json(NanoHTTPD.Response.Status.lookup(e.httpStatus), e.body());
            } catch (RuntimeException | IOException e) {
                JsonObject body = new StubException(500, 4000, String.valueOf(e)).body();
                return json(Response.Status.INTERNAL_ERROR, body);
            }
        }

        @Override
        protected boolean useGzipWhenAccepted(Response response) {
            return false;
        }
    }

    /**
     * A maintenance window that the seed schedules ("maintenance": its start in epoch milliseconds
     * and its length in minutes) is announced in the headers of every answer, as the app reads them.
     */
    private NanoHTTPD.Response announceMaintenance(NanoHTTPD.Response response) {
        JsonObject maintenance = store.seed.has("maintenance") ? store.seed.getAsJsonObject("maintenance") : null;
        if (maintenance != null) {
            response.addHeader("Maintenance-Pending", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                    .format(Instant.ofEpochMilli(maintenance.get("startsAt").getAsLong()).atZone(ZoneOffset.UTC)));
            response.addHeader("Maintenance-Duration", maintenance.get("durationMinutes").getAsString());
        }
        return response;
    }

    /** One HTTP request: method, path segments, query and body. */
    private final class Request {
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers;
        final byte[] body;
        final String token;
        final List<String> vars = new ArrayList<>();
        Map<String, String> parts;
        Map<String, String> partFiles;
        JsonObject user;

        Request(NanoHTTPD.IHTTPSession session) throws IOException {
            method = session.getMethod().name();
            headers = session.getHeaders();
            for (String segment : session.getUri().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
                }
            }
            parseForm(session.getQueryParameterString(), query);
            String contentType = headers.getOrDefault("content-type", "");
            if (contentType.startsWith("multipart/form-data")) {
                partFiles = new HashMap<>();
                try {
                    session.parseBody(partFiles);
                } catch (NanoHTTPD.ResponseException e) {
                    throw new StubException(400, 1008, e.getMessage());
                }
                parts = new HashMap<>();
                for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
                    parts.put(entry.getKey(), entry.getValue().get(0));
                }
                // A part with a content type but no file name (the form's "data") is a field too.
                for (String name : new ArrayList<>(partFiles.keySet())) {
                    if (parts.get(name) == null) {
                        parts.put(name, new String(Files.readAllBytes(Paths.get(partFiles.remove(name))), StandardCharsets.UTF_8));
                    }
                }
                body = new byte[0];
            } else {
                body = readBody(session);
            }
            String authorization = headers.get("authorization");
            token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        }

        JsonElement json() {
            if (body.length == 0) {
                throw new StubException(400, 1008, "Unable to parse request: empty body");
            }
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new StubException(400, 1008, "Unable to parse request: " + e.getMessage());
            }
        }

        JsonObject jsonObject() {
            JsonElement json = json();
            if (!json.isJsonObject()) {
                throw new StubException(400, 1008, "Unable to parse request: object expected");
            }
            return json.getAsJsonObject();
        }

        Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            parseForm(new String(body, StandardCharsets.UTF_8), form);
            return form;
        }

        long var(int index) {
            try {
                return Long.parseLong(vars.get(index));
            } catch (NumberFormatException e) {
                throw new StubException(404, 1006, "Not Found");
            }
        }

        /** Matches method and path, with * for one segment; captured segments go to vars. */
        boolean is(String wantedMethod, String pattern) {
            if (!method.equals(wantedMethod)) {
                return false;
            }
            String[] wanted = pattern.split("/");
            if (wanted.length != path.size()) {
                return false;
            }
            List<String> captured = new ArrayList<>();
            for (int i = 0; i < wanted.length; i++) {
                if (wanted[i].equals("*")) {
                    captured.add(path.get(i));
                } else if (!wanted[i].equals(path.get(i))) {
                    return false;
                }
            }
            vars.clear();
            vars.addAll(captured);
            return true;
        }
    }

    /** Reads a body of known length, or a chunked one (the app streams its JSON bodies). */
    private static byte[] readBody(NanoHTTPD.IHTTPSession session) throws IOException {
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String length = session.getHeaders().get("content-length");
        if (length != null) {
            copy(in, out, Integer.parseInt(length.trim()));
        } else if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    while (!readLine(in).isEmpty()) {
                        // trailers
                    }
                    break;
                }
                copy(in, out, size);
                readLine(in);
            }
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, count));
            if (read < 0) {
                throw new IOException("The request body ended early");
            }
            out.write(buffer, 0, read);
            count -= read;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(key, value);
        }
    }

    private static NanoHTTPD.Response json(NanoHTTPD.Response.IStatus status, JsonElement body) {
        return NanoHTTPD.newFixedLengthResponse(status, JSON, GSON.toJson(body));
    }

    private static NanoHTTPD.Response ok(JsonElement body) {
        return json(NanoHTTPD.Response.Status.OK, body);
    }

    private static JsonObject success() {
        JsonObject body = new JsonObject();
        body.addProperty("message", "SUCCESS");
        body.addProperty("resultCode", 0);
        return body;
    }

    private static JsonObject success(JsonElement result) {
        JsonObject body = success();
        body.add("result", result);
        return body;
    }

    private static JsonObject paged(JsonArray data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.addProperty("pageNumber", 1);
        body.addProperty("pageSize", Math.max(100, data.size()));
        body.addProperty("totalCount", data.size());
        body.addProperty("totalPages", 1);
        return body;
    }

    private static StubException notFound() {
        return new StubException(404, 1006, "Not Found");
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private String webBase() {
        return "http://127.0.0.1:" + port();
    }

    // endregion

    private NanoHTTPD.Response handle(Request r) {
        if (r.path.isEmpty()) {
            throw notFound();
        }
        if (r.path.get(0).equals("files") && r.is("GET", "files/*")) {
            return download(r.var(0));
        }
        if (r.path.get(0).equals("images") && r.is("GET", "images/*")) {
            return image(r.vars.get(0));
        }
        if (r.path.get(0).equals("sso")) {
            synchronized (store) {
                return identityCall(r);
            }
        }
        boolean api = r.path.get(0).equals("2.0");
        if (api) {
            r.path.remove(0);
        }
        if (r.path.size() > 2 && r.path.get(0).equals("api") && r.path.get(1).equals("rp")) {
            // The work-app proxy serves the api paths under api/rp.
            r.path.subList(0, 2).clear();
            api = true;
        }
        synchronized (store) {
            NanoHTTPD.Response publicResponse = api ? publicCall(r) : null;
            if (publicResponse != null) {
                return publicResponse;
            }
            r.user = store.userForToken(r.token);
            if (r.user == null) {
                throw new StubException(401, 1002, "Your session has ended. Please sign in again.");
            }
            if (api) {
                requireMfaVerified(r);
            }
            NanoHTTPD.Response response = api ? apiCall(r) : workAppCall(r);
            if (response == null) {
                throw notFound();
            }
            return response;
        }
    }

    // region sign-in and account

    private NanoHTTPD.Response publicCall(Request r) {
        if (r.is("POST", "internal/auth")) {
            return ok(authenticate(r.form()));
        }
        if (r.is("GET", "internal/auth/type")) {
            // A user's sign-in methods are the seed's "authTypes" (password only by default); the
            // company sign-in (SAML) and the emailed one-time link (TOTP) name their pages here.
            JsonObject user = store.userByEmail(r.query.get("emailAddress"));
            JsonArray types = user != null && user.has("authTypes") ? user.getAsJsonArray("authTypes") : null;
            JsonArray infos = new JsonArray();
            for (JsonElement type : types != null ? types : JsonParser.parseString("[\"PASSWORD\"]").getAsJsonArray()) {
                JsonObject info = new JsonObject();
                info.add("authType", type);
                if (type.getAsString().equals("SAML") || type.getAsString().equals("TOTP")) {
                    info.addProperty("redirectUrl", webBase() + "/sso/" + type.getAsString().toLowerCase(Locale.ROOT)
                            + "?user=" + URLEncoder.encode(user.get("email").getAsString(), StandardCharsets.UTF_8));
                }
                infos.add(info);
            }
            JsonObject body = new JsonObject();
            body.add("authInfos", infos);
            return ok(body);
        }
        if (r.is("POST", "internal/signup")) {
            return ok(signUp(r.jsonObject()));
        }
        if (r.is("GET", "serverinfo")) {
            return ok(store.seed.has("serverInfo") ? store.seed.get("serverInfo") : new JsonObject());
        }
        return null;
    }

    private JsonObject authenticate(Map<String, String> form) {
        if ("refresh_token".equals(form.get("grant_type"))) {
            String refresh = form.getOrDefault("refresh_token", "");
            Long userId = store.refreshTokens.remove(refresh);
            if (userId == null && store.accessTokens.containsKey(refresh)) {
                // "migrate": the app sends its access token when it has no refresh token.
                userId = store.accessTokens.remove(refresh);
            }
            if (userId == null) {
                throw new StubException(401, 1002, "Your session has ended. Please sign in again.");
            }
            return store.issueTokens(store.users.get(userId));
        }
        if (form.containsKey("u")) {
            JsonObject user = store.userByEmail(form.get("u"));
            if (user == null || user.get("password").getAsString().isEmpty()
                    || !user.get("password").getAsString().equals(form.get("p"))) {
                throw new StubException(401, 2000, "Invalid username or password. Please try again.");
            }
            return store.issueTokens(user);
        }
        if (form.containsKey("wx")) {
            // An emailed sign-in link's ticket signs its user in once.
            Long userId = store.loginTickets.remove(form.get("wx"));
            if (userId == null) {
                throw new StubException(401, 1004, "This sign-in link is not valid or was used already.");
            }
            return store.issueTokens(store.users.get(userId));
        }
        // Google, Apple and Azure sign-ins are outside services that are not rebuilt here.
        throw new StubException(401, 5371, "Sign in with your email address and password.");
    }

    /**
     * The identity side of company sign-in (SAML) and of the one-time sign-in link (TOTP), played
     * plainly: the SAML page takes its user as signed in and returns to the app (cytefen://sso) with
     * new tokens. The TOTP link request (POST, with the app's reCAPTCHA token) answers the address
     * of a one-off page, which returns to the app (cytefen://totp) the same way.
     */
    private NanoHTTPD.Response identityCall(Request r) {
        if (r.is("GET", "sso/saml") || r.is("POST", "sso/totp")) {
            JsonObject user = store.userByEmail(r.query.get("user"));
            if (user == null) {
                throw notFound();
            }
            if (r.method.equals("GET")) {
                return redirect(appReturn("sso", user));
            }
            if (r.headers.getOrDefault("x-smar-sc-mobile-recaptcha-token", "").isEmpty()) {
                throw new StubException(400, 1008, "reCAPTCHA token missing");
            }
            return redirect(webBase() + "/sso/totp?ticket=" + store.issueLoginTicket(user));
        }
        if (r.is("GET", "sso/totp")) {
            Long userId = store.loginTickets.remove(r.query.getOrDefault("ticket", ""));
            if (userId == null) {
                throw new StubException(401, 1004, "This sign-in link is not valid or was used already.");
            }
            return redirect(appReturn("totp", store.users.get(userId)));
        }
        throw notFound();
    }

    /** The app's return address of a company or one-time sign-in, with the user's new tokens. */
    private String appReturn(String kind, JsonObject user) {
        JsonObject auth = store.issueTokens(user);
        StringBuilder link = new StringBuilder("cytefen://" + kind + "?");
        for (String key : new String[] {"accessToken", "refreshToken", "expiresInSeconds", "emailAddress"}) {
            link.append(key).append('=').append(URLEncoder.encode(auth.get(key).getAsString(), StandardCharsets.UTF_8)).append('&');
        }
        return link.substring(0, link.length() - 1);
    }

    private static NanoHTTPD.Response redirect(String location) {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.REDIRECT, "text/plain", "");
        response.addHeader("Location", location);
        return response;
    }

    /**
     * An email sign-up adds an account that has no password yet and answers that the address must
     * be confirmed (the confirmation mail, whose link signs the user in, is recorded); an address that has an account already gets
     * the same answer. Google, Apple and Azure sign-ups need outside services: the stand-in only
     * knows password accounts, so it answers that another sign-in method is needed.
     */
    private JsonObject signUp(JsonObject in) {
        String email = text(in, "emailAddress");
        JsonObject result = new JsonObject();
        if (email == null) {
            result.addProperty("signupResult", "WRONG_AUTH_METHOD");
            return result;
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubException(400, 1008, "Enter a valid email address.");
        }
        JsonObject user = store.userByEmail(email);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", store.newId());
            user.addProperty("email", email.trim());
            user.addProperty("password", "");
            user.addProperty("firstName", text(in, "firstName") != null ? text(in, "firstName") : "");
            user.addProperty("lastName", text(in, "lastName") != null ? text(in, "lastName") : "");
            user.add("locale", in.get("locale"));
            user.add("timeZone", in.get("timezone"));
            user.addProperty("accountType", "FREE");
            user.addProperty("productCode", "FREE");
            store.users.put(user.get("id").getAsLong(), user);
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("kind", "signupConfirmation");
        mail.addProperty("emailAddress", email.trim());
        // The mail carries a sign-in link with a one-off ticket (wx).
        mail.addProperty("loginLink", webBase() + "/b/home?wx=" + store.issueLoginTicket(user));
        mail.addProperty("at", Store.now());
        store.records.add(mail);
        result.addProperty("signupResult", "EMAIL_CONFIRMATION_REQUIRED");
        result.addProperty("emailAddress", email.trim());
        return result;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.add("id", user.get("id"));
        profile.add("email", user.get("email"));
        profile.add("firstName", user.get("firstName"));
        profile.add("lastName", user.get("lastName"));
        profile.add("locale", user.get("locale"));
        profile.add("timeZone", user.get("timeZone"));
        profile.addProperty("accountType", user.has("accountType") ? user.get("accountType").getAsString() : "BUSINESS");
        profile.add("alternateEmails", new JsonArray());
        JsonObject flags = new JsonObject();
        flags.addProperty("passwordSet", !user.get("password").getAsString().isEmpty());
        flags.addProperty("licenseAccepted", !user.has("licenseAccepted") || user.get("licenseAccepted").getAsBoolean());
        // A user whose organization has a welcome screen sees it until it is marked seen (cws/lastseen).
        flags.addProperty("doesUserNeedToSeeWelcomeScreen", user.has("welcomeScreenSeen") && !user.get("welcomeScreenSeen").getAsBoolean());
        profile.add("userFlags", flags);
        JsonObject userConfigs = store.userConfigs.deepCopy();
        // A user's own settings (the seed's "userConfigs" of that user) add to everyone's.
        if (user.has("userConfigs")) {
            for (Map.Entry<String, JsonElement> entry : user.getAsJsonObject("userConfigs").entrySet()) {
                userConfigs.add(entry.getKey(), entry.getValue());
            }
        }
        profile.add("userConfigs", userConfigs);
        if (user.has("org")) {
            profile.add("org", user.get("org"));
        }
        JsonObject paymentInfo = new JsonObject();
        paymentInfo.addProperty("productCode", user.has("productCode") ? user.get("productCode").getAsString() : "BUSINESS");
        profile.add("paymentInfo", paymentInfo);
        // Organizations of the user's email domain that the user may ask to join (account discovery).
        profile.add("discoverableOrganizations", user.has("discoverableOrganizations") ? user.get("discoverableOrganizations") : new JsonArray());
        return profile;
    }

    private void applySettings(JsonObject user, JsonObject settings) {
        for (String key : new String[] {"firstName", "lastName", "locale"}) {
            if (settings.has(key) && !settings.get(key).isJsonNull()) {
                user.add(key, settings.get(key));
            }
        }
        if (settings.has("newPassword") && !settings.get("newPassword").isJsonNull()) {
            user.add("password", settings.get("newPassword"));
        }
        if (settings.has("acceptLicense") && !settings.get("acceptLicense").isJsonNull()) {
            user.add("licenseAccepted", settings.get("acceptLicense"));
        }
        if (settings.has("userConfigs") && settings.get("userConfigs").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : settings.getAsJsonObject("userConfigs").entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    store.userConfigs.add(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private JsonObject configSettings(JsonObject user) {
        JsonArray results = new JsonArray();
        for (JsonElement element : store.settings) {
            JsonObject setting = element.getAsJsonObject().deepCopy();
            setting.addProperty("owner", "users/" + user.get("id").getAsString());
            if (!setting.has("scope")) {
                setting.addProperty("scope", "USER");
            }
            results.add(setting);
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        return body;
    }

    private JsonObject record(Request r, String kind) {
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", kind);
        entry.addProperty("path", String.join("/", r.path));
        entry.addProperty("userId", r.user.get("id").getAsLong());
        entry.addProperty("at", Store.now());
        if (r.body.length > 0) {
            entry.addProperty("body", new String(r.body, StandardCharsets.UTF_8));
        }
        store.records.add(entry);
        return entry;
    }

    /**
     * Tells the owner of the item that [request] asks for (its url ends in the item's kind and id)
     * in a request notification of the access-request template; nothing for an unknown item.
     */
    private void accessRequestNotification(JsonObject request, JsonObject requester) {
        String[] url = String.valueOf(text(request, "url")).split("/");
        if (url.length < 2 || !url[url.length - 1].matches("\\d+")) return;
        String type = Store.singular(url[url.length - 2]);
        JsonObject item = store.item(type, Long.parseLong(url[url.length - 1]));
        if (item == null) return;
        JsonObject values = new JsonObject();
        values.addProperty("apiObjectId", url[url.length - 1]);
        values.addProperty("apiObjectType", type.equals("sight") ? "DASHBOARD" : type.toUpperCase(Locale.ROOT));
        values.addProperty("apiRequestingUserId", requester.get("id").getAsString());
        // The request names editing with sharing EDITOR_CAN_SHARE; the notification's access values name it EDITOR_SHARE.
        String access = String.valueOf(text(request, "access"));
        values.addProperty("apiRequestedAccess", access.equals("EDITOR_CAN_SHARE") ? "EDITOR_SHARE" : access);
        values.addProperty("apiModifiableAccessValues", "[\"VIEWER\",\"COMMENTER\",\"EDITOR\",\"EDITOR_SHARE\",\"ADMIN\"]");
        JsonObject details = new JsonObject();
        details.addProperty("template", "sharing-request-access/model.json");
        details.add("values", values);
        JsonObject target = new JsonObject();
        target.add("objectId", item.get("id"));
        target.addProperty("objectType", type);
        target.add("objectName", item.get("name"));
        JsonObject person = Store.person(requester);
        long id = store.newId();
        JsonObject notification = new JsonObject();
        notification.addProperty("id", id);
        notification.addProperty("createdAt", Store.now());
        notification.addProperty("notificationStatus", "UNSEEN");
        notification.addProperty("notificationType", "BASIC");
        notification.addProperty("notificationSubType", "DYNAMIC");
        notification.addProperty("title", person.get("name").getAsString() + " requests access");
        notification.add("subject", item.get("name"));
        notification.addProperty("message", String.valueOf(text(request, "requestReason")));
        notification.add("notificationTarget", target);
        notification.addProperty("tabType", "REQUEST");
        notification.add("triggeredBy", person);
        notification.add("details", details);
        notification.addProperty("version", 1);
        store.notifications.put(id, notification);
    }

    // endregion

    private NanoHTTPD.Response apiCall(Request r) {
        NanoHTTPD.Response response = accountCall(r);
        if (response == null) response = homeCall(r);
        if (response == null) response = gridCall(r);
        if (response == null) response = conversationCall(r);
        if (response == null) response = otherCall(r);
        return response;
    }

    private NanoHTTPD.Response accountCall(Request r) {
        if (r.is("DELETE", "internal/auth")) {
            store.revoke(r.token);
            return ok(success());
        }
        if (r.is("GET", "internal/me")) {
            return ok(profile(r.user));
        }
        if (r.is("PUT", "internal/me/settings")) {
            applySettings(r.user, r.jsonObject());
            return ok(success());
        }
        if (r.is("GET", "settings/values/users/me")) {
            return ok(configSettings(r.user));
        }
        if (r.is("PUT", "internal/cws/licenseacceptance") || r.is("PUT", "internal/cws/lastseen")) {
            if (r.user.has("welcomeScreenSeen")) {
                r.user.addProperty(r.path.get(2).equals("lastseen") ? "welcomeScreenSeen" : "welcomeScreenAccepted", true);
            }
            record(r, "welcomeScreen");
            return ok(success());
        }
        if (r.is("GET", "internal/cookie")) {
            JsonObject cookie = new JsonObject();
            cookie.addProperty("value", r.token);
            cookie.addProperty("expiresInMillis", 3_600_000L);
            return ok(cookie);
        }
        if (r.is("POST", "internal/devices") || r.is("POST", "internal/feedback")) {
            record(r, r.path.get(1));
            return ok(success());
        }
        if (r.is("PUT", "internal/serviceLicenseRequest")) {
            // Recorded for an admin to see; the stand-in never grants it by itself.
            JsonObject in = r.jsonObject();
            JsonObject request = new JsonObject();
            request.addProperty("licenseRequestId", store.newId());
            request.add("userId", r.user.get("id"));
            request.addProperty("fullName", Store.person(r.user).get("name").getAsString());
            request.add("emailAddress", r.user.get("email"));
            request.addProperty("requestedDateTime", Store.now());
            request.addProperty("requestedDate", Instant.now().toString().substring(0, 10));
            request.addProperty("requestMessage", in.has("customMessage") ? in.get("customMessage").getAsString() : "");
            request.add("orgId", in.get("orgId"));
            store.licenseRequests.add(request);
            return ok(success());
        }
        if (r.is("GET", "internal/serviceLicenseRequest")) {
            JsonObject result = new JsonObject();
            result.add("pendingLicenseRequests", store.licenseRequests.deepCopy());
            result.addProperty("licensesAvailable", 0);
            result.addProperty("licenseLimit", 0);
            return ok(success(result));
        }
        if (r.is("POST", "internal/serviceLicenseRequest/*")) {
            throw new StubException(403, 1004, "You are not authorized to perform this action.");
        }
        if (r.is("DELETE", "internal/serviceLicenseRequest/*")) {
            long id = r.var(0);
            boolean removed = store.licenseRequests.asList().removeIf(q -> q.getAsJsonObject().get("licenseRequestId").getAsLong() == id
                    || q.getAsJsonObject().get("userId").getAsLong() == id);
            if (!removed) {
                throw notFound();
            }
            return ok(success());
        }
        if (r.is("POST", "access-requests")) {
            JsonObject request = r.jsonObject();
            request.add("requestingUserId", r.user.get("id"));
            request.addProperty("status", "PENDING");
            store.accessRequests.add(request);
            accessRequestNotification(request, r.user);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON, "");
        }
        if (r.is("PATCH", "access-requests")) {
            // Each decision settles the requester's pending request for the item; an approval
            // shares the item with the requester at the access chosen.
            String type = Store.singular(r.query.getOrDefault("assetType", ""));
            String assetId = r.query.getOrDefault("assetId", "");
            JsonObject item = store.item(type, parseId(assetId));
            if (item == null) throw notFound();
            for (JsonElement element : r.json().getAsJsonArray()) {
                JsonObject decision = element.getAsJsonObject();
                JsonObject pending = null;
                for (JsonElement request : store.accessRequests) {
                    JsonObject candidate = request.getAsJsonObject();
                    String[] url = text(candidate, "url") == null ? new String[0] : text(candidate, "url").split("/");
                    if ("PENDING".equals(text(candidate, "status")) && url.length >= 2
                            && Store.singular(url[url.length - 2]).equals(type) && url[url.length - 1].equals(assetId)
                            && candidate.get("requestingUserId").getAsString().equals(text(decision, "requestingUserId"))) {
                        pending = candidate;
                    }
                }
                if (pending == null) throw notFound();
                boolean approved = "APPROVE".equals(text(decision, "action"));
                pending.addProperty("status", approved ? "APPROVED" : "DECLINED");
                if (approved) {
                    if (!item.has("shares")) {
                        item.add("shares", new JsonArray());
                    }
                    JsonObject share = Store.person(store.users.get(pending.get("requestingUserId").getAsLong()));
                    share.addProperty("id", Long.toString(store.newId(), 36).toUpperCase(Locale.ROOT));
                    share.addProperty("type", "USER");
                    share.addProperty("scope", "ITEM");
                    share.addProperty("accessLevel", text(decision, "access"));
                    item.getAsJsonArray("shares").add(share);
                }
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON, "");
        }
        if (r.is("POST", "internal/cancelAndCloseMyFreeOrTrialAccount/*")) {
            // Only the user's own free or trial account closes; its sessions end with it.
            String product = r.user.has("productCode") ? r.user.get("productCode").getAsString() : "BUSINESS";
            if (r.var(0) != r.user.get("id").getAsLong() || !(product.equals("FREE") || product.equals("TRIAL"))) {
                throw new StubException(403, 1004, "You are not authorized to perform this action.");
            }
            long userId = r.user.get("id").getAsLong();
            store.users.remove(userId);
            for (String token : new ArrayList<>(store.accessTokens.keySet())) {
                if (store.accessTokens.get(token) == userId) {
                    store.revoke(token);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("result", 200);
            return ok(body);
        }
        if (r.path.size() == 3 && r.path.get(0).equals("authentication") && r.path.get(1).equals("otp")) {
            return otpCall(r);
        }
        if (r.is("POST", "collab/session-token")) {
            String collabToken = java.util.UUID.randomUUID().toString();
            store.collabTokens.put(collabToken, r.token);
            JsonObject body = new JsonObject();
            body.addProperty("collabSessionToken", collabToken);
            return ok(body);
        }
        return null;
    }

    private static final int OTP_MAX_FAILED_ATTEMPTS = 5;
    private static final long OTP_RESEND_INTERVAL_SECONDS = 60;
    private static final long OTP_LOCKOUT_INTERVAL_SECONDS = 900;

    /**
     * The emailed one-time code of SSO/MFA-protected content (a plain stand-in of that service):
     * send mails a new six-digit code (recorded and printed as the mail the user would get) unless
     * one went out within the resend interval; verify accepts that code once; five wrong codes lock
     * the user out for the lockout interval. Errors carry the string codes the app reads (AUTH-MFA-001
     * already sent, 002 locked, 004 wrong code, 005 already used) with the details as their body.
     */
    private NanoHTTPD.Response otpCall(Request r) {
        long userId = r.user.get("id").getAsLong();
        JsonObject state = otpState(userId);
        long nowSeconds = Store.now() / 1000;
        JsonArray failed = state.getAsJsonArray("failed");
        boolean locked = failed.size() >= OTP_MAX_FAILED_ATTEMPTS;
        if (r.is("GET", "authentication/otp/status")) {
            return ok(otpDetails(state));
        }
        if (r.is("POST", "authentication/otp/send")) {
            JsonArray sent = state.getAsJsonArray("sent");
            if (locked) {
                throw otpError(state, "AUTH-MFA-002", "Too many wrong codes. Try again later.");
            }
            if (sent.size() > 0 && nowSeconds - sent.get(sent.size() - 1).getAsLong() < OTP_RESEND_INTERVAL_SECONDS) {
                throw otpError(state, "AUTH-MFA-001", "A code was sent already.");
            }
            mailOtp(r.user, state);
            return ok(otpDetails(state));
        }
        if (r.is("POST", "authentication/otp/verify")) {
            String otp = text(r.jsonObject(), "otp");
            if (locked) {
                throw otpError(state, "AUTH-MFA-002", "Too many wrong codes. Try again later.");
            }
            if (state.has("code") && state.get("code").getAsString().equals(otp)) {
                if (state.get("codeUsed").getAsBoolean()) {
                    throw otpError(state, "AUTH-MFA-005", "This code was used already.");
                }
                state.addProperty("codeUsed", true);
                state.addProperty("verified", true);
                state.getAsJsonArray("used").add(nowSeconds);
                return ok(otpDetails(state));
            }
            failed.add(nowSeconds);
            throw otpError(state, failed.size() >= OTP_MAX_FAILED_ATTEMPTS ? "AUTH-MFA-002" : "AUTH-MFA-004", "The code is not correct.");
        }
        return null;
    }

    /** The user's code state; a lockout whose interval has passed is lifted. */
    private JsonObject otpState(long userId) {
        JsonObject state = store.otp.computeIfAbsent(userId, id -> {
            JsonObject fresh = new JsonObject();
            fresh.add("sent", new JsonArray());
            fresh.add("failed", new JsonArray());
            fresh.add("used", new JsonArray());
            return fresh;
        });
        JsonArray failed = state.getAsJsonArray("failed");
        if (failed.size() >= OTP_MAX_FAILED_ATTEMPTS
                && Store.now() / 1000 - failed.get(0).getAsLong() >= OTP_LOCKOUT_INTERVAL_SECONDS) {
            failed.asList().clear();
        }
        return state;
    }

    /** Mails [user] a new six-digit code: recorded, and printed as the mail the user would get. */
    private void mailOtp(JsonObject user, JsonObject state) {
        String code = String.format(Locale.ROOT, "%06d", new java.security.SecureRandom().nextInt(1_000_000));
        state.addProperty("code", code);
        state.addProperty("codeUsed", false);
        state.getAsJsonArray("sent").add(Store.now() / 1000);
        JsonObject mail = new JsonObject();
        mail.addProperty("kind", "otpMail");
        mail.add("userId", user.get("id"));
        mail.addProperty("code", code);
        mail.addProperty("at", Store.now());
        store.records.add(mail);
        System.out.println("stand-in server: sign-in code for " + user.get("email").getAsString() + ": " + code);
    }

    /**
     * A sheet seeded as "mfaProtected" is refused (403, error 1362) to a user who has not verified
     * an emailed code; the refusal mails the user a code, unless one went out within the resend
     * interval or the user is locked out.
     */
    private void requireMfaVerified(Request r) {
        if (r.path.size() < 2 || !r.path.get(0).equals("sheets") || !r.path.get(1).matches("\\d+")) {
            return;
        }
        JsonObject sheet = store.sheets.get(Long.parseLong(r.path.get(1)));
        if (sheet == null || !sheet.has("mfaProtected") || !sheet.get("mfaProtected").getAsBoolean()) {
            return;
        }
        JsonObject state = otpState(r.user.get("id").getAsLong());
        if (state.has("verified")) {
            return;
        }
        JsonArray sent = state.getAsJsonArray("sent");
        if (state.getAsJsonArray("failed").size() < OTP_MAX_FAILED_ATTEMPTS && (sent.size() == 0
                || Store.now() / 1000 - sent.get(sent.size() - 1).getAsLong() >= OTP_RESEND_INTERVAL_SECONDS)) {
            mailOtp(r.user, state);
        }
        throw new StubException(403, 1362, "Enter the verification code sent to your email to open this item.");
    }

    private static JsonObject otpDetails(JsonObject state) {
        JsonArray failed = state.getAsJsonArray("failed");
        JsonObject details = new JsonObject();
        details.addProperty("failedAttemptsCount", failed.size());
        details.add("failedAttemptsTimestamps", failed.deepCopy());
        details.addProperty("otpSentCount", state.getAsJsonArray("sent").size());
        details.add("otpSentTimestamps", state.getAsJsonArray("sent").deepCopy());
        details.addProperty("otpUsedCount", state.getAsJsonArray("used").size());
        details.add("otpUsedTimestamps", state.getAsJsonArray("used").deepCopy());
        details.addProperty("status", failed.size() >= OTP_MAX_FAILED_ATTEMPTS ? "LOCKED"
                : state.has("verified") ? "VERIFIED" : state.has("code") ? "SENT" : "NOT_SENT");
        details.addProperty("resendInterval", OTP_RESEND_INTERVAL_SECONDS);
        details.addProperty("lockoutInterval", OTP_LOCKOUT_INTERVAL_SECONDS);
        details.addProperty("maxFailedAttempts", OTP_MAX_FAILED_ATTEMPTS);
        details.addProperty("attemptsRemaining", OTP_MAX_FAILED_ATTEMPTS - failed.size());
        return details;
    }

    private static StubException otpError(JsonObject state, String code, String message) {
        return new StubException(400, code, message, otpDetails(state));
    }

    // region home, listings, search, notifications

    private JsonObject leaf(String type, long id) {
        JsonObject item = store.item(type, id);
        if (item == null) {
            return null;
        }
        JsonObject leaf = new JsonObject();
        leaf.addProperty("id", id);
        leaf.add("name", item.get("name"));
        leaf.addProperty("accessLevel", store.accessLevel(item));
        leaf.addProperty("favorite", store.isFavorite(type, id));
        if (!type.equals("template")) {
            leaf.addProperty("permalink", webBase() + "/" + (type.equals("sight") ? "dashboard" : type) + "s/" + Store.directId(id));
            leaf.addProperty("readOnly", "VIEWER".equals(store.accessLevel(item)));
        }
        return leaf;
    }

    /** A workspace, folder or home root as a tree of its folders and items. */
    private JsonObject container(JsonObject source, boolean isWorkspace) {
        JsonObject out = new JsonObject();
        if (source.has("id")) {
            long id = source.get("id").getAsLong();
            String type = isWorkspace ? "workspace" : "folder";
            out.addProperty("id", id);
            out.add("name", source.get("name"));
            out.addProperty("permalink", webBase() + "/" + type + "s/" + Store.directId(id));
            out.addProperty("favorite", store.isFavorite(type, id));
            if (isWorkspace) {
                out.addProperty("accessLevel", store.accessLevel(source));
            }
        }
        JsonArray folders = new JsonArray();
        for (JsonElement folderId : Store.array(source, "folders")) {
            JsonObject folder = store.folders.get(folderId.getAsLong());
            if (folder != null) {
                folders.add(container(folder, false));
            }
        }
        out.add("folders", folders);
        String[][] kinds = {{"sheets", "sheet"}, {"reports", "report"}, {"sights", "sight"}, {"templates", "template"}};
        for (String[] kind : kinds) {
            JsonArray items = new JsonArray();
            for (JsonElement itemId : Store.array(source, kind[0])) {
                JsonObject leaf = leaf(kind[1], itemId.getAsLong());
                if (leaf != null) {
                    items.add(leaf);
                }
            }
            out.add(kind[0], items);
        }
        return out;
    }

    /** The seed's shared home and workspaces, or the user's own home (the seed user's "home") alone. */
    private JsonObject homeData(JsonObject user) {
        boolean own = user.has("home");
        JsonObject home = container(own ? user.getAsJsonObject("home") : store.home, false);
        JsonArray workspaces = new JsonArray();
        for (JsonObject workspace : own ? List.<JsonObject>of() : store.workspaces.values()) {
            workspaces.add(container(workspace, true));
        }
        home.add("workspaces", workspaces);
        JsonObject notifications = new JsonObject();
        long unseen = store.notifications.values().stream()
                .filter(n -> "UNSEEN".equals(n.get("notificationStatus").getAsString())).count();
        notifications.addProperty("unseenNotificationCount", unseen);
        home.add("notifications", notifications);
        return home;
    }

    private static final String[] SOLUTION_ITEM_KINDS = {"folders", "sheets", "reports", "sights", "templates"};

    /** The authorisation letters the app reads (AuthZPermission) for an access level. */
    private static JsonArray permissions(String accessLevel) {
        String letters;
        switch (accessLevel) {
            case "OWNER": case "ADMIN": letters = "RWrwshcavCmnd"; break;
            case "EDITOR_SHARE": letters = "RWrwcvCs"; break;
            case "EDITOR": letters = "RWrwcvC"; break;
            case "COMMENTER": letters = "Rrcv"; break;
            default: letters = "Rrv";
        }
        JsonArray out = new JsonArray();
        for (char letter : letters.toCharArray()) {
            out.add(String.valueOf(letter));
        }
        return out;
    }

    /** Workspaces as solutions: their items, their collections of pages, and folders. */
    private NanoHTTPD.Response solutionCall(Request r) {
        if (r.is("GET", "solutions/all")) {
            JsonArray items = new JsonArray();
            for (JsonObject workspace : store.workspaces.values()) {
                JsonObject item = new JsonObject();
                item.add("id", workspace.get("id"));
                item.add("name", workspace.get("name"));
                item.addProperty("permalink", webBase() + "/workspaces/" + Store.directId(workspace.get("id").getAsLong()));
                JsonArray collections = new JsonArray();
                for (JsonObject collection : childCollections(workspace.get("id").getAsLong(), null)) {
                    JsonObject entry = new JsonObject();
                    entry.add("id", collection.get("id"));
                    entry.add("name", collection.get("name"));
                    collections.add(entry);
                }
                item.add("collections", collections);
                items.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("items", items);
            return ok(body);
        }
        if (r.is("GET", "solutions/collections/*")) {
            JsonObject collection = store.collections.get(r.vars.get(0));
            if (collection == null) throw notFound();
            JsonObject workspace = store.workspaces.get(collection.get("workspaceId").getAsLong());
            JsonObject out = new JsonObject();
            out.add("id", collection.get("id"));
            out.add("name", collection.get("name"));
            out.add("permissions", permissions(store.accessLevel(workspace)));
            JsonObject solution = new JsonObject();
            solution.add("id", workspace.get("id"));
            solution.add("name", workspace.get("name"));
            out.add("solutionDetails", solution);
            JsonArray pages = new JsonArray();
            for (JsonElement element : Store.array(collection, "pages")) {
                JsonObject page = element.getAsJsonObject();
                JsonObject pageOut = new JsonObject();
                pageOut.add("id", page.get("id"));
                pageOut.add("name", page.get("name"));
                pageOut.add("type", page.get("type"));
                if (page.has("objectId")) {
                    // Pages of items that are gone are left out.
                    if (store.item(page.get("type").getAsString(), page.get("objectId").getAsLong()) == null) continue;
                    pageOut.add("maskedObjectId", page.get("objectId"));
                    String kind = page.get("type").getAsString().equals("sight") ? "dashboard" : page.get("type").getAsString();
                    pageOut.addProperty("url", webBase() + "/" + kind + "s/" + page.get("objectId").getAsLong());
                } else {
                    pageOut.add("url", page.get("url"));
                }
                pages.add(pageOut);
            }
            out.add("pages", pages);
            JsonArray children = new JsonArray();
            for (JsonObject child : childCollections(workspace.get("id").getAsLong(), collection.get("id").getAsString())) {
                JsonObject entry = new JsonObject();
                entry.add("id", child.get("id"));
                entry.add("name", child.get("name"));
                children.add(entry);
            }
            out.add("collections", children);
            return ok(out);
        }
        if (r.is("GET", "solutions/folders/*")) {
            JsonObject folder = store.folders.get(r.var(0));
            if (folder == null) throw notFound();
            JsonObject out = solutionContainer(folder, "folders");
            out.add("permissions", permissions(store.accessLevel(folder)));
            return ok(out);
        }
        if (r.is("GET", "solutions/*")) {
            JsonObject workspace = store.workspaces.get(r.var(0));
            if (workspace == null) throw notFound();
            JsonObject out = solutionContainer(workspace, "workspaces");
            out.add("permissions", permissions(store.accessLevel(workspace)));
            JsonArray collections = new JsonArray();
            for (JsonObject collection : childCollections(workspace.get("id").getAsLong(), null)) {
                JsonObject entry = new JsonObject();
                entry.add("id", collection.get("id"));
                entry.add("name", collection.get("name"));
                entry.add("permissions", permissions(store.accessLevel(workspace)));
                entry.addProperty("solutionId", workspace.get("id").getAsString());
                collections.add(entry);
            }
            out.add("collections", collections);
            return ok(out);
        }
        return null;
    }

    /** A workspace or folder with the id, name and permalink of each item directly inside it. */
    private JsonObject solutionContainer(JsonObject source, String kind) {
        JsonObject out = new JsonObject();
        out.add("id", source.get("id"));
        out.add("name", source.get("name"));
        out.addProperty("permalink", webBase() + "/" + kind + "/" + Store.directId(source.get("id").getAsLong()));
        for (String key : SOLUTION_ITEM_KINDS) {
            JsonArray items = new JsonArray();
            for (JsonElement id : Store.array(source, key)) {
                JsonObject item = store.item(key, id.getAsLong());
                if (item != null) {
                    JsonObject entry = new JsonObject();
                    entry.add("id", id);
                    entry.add("name", item.get("name"));
                    entry.addProperty("permalink", webBase() + "/" + (key.equals("sights") ? "dashboards" : key) + "/" + Store.directId(id.getAsLong()));
                    items.add(entry);
                }
            }
            out.add(key, items);
        }
        return out;
    }

    /** The collections of a workspace directly under the given collection (or at the top). */
    private List<JsonObject> childCollections(long workspaceId, String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject collection : store.collections.values()) {
            String parent = text(collection, "parentId");
            if (collection.get("workspaceId").getAsLong() == workspaceId && java.util.Objects.equals(parent, parentId)) {
                out.add(collection);
            }
        }
        return out;
    }

    /** The workspace and folders that hold an item, for breadcrumbs. */
    private JsonObject navigation(String type, long id) {
        String key = Store.singular(type) + "s";
        // The user's own items (home, "PERSONAL") first, then the workspaces ("SHARED").
        List<JsonObject> containers = new ArrayList<>();
        containers.add(store.home);
        containers.addAll(store.workspaces.values());
        for (JsonObject workspace : containers) {
            List<JsonObject> chain = new ArrayList<>();
            if (pathTo(workspace, key, id, chain)) {
                boolean personal = workspace == store.home;
                JsonObject out = new JsonObject();
                out.add("id", workspace.get("id"));
                out.add("name", workspace.get("name"));
                out.addProperty("accessLevel", personal ? "OWNER" : store.accessLevel(workspace));
                out.addProperty("permalink", webBase() + "/workspaces/" + Store.directId(workspace.get("id").getAsLong()));
                out.addProperty("workspaceType", personal ? "PERSONAL" : "SHARED");
                JsonObject level = out;
                for (JsonObject folder : chain) {
                    JsonObject next = new JsonObject();
                    next.add("id", folder.get("id"));
                    next.add("name", folder.get("name"));
                    next.addProperty("permalink", webBase() + "/folders/" + Store.directId(folder.get("id").getAsLong()));
                    JsonArray folders = new JsonArray();
                    folders.add(next);
                    level.add("folders", folders);
                    level = next;
                }
                JsonObject leaf = leaf(Store.singular(type), id);
                if (leaf != null) {
                    JsonArray items = new JsonArray();
                    items.add(leaf);
                    level.add(key, items);
                }
                return out;
            }
        }
        throw notFound();
    }

    private boolean pathTo(JsonObject container, String key, long id, List<JsonObject> chain) {
        if (container.has("id") && container.get("id").getAsLong() == id && key.equals("folders")) {
            return true;
        }
        for (JsonElement itemId : Store.array(container, key)) {
            if (itemId.getAsLong() == id) {
                return true;
            }
        }
        for (JsonElement folderId : Store.array(container, "folders")) {
            JsonObject folder = store.folders.get(folderId.getAsLong());
            if (folder != null) {
                chain.add(folder);
                if (pathTo(folder, key, id, chain)) {
                    return true;
                }
                chain.remove(chain.size() - 1);
            }
        }
        return false;
    }

    private NanoHTTPD.Response homeCall(Request r) {
        if (r.is("GET", "home")) {
            return ok(homeData(r.user));
        }
        if (r.path.get(0).equals("solutions")) {
            return solutionCall(r);
        }
        if (r.is("GET", "internal/publishedcontainers/*")) {
            // A published container is a published form here.
            JsonObject form = store.forms.get(r.vars.get(0));
            if (form == null) throw notFound();
            return ok(Store.formContainer(form, webBase()));
        }
        if (r.is("POST", "internal/launcher")) {
            // An encrypted link opens the item it stands for, with the user's access to it.
            JsonObject in = r.jsonObject();
            JsonObject target = "lx".equals(text(in, "type")) ? store.launchLinks.get(text(in, "value")) : null;
            JsonObject item = target == null ? null : store.item(target.get("type").getAsString(), target.get("id").getAsLong());
            if (item == null) throw notFound();
            JsonObject navigation = new JsonObject();
            navigation.addProperty("action", "OPEN_CONTAINER");
            navigation.add("id", target.get("id"));
            navigation.addProperty("type", Store.singular(target.get("type").getAsString()).toUpperCase(Locale.ROOT));
            navigation.addProperty("accessLevel", store.accessLevel(item));
            JsonObject body = new JsonObject();
            body.add("navigation", navigation);
            return ok(body);
        }
        if (r.is("GET", "workspaces")) {
            JsonArray data = new JsonArray();
            for (JsonObject workspace : r.user.has("home") ? List.<JsonObject>of() : store.workspaces.values()) {
                JsonObject item = container(workspace, true);
                for (String key : new String[] {"folders", "sheets", "reports", "sights", "templates"}) {
                    item.remove(key);
                }
                data.add(item);
            }
            return ok(paged(data));
        }
        if (r.is("POST", "workspaces")) {
            String name = text(r.jsonObject(), "name");
            if (name == null || name.isBlank()) {
                throw new StubException(400, 1012, "A workspace needs a name");
            }
            return ok(success(container(store.createWorkspace(name), true)));
        }
        if (r.is("GET", "workspaces/*")) {
            JsonObject workspace = store.workspaces.get(r.var(0));
            if (workspace == null) throw notFound();
            return ok(container(workspace, true));
        }
        if (r.is("GET", "folders/personal")) {
            return ok(container(r.user.has("home") ? r.user.getAsJsonObject("home") : store.home, false));
        }
        if (r.is("GET", "folders/*")) {
            JsonObject folder = store.folders.get(r.var(0));
            if (folder == null) throw notFound();
            return ok(container(folder, false));
        }
        if (r.is("GET", "navigation/*/*")) {
            return ok(navigation(r.vars.get(0), r.var(1)));
        }
        if (r.is("GET", "favorites")) {
            JsonArray data = new JsonArray();
            // A user with a home of their own (homeData) has none of the shared workspaces, favorites and recents.
            for (JsonElement element : r.user.has("home") ? new JsonArray() : store.favorites) {
                JsonObject favorite = element.getAsJsonObject();
                String type = Store.singular(favorite.get("type").getAsString());
                JsonObject item = store.item(type, favorite.get("objectId").getAsLong());
                if (item != null) {
                    JsonObject out = favorite.deepCopy();
                    out.addProperty("type", type);
                    out.add("name", item.get("name"));
                    out.addProperty("directId", Store.directId(favorite.get("objectId").getAsLong()));
                    out.addProperty("accessLevel", store.accessLevel(item));
                    data.add(out);
                }
            }
            return ok(paged(data));
        }
        if (r.is("POST", "favorites")) {
            JsonElement in = r.json();
            JsonArray items = in.isJsonArray() ? in.getAsJsonArray() : new JsonArray();
            if (in.isJsonObject()) {
                items.add(in);
            }
            for (JsonElement element : items) {
                JsonObject favorite = element.getAsJsonObject();
                String type = Store.singular(favorite.get("type").getAsString());
                long id = favorite.get("objectId").getAsLong();
                if (store.item(type, id) == null) {
                    throw notFound();
                }
                if (!store.isFavorite(type, id)) {
                    JsonObject stored = new JsonObject();
                    stored.addProperty("type", type);
                    stored.addProperty("objectId", id);
                    store.favorites.add(stored);
                }
            }
            return ok(success(in.isJsonObject() ? in : items));
        }
        if (r.is("DELETE", "favorites/*/*")) {
            String type = Store.singular(r.vars.get(0));
            long id = r.var(1);
            store.favorites.asList().removeIf(f -> f.getAsJsonObject().get("objectId").getAsLong() == id
                    && Store.singular(f.getAsJsonObject().get("type").getAsString()).equals(type));
            return ok(success());
        }
        if (r.is("GET", "recents")) {
            boolean legacy = !r.query.containsKey("includeAll");
            JsonArray data = new JsonArray();
            for (JsonElement element : r.user.has("home") ? new JsonArray() : store.recents) {
                JsonObject recent = element.getAsJsonObject();
                String type = Store.singular(recent.get("type").getAsString());
                JsonObject item = store.item(type, recent.get("id").getAsLong());
                if (item == null) continue;
                JsonObject out = recent.deepCopy();
                // The app reads the recents type in capitals (SHEET, REPORT, DASHBOARD).
                out.addProperty("type", type.equals("sight") ? "DASHBOARD" : type.toUpperCase());
                if (!legacy) {
                    out.add("name", item.get("name"));
                    out.addProperty("directId", Store.directId(recent.get("id").getAsLong()));
                    out.addProperty("accessLevel", store.accessLevel(item));
                }
                data.add(out);
            }
            return ok(paged(data));
        }
        if (r.is("PUT", "recents")) {
            JsonObject in = r.jsonObject();
            long id = in.get("id").getAsLong();
            String type = Store.singular(in.get("type").getAsString());
            if (store.item(type, id) == null) throw notFound();
            store.recents.asList().removeIf(e -> e.getAsJsonObject().get("id").getAsLong() == id);
            JsonObject recent = new JsonObject();
            recent.addProperty("id", id);
            recent.addProperty("type", type);
            recent.addProperty("openedAt", in.has("openedAt") ? in.get("openedAt").getAsLong() : Store.now());
            store.recents.asList().add(0, recent);
            return ok(success());
        }
        if (r.is("DELETE", "recents/*/*")) {
            long id = r.var(1);
            store.recents.asList().removeIf(e -> e.getAsJsonObject().get("id").getAsLong() == id);
            return ok(success());
        }
        if (r.is("POST", "sheets") || r.is("POST", "folders/*/sheets") || r.is("POST", "workspaces/*/sheets")) {
            JsonObject container = null;
            if (!r.vars.isEmpty()) {
                container = r.path.get(0).equals("folders") ? store.folders.get(r.var(0)) : store.workspaces.get(r.var(0));
                if (container == null) throw notFound();
            }
            JsonObject in = r.jsonObject();
            String name = text(in, "name");
            if (name == null || name.isBlank() || !in.has("fromId")) {
                throw new StubException(400, 1012, "A new sheet needs a name and fromId");
            }
            boolean withData = r.query.getOrDefault("include", "").contains("data");
            JsonObject sheet = store.duplicateSheet(in.get("fromId").getAsLong(), name, withData, container);
            if (sheet == null) throw notFound();
            return ok(success(leaf("sheet", sheet.get("id").getAsLong())));
        }
        if (r.is("POST", "internal/template_sets")) {
            long id = r.jsonObject().get("id").getAsLong();
            JsonObject template = store.template(id);
            if (template == null) throw notFound();
            JsonObject sheet = store.duplicateSheet(id, template.get("name").getAsString(), true, null);
            return ok(success(leaf("sheet", sheet.get("id").getAsLong())));
        }
        if (r.is("POST", "internal/emailQuickAccessForDesktop")) {
            record(r, "quickAccessEmail");
            return ok(success(new com.google.gson.JsonPrimitive("SUCCESS")));
        }
        if (r.is("GET", "templates/public")) {
            JsonArray data = new JsonArray();
            for (JsonElement element : store.templates) {
                // A user's own template (in a workspace or folder) is no public one.
                if (element.getAsJsonObject().has("own")) continue;
                JsonObject template = element.getAsJsonObject().deepCopy();
                template.remove("columns");
                template.remove("rows");
                data.add(template);
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            return ok(body);
        }
        if (r.path.size() == 2 && Set.of("sheets", "sights", "reports", "workspaces", "folders").contains(r.path.get(0))) {
            if (r.is("DELETE", "*/*")) {
                if (!store.delete(r.vars.get(0), r.var(1))) throw notFound();
                return ok(success());
            }
            if (r.is("PUT", "*/*")) {
                return renameOrSettings(r, r.vars.get(0), r.var(1), r.jsonObject());
            }
        }
        if (r.is("GET", "search") || r.is("GET", "search/sheets/*")) {
            return ok(search(r.query, r.vars.isEmpty() ? null : r.var(0)));
        }
        if (r.is("GET", "contacts")) {
            return ok(paged(store.contacts.deepCopy()));
        }
        if (r.is("GET", "internal/orgsearch")) {
            String query = r.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            int maximum = Integer.parseInt(r.query.getOrDefault("maximum", Integer.toString(Integer.MAX_VALUE)));
            JsonArray items = new JsonArray();
            for (JsonElement element : store.contacts) {
                JsonObject contact = element.getAsJsonObject();
                if (items.size() < maximum && (contact.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)
                        || contact.get("email").getAsString().toLowerCase(Locale.ROOT).contains(query))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "USER");
                    item.add("objectId", contact.get("id"));
                    item.add("email", contact.get("email"));
                    item.add("name", contact.get("name"));
                    items.add(item);
                }
            }
            JsonObject body = new JsonObject();
            body.add("orgSearchResultItemList", items);
            return ok(body);
        }
        if (r.is("GET", "notifications")) {
            JsonArray data = new JsonArray();
            // Newest first, as the app pages them (it stops at the newest one it has).
            List<JsonObject> newestFirst = new ArrayList<>(store.notifications.values());
            newestFirst.sort(Comparator.comparingLong((JsonObject n) -> n.get("id").getAsLong()).reversed());
            for (JsonObject notification : newestFirst) {
                JsonObject out = notification.deepCopy();
                if (r.query.containsKey("statusesOnly")) {
                    JsonObject status = new JsonObject();
                    status.add("id", out.get("id"));
                    status.add("notificationStatus", out.get("notificationStatus"));
                    out = status;
                }
                data.add(out);
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            body.addProperty("moreAvailable", false);
            return ok(body);
        }
        if (r.is("GET", "notifications/*")) {
            JsonObject notification = store.notifications.get(r.var(0));
            if (notification == null) throw notFound();
            if ("true".equals(r.query.get("markAsRead"))) {
                notification.addProperty("notificationStatus", "READ");
            }
            return ok(notification);
        }
        if (r.is("PUT", "notifications")) {
            JsonObject in = r.body.length > 0 ? r.jsonObject() : new JsonObject();
            long through = in.has("markThruId") ? in.get("markThruId").getAsLong() : Long.MAX_VALUE;
            for (JsonObject notification : store.notifications.values()) {
                if (notification.get("id").getAsLong() <= through
                        && "UNSEEN".equals(notification.get("notificationStatus").getAsString())) {
                    notification.addProperty("notificationStatus", "UNREAD");
                }
            }
            return ok(success());
        }
        if (r.is("DELETE", "notifications/*")) {
            if (store.notifications.remove(r.var(0)) == null) throw notFound();
            return ok(success());
        }
        if (r.is("DELETE", "notifications")) {
            long through = Long.parseLong(r.query.getOrDefault("through", Long.toString(Long.MAX_VALUE)));
            store.notifications.values().removeIf(n -> n.get("id").getAsLong() <= through);
            return ok(success());
        }
        if (r.is("PUT", "notificationrules/*/unsubscribe")) {
            record(r, "unsubscribe");
            return ok(success());
        }
        return null;
    }

    private NanoHTTPD.Response renameOrSettings(Request r, String type, long id, JsonObject in) {
        JsonObject item = store.item(type, id);
        if (item == null) throw notFound();
        if (in.has("name")) {
            String name = text(in, "name");
            if (name == null || name.isBlank()) {
                throw new StubException(400, 1012, "A name is required");
            }
            item.addProperty("name", name);
        }
        for (String key : new String[] {"cardSettings", "userSettings"}) {
            if (in.has(key) && in.get(key).isJsonObject()) {
                JsonObject target = item.has(key) ? item.getAsJsonObject(key) : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : in.getAsJsonObject(key).entrySet()) {
                    target.add(entry.getKey(), entry.getValue());
                }
                item.add(key, target);
            }
        }
        JsonObject result = leaf(Store.singular(type), id);
        for (String key : new String[] {"cardSettings", "userSettings"}) {
            if (item.has(key)) {
                result.add(key, item.get(key).deepCopy());
            }
        }
        JsonObject body = success(result);
        if (item.has("version")) {
            store.touch(item);
            body.add("version", item.get("version"));
        }
        return ok(body);
    }

    /**
     * Item names, then row cells, comments, attachment and proof names of the sheets, that contain the
     * query; documentFilters (new search) or scopes (legacy search) narrow the kinds.
     */
    private JsonObject search(Map<String, String> query, Long inSheet) {
        String needle = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim();
        String filters = query.getOrDefault("documentFilters", query.getOrDefault("scopes", ""));
        Set<String> wanted = Set.of(filters.split(","));
        JsonArray results = new JsonArray();
        if (!needle.isEmpty()) {
            if (inSheet == null) {
                String[][] kinds = {{"sheet", "SHEET", "sheetNames"}, {"report", "REPORT", "reportNames"},
                        {"sight", "DASHBOARD", "sightNames"}, {"workspace", "WORKSPACE", "workspaceNames"}, {"folder", "FOLDER", "folderNames"}};
                List<Map<Long, JsonObject>> maps = List.of(store.sheets, store.reports, store.dashboards, store.workspaces, store.folders);
                for (int i = 0; i < kinds.length; i++) {
                    if (!searched(filters, wanted, kinds[i])) continue;
                    for (JsonObject item : maps.get(i).values()) {
                        if (item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                            results.add(result(item.get("name").getAsString(), kinds[i][0], item.get("id").getAsLong(), null));
                        }
                    }
                }
            }
            for (JsonObject sheet : store.sheets.values()) {
                if (inSheet != null && sheet.get("id").getAsLong() != inSheet) continue;
                if (searched(filters, wanted, new String[] {"row", "GRID_ROW", "cellData"})) {
                    for (JsonElement row : sheet.getAsJsonArray("rows")) {
                        for (JsonElement cell : Store.array(row.getAsJsonObject(), "cells")) {
                            JsonElement value = cell.getAsJsonObject().get("objectValue");
                            String cellText = value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
                            if (cellText.toLowerCase(Locale.ROOT).contains(needle)) {
                                results.add(result(cellText, "row", row.getAsJsonObject().get("id").getAsLong(), sheet));
                                break;
                            }
                        }
                    }
                }
                if (searched(filters, wanted, new String[] {"discussion", "COMMENT", "comments"})) {
                    for (JsonElement discussion : sheet.getAsJsonArray("discussions")) {
                        for (JsonElement comment : discussion.getAsJsonObject().getAsJsonArray("comments")) {
                            String commentText = comment.getAsJsonObject().get("text").getAsString();
                            if (commentText.toLowerCase(Locale.ROOT).contains(needle)) {
                                results.add(result(commentText, "discussion", discussion.getAsJsonObject().get("id").getAsLong(), sheet));
                                break;
                            }
                        }
                    }
                }
                if (searched(filters, wanted, new String[] {"attachment", "ATTACHMENT", "attachments"})) {
                    for (JsonElement attachment : sheet.getAsJsonArray("attachments")) {
                        JsonObject a = attachment.getAsJsonObject();
                        if (a.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                            JsonObject found = result(a.get("name").getAsString(), "attachment", a.get("id").getAsLong(), sheet);
                            found.add("attachmentType", a.get("attachmentType"));
                            found.add("mimeType", a.get("mimeType"));
                            results.add(found);
                        }
                    }
                    for (JsonElement row : sheet.getAsJsonArray("rows")) {
                        JsonObject proof = row.getAsJsonObject().getAsJsonObject("proof");
                        if (proof != null && proof.has("name") && proof.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                            JsonObject found = result(proof.get("name").getAsString(), "proof-attachment", proof.get("id").getAsLong(), sheet);
                            found.addProperty("proofId", proof.get("id").getAsString());
                            results.add(found);
                        }
                    }
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.addProperty("totalCount", results.size());
        return body;
    }

    private static boolean searched(String filters, Set<String> wanted, String[] kind) {
        return filters.isBlank() || wanted.contains(kind[1]) || wanted.contains(kind[2]);
    }

    private JsonObject result(String text, String objectType, long objectId, JsonObject parentSheet) {
        JsonObject result = new JsonObject();
        result.addProperty("text", text);
        result.addProperty("objectType", objectType);
        result.addProperty("objectId", Long.toString(objectId));
        if (parentSheet != null) {
            result.addProperty("parentObjectType", "sheet");
            result.addProperty("parentObjectId", parentSheet.get("id").getAsString());
            result.add("parentObjectName", parentSheet.get("name"));
        }
        return result;
    }

    // endregion

    // region sheets, reports, rows, columns

    private JsonObject sheet(long id) {
        JsonObject sheet = store.sheets.get(id);
        if (sheet == null) {
            throw notFound();
        }
        return sheet;
    }

    private void requireEditor(JsonObject sheet) {
        if ("VIEWER".equals(store.accessLevel(sheet))) {
            throw new StubException(403, 1004, "You are not authorized to perform this action.");
        }
    }

    private JsonObject rowResult(JsonObject sheet, JsonArray rows) {
        JsonObject body = success(rows);
        body.add("version", sheet.get("version"));
        return body;
    }

    private NanoHTTPD.Response gridCall(Request r) {
        if (r.is("GET", "sheets/*")) {
            return ok(store.sheetJson(sheet(r.var(0)), webBase()));
        }
        if (r.is("GET", "reports/*")) {
            return ok(report(r.var(0), r.query));
        }
        if (r.is("POST", "sheets/*/sort")) {
            JsonObject sheet = sheet(r.var(0));
            store.sort(sheet, Store.array(r.jsonObject(), "sortCriteria"));
            return ok(store.sheetJson(sheet, webBase()));
        }
        if (r.is("POST", "sheets/*/rows/*/columns/*/cellimages")) {
            JsonObject sheet = sheet(r.var(0));
            requireEditor(sheet);
            if (r.body.length == 0) {
                throw new StubException(400, 1008, "The file is empty");
            }
            store.setCellImage(sheet, r.var(1), r.var(2), fileName(r), r.body, r.token);
            return ok(success());
        }
        if (r.is("GET", "sheets/*/proofs/*")) {
            // A proof hangs on a row of the sheet; its request page is on the web app.
            for (JsonElement row : sheet(r.var(0)).getAsJsonArray("rows")) {
                JsonObject proof = row.getAsJsonObject().getAsJsonObject("proof");
                if (proof != null && proof.get("id").getAsLong() == r.var(1)) {
                    JsonObject result = new JsonObject();
                    result.addProperty("proofRequestUrl", Store.onWeb(proof.get("proofRequestUrl").getAsString(), webBase()));
                    JsonObject body = new JsonObject();
                    body.add("result", result);
                    return ok(body);
                }
            }
            throw notFound();
        }
        if (r.is("GET", "sheets/*/rows/*")) {
            JsonObject row = store.rowJson(sheet(r.var(0)), r.var(1));
            if (row == null) throw notFound();
            return ok(row);
        }
        if (r.is("POST", "sheets/*/rows")) {
            JsonObject sheet = sheet(r.var(0));
            requireEditor(sheet);
            JsonElement in = r.json();
            JsonArray rowsIn = in.isJsonArray() ? in.getAsJsonArray() : new JsonArray();
            if (in.isJsonObject()) {
                rowsIn.add(in);
            }
            return ok(rowResult(sheet, store.addRows(sheet, rowsIn, r.token)));
        }
        if (r.is("PUT", "sheets/*/rows/*")) {
            JsonObject sheet = sheet(r.var(0));
            requireEditor(sheet);
            JsonArray result = new JsonArray();
            result.add(store.updateRow(sheet, r.var(1), r.jsonObject(), r.token));
            return ok(rowResult(sheet, result));
        }
        if (r.is("DELETE", "sheets/*/rows/*") || r.is("DELETE", "sheets/*/rows")) {
            JsonObject sheet = sheet(r.var(0));
            requireEditor(sheet);
            List<Long> ids = new ArrayList<>();
            if (r.vars.size() > 1) {
                ids.add(r.var(1));
            } else {
                for (String id : r.query.getOrDefault("ids", "").split(",")) {
                    if (!id.isBlank()) ids.add(Long.parseLong(id.trim()));
                }
            }
            store.deleteRows(sheet, ids, r.token);
            JsonObject body = rowResult(sheet, new JsonArray());
            return ok(body);
        }
        if (r.is("POST", "grids/*/filteredAndSortedRowStructure")) {
            JsonObject sheet = sheet(r.var(0));
            JsonArray rows = sheet.getAsJsonArray("rows");
            JsonArray info = new JsonArray();
            for (int i = 0; i < rows.size(); i++) {
                JsonObject entry = new JsonObject();
                entry.add("rowId", rows.get(i).getAsJsonObject().get("id"));
                entry.addProperty("rowOrderIndex", i);
                entry.addProperty("rowHierarchyLevel", Store.level(rows, i));
                info.add(entry);
            }
            JsonObject body = new JsonObject();
            body.add("rowInfo", info);
            return ok(body);
        }
        if (r.is("POST", "sheets/*/columns")) {
            JsonObject sheet = sheet(r.var(0));
            requireEditor(sheet);
            JsonObject body = success(store.addColumn(sheet, r.jsonObject(), r.token));
            body.add("version", sheet.get("version"));
            return ok(body);
        }
        if (r.is("PUT", "sheets/*/columns/*")) {
            JsonObject sheet = sheet(r.var(0));
            requireEditor(sheet);
            JsonObject body = success(store.updateColumn(sheet, r.var(1), r.jsonObject(), r.token));
            body.add("version", sheet.get("version"));
            return ok(body);
        }
        if (r.is("DELETE", "sheets/*/columns/*")) {
            JsonObject sheet = sheet(r.var(0));
            requireEditor(sheet);
            store.deleteColumn(sheet, r.var(1), r.token);
            JsonObject body = success();
            body.add("version", sheet.get("version"));
            return ok(body);
        }
        if (r.is("POST", "sheets/*/updaterequests") || r.is("PUT", "sheets/*/updaterequests/*/unsubscribe")) {
            sheet(r.var(0));
            record(r, "updateRequest");
            return ok(success());
        }
        if (r.path.size() >= 3 && r.path.get(r.path.size() - 1).equals("emails") && r.method.equals("POST")) {
            record(r, "send");
            return ok(success());
        }
        if (r.is("GET", "sights/*")) {
            JsonObject dashboard = store.dashboards.get(r.var(0));
            if (dashboard == null) throw notFound();
            JsonObject out = dashboard.deepCopy();
            out.addProperty("accessLevel", store.accessLevel(dashboard));
            out.addProperty("permalink", webBase() + "/dashboards/" + Store.directId(r.var(0)));
            out.addProperty("favorite", store.isFavorite("sight", r.var(0)));
            for (JsonElement widget : Store.array(out, "widgets")) {
                resolveWidget(widget.getAsJsonObject().getAsJsonObject("contents"));
            }
            return ok(out);
        }
        return null;
    }

    /**
     * Fills a widget's contents from the items it shows, as they are now: a metric's cells get
     * their row's current value and the columns they come from, a shortcut or widget link to an
     * item gets its address, and a chart that counts the rows of a sheet by a column's values gets
     * one bar per value with the number of rows that hold it.
     */
    private void resolveWidget(JsonObject contents) {
        if (contents == null) {
            return;
        }
        List<JsonObject> hyperlinks = new ArrayList<>();
        hyperlinks.add(contents.getAsJsonObject("hyperlink"));
        for (JsonElement element : Store.array(contents, "shortcutData")) {
            hyperlinks.add(element.getAsJsonObject().getAsJsonObject("hyperlink"));
        }
        for (JsonObject hyperlink : hyperlinks) {
            if (hyperlink != null && !hyperlink.has("url")) {
                String[][] kinds = {{"sheetId", "sheets"}, {"reportId", "reports"}, {"sightId", "dashboards"}};
                for (String[] kind : kinds) {
                    if (hyperlink.has(kind[0])) {
                        hyperlink.addProperty("url", webBase() + "/" + kind[1] + "/" + hyperlink.get(kind[0]).getAsLong());
                    }
                }
            }
        }
        if (contents.has("cellData") && contents.has("sheetId")) {
            JsonObject sheet = store.sheets.get(contents.get("sheetId").getAsLong());
            JsonArray columns = new JsonArray();
            for (JsonElement element : contents.getAsJsonArray("cellData")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject cell = item.getAsJsonObject("cell");
                JsonObject row = sheet == null || cell == null ? null : Store.findById(sheet.getAsJsonArray("rows"), cell.get("rowId").getAsLong());
                JsonObject column = sheet == null || cell == null ? null : Store.findById(sheet.getAsJsonArray("columns"), cell.get("columnId").getAsLong());
                if (row == null || column == null) {
                    // The cell the metric showed is gone.
                    item.remove("cell");
                    JsonObject error = new JsonObject();
                    error.addProperty("errorCode", 1006);
                    error.addProperty("message", "Not Found");
                    item.add("error", error);
                    continue;
                }
                JsonElement value = Store.cellValue(row, column.get("id").getAsLong());
                if (value != null && !value.isJsonNull()) {
                    cell.add("objectValue", value.deepCopy());
                }
                if (!columns.contains(column)) {
                    columns.add(column.deepCopy());
                }
            }
            contents.add("columns", columns);
        }
        JsonElement countBy = contents.remove("countRowsByColumnId");
        if (countBy != null && contents.has("sheetId")) {
            JsonObject sheet = store.sheets.get(contents.get("sheetId").getAsLong());
            JsonObject column = sheet == null ? null : Store.findById(sheet.getAsJsonArray("columns"), countBy.getAsLong());
            JsonArray data = new JsonArray();
            if (column != null) {
                java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
                for (JsonElement option : Store.array(column, "options")) {
                    counts.put(option.getAsString(), 0);
                }
                for (JsonElement row : sheet.getAsJsonArray("rows")) {
                    JsonElement value = Store.cellValue(row.getAsJsonObject(), countBy.getAsLong());
                    if (value != null && value.isJsonPrimitive()) {
                        counts.merge(value.getAsString(), 1, Integer::sum);
                    }
                }
                for (Map.Entry<String, Integer> count : counts.entrySet()) {
                    JsonObject point = new JsonObject();
                    point.addProperty("x", count.getKey());
                    point.addProperty("y", count.getValue());
                    data.add(point);
                }
            }
            for (JsonElement series : Store.array(contents, "series")) {
                series.getAsJsonObject().add("seriesData", data.deepCopy());
            }
        }
    }

    /**
     * A report gathers the rows of its source sheets under its own columns, matched to the
     * source columns by title. With page and pageSize (page 1 first) it sends only that page's
     * rows, their row numbers kept, and totalRowCount counts the whole report.
     */
    private JsonObject report(long id, Map<String, String> query) {
        JsonObject report = store.reports.get(id);
        if (report == null) throw notFound();
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.add("name", report.get("name"));
        out.addProperty("accessLevel", store.accessLevel(report));
        out.addProperty("permalink", webBase() + "/reports/" + Store.directId(id));
        JsonArray columns = new JsonArray();
        List<String> titles = new ArrayList<>();
        for (JsonElement title : Store.array(report, "columns")) {
            titles.add(title.getAsString());
        }
        // The report's own column (named by "sheetNameColumn") that shows each row's source sheet.
        String sheetNameTitle = report.has("sheetNameColumn") ? report.get("sheetNameColumn").getAsString() : null;
        long sheetNameColumnId = id * 1000 + titles.size() + 1;
        JsonArray sourceSheets = new JsonArray();
        JsonArray rows = new JsonArray();
        Set<Long> addedColumns = new java.util.HashSet<>();
        for (JsonElement sourceId : Store.array(report, "sourceSheets")) {
            JsonObject sheet = store.sheets.get(sourceId.getAsLong());
            if (sheet == null) continue;
            JsonObject source = new JsonObject();
            source.add("id", sheet.get("id"));
            source.add("name", sheet.get("name"));
            source.addProperty("accessLevel", store.accessLevel(sheet));
            JsonArray sourceColumns = new JsonArray();
            Map<Long, Long> virtualOf = new HashMap<>();
            for (JsonElement column : sheet.getAsJsonArray("columns")) {
                JsonObject c = column.getAsJsonObject();
                int titleIndex = titles.indexOf(c.get("title").getAsString());
                if (titleIndex >= 0) {
                    JsonObject copy = c.deepCopy();
                    long virtualId = id * 1000 + titleIndex + 1;
                    copy.addProperty("virtualId", virtualId);
                    sourceColumns.add(copy);
                    virtualOf.put(c.get("id").getAsLong(), virtualId);
                    if (addedColumns.add(virtualId)) {
                        JsonObject virtual = new JsonObject();
                        virtual.addProperty("virtualId", virtualId);
                        virtual.add("title", c.get("title"));
                        virtual.add("type", c.get("type"));
                        virtual.add("width", c.get("width"));
                        virtual.addProperty("index", titleIndex);
                        virtual.addProperty("primary", titleIndex == 0);
                        columns.add(virtual);
                    }
                }
            }
            source.add("columns", sourceColumns);
            sourceSheets.add(source);
            for (JsonElement row : sheet.getAsJsonArray("rows")) {
                JsonObject r = row.getAsJsonObject();
                JsonObject reportRow = new JsonObject();
                reportRow.add("id", r.get("id"));
                reportRow.add("sheetId", sheet.get("id"));
                reportRow.addProperty("rowNumber", rows.size() + 1);
                JsonArray cells = new JsonArray();
                for (JsonElement cell : Store.array(r, "cells")) {
                    Long virtualId = virtualOf.get(cell.getAsJsonObject().get("columnId").getAsLong());
                    if (virtualId != null) {
                        JsonObject copy = cell.getAsJsonObject().deepCopy();
                        copy.addProperty("virtualColumnId", virtualId);
                        cells.add(copy);
                    }
                }
                if (sheetNameTitle != null) {
                    JsonObject nameCell = new JsonObject();
                    nameCell.addProperty("virtualColumnId", sheetNameColumnId);
                    nameCell.add("objectValue", sheet.get("name"));
                    cells.add(nameCell);
                }
                reportRow.add("cells", cells);
                rows.add(reportRow);
            }
        }
        if (sheetNameTitle != null) {
            JsonObject nameColumn = new JsonObject();
            nameColumn.addProperty("virtualId", sheetNameColumnId);
            nameColumn.addProperty("title", sheetNameTitle);
            nameColumn.addProperty("type", "TEXT_NUMBER");
            nameColumn.addProperty("width", 160);
            nameColumn.addProperty("index", titles.size());
            nameColumn.addProperty("sheetNameColumn", true);
            columns.add(nameColumn);
        }
        columns.asList().sort((a, b) -> Integer.compare(a.getAsJsonObject().get("index").getAsInt(), b.getAsJsonObject().get("index").getAsInt()));
        out.add("columns", columns);
        out.add("sourceSheets", sourceSheets);
        out.addProperty("totalRowCount", rows.size());
        if (query.containsKey("page") && query.containsKey("pageSize")) {
            int pageSize = Integer.parseInt(query.get("pageSize"));
            int from = Math.min(rows.size(), (Integer.parseInt(query.get("page")) - 1) * pageSize);
            JsonArray page = new JsonArray();
            rows.asList().subList(from, Math.min(rows.size(), from + pageSize)).forEach(page::add);
            rows = page;
        }
        out.add("rows", rows);
        return out;
    }

    // endregion

    // region discussions, attachments, shares

    /** The sheet that holds a row, when the call names only the row. */
    private JsonObject sheetOfRow(long rowId) {
        for (JsonObject sheet : store.sheets.values()) {
            if (Store.findById(sheet.getAsJsonArray("rows"), rowId) != null) {
                return sheet;
            }
        }
        throw notFound();
    }

    private String commentText(JsonObject in) {
        JsonObject comment = in.has("comment") && in.get("comment").isJsonObject() ? in.getAsJsonObject("comment") : in;
        return text(comment, "text");
    }

    private NanoHTTPD.Response conversationCall(Request r) {
        if (r.is("POST", "sheets/*/discussions")) {
            JsonObject sheet = sheet(r.var(0));
            return ok(success(store.addDiscussion(sheet, "SHEET", r.var(0), r.user, commentText(r.jsonObject()))));
        }
        if (r.is("POST", "sheets/*/rows/*/discussions")) {
            JsonObject sheet = sheet(r.var(0));
            if (Store.findById(sheet.getAsJsonArray("rows"), r.var(1)) == null) throw notFound();
            return ok(success(store.addDiscussion(sheet, "ROW", r.var(1), r.user, commentText(r.jsonObject()))));
        }
        if (r.is("GET", "sheets/*/discussions/*")) {
            JsonObject sheet = sheet(r.var(0));
            JsonObject discussion = Store.findById(sheet.getAsJsonArray("discussions"), r.var(1));
            if (discussion == null) throw notFound();
            return ok(store.discussionJson(sheet, discussion));
        }
        if (r.is("POST", "sheets/*/discussions/*/comments")) {
            JsonObject sheet = sheet(r.var(0));
            JsonObject discussion = Store.findById(sheet.getAsJsonArray("discussions"), r.var(1));
            if (discussion == null) throw notFound();
            JsonObject comment = store.newComment(r.user, commentText(r.jsonObject()));
            discussion.getAsJsonArray("comments").add(comment);
            store.touch(sheet);
            return ok(success(comment.deepCopy()));
        }
        if (r.is("PUT", "sheets/*/comments/*")) {
            JsonObject sheet = sheet(r.var(0));
            JsonObject comment = store.commentById(sheet, r.var(1));
            if (comment == null) throw notFound();
            String text = commentText(r.jsonObject());
            if (text == null || text.isBlank()) throw new StubException(400, 1012, "A comment needs text");
            comment.addProperty("text", text);
            comment.addProperty("modifiedAt", Store.now());
            store.touch(sheet);
            return ok(success(comment.deepCopy()));
        }
        if (r.is("DELETE", "sheets/*/comments/*")) {
            JsonObject sheet = sheet(r.var(0));
            long commentId = r.var(1);
            JsonObject comment = store.commentById(sheet, commentId);
            if (comment == null) throw notFound();
            for (JsonElement discussion : sheet.getAsJsonArray("discussions")) {
                discussion.getAsJsonObject().getAsJsonArray("comments").remove(comment);
            }
            // A thread whose last comment goes is gone too.
            sheet.getAsJsonArray("discussions").asList().removeIf(d -> d.getAsJsonObject().getAsJsonArray("comments").isEmpty());
            store.touch(sheet);
            return ok(success());
        }
        if (r.is("DELETE", "sheets/*/discussions/*")) {
            JsonObject sheet = sheet(r.var(0));
            JsonObject discussion = Store.findById(sheet.getAsJsonArray("discussions"), r.var(1));
            if (discussion == null) throw notFound();
            sheet.getAsJsonArray("discussions").remove(discussion);
            store.touch(sheet);
            return ok(success());
        }
        if (r.is("GET", "internal/sheets/*/discussions/lastviewed")) {
            return ok(lastViewed(sheet(r.var(0)), r.user));
        }
        if (r.is("PUT", "internal/sheets/*/discussions/lastviewed") || r.is("PUT", "internal/sheets/*/rows/*/discussions/lastviewed")) {
            sheet(r.var(0));
            JsonObject in = r.jsonObject();
            long timestamp = in.has("lastViewedTimestamp") ? in.get("lastViewedTimestamp").getAsLong() : Store.now();
            String key = r.vars.size() > 1 ? r.var(0) + "/" + r.var(1) : Long.toString(r.var(0));
            store.lastViewed.put(r.user.get("id").getAsString() + ":" + key, timestamp);
            return ok(success());
        }
        if (r.is("GET", "internal/atmentions/*/contacts")) {
            // The people a comment can @mention: the sheet's owner and those it is shared with.
            JsonObject sheet = sheet(r.var(0));
            String filter = r.query.getOrDefault("filter", "").toLowerCase(Locale.ROOT);
            JsonArray people = new JsonArray();
            List<JsonObject> candidates = new ArrayList<>();
            candidates.add(Store.person(r.user));
            for (JsonElement share : sheet.getAsJsonArray("shares")) {
                if (share.getAsJsonObject().has("email")) {
                    JsonObject person = new JsonObject();
                    person.add("name", share.getAsJsonObject().get("name"));
                    person.add("email", share.getAsJsonObject().get("email"));
                    candidates.add(person);
                }
            }
            for (JsonObject person : candidates) {
                String name = text(person, "name") == null ? "" : text(person, "name");
                if ((name + " " + text(person, "email")).toLowerCase(Locale.ROOT).contains(filter)) {
                    people.add(person);
                }
            }
            return ok(success(people));
        }
        if (r.is("PUT", "internal/sheets/*/discussions/*/subscription")) {
            record(r, "discussionSubscription");
            return ok(success());
        }
        NanoHTTPD.Response attachments = attachmentCall(r);
        if (attachments != null) {
            return attachments;
        }
        return shareCall(r);
    }

    /** The user's last-viewed times of the sheet's and its rows' conversations. */
    private JsonObject lastViewed(JsonObject sheet, JsonObject user) {
        String userPrefix = user.get("id").getAsString() + ":";
        JsonObject grid = new JsonObject();
        JsonObject gridRow = new JsonObject();
        JsonObject byRow = new JsonObject();
        long sheetId = sheet.get("id").getAsLong();
        long sheetViewed = 0;
        for (Map.Entry<String, Long> entry : store.lastViewed.entrySet()) {
            if (!entry.getKey().startsWith(userPrefix)) {
                continue;
            }
            String key = entry.getKey().substring(userPrefix.length());
            if (key.equals(Long.toString(sheetId))) {
                sheetViewed = Math.max(sheetViewed, entry.getValue());
            } else if (key.startsWith(sheetId + "/")) {
                JsonObject holder = new JsonObject();
                holder.addProperty("lastViewedTimestamp", entry.getValue());
                byRow.add(key.substring(key.indexOf('/') + 1), holder);
            }
        }
        grid.addProperty("allViewedTimestamp", sheetViewed);
        grid.add("lastViewedByAnchor", new JsonObject());
        gridRow.addProperty("allViewedTimestamp", sheetViewed);
        gridRow.add("lastViewedByAnchor", byRow);
        JsonObject viewed = new JsonObject();
        viewed.add("grid", grid);
        viewed.add("gridRow", gridRow);
        JsonObject viewedData = new JsonObject();
        viewedData.add(Long.toString(sheetId), viewed);
        JsonObject result = new JsonObject();
        result.addProperty("defaultAllViewedTimestamp", 0);
        result.add("viewedData", viewedData);
        JsonObject body = success(result);
        body.addProperty("timestamp", Instant.now().toString());
        body.addProperty("status", 200);
        return body;
    }

    private NanoHTTPD.Response attachmentCall(Request r) {
        // [sheets/{sheetId}/]{sheets|rows|comments|reports}/{parentId}/attachments
        if (r.method.equals("POST") && r.path.size() >= 3 && r.path.get(r.path.size() - 1).equals("attachments")) {
            int n = r.path.size();
            String parentKind = r.path.get(n - 3);
            long parentId = parseId(r.path.get(n - 2));
            JsonObject sheet;
            if (n == 5 && r.path.get(0).equals("sheets")) {
                sheet = sheet(parseId(r.path.get(1)));
            } else if (n == 3 && parentKind.equals("sheets")) {
                sheet = sheet(parentId);
            } else if (n == 3 && parentKind.equals("rows")) {
                sheet = sheetOfRow(parentId);
            } else {
                return null;
            }
            String parentType;
            switch (parentKind) {
                case "sheets": parentType = "SHEET"; break;
                case "rows": parentType = "ROW"; break;
                case "comments": parentType = "COMMENT"; break;
                default: throw notFound();
            }
            boolean exists = parentType.equals("SHEET")
                    || (parentType.equals("ROW") && Store.findById(sheet.getAsJsonArray("rows"), parentId) != null)
                    || (parentType.equals("COMMENT") && store.commentById(sheet, parentId) != null);
            if (!exists) throw notFound();
            requireEditor(sheet);
            JsonObject attachment = addAttachment(r, sheet, parentType, parentId);
            JsonObject body = success(attachment);
            body.add("version", sheet.get("version"));
            return ok(body);
        }
        if (r.is("GET", "sheets/*/attachments/*")) {
            JsonObject sheet = sheet(r.var(0));
            JsonObject attachment = Store.findById(sheet.getAsJsonArray("attachments"), r.var(1));
            if (attachment == null) throw notFound();
            JsonObject out = attachment.deepCopy();
            if (!out.has("url")) {
                out.addProperty("url", webBase() + "/files/" + r.var(1));
            }
            out.addProperty("urlExpiresInMillis", 600_000L);
            return ok(out);
        }
        if (r.is("DELETE", "sheets/*/attachments/*/versions") || r.is("DELETE", "sheets/*/attachments/*")) {
            JsonObject sheet = sheet(r.var(0));
            JsonObject attachment = Store.findById(sheet.getAsJsonArray("attachments"), r.var(1));
            if (attachment == null) throw notFound();
            sheet.getAsJsonArray("attachments").remove(attachment);
            store.files.remove(r.var(1));
            store.touch(sheet);
            return ok(success());
        }
        return null;
    }

    private static long parseId(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    /** A link (JSON), a raw file body with Content-Disposition, or a multipart file part. */
    private JsonObject addAttachment(Request r, JsonObject sheet, String parentType, long parentId) {
        String contentType = r.headers.getOrDefault("content-type", "application/octet-stream");
        try {
            if (r.partFiles != null) {
                for (Map.Entry<String, String> part : r.partFiles.entrySet()) {
                    byte[] content = Files.readAllBytes(Paths.get(part.getValue()));
                    String name = r.parts.getOrDefault(part.getKey(), part.getKey());
                    return store.addAttachment(sheet, parentType, parentId, r.user, name,
                            java.net.URLConnection.guessContentTypeFromName(name), content, null);
                }
                throw new StubException(400, 1008, "No file in the request");
            }
        } catch (IOException e) {
            throw new StubException(500, 4000, e.toString());
        }
        if (contentType.startsWith("application/json")) {
            JsonObject link = r.jsonObject();
            if (!link.has("url")) throw new StubException(400, 1012, "A link attachment needs a url");
            return store.addAttachment(sheet, parentType, parentId, r.user, null, null, null, link);
        }
        if (r.body.length == 0) {
            throw new StubException(400, 1008, "The file is empty");
        }
        return store.addAttachment(sheet, parentType, parentId, r.user, fileName(r), contentType.split(";")[0], r.body, null);
    }

    /** The file name of a raw file body, from its Content-Disposition header. */
    private static String fileName(Request r) {
        String disposition = r.headers.getOrDefault("content-disposition", "");
        int nameAt = disposition.indexOf("filename=");
        if (nameAt < 0) {
            return "file";
        }
        return URLDecoder.decode(disposition.substring(nameAt + 9).replace("\"", "").trim(), StandardCharsets.UTF_8);
    }

    private NanoHTTPD.Response image(String imageId) {
        byte[] content;
        synchronized (store) {
            content = store.images.get(imageId);
        }
        if (content == null) throw notFound();
        String type;
        try {
            type = java.net.URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
        } catch (IOException e) {
            type = null;
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, type != null ? type : "application/octet-stream",
                new ByteArrayInputStream(content), content.length);
    }

    private NanoHTTPD.Response download(long attachmentId) {
        byte[] content;
        synchronized (store) {
            content = store.files.get(attachmentId);
        }
        if (content == null) throw notFound();
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                new ByteArrayInputStream(content), content.length);
    }

    private NanoHTTPD.Response shareCall(Request r) {
        if (r.path.size() < 3 || !r.path.get(2).equals("shares")) {
            return null;
        }
        JsonObject item = store.item(r.path.get(0), parseId(r.path.get(1)));
        if (item == null) throw notFound();
        if (!item.has("shares")) {
            item.add("shares", new JsonArray());
        }
        JsonArray shares = item.getAsJsonArray("shares");
        if (r.is("GET", "*/*/shares")) {
            JsonObject body = new JsonObject();
            JsonArray data = shares.deepCopy();
            JsonObject owner = Store.person(r.user);
            owner.addProperty("id", "owner");
            owner.addProperty("type", "USER");
            owner.addProperty("scope", "ITEM");
            owner.addProperty("accessLevel", store.accessLevel(item));
            data.asList().add(0, owner);
            body.add("data", data);
            return ok(body);
        }
        if (r.is("POST", "*/*/shares/multi")) {
            JsonObject in = r.jsonObject();
            String accessLevel = text(in, "accessLevel");
            if (accessLevel == null) throw new StubException(400, 1012, "An access level is required");
            JsonArray added = new JsonArray();
            for (JsonElement element : Store.array(in, "shares")) {
                JsonObject who = element.getAsJsonObject();
                JsonObject share = new JsonObject();
                share.addProperty("id", Long.toString(store.newId(), 36).toUpperCase(Locale.ROOT));
                share.addProperty("scope", "ITEM");
                share.addProperty("accessLevel", accessLevel);
                if (who.has("groupId")) {
                    share.addProperty("type", "GROUP");
                    share.add("groupId", who.get("groupId"));
                } else {
                    String email = text(who, "email");
                    share.addProperty("type", "USER");
                    share.addProperty("email", email);
                    for (JsonElement contact : store.contacts) {
                        if (contact.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                            share.add("name", contact.getAsJsonObject().get("name"));
                        }
                    }
                }
                shares.add(share);
                added.add(share.deepCopy());
            }
            return ok(success(added));
        }
        if (r.is("PUT", "*/*/shares/*") || r.is("DELETE", "*/*/shares/*")) {
            String shareId = r.vars.get(2);
            JsonObject share = null;
            for (JsonElement element : shares) {
                if (shareId.equals(text(element.getAsJsonObject(), "id"))) {
                    share = element.getAsJsonObject();
                }
            }
            if (share == null) throw notFound();
            if (r.method.equals("DELETE")) {
                shares.remove(share);
                return ok(success());
            }
            String accessLevel = text(r.jsonObject(), "accessLevel");
            if (accessLevel == null) throw new StubException(400, 1012, "An access level is required");
            share.addProperty("accessLevel", accessLevel);
            return ok(success(share.deepCopy()));
        }
        return null;
    }

    // endregion

    // region forms and work apps

    private NanoHTTPD.Response otherCall(Request r) {
        if (r.is("GET", "internal/forms/v2/*")) {
            JsonObject form = store.forms.get(r.vars.get(0));
            if (form == null) throw notFound();
            // A form link's query ("Label=value&…", the app's queryString) fills in the fields of those labels.
            Map<String, String> filled = new HashMap<>();
            parseForm(r.query.get("queryString"), filled);
            JsonObject definition = form.getAsJsonObject("definition").deepCopy();
            for (JsonElement component : Store.array(definition, "components")) {
                String value = filled.get(text(component.getAsJsonObject(), "label"));
                if (value != null) {
                    JsonObject defaultValue = new JsonObject();
                    defaultValue.addProperty("type", "STRING");
                    defaultValue.addProperty("value", value);
                    component.getAsJsonObject().add("defaultValue", defaultValue);
                }
            }
            return ok(definition);
        }
        if (r.is("POST", "internal/forms/v2/*/submit") || r.is("POST", "internal/forms/*/submit")) {
            return submitForm(r, store.forms.get(r.vars.get(0)));
        }
        if (r.is("POST", "imageurls")) {
            // The download address of each known image; unknown ids are left out.
            JsonArray urls = new JsonArray();
            for (JsonElement query : r.json().getAsJsonArray()) {
                String imageId = text(query.getAsJsonObject(), "imageId");
                if (imageId != null && store.images.containsKey(imageId)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("imageId", imageId);
                    entry.addProperty("url", webBase() + "/images/" + imageId);
                    urls.add(entry);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("urlExpiresInMillis", 600_000L);
            body.add("imageUrls", urls);
            return ok(body);
        }
        return null;
    }

    /** The "data" part maps component keys (the form's column ids) to {value}; it adds one row. */
    private NanoHTTPD.Response submitForm(Request r, JsonObject form) {
        if (form == null) throw notFound();
        if (r.parts == null || !r.parts.containsKey("data")) {
            throw new StubException(400, 1008, "The submission has no data part");
        }
        JsonObject data = JsonParser.parseString(r.parts.get("data")).getAsJsonObject();
        JsonObject sheet = sheet(form.get("sheetId").getAsLong());
        JsonArray cells = new JsonArray();
        for (JsonElement component : Store.array(form.getAsJsonObject("definition"), "components")) {
            JsonObject c = component.getAsJsonObject();
            String key = text(c, "key");
            boolean required = c.has("required") && c.get("required").getAsBoolean();
            JsonElement field = key == null ? null : data.get(key);
            JsonElement value = field != null && field.isJsonObject() ? field.getAsJsonObject().get("value") : field;
            if (required && (value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isBlank()))) {
                throw new StubException(400, 5101, "A required field is empty: " + text(c, "label"));
            }
            if (value == null || value.isJsonNull() || key.chars().anyMatch(ch -> !Character.isDigit(ch))) {
                continue;
            }
            JsonObject cell = new JsonObject();
            cell.addProperty("columnId", Long.parseLong(key));
            cell.add("objectValue", value.isJsonObject() && value.getAsJsonObject().has("email")
                    ? value.getAsJsonObject().get("email") : value.isJsonArray() ? joined(value.getAsJsonArray()) : value);
            cells.add(cell);
        }
        JsonObject row = new JsonObject();
        row.add("cells", cells);
        row.addProperty("toBottom", true);
        JsonArray rowsIn = new JsonArray();
        rowsIn.add(row);
        JsonArray added = store.addRows(sheet, rowsIn, r.token);
        long rowId = added.get(0).getAsJsonObject().get("id").getAsLong();
        if (r.partFiles != null) {
            for (Map.Entry<String, String> part : r.partFiles.entrySet()) {
                try {
                    String name = r.parts.getOrDefault(part.getKey(), part.getKey());
                    store.addAttachment(sheet, "ROW", rowId, r.user, name, java.net.URLConnection.guessContentTypeFromName(name),
                            Files.readAllBytes(Paths.get(part.getValue())), null);
                } catch (IOException e) {
                    throw new StubException(500, 4000, e.toString());
                }
            }
        }
        JsonObject definition = form.getAsJsonObject("definition");
        JsonObject confirmation = definition.has("confirmation") ? definition.getAsJsonObject("confirmation").deepCopy() : new JsonObject();
        JsonObject body = new JsonObject();
        body.add("confirmation", confirmation);
        body.addProperty("submissionId", Long.toString(rowId));
        return ok(body);
    }

    private static JsonElement joined(JsonArray values) {
        List<String> parts = new ArrayList<>();
        for (JsonElement value : values) {
            parts.add(value.isJsonObject() && value.getAsJsonObject().has("email")
                    ? value.getAsJsonObject().get("email").getAsString() : value.getAsString());
        }
        return new com.google.gson.JsonPrimitive(String.join(", ", parts));
    }

    private NanoHTTPD.Response workAppCall(Request r) {
        if (r.is("GET", "api/as/apps/me")) {
            JsonArray apps = new JsonArray();
            for (JsonObject workApp : store.workApps.values()) {
                if (isMember(workApp, r.user)) {
                    apps.add(workApp.get("app").deepCopy());
                }
            }
            return ok(apps);
        }
        if (r.is("GET", "api/as/apps/*") || r.is("GET", "api/as/apps/preview/*")) {
            JsonObject workApp = store.workApps.get(r.vars.get(0));
            if (workApp == null) throw notFound();
            if (!isMember(workApp, r.user)) {
                throw new StubException(403, 1004, "You don't have access to this app. Ask its owner to add you.");
            }
            return ok(workApp.get("manifest"));
        }
        if (r.is("POST", "api/as/apps/*/access")) {
            if (!store.workApps.containsKey(r.vars.get(0))) throw notFound();
            // Recorded for the app's owner; the stand-in never grants it by itself.
            JsonObject request = record(r, "workAppAccess");
            store.accessRequests.add(request);
            return ok(success());
        }
        if (r.is("GET", "api/portfolios/*/projects")) {
            return ok(portfolioProjects(r));
        }
        if (r.path.size() >= 3 && r.path.get(0).equals("api") && r.path.get(1).equals("actionviews")) {
            return actionViewCall(r);
        }
        if (r.is("POST", "api/log")) {
            record(r, "workAppLog");
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON, "");
        }
        return null;
    }

    /** Whether the user is among the app's members (an app without a member list is open to all). */
    private static boolean isMember(JsonObject workApp, JsonObject user) {
        return !workApp.has("members") || workApp.getAsJsonArray("members").contains(user.get("email"));
    }

    /** The work-app context of the x-smar-as-ctxt header (Base64 JSON: asid app, doid object, apid page, pid persona). */
    private static JsonObject workAppContext(Request r) {
        try {
            return JsonParser.parseString(new String(java.util.Base64.getDecoder().decode(r.headers.get("x-smar-as-ctxt").trim()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new StubException(403, 1004, "You are not authorized to perform this action.");
        }
    }

    /**
     * The work-app page that the context names, when that persona of the app has that page and it
     * shows the given object; else the call is refused.
     */
    private JsonObject workAppPage(Request r, String objectId) {
        JsonObject context = workAppContext(r);
        JsonObject workApp = store.workApps.get(text(context, "asid"));
        if (workApp != null && isMember(workApp, r.user) && objectId.equals(text(context, "doid"))) {
            JsonObject manifest = workApp.getAsJsonObject("manifest");
            JsonObject persona = manifest.getAsJsonObject("personas").getAsJsonObject(text(context, "pid"));
            for (JsonElement element : manifest.getAsJsonArray("pages")) {
                JsonObject page = element.getAsJsonObject();
                if (persona != null && page.get("appPageId").getAsString().equals(text(context, "apid"))
                        && objectId.equals(text(page, "directId")) && persona.getAsJsonArray("pages").contains(page.get("appPageId"))) {
                    return page;
                }
            }
        }
        throw new StubException(403, 1004, "You are not authorized to perform this action.");
    }

    /**
     * List action views, for the work-app pages that show them: the configuration, the rows of the sheet it shows, its row actions (each
     * sets the cells the view's seed gives it on that row, as another client's change), and row
     * attachments with their download addresses.
     */
    private NanoHTTPD.Response actionViewCall(Request r) {
        JsonObject view = store.actionViews.get(r.path.get(2));
        if (view == null) throw notFound();
        JsonObject sheet = sheet(view.get("viewSourceId").getAsLong());
        JsonObject page = workAppPage(r, r.path.get(2));
        if (r.is("GET", "api/actionviews/*")) {
            JsonObject out = view.deepCopy();
            out.remove("actionUpdates");
            return ok(out);
        }
        if (r.is("GET", "api/actionviews/*/data")) {
            // The view's rows stand as a sheet without its source's id: the app builds the view's
            // grid as sheet 0 (ListActionGrid).
            JsonObject data = store.sheetJson(sheet, webBase());
            data.addProperty("id", 0);
            return ok(data);
        }
        if (r.is("POST", "api/actionviews/*/rows/*/actions/*")) {
            JsonArray cells = view.has("actionUpdates") ? Store.array(view.getAsJsonObject("actionUpdates"), r.vars.get(2)) : null;
            if (cells == null || cells.isEmpty()) throw notFound();
            // The acting persona's access to the page: read-only runs no action.
            String persona = text(workAppContext(r), "pid");
            for (JsonElement access : page.getAsJsonArray("personaAccessDefinitions")) {
                if (persona.equals(text(access.getAsJsonObject(), "personaId"))
                        && "READ_ONLY".equals(text(access.getAsJsonObject(), "personaAccessType"))) {
                    throw new StubException(403, 1004, "You are not authorized to perform this action.");
                }
            }
            JsonObject in = new JsonObject();
            in.add("cells", cells.deepCopy());
            JsonObject row = store.updateRow(sheet, r.var(1), in, null);
            return ok(success(row));
        }
        if (r.is("POST", "api/actionviews/*/rows/*/attachments")) {
            if (Store.findById(sheet.getAsJsonArray("rows"), r.var(1)) == null) throw notFound();
            JsonObject body = success(addAttachment(r, sheet, "ROW", r.var(1)));
            body.add("version", sheet.get("version"));
            return ok(body);
        }
        if (r.is("POST", "api/actionviews/*/attachmenturls")) {
            JsonArray out = new JsonArray();
            for (JsonElement id : r.json().getAsJsonArray()) {
                JsonObject attachment = Store.findById(sheet.getAsJsonArray("attachments"), id.getAsLong());
                if (attachment == null) throw notFound();
                JsonObject entry = attachment.deepCopy();
                if (!entry.has("url")) {
                    entry.addProperty("url", webBase() + "/files/" + id.getAsLong());
                }
                entry.addProperty("urlExpiresInMillis", 600_000L);
                out.add(entry);
            }
            return ok(out);
        }
        return null;
    }

    /**
     * One page of a portfolio's projects, sorted by name, created date or type (sortBy name|created|type,
     * sortOrder asc|desc), pageSize at a time (25 unless given); nextToken, when more follow, brings the
     * next page in the same order.
     */
    private JsonObject portfolioProjects(Request r) {
        JsonArray all = store.portfolioProjects.get(r.vars.get(0));
        if (all == null) throw notFound();
        String[] next = r.query.containsKey("nextToken") ? r.query.get("nextToken").split(":") : null;
        int offset = next == null ? 0 : Integer.parseInt(next[0]);
        String sortBy = next == null ? r.query.getOrDefault("sortBy", "created") : next[1];
        String sortOrder = next == null ? r.query.getOrDefault("sortOrder", "desc") : next[2];
        int pageSize = next == null ? Integer.parseInt(r.query.getOrDefault("pageSize", "25")) : Integer.parseInt(next[3]);

        String key = sortBy.equals("name") ? "name" : sortBy.equals("type") ? "projectType" : "createdDate";
        List<JsonObject> projects = new ArrayList<>();
        for (JsonElement project : all) projects.add(project.getAsJsonObject());
        Comparator<JsonObject> order = Comparator.comparing(project -> project.get(key).getAsString().toLowerCase(Locale.ROOT));
        projects.sort(sortOrder.equals("asc") ? order : order.reversed());

        JsonObject out = new JsonObject();
        JsonArray page = new JsonArray();
        for (JsonObject project : projects.subList(Math.min(offset, projects.size()), Math.min(offset + pageSize, projects.size()))) {
            page.add(project.deepCopy());
        }
        out.add("projects", page);
        if (offset + pageSize < projects.size()) {
            out.addProperty("nextToken", (offset + pageSize) + ":" + sortBy + ":" + sortOrder + ":" + pageSize);
        }
        return out;
    }

    // endregion

    // region grid-events websocket

    /**
     * Grid events: the client sends {"type":"subscribe","gridIds":[...],"subscriptionMessageId":n,
     * "token":collabSessionToken} (the token may instead be the "token" query parameter of the
     * socket URL) and {"type":"unsubscribe","gridIds":[...]}; the server answers a subscribe with
     * {"type":"subscribed","subscriptionMessageId":n} and then sends, as one JSON object a frame,
     * the row and column events of changes that another client made to those grids. gridIds may be given as
     * API ids or as the ids the events carry (see Store.eventId).
     */
    private final class GridEventsSocket extends NanoWSD.WebSocket {
        private final Set<Long> gridIds = java.util.concurrent.ConcurrentHashMap.newKeySet();
        private volatile String accessToken;

        GridEventsSocket(NanoHTTPD.IHTTPSession session) {
            super(session);
            Map<String, String> query = new HashMap<>();
            parseForm(session.getQueryParameterString(), query);
            accessToken = tokenFor(query.get("token"));
        }

        private String tokenFor(String collabToken) {
            synchronized (store) {
                return collabToken == null ? null : store.collabTokens.get(collabToken);
            }
        }

        @Override
        protected void onOpen() {
            sockets.add(this);
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            sockets.remove(this);
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame frame) {
            try {
                JsonObject message = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
                String type = message.has("type") ? message.get("type").getAsString() : text(message, "action");
                if (message.has("token")) {
                    accessToken = tokenFor(message.get("token").getAsString());
                }
                JsonObject reply = new JsonObject();
                reply.add("subscriptionMessageId", message.get("subscriptionMessageId"));
                if (accessToken == null) {
                    reply.addProperty("type", "error");
                    reply.addProperty("errorCode", 1002);
                    reply.addProperty("message", "A valid collaboration session token is required");
                } else if ("subscribe".equals(type)) {
                    for (JsonElement id : Store.array(message, "gridIds")) {
                        gridIds.add(id.getAsLong());
                    }
                    reply.addProperty("type", "subscribed");
                } else if ("unsubscribe".equals(type)) {
                    for (JsonElement id : Store.array(message, "gridIds")) {
                        gridIds.remove(id.getAsLong());
                    }
                    reply.addProperty("type", "unsubscribed");
                } else {
                    reply.addProperty("type", "error");
                    reply.addProperty("message", "Unknown message type " + type);
                }
                send(GSON.toJson(reply));
            } catch (RuntimeException | IOException e) {
                try {
                    close(NanoWSD.WebSocketFrame.CloseCode.InvalidFramePayloadData, String.valueOf(e.getMessage()), false);
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
            // nothing to do
        }

        @Override
        protected void onException(IOException exception) {
            sockets.remove(this);
        }
    }

    private void broadcast(long sheetId, String originToken, JsonObject event) {
        String text = GSON.toJson(event);
        for (GridEventsSocket socket : sockets) {
            boolean subscribed = socket.gridIds.contains(sheetId) || socket.gridIds.contains(Long.parseLong(Store.eventId(sheetId)));
            if (subscribed && socket.accessToken != null && !socket.accessToken.equals(originToken)) {
                try {
                    socket.send(text);
                } catch (IOException e) {
                    sockets.remove(socket);
                }
            }
        }
    }

    // endregion
}
