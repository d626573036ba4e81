// Stands in for the app's backend server (the REST API under /v3/), on 127.0.0.1 with its state in memory.
package com.calnorix.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP server answering the endpoints the app calls under /v3/. Content comes from backend.json
 * (see Catalog); users, tokens, devices, follows, seeds, watched history, password-forgot requests
 * and tracked events are kept in memory and built from the requests.
 *
 * Authorization schemes: "Bearer &lt;token&gt;", "Basic base64(email:password)" and
 * "Facebook &lt;access token&gt;". Every JSON answer carries Cache-Control: no-store.
 */
public class StubBackend implements HttpHandler {

    private static final String PREFIX = "/v3";
    private static final int DEFAULT_PORT = 8080;
    private static final int DEFAULT_LIMIT = 10;

    private final Gson gson = new Gson();
    private final Catalog catalog;
    private final HttpServer server;
    private final ExecutorService executor;

    private final Map<String, Account> users = new LinkedHashMap<>();
    /** Token to user uuid. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** Device uuid to user uuid. */
    private final Map<String, String> deviceOwners = new HashMap<>();
    private final List<JsonObject> passwordForgotRequests = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();

    /** One user's state. */
    private static class Account {
        String uuid = UUID.randomUUID().toString();
        String email;
        String password;
        String facebookToken;
        String gender;
        Integer birthyear;
        String country;
        String language;
        String zipcode;
        Instant created = Instant.now();
        final List<String> seeds = new ArrayList<>();
        final Set<String> channels = new LinkedHashSet<>();
        final Set<String> categories = new LinkedHashSet<>();
        /** Video uuid to watched entry. */
        final Map<String, Watched> watched = new LinkedHashMap<>();

        boolean isRegistered() {
            return email != null || facebookToken != null;
        }
    }

    private static class Watched {
        String video;
        Instant date;
        int read;
        int rating;
    }

    /** Answered as the given HTTP status with a JSON error body. */
    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One parsed request. */
    private static class Call {
        String method;
        String path;
        List<String> segments = new ArrayList<>();
        Map<String, List<String>> query = new HashMap<>();
        JsonElement body;
        String scheme;
        String credential;
        String remoteAddress;

        String param(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** All values of a list parameter, sent as repeated keys or comma-joined. */
        List<String> list(String key) {
            List<String> result = new ArrayList<>();
            if (query.containsKey(key)) {
                for (String value : query.get(key)) {
                    for (String part : value.split(",")) {
                        if (!part.trim().isEmpty()) {
                            result.add(part.trim());
                        }
                    }
                }
            }
            return result;
        }

        int limit() {
            try {
                return param("limit") == null ? DEFAULT_LIMIT : Integer.parseInt(param("limit"));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "limit must be a number");
            }
        }

        JsonObject object() {
            if (body == null || !body.isJsonObject()) {
                throw new ApiError(400, "A JSON object body is required");
            }
            return body.getAsJsonObject();
        }

        boolean is(String method, String... path) {
            return this.method.equals(method) && segments.equals(Arrays.asList(path));
        }
    }

