// Stand-in for the app's REST server (which can't be had here): a small working replacement used by the tests and the start command.
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;


/**
 * Stand-in for the app's REST server at https://api.auditapp.example[.cn]/v4, which can't be had here.
 * It serves the endpoints of the app's Retrofit interfaces (com.belmenix.audit.retrofit.clients) over HTTPS
 * on 127.0.0.1 only, keeps everything in memory as the JSON the app's Gson models read, starts from
 * the seed {@code /stub/server/seed.json} (one trial company and user, templates, a tag, a group, a
 * register, an internal action) and answers with what was seeded or created: sign-in with tokens
 * ({@code auth_token} + {@code email} query parameters), the trial countdown (403 once it is over),
 * paged lists with {@code X-Records}, nested facilities/audits/checklist items/corrective actions/assets
 * with base64 file uploads served back from {@code /media/<id>/<name>} with ETag and Range, a small PDF
 * report and a self-contained SSO round trip. Settings: system properties {@code stub.server.port}
 * (443), {@code stub.server.keystore} (PKCS12) and {@code stub.server.keystore.password}.
 */
public final class StubServer {
    private static StubServer instance;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)(/.*)?");
    private static final Pattern SSO_PAGE = Pattern.compile("/sso/([^/]+)/(init|callback)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpsServer server;
    private final ExecutorService pool;
    private Store store = Store.load();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();

    /** Starts the server once per JVM and returns it; later calls return the same instance. */
    public static synchronized StubServer get() {
        if (instance == null) instance = new StubServer();
        return instance;
    }

    private StubServer() {
        String keystore = System.getProperty("stub.server.keystore");
        if (keystore == null) throw new IllegalStateException("system property stub.server.keystore is not set");
        char[] password = System.getProperty("stub.server.keystore.password", "").toCharArray();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
            tls.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                    Integer.getInteger("stub.server.port", 443)), 64);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Drops all data (records, files, tokens) and reloads the seed. */
    public synchronized void reset() {
        store = Store.load();
        requests.clear();
        failures.clear();
    }

    /** The requests served so far, oldest first, as "METHOD /path" (plus " Range" when one was asked). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Answers the next "METHOD /path" request with this status instead of serving it, as a failing server would. */
    public synchronized void failNext(String request, int code) {
        failures.put(request, code);
    }

    /** A stored record as the server keeps it, its hidden keys ("_signature", "_report_sent_to", ...) included. */
    public synchronized JsonObject record(String table, long id) {
        JsonObject o = store.get(table, id);
        return o == null ? null : o.deepCopy();
    }

    /** Archives an audit, as a manager would on the web: its writes then go through /archived_audits/. */
    public synchronized void archiveAudit(long auditId) {
        store.get("audits", auditId).addProperty("archived", true);
    }

    /** Moves a company's creation date, which the trial countdown starts from. */
    public synchronized void setCompanyCreatedAt(long companyId, long epochMillis) {
        JsonObject company = store.get("companies", companyId);
        if (company == null) throw new IllegalArgumentException("no company " + companyId);
        company.addProperty("created_at", Store.iso(epochMillis));
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (instance == this) instance = null;
        }
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- HTTP plumbing ----

    /** One request: what the handlers read, and the signed-in user once authenticated. */
    private static final class Call {
        final String method, path, base;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final JsonObject body;
        JsonObject user;
        long companyId;

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = "https://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        JsonObject obj(String key) {
            return body.has(key) && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : new JsonObject();
        }

        int intParam(String key, int fallback) {
            String v = query.get(key);
            return v != null && v.matches("\\d{1,9}") ? Integer.parseInt(v) : fallback;
        }
    }

    private record Resp(int code, String type, byte[] body, Map<String, String> headers) {
        Resp(int code, String type, byte[] body) {
            this(code, type, body, new LinkedHashMap<>());
        }

        Resp header(String name, Object value) {
            headers.put(name, String.valueOf(value));
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Call c = new Call(ex);
            synchronized (this) {
                String request = c.method + " " + c.path;
                requests.add(request + (c.headers.containsKey("Range") ? " Range" : ""));
                Integer failure = failures.remove(request);
                r = failure != null ? error(failure, "Server error") : route(c);
            }
        } catch (JsonParseException e) {
            r = error(400, "Malformed JSON");
        } catch (RuntimeException e) {
            r = error(500, String.valueOf(e));
        }
        try {
            if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
            r.headers().forEach((k, v) -> setExact(ex.getResponseHeaders(), k, v));
            boolean empty = r.body().length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(r.code(), empty ? -1 : r.body().length);
            if (!empty) try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body());
            }
        } finally {
            ex.close();
        }
    }

    /**
     * com.sun.net.httpserver writes header names as "X-records", but the app compares them with
     * equals("X-Records"); so the name goes into the Headers' own map unchanged (through Unsafe,
     * which needs no --add-opens). Falls back to the normalised name if that isn't possible.
     */
    @SuppressWarnings("unchecked")
    private static void setExact(Headers headers, String name, String value) {
        try {
            Map<String, List<String>> map = (Map<String, List<String>>) UNSAFE[1].getClass()
                    .getMethod("getObject", Object.class, long.class).invoke(UNSAFE[1], headers, UNSAFE[0]);
            headers.remove(name);
            map.put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set(name, value);
        }
    }

    /** {offset of Headers.map, sun.misc.Unsafe}, or nulls (then setExact falls back to Headers.set). */
    private static final Object[] UNSAFE = new Object[2];
    static {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE[1] = f.get(null);
            UNSAFE[0] = UNSAFE[1].getClass().getMethod("objectFieldOffset", Field.class)
                    .invoke(UNSAFE[1], Headers.class.getDeclaredField("map"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            UNSAFE[1] = null;
        }
    }

    private static Resp json(int code, JsonElement body) {
        return new Resp(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp wrap(int code, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return json(code, o);
    }

    private static Resp error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(code, o);
    }

    private static Resp notFound() {
        return error(404, "Not found");
    }

    /** Answer of the calls the app declares as returning Void: Retrofit 1 + Gson can't read "{}" into Void. */
    private static Resp noContent() {
        return new Resp(204, null, new byte[0]);
    }

    private static Resp fieldErrors(Map<String, String> errors) {
        JsonObject all = new JsonObject();
        errors.forEach((field, message) -> {
            JsonArray list = new JsonArray();
            list.add(message);
            all.add(field, list);
        });
        return wrap(422, "errors", all);
    }

    // ---- routing ----

    private Resp route(Call c) {
        Matcher m = MEDIA.matcher(c.path);
        if (m.matches()) return media(c, Long.parseLong(m.group(1)));
        m = SSO_PAGE.matcher(c.path);
        if (m.matches()) return ssoPage(c, m.group(1), m.group(2));
        if (!c.path.startsWith("/v4/")) return notFound();
        String rest = c.path.substring(3).replaceAll("/+$", "");
        switch (c.method + " " + rest) {
            case "POST /sign_in": return signIn(c);
            case "POST /sign_up": return signUp(c);
            case "GET /sso_company_info": return ssoInfo(c);
            case "GET /sso_authentication": return ssoAuthentication(c);
            default:
        }
        Long userId = store.tokens.get(c.query.get("auth_token"));
        JsonObject user = userId == null ? null : store.get("users", userId);
        if (user == null || !user.get("email").getAsString().equalsIgnoreCase(String.valueOf(c.query.get("email"))))
            return error(401, "You need to sign in or sign up before continuing.");
        if (Store.trialDaysLeft(store.companyOf(user)) == 0) return error(403, "Your trial period has expired.");
        c.user = user;
        c.companyId = user.get("company_id").getAsLong();
        if (rest.equals("/account") && c.method.equals("GET"))
            return wrap(200, "user", store.renderUser(user, c.query.get("auth_token")));
        if (rest.equals("/account/notify") && c.method.equals("GET")) return noContent();
        if (rest.equals("/users") || rest.startsWith("/users/")) return users(c, rest);
        return rest.isEmpty() ? notFound() : resource(c, rest.substring(1).split("/"));
    }

    private static String token() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private Resp signedIn(int code, JsonObject user) {
        String token = token();
        store.tokens.put(token, user.get("id").getAsLong());
        return wrap(code, "user", store.renderUser(user, token));
    }

    private Resp signIn(Call c) {
        JsonObject in = c.obj("user");
        JsonObject user = store.userByEmail(str(in, "email"));
        if (user == null || !user.has("_password") || !user.get("_password").getAsString().equals(str(in, "password")))
            return error(401, "Invalid email or password.");
        if (Store.trialDaysLeft(store.companyOf(user)) == 0) return error(403, "Your trial period has expired.");
        return signedIn(200, user);
    }

    private Resp signUp(Call c) {
        JsonObject in = c.obj("user");
        String email = str(in, "email").trim();
        Map<String, String> errors = new LinkedHashMap<>();
        if (email.isEmpty()) errors.put("email", "can't be blank");
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", "is invalid");
        else if (store.userByEmail(email) != null) errors.put("email", "has already been taken");
        if (str(in, "password").length() < 6) errors.put("password", "is too short (minimum is 6 characters)");
        if (str(in, "phone").isBlank()) errors.put("phone", "can't be blank");
        if (str(in, "country").isBlank()) errors.put("country", "can't be blank");
        if (!errors.isEmpty()) return fieldErrors(errors);
        JsonObject company = store.newCompany.deepCopy();
        company.addProperty("name", str(in, "company_name").isBlank() ? email : str(in, "company_name"));
        store.insert("companies", company);
        JsonObject user = new JsonObject();
        for (String k : new String[] {"first_name", "last_name", "country", "phone"})
            if (in.has(k)) user.add(k, in.get(k));
        user.addProperty("email", email);
        user.addProperty("role", "admin");
        user.addProperty("company_id", company.get("id").getAsLong());
        user.addProperty("_password", str(in, "password"));
        return signedIn(201, store.insert("users", user));
    }

    private JsonObject companyBySubdomain(String subdomain) {
        for (JsonObject co : store.table("companies").values())
            if (subdomain != null && subdomain.equalsIgnoreCase(str(co, "sso_subdomain"))) return co;
        return null;
    }

    /** The company's user with the given e-mail, or its first user when there is no hint. */
    private JsonObject firstUser(JsonObject company, String email) {
        for (JsonObject u : store.table("users").values())
            if (u.get("company_id").getAsLong() == company.get("id").getAsLong()
                    && (email == null || email.equalsIgnoreCase(str(u, "email")))) return u;
        return null;
    }

    private Resp ssoInfo(Call c) {
        JsonObject company = companyBySubdomain(c.query.get("company_subdomain"));
        if (company == null) return notFound();
        String sub = str(company, "sso_subdomain");
        JsonObject info = new JsonObject();
        info.addProperty("init_url", c.base + "/sso/" + sub + "/init");
        info.addProperty("callback_url", c.base + "/sso/" + sub + "/callback");
        return wrap(200, "sso_login_info", info);
    }

    /** init: the "identity provider" signs in the hinted (else the first) user at once and redirects to callback. */
    private Resp ssoPage(Call c, String subdomain, String page) {
        JsonObject company = companyBySubdomain(subdomain);
        JsonObject user = company == null ? null : firstUser(company, c.query.get("login_hint"));
        if (user == null) return notFound();
        if (!page.equals("init")) return html(200, "Signed in.");
        String jwt = token();
        store.ssoTokens.put(jwt, user.get("id").getAsLong());
        String target = c.base + "/sso/" + subdomain + "/callback?jwt_token=" + jwt;
        return html(302, "<a href=\"" + target + "\">Continue</a>").header("Location", target);
    }

    private static Resp html(int code, String body) {
        return new Resp(code, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private Resp ssoAuthentication(Call c) {
        Long userId = store.ssoTokens.get(c.query.get("jwt_token"));
        JsonObject user = userId == null ? null : store.get("users", userId);
        if (user == null) return error(401, "Invalid SSO token.");
        if (Store.trialDaysLeft(store.companyOf(user)) == 0) return error(403, "Your trial period has expired.");
        return signedIn(200, user);
    }

    private Resp users(Call c, String rest) {
        if (rest.equals("/users")) {
            if (c.method.equals("GET")) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject u : store.table("users").values())
                    if (u.get("company_id").getAsLong() == c.companyId) mine.add(u);
                return page(c, "users", mine, u -> store.renderUser(u, null));
            }
            if (!c.method.equals("POST")) return error(405, "Method not allowed");
            String email = str(c.obj("user"), "email").trim();
            if (email.isEmpty()) return error(422, "Email can't be blank");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(422, "Email is invalid");
            if (store.userByEmail(email) != null) return error(422, "Email has already been taken");
            JsonObject user = new JsonObject();
            user.addProperty("email", email);
            user.addProperty("role", "user");
            user.addProperty("company_id", c.companyId);
            // Each user is also a group of their own (a responsible person on corrective actions).
            JsonObject group = new JsonObject();
            group.addProperty("company_id", c.companyId);
            group.addProperty("name", email);
            group.addProperty("virtual_group", true);
            store.insert("groups", group);
            return wrap(201, "user", store.renderUser(store.insert("users", user), null));
        }
        if (!c.method.equals("DELETE") || !rest.matches("/users/\\d+")) return notFound();
        JsonObject user = store.get("users", Long.parseLong(rest.substring(7)));
        if (user == null || user.get("company_id").getAsLong() != c.companyId) return notFound();
        store.delete("users", user.get("id").getAsLong());
        return json(200, new JsonObject());
    }

    /** Walks /v4/<collection>/<id>/<collection>/<id>... checking each parent, then dispatches. */
    private Resp resource(Call c, String[] segs) {
        String parentTable = "", path = "/v4";
        JsonObject parent = null;
        for (int i = 0; ; ) {
            String name = segs[i];
            if (!Store.CHILDREN.getOrDefault(parentTable, Set.of()).contains(name)) return notFound();
            String table = Store.tableOf(name);
            path += "/" + name;
            if (i + 1 >= segs.length || !segs[i + 1].matches("\\d+")) {
                if (i + 2 < segs.length) return notFound();
                return collection(c, name, table, parentTable, parent, path, i + 1 < segs.length ? segs[i + 1] : null);
            }
            JsonObject o = store.get(table, Long.parseLong(segs[i + 1]));
            if (o == null || !owned(c, table, parentTable, parent, o)) return notFound();
            if (table.equals("audits")) {
                // archived audits live under /archived_audits/; the live path only reads them (writes: 404)
                boolean archived = bool(o, "archived");
                if (name.equals("archived_audits") ? !archived : archived && !c.method.equals("GET")) return notFound();
            }
            path += "/" + segs[i + 1];
            i += 2;
            if (i == segs.length) return member(c, table, parentTable, parent, o, path, null);
            if (!Store.CHILDREN.getOrDefault(table, Set.of()).contains(segs[i])) {
                return i + 1 == segs.length ? member(c, table, parentTable, parent, o, path, segs[i]) : notFound();
            }
            parentTable = table;
            parent = o;
        }
    }

    private static boolean owned(Call c, String table, String parentTable, JsonObject parent, JsonObject o) {
        if (parent == null)
            return table.equals("public_templates") || (o.has("company_id") && o.get("company_id").getAsLong() == c.companyId);
        return Store.isChild(o, parentTable, parent.get("id").getAsLong());
    }

    private Resp collection(Call c, String name, String table, String parentTable, JsonObject parent, String path,
                            String action) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : store.table(table).values())
            if (owned(c, table, parentTable, parent, o)
                    && (!name.equals("archived_audits") || bool(o, "archived")))
                all.add(o);
        if (action != null) {
            if (!(table.equals("public_templates") && action.equals("changed") && c.method.equals("GET"))) return notFound();
            // The app matches this answer against all its public templates and deletes what it lacks: all of them
            return json(200, list(table, all, o -> store.render(table, o, c.base, path + "/" + o.get("id"), false)))
                    .header("X-Records", all.size());
        }
        if (c.method.equals("GET")) {
            if (table.equals("internal_actions") && c.query.containsKey("completed")) {
                boolean done = "1".equals(c.query.get("completed")) || "true".equals(c.query.get("completed"));
                all.removeIf(o -> bool(o, "completed") != done);
            }
            if (table.equals("notifications")) {
                String from = c.query.get("from"), to = c.query.get("to");
                all.removeIf(o -> {
                    String day = str(o, "date").length() > 10 ? str(o, "date").substring(0, 10) : str(o, "date");
                    return !day.isEmpty() && (from != null && day.compareTo(from) < 0 || to != null && day.compareTo(to) > 0);
                });
                if ("date".equals(c.query.get("order"))) all.sort(Comparator.comparing(o -> str(o, "date")));
            }
            return page(c, table, all, o -> store.render(table, o, c.base, path + "/" + o.get("id"), false));
        }
        if (!c.method.equals("POST") || Store.READ_ONLY.contains(table) || name.equals("archived_audits"))
            return error(405, "Method not allowed");
        String singular = Store.singular(table);
        JsonObject in = fileFields(table, c.obj(singular));
        JsonObject o = new JsonObject();
        merge(table, o, in);
        Map<String, String> errors = validate(table, o, true);
        if (table.equals("files") && !in.has("content")) errors.put("content", "can't be blank");
        if (!errors.isEmpty()) return fieldErrors(errors);
        if (parent == null) o.addProperty("company_id", c.companyId);
        else o.addProperty("_p", parent.get("id").getAsLong());
        if (table.equals("files")) o.addProperty("_pk", parentTable);
        o.addProperty("id", store.newId());
        if (table.equals("files") && !storeContent(o, in)) return fieldErrors(Map.of("content", "is invalid"));
        store.insert(table, o);
        if (table.equals("files")) touchFiles(parentTable, parent);
        return wrap(201, singular, store.render(table, o, c.base, path + "/" + o.get("id"), true));
    }

    private Resp member(Call c, String table, String parentTable, JsonObject parent, JsonObject o, String path,
                        String action) {
        String singular = Store.singular(table);
        if (action != null) return action(c, table, o, path, action);
        switch (c.method) {
            case "GET":
                if (table.equals("activities")) {
                    JsonObject r = new JsonObject();
                    r.add("activity", store.render(table, o, c.base, path, true));
                    if (o.has("_legislation_info")) r.add("legislation_info", Store.visible(o.getAsJsonObject("_legislation_info")));
                    return json(200, r);
                }
                return wrap(200, singular, store.render(table, o, c.base, path, true));
            case "PUT": {
                if (Store.READ_ONLY.contains(table)) return error(405, "Method not allowed");
                JsonObject in = fileFields(table, c.obj(singular));
                JsonObject updated = o.deepCopy();
                merge(table, updated, in);
                Map<String, String> errors = validate(table, updated, false);
                if (!errors.isEmpty()) return fieldErrors(errors);
                if (table.equals("files") && in.has("content") && !storeContent(updated, in))
                    return fieldErrors(Map.of("content", "is invalid"));
                store.stamp(updated, false);
                store.table(table).put(updated.get("id").getAsLong(), updated);
                if (table.equals("files")) touchFiles(parentTable, parent);
                return wrap(200, singular, store.render(table, updated, c.base, path, true));
            }
            case "DELETE":
                if (Store.READ_ONLY.contains(table)) return error(405, "Method not allowed");
                store.delete(table, o.get("id").getAsLong());
                if (table.equals("files")) touchFiles(parentTable, parent);
                return noContent();
            default:
                return error(405, "Method not allowed");
        }
    }

    private Resp action(Call c, String table, JsonObject o, String path, String action) {
        switch (table + " " + c.method + " " + action) {
            case "audits PUT complete": {
                JsonObject signature = c.obj("signature");
                o.add("_signature", signature);
                o.addProperty("state", "complete");
                o.addProperty("completed_at", store.now());
                store.stamp(o, false);
                return noContent();
            }
            case "audits GET report":
                // the real server e-mails the report to the user; here it is only recorded
                o.addProperty("_report_sent_to", c.user.get("email").getAsString());
                o.addProperty("_report_sent_at", store.now());
                return wrap(200, "audit", store.render(table, o, c.base, path, true));
            case "audits GET report.pdf":
                return new Resp(200, "application/pdf", reportPdf(o));
            case "corrective_actions PUT complete":
            case "corrective_actions PUT reopen": {
                boolean complete = action.equals("complete");
                o.addProperty("completed", complete);
                if (complete && c.body.has("completion_note")) o.add("completion_note", c.body.get("completion_note"));
                store.stamp(o, false);
                return wrap(200, "corrective_action", store.render(table, o, c.base, path, true));
            }
            case "internal_actions POST completion": {
                String note = str(c.obj("completion"), "note");
                if (bool(o, "note_required") && note.isBlank())
                    return fieldErrors(Map.of("note", "can't be blank"));
                JsonObject completion = new JsonObject();
                completion.addProperty("internal_action_id", o.get("id").getAsLong());
                completion.addProperty("note", note);
                store.insert("completions", completion);
                o.addProperty("completed", true);
                o.addProperty("completed_at", str(completion, "created_at"));
                o.addProperty("complete_note", note);
                store.stamp(o, false);
                return json(201, Store.visible(completion));   // read as RemoteSaveInternalActionResponse, unwrapped
            }
            default:
                return notFound();
        }
    }

    // ---- helpers ----

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static JsonObject list(String key, List<JsonObject> items, Function<JsonObject, JsonObject> renderer) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(renderer.apply(o));
        JsonObject r = new JsonObject();
        r.add(key, a);
        return r;
    }

    /** page (1-based) and per_page (default 50); the total goes into X-Records. */
    private static Resp page(Call c, String key, List<JsonObject> all, Function<JsonObject, JsonObject> renderer) {
        int perPage = Math.max(1, c.intParam("per_page", 50)), page = Math.max(1, c.intParam("page", 1));
        int from = (int) Math.min(all.size(), (long) (page - 1) * perPage), to = Math.min(all.size(), from + perPage);
        return json(200, list(key, all.subList(from, to), renderer)).header("X-Records", all.size());
    }

    private void merge(String table, JsonObject target, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet())
            if (!Store.PROTECTED.contains(e.getKey()) && !e.getKey().startsWith("_")) target.add(e.getKey(), e.getValue().deepCopy());
        if (!table.equals("audits")) return;
        JsonElement fields = in.has("checklist_custom_fields_attributes") ? in.get("checklist_custom_fields_attributes")
                : in.get("checklist_custom_fields");
        if (fields == null || !fields.isJsonArray()) return;
        // custom field values get server ids (the app stores them back after the create)
        JsonArray stored = target.has("checklist_custom_fields") ? target.getAsJsonArray("checklist_custom_fields") : new JsonArray();
        for (JsonElement f : fields.getAsJsonArray()) {
            JsonObject field = f.getAsJsonObject().deepCopy(), existing = null;
            for (JsonElement s : stored)
                if (field.has("id") && s.getAsJsonObject().get("id").equals(field.get("id"))) existing = s.getAsJsonObject();
            if (existing != null) for (Map.Entry<String, JsonElement> e : field.entrySet()) existing.add(e.getKey(), e.getValue());
            else {
                field.addProperty("id", store.newId());
                stored.add(field);
            }
        }
        target.add("checklist_custom_fields", stored);
    }

    private static Map<String, String> validate(String table, JsonObject o, boolean creating) {
        Map<String, String> errors = new LinkedHashMap<>();
        for (String field : Store.REQUIRED.getOrDefault(table, List.of()))
            if ((creating || o.has(field)) && str(o, field).isBlank()) errors.put(field, "can't be blank");
        return errors;
    }

    /** File bodies come as {"name", "file":{name, content, content_type, file_type}} or flat; flattened here. */
    private static JsonObject fileFields(String table, JsonObject in) {
        if (!table.equals("files")) return in;
        JsonObject flat = new JsonObject();
        JsonObject inner = in.has("file") && in.get("file").isJsonObject() ? in.getAsJsonObject("file") : new JsonObject();
        for (String k : new String[] {"name", "content", "content_type", "file_type"}) {
            if (inner.has(k) && !inner.get(k).isJsonNull()) flat.add(k, inner.get(k));
            if (in.has(k) && !in.get(k).isJsonNull()) flat.add(k, in.get(k));
        }
        return flat;
    }

    private boolean storeContent(JsonObject file, JsonObject in) {
        try {
            store.blobs.put(file.get("id").getAsLong(), Base64.getMimeDecoder().decode(str(in, "content")));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void touchFiles(String parentTable, JsonObject parent) {
        store.stamp(parent, false);
        if (parentTable.equals("checklist_items")) parent.addProperty("files_updated_at", str(parent, "updated_at"));
    }

    private Resp media(Call c, long id) {
        JsonObject file = store.get("files", id);
        byte[] bytes = store.blobs.get(id);
        if (file == null || bytes == null) return notFound();
        if (!c.method.equals("GET") && !c.method.equals("HEAD")) return error(405, "Method not allowed");
        String etag;
        try {
            etag = "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes)) + "\"";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        String ifMatch = c.headers.getFirst("If-Match");
        if (ifMatch != null && !ifMatch.trim().equals("*") && !List.of(ifMatch.split("\\s*,\\s*")).contains(etag.trim()))
            return error(412, "Precondition failed").header("ETag", etag);
        String type = str(file, "content_type").isEmpty() ? "application/octet-stream" : str(file, "content_type");
        String range = c.headers.getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long len = bytes.length, start, end;
            if (m.group(1).isEmpty()) {                       // bytes=-n: the last n bytes
                start = Math.max(0, len - Long.parseLong(m.group(2)));
                end = len - 1;
            } else {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
            }
            if (start >= len || start > end)
                return new Resp(416, null, new byte[0]).header("Content-Range", "bytes */" + len).header("ETag", etag);
            byte[] part = Arrays.copyOfRange(bytes, (int) start, (int) end + 1);
            return new Resp(206, type, part).header("Content-Range", "bytes " + start + "-" + end + "/" + len)
                    .header("ETag", etag).header("Accept-Ranges", "bytes");
        }
        return new Resp(200, type, bytes).header("ETag", etag).header("Accept-Ranges", "bytes");
    }

    /** A one-page PDF listing the audit's title and checklist items (name and status). */
    private byte[] reportPdf(JsonObject audit) {
        List<String> lines = new ArrayList<>(List.of("Audit report: " + str(audit, "title"),
                "Date: " + str(audit, "date") + "   State: " + str(audit, "state"), ""));
        for (JsonObject item : store.children("checklist_items", "audits", audit.get("id").getAsLong()))
            lines.add((str(item, "grouping").isEmpty() ? "" : str(item, "grouping") + " / ") + str(item, "name")
                    + (str(item, "status").isEmpty() ? "" : " - " + str(item, "status")));
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
        for (String line : lines.subList(0, Math.min(lines.size(), 55)))
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([\\\\()])", "\\\\$1")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xrefAt = out.size();
        out.writeBytes((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefAt
                + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