    private StubBackend(int port) throws IOException {
        InputStream data = StubBackend.class.getResourceAsStream("/backend.json");
        if (data == null) {
            throw new IOException("backend.json is not on the classpath");
        }
        catalog = new Catalog(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static StubBackend start() throws IOException {
        return start(0);
    }

    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    /** Base URL for Config.setHost, ending with "/", e.g. http://127.0.0.1:41234/v3/. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs on its own: the optional argument is the port (default 8080). */
    public static void main(String[] args) throws IOException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stub backend listening at " + backend.url());
    }

    // ---- HTTP plumbing ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            Call call = parse(exchange);
            synchronized (this) {
                out = route(call);
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            // A body of the wrong shape, e.g. a string where an object or number is expected.
            status = 400;
            out = error(String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            out = error(String.valueOf(e));
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        return out;
    }

    private Call parse(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod().toUpperCase();
        call.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        String rawPath = exchange.getRequestURI().getRawPath();
        call.path = rawPath;
        if (!rawPath.equals(PREFIX) && !rawPath.startsWith(PREFIX + "/")) {
            throw new ApiError(404, "Not under " + PREFIX + "/: " + rawPath);
        }
        // Empty segments are skipped, so a doubled slash between host and path does no harm.
        for (String segment : rawPath.substring(PREFIX.length()).split("/")) {
            if (!segment.isEmpty()) {
                // A "+" in a path is itself, unlike in a query, where it is a space.
                call.segments.add(decode(segment.replace("+", "%2B")));
            }
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!call.query.containsKey(key)) {
                    call.query.put(key, new ArrayList<String>());
                }
                call.query.get(key).add(value);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
        call.body = text.isEmpty() ? null : JsonParser.parseString(text);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.trim().indexOf(' ') > 0) {
            String trimmed = authorization.trim();
            call.scheme = trimmed.substring(0, trimmed.indexOf(' ')).toLowerCase();
            call.credential = trimmed.substring(trimmed.indexOf(' ') + 1).trim();
        }
        return call;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(Instant date) {
        return date.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Instant parseDate(String date) {
        try {
            return Instant.parse(date);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Bad date: " + date);
        }
    }

    // ---- Routing ----

    private JsonElement route(Call c) {
        List<String> s = c.segments;
        int n = s.size();
        String first = n > 0 ? s.get(0) : "";
        if (first.equals("users")) {
            return routeUsers(c);
        } else if (c.is("GET", "categories")) {
            return categories(catalog.categories.keySet());
        } else if (n == 3 && c.is("GET", "categories", s.get(1), "videos")) {
            return categoryVideos(c, s.get(1));
        } else if (c.is("GET", "channels")) {
            return channels(c.param("country"), catalog.channels.keySet());
        } else if (n == 3 && c.is("GET", "channels", s.get(1), "videos")) {
            return channelVideos(c, s.get(1));
        } else if (c.is("GET", "markets")) {
            return markets(c);
        } else if (c.is("GET", "seeds")) {
            return seeds(c);
        } else if (c.is("GET", "videos")) {
            return videos(c.list("uuid"), c.limit());
        } else if (n == 2 && c.is("GET", "videos", s.get(1))) {
            return catalog.videoJson(video(s.get(1)));
        } else if (n == 2 && c.is("PATCH", "devices", s.get(1))) {
            return patchDevice(c, s.get(1));
        } else if (c.is("POST", "track")) {
            return track(c);
        }
        throw new ApiError(404, "No endpoint " + c.method + " " + c.path);
    }

    private JsonElement routeUsers(Call c) {
        List<String> s = c.segments;
        int n = s.size();
        if (c.is("POST", "users")) {
            return createUser(c);
        } else if (c.is("GET", "users", "me")) {
            return me(c);
        } else if (c.is("POST", "users", "password", "forgot")) {
            return passwordForgot(c);
        } else if (c.is("POST", "users", "password", "reset")) {
            return passwordReset(c);
        } else if (n < 2) {
            throw new ApiError(404, "No endpoint " + c.method + " " + c.path);
        }
        String uuid = s.get(1);
        String what = n > 2 ? s.get(2) : "";
        String id = n > 3 ? s.get(3) : null;
        if (n == 2 && c.method.equals("GET")) {
            return userJson(owner(c, uuid));
        } else if (n == 2 && c.method.equals("PATCH")) {
            return patchUser(c, owner(c, uuid));
        } else if (c.is("POST", "users", uuid, "tokens")) {
            return postToken(c, owner(c, uuid));
        } else if (n == 4 && c.is("DELETE", "users", uuid, "tokens", id)) {
            Account account = owner(c, uuid);
            if (!account.uuid.equals(tokens.get(id))) {
                throw new ApiError(404, "No such token");
            }
            tokens.remove(id);
            return new JsonObject();
        } else if (c.is("POST", "users", uuid, "authentication")) {
            return linkFacebook(c, owner(c, uuid));
        } else if (c.is("POST", "users", uuid, "seeds")) {
            return postSeeds(c, owner(c, uuid));
        } else if (c.is("POST", "users", uuid, "devices")) {
            return postDevice(c, owner(c, uuid));
        } else if (c.is("GET", "users", uuid, "channels")) {
            return channels(null, owner(c, uuid).channels);
        } else if (c.is("GET", "users", uuid, "categories")) {
            return categories(owner(c, uuid).categories);
        } else if (c.is("GET", "users", uuid, "newscast")) {
            return newscast(c, owner(c, uuid));
        } else if (c.is("GET", "users", uuid, "history")) {
            return history(c, owner(c, uuid));
        } else if (n == 4 && what.equals("channels") && (c.method.equals("PUT") || c.method.equals("DELETE"))) {
            return follow(c, owner(c, uuid).channels, catalog.channels, id);
        } else if (n == 4 && what.equals("categories") && (c.method.equals("PUT") || c.method.equals("DELETE"))) {
            return follow(c, owner(c, uuid).categories, catalog.categories, id);
        } else if (n == 4 && what.equals("videos") && (c.method.equals("PUT") || c.method.equals("PATCH"))) {
            return watch(c, owner(c, uuid), id);
        }
        throw new ApiError(404, "No endpoint " + c.method + " " + c.path);
    }

    // ---- Authentication ----

    /** The user the Authorization header names, or a 401. */
    private Account caller(Call c) {
        Account account = null;
        if ("bearer".equals(c.scheme)) {
            account = users.get(tokens.get(c.credential));
        } else if ("basic".equals(c.scheme)) {
            String decoded;
            try {
                decoded = new String(Base64.getDecoder().decode(c.credential), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(401, "Malformed Basic credentials");
            }
            int colon = decoded.indexOf(':');
            Account byEmail = colon < 0 ? null : byEmail(decoded.substring(0, colon));
            if (byEmail != null && byEmail.password != null && byEmail.password.equals(decoded.substring(colon + 1))) {
                account = byEmail;
            }
        } else if ("facebook".equals(c.scheme)) {
            account = byFacebook(c.credential);
        }
        if (account == null) {
            throw new ApiError(401, c.scheme == null ? "Authorization required" : "Bad credentials");
        }
        return account;
    }

    /** The user of a /users/{uuid}/... path, who must be the caller. */
    private Account owner(Call c, String uuid) {
        Account caller = caller(c);
        Account account = users.get(uuid);
        if (account == null) {
            throw new ApiError(404, "No such user");
        }
        if (account != caller) {
            throw new ApiError(403, "Credentials of another user");
        }
        return account;
    }

    private Account byEmail(String email) {
        for (Account account : users.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    private Account byFacebook(String facebookToken) {
        for (Account account : users.values()) {
            if (facebookToken != null && facebookToken.equals(account.facebookToken)) {
                return account;
            }
        }
        return null;
    }

    private String issueToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.uuid);
        return token;
    }

    // ---- Users ----

    private JsonObject userJson(Account a) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", a.uuid);
        out.addProperty("email", a.email);
        out.addProperty("gender", a.gender);
        out.addProperty("birthyear", a.birthyear);
        out.addProperty("country", a.country);
        out.addProperty("zipcode", a.zipcode);
        // The location is the market whose zip codes hold the user's.
        if (a.zipcode != null) {
            for (JsonObject market : catalog.markets.values()) {
                if (catalog.marketMatches(market, a.country, Collections.singletonList(a.zipcode))) {
                    out.addProperty("location", Catalog.str(market, "name"));
                    break;
                }
            }
        }
        out.addProperty("created", format(a.created));
        out.addProperty("registered", a.isRegistered());
        return out;
    }

    private static void checkEmail(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "Bad email");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.isEmpty()) {
            throw new ApiError(400, "Bad password");
        }
    }

    private static String gender(JsonObject body) {
        String gender = Catalog.str(body, "gender");
        if (gender != null && !gender.equals("m") && !gender.equals("f")) {
            throw new ApiError(400, "gender is m or f");
        }
        return gender;
    }

    /** POST /users: anonymous or email. Authorization is not checked: at sign-up it names a user that does not exist yet. */
    private JsonElement createUser(Call c) {
        JsonObject body = c.object();
        String authType = Catalog.str(body, "authType");
        Account account = new Account();
        if ("email".equals(authType)) {
            checkEmail(Catalog.str(body, "email"));
            checkPassword(Catalog.str(body, "password"));
            if (byEmail(Catalog.str(body, "email")) != null) {
                throw new ApiError(409, "Email taken");
            }
            account.email = Catalog.str(body, "email").trim().toLowerCase();
            account.password = Catalog.str(body, "password");
        } else if (!"anonymous".equals(authType)) {
            throw new ApiError(400, "authType is anonymous or email");
        }
        account.gender = gender(body);
        account.birthyear = body.has("birthyear") ? body.get("birthyear").getAsInt() : null;
        account.zipcode = Catalog.str(body, "zipcode");
        account.country = Catalog.str(body, "country");
        account.language = Catalog.str(body, "language");
        register(account);
        JsonObject out = userJson(account);
        out.addProperty("token", issueToken(account));
        return out;
    }

    private void register(Account account) {
        users.put(account.uuid, account);
        chooseSeeds(account, catalog.defaultSeeds(account.country, account.language));
    }

    /** GET /users/me. A Facebook token nobody holds signs up a new user; email or Facebook credentials get a new token. */
    private JsonElement me(Call c) {
        if ("facebook".equals(c.scheme) && c.credential != null && !c.credential.isEmpty()
                && byFacebook(c.credential) == null) {
            Account account = new Account();
            account.facebookToken = c.credential;
            register(account);
        }
        Account account = caller(c);
        JsonObject out = userJson(account);
        if (!"bearer".equals(c.scheme)) {
            out.addProperty("token", issueToken(account));
        }
        return out;
    }

    private JsonElement patchUser(Call c, Account account) {
        JsonObject body = c.object();
        String email = Catalog.str(body, "email");
        if (email != null) {
            checkEmail(email);
            Account holder = byEmail(email);
            if (holder != null && holder != account) {
                throw new ApiError(409, "Email taken");
            }
        }
        if (body.has("password")) {
            checkPassword(Catalog.str(body, "password"));
        }
        String gender = gender(body);
        if (email != null) {
            account.email = email.trim().toLowerCase();
        }
        if (body.has("password")) {
            account.password = Catalog.str(body, "password");
        }
        if (gender != null) {
            account.gender = gender;
        }
        if (body.has("zipcode")) {
            account.zipcode = Catalog.str(body, "zipcode");
        }
        if (body.has("birthyear")) {
            account.birthyear = body.get("birthyear").getAsInt();
        }
        return userJson(account);
    }

    private JsonElement postToken(Call c, Account account) {
        String type = c.body == null ? null : Catalog.str(c.object(), "type");
        if (type != null && !type.equals("app")) {
            throw new ApiError(400, "Token type is app");
        }
        JsonObject out = new JsonObject();
        out.addProperty("token", issueToken(account));
        out.addProperty("type", "app");
        return out;
    }

    /** POST /users/{uuid}/authentication: links a Facebook token to the user; 409 when another user holds it. */
    private JsonElement linkFacebook(Call c, Account account) {
        JsonObject body = c.object();
        String token = Catalog.str(body, "token");
        if (!"facebook".equals(Catalog.str(body, "type")) || token == null || token.isEmpty()) {
            throw new ApiError(400, "type facebook and a token are required");
        }
        Account holder = byFacebook(token);
        if (holder != null && holder != account) {
            throw new ApiError(409, "Facebook account linked to another user");
        }
        account.facebookToken = token;
        return new JsonObject();
    }

    private JsonElement passwordForgot(Call c) {
        String email = Catalog.str(c.object(), "email");
        if (email == null || byEmail(email) == null) {
            throw new ApiError(400, "No user with this email");
        }
        JsonObject request = new JsonObject();
        request.addProperty("email", byEmail(email).email);
        request.addProperty("token", UUID.randomUUID().toString());
        request.addProperty("date", format(Instant.now()));
        passwordForgotRequests.add(request);
        return new JsonObject();
    }

    /** POST /users/password/reset {token, password}: the token of a password-forgot request sets a new password. */
    private JsonElement passwordReset(Call c) {
        JsonObject body = c.object();
        checkPassword(Catalog.str(body, "password"));
        for (JsonObject request : passwordForgotRequests) {
            if (Catalog.str(request, "token").equals(Catalog.str(body, "token"))) {
                byEmail(Catalog.str(request, "email")).password = Catalog.str(body, "password");
                passwordForgotRequests.remove(request);
                return new JsonObject();
            }
        }
        throw new ApiError(400, "Unknown reset token");
    }

    // ---- Seeds, follows ----

    private void chooseSeeds(Account account, List<JsonObject> seeds) {
        account.seeds.clear();
        account.channels.clear();
        account.categories.clear();
        for (JsonObject seed : seeds) {
            account.seeds.add(Catalog.str(seed, "uuid"));
            catalog.follow(seed, account.channels, account.categories);
        }
    }

    /** POST /users/{uuid}/seeds: the chosen seeds replace the previous ones, and so do the follows they give. */
    private JsonElement postSeeds(Call c, Account account) {
        if (c.body == null || !c.body.isJsonArray()) {
            throw new ApiError(400, "A JSON array of seeds is required");
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement e : c.body.getAsJsonArray()) {
            JsonObject seed = catalog.seeds.get(Catalog.str(e.getAsJsonObject(), "uuid"));
            if (seed == null) {
                throw new ApiError(400, "Unknown seed " + e);
            }
            chosen.add(seed);
        }
        chooseSeeds(account, chosen);
        JsonArray out = new JsonArray();
        for (JsonObject seed : chosen) {
            out.add(catalog.seedJson(seed));
        }
        return out;
    }

    private JsonElement follow(Call c, Set<String> followed, Map<String, JsonObject> known, String uuid) {
        if (!known.containsKey(uuid)) {
            throw new ApiError(404, "Unknown " + uuid);
        }
        if (c.method.equals("PUT")) {
            followed.add(uuid);
        } else {
            followed.remove(uuid);
        }
        return new JsonObject();
    }

    // ---- Content ----

    private JsonArray categories(Set<String> uuids) {
        JsonArray out = new JsonArray();
        for (JsonObject category : catalog.categories.values()) {
            if (uuids.contains(Catalog.str(category, "uuid"))) {
                out.add(catalog.categoryJson(category));
            }
        }
        return out;
    }

    private JsonArray channels(String country, Set<String> uuids) {
        JsonArray out = new JsonArray();
        for (JsonObject channel : catalog.channels.values()) {
            if (uuids.contains(Catalog.str(channel, "uuid"))
                    && (country == null || country.equalsIgnoreCase(Catalog.str(channel, "country")))) {
                out.add(catalog.channelJson(channel));
            }
        }
        return out;
    }

    private JsonArray markets(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject market : catalog.markets.values()) {
            if (catalog.marketMatches(market, c.param("country"), c.list("zipcode"))) {
                out.add(catalog.marketJson(market));
            }
        }
        return out;
    }

    /**
     * GET /seeds. type keeps one type; country and zipcode narrow market and country seeds; with
     * ip=true the caller's address stands for the country and zip code that were not sent.
     */
    private JsonArray seeds(Call c) {
        String type = c.param("type");
        String country = c.param("country");
        List<String> zipcodes = c.list("zipcode");
        if ("true".equals(c.param("ip"))) {
            JsonObject location = catalog.ipLocation(c.remoteAddress);
            if (location == null) {
                return new JsonArray();
            }
            if (country == null) {
                country = Catalog.str(location, "country");
            }
            if (zipcodes.isEmpty()) {
                zipcodes.add(Catalog.str(location, "zipcode"));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject seed : catalog.seeds.values()) {
            String seedType = Catalog.str(seed, "type");
            JsonObject source = seed.getAsJsonObject("source");
            boolean keep = type == null || type.equals(seedType);
            if (Catalog.MARKET.equals(seedType)) {
                keep = keep && catalog.marketMatches(source, country, zipcodes);
            } else if (Catalog.COUNTRY.equals(seedType) && country != null) {
                keep = keep && country.equalsIgnoreCase(Catalog.str(source, "country"));
            }
            if (keep) {
                out.add(catalog.seedJson(seed));
            }
        }
        return out;
    }

    private JsonObject video(String uuid) {
        JsonObject video = catalog.videosByUuid.get(uuid);
        if (video == null) {
            throw new ApiError(404, "No such video");
        }
        return video;
    }

    private JsonArray videos(List<String> uuids, int limit) {
        JsonArray out = new JsonArray();
        for (String uuid : uuids) {
            JsonObject video = catalog.videosByUuid.get(uuid);
            if (video != null && out.size() < limit) {
                out.add(catalog.videoJson(video));
            }
        }
        return out;
    }

    private JsonArray channelVideos(Call c, String channel) {
        if (!catalog.channels.containsKey(channel)) {
            throw new ApiError(404, "No such channel");
        }
        int limit = c.limit();
        JsonArray out = new JsonArray();
        for (JsonObject video : catalog.videos) {
            if (channel.equals(Catalog.str(video, "channel")) && out.size() < limit) {
                out.add(catalog.videoJson(video));
            }
        }
        return out;
    }

    private JsonArray categoryVideos(Call c, String category) {
        if (!catalog.categories.containsKey(category)) {
            throw new ApiError(404, "No such category");
        }
        int limit = c.limit();
        JsonArray out = new JsonArray();
        for (JsonObject video : catalog.videos) {
            if (catalog.hasCategory(video, Collections.singleton(category)) && out.size() < limit) {
                out.add(catalog.videoJson(video));
            }
        }
        return out;
    }

    /**
     * GET /users/{uuid}/newscast: the newest unwatched videos of the followed channels and
     * categories. force puts that video first, watched or not; an unknown one is left out.
     */
    private JsonArray newscast(Call c, Account account) {
        int limit = c.limit();
        JsonObject forced = catalog.videosByUuid.get(c.param("force"));
        JsonArray out = new JsonArray();
        if (forced != null && limit > 0) {
            out.add(catalog.videoJson(forced));
        }
        for (JsonObject video : catalog.videos) {
            if (out.size() >= limit) {
                break;
            }
            String uuid = Catalog.str(video, "uuid");
            boolean followed = account.channels.contains(Catalog.str(video, "channel"))
                    || catalog.hasCategory(video, account.categories);
            if (video != forced && followed && !account.watched.containsKey(uuid)) {
                out.add(catalog.videoJson(video));
            }
        }
        return out;
    }

    private JsonObject watchedJson(Watched w) {
        JsonObject out = new JsonObject();
        JsonObject video = new JsonObject();
        video.addProperty("uuid", w.video);
        out.add("video", video);
        out.addProperty("date", format(w.date));
        out.addProperty("read", w.read);
        // 0 means no rating, which has no key in the app's rating enum, so it is left out.
        if (w.rating != 0) {
            out.addProperty("rating", w.rating);
        }
        return out;
    }

    /** PUT or PATCH /users/{uuid}/videos/{video_uuid} {read, rating, date}: PUT replaces the entry, PATCH changes the fields sent. */
    private JsonElement watch(Call c, Account account, String videoUuid) {
        video(videoUuid);
        JsonObject body = c.body == null ? new JsonObject() : c.object();
        Watched w = account.watched.get(videoUuid);
        if (w == null || c.method.equals("PUT")) {
            w = new Watched();
            w.video = videoUuid;
            w.date = Instant.now();
        }
        if (body.has("read")) {
            w.read = body.get("read").getAsInt();
        }
        if (body.has("rating")) {
            int rating = body.get("rating").getAsInt();
            if (rating < -1 || rating > 1) {
                throw new ApiError(400, "rating is 1, -1 or 0");
            }
            w.rating = rating;
        }
        if (body.has("date")) {
            w.date = parseDate(Catalog.str(body, "date"));
        }
        account.watched.put(videoUuid, w);
        return watchedJson(w);
    }

    /** GET /users/{uuid}/history: watched entries, most recent first. */
    private JsonArray history(Call c, Account account) {
        List<Watched> entries = new ArrayList<>(account.watched.values());
        Collections.sort(entries, new Comparator<Watched>() {
            @Override
            public int compare(Watched left, Watched right) {
                return right.date.compareTo(left.date);
            }
        });
        int limit = c.limit();
        JsonArray out = new JsonArray();
        for (Watched w : entries) {
            if (out.size() < limit) {
                out.add(watchedJson(w));
            }
        }
        return out;
    }

    // ---- Devices, events ----

    private JsonElement postDevice(Call c, Account account) {
        JsonObject device = c.object().deepCopy();
        String uuid = UUID.randomUUID().toString();
        device.addProperty("uuid", uuid);
        devices.put(uuid, device);
        deviceOwners.put(uuid, account.uuid);
        return device;
    }

    /** PATCH /devices/{uuid}: an unknown device is 404, another user's is 403. */
    private JsonElement patchDevice(Call c, String uuid) {
        Account caller = caller(c);
        JsonObject device = devices.get(uuid);
        if (device == null) {
            throw new ApiError(404, "No such device");
        }
        if (!caller.uuid.equals(deviceOwners.get(uuid))) {
            throw new ApiError(403, "Device of another user");
        }
        for (Map.Entry<String, JsonElement> entry : c.object().entrySet()) {
            if (!entry.getKey().equals("uuid")) {
                device.add(entry.getKey(), entry.getValue());
            }
        }
        return device;
    }

    /** POST /track: one event with a type; its device, when given, must be known. */
    private JsonElement track(Call c) {
        Account caller = caller(c);
        JsonObject event = c.object().deepCopy();
        if (Catalog.str(event, "type") == null) {
            throw new ApiError(400, "An event needs a type");
        }
        String device = Catalog.str(event, "device");
        if (device != null && !devices.containsKey(device)) {
            throw new ApiError(404, "No such device");
        }
        event.addProperty("user", caller.uuid);
        events.add(event);
        return new JsonObject();
    }
}
