// Stand-in for the app's REST server (which can't be had here): a small working replacement used by the tests and the start command.
package stub.server;

import com.google.gson.*;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;


/**
 * The stand-in's in-memory data: one table of JSON objects per collection, keyed by id.
 * Hidden bookkeeping keys start with "_" ("_p" parent id, "_pk" parent table of a file,
 * "_password", ...) and are never sent. Root collections are scoped by "company_id".
 */
final class Store {
    /** Collections reachable below a table ("" is the root under /v4). */
    static final Map<String, Set<String>> CHILDREN = Map.of(
            "", Set.of("facilities", "groups", "department_tags", "notifications", "public_templates",
                    "company_templates", "internal_actions", "registers"),
            "facilities", Set.of("audits", "archived_audits", "assets"),
            "audits", Set.of("checklist_items"),
            "checklist_items", Set.of("files", "corrective_actions"),
            "corrective_actions", Set.of("files"),
            "assets", Set.of("files"),
            "registers", Set.of("activities"));
    /** The key of one object in bodies and answers: facilities → facility, audits → audit, ... */
    static String singular(String table) {
        return table.endsWith("ies") ? table.substring(0, table.length() - 3) + "y" : table.substring(0, table.length() - 1);
    }
    /** Collections the app only reads: no create, update or delete. */
    static final Set<String> READ_ONLY = Set.of("public_templates", "company_templates", "internal_actions",
            "registers", "activities");
    /** Fields that must not be blank, as the matching errors/Remote*Error classes list them. */
    static final Map<String, List<String>> REQUIRED = Map.of(
            "facilities", List.of("name"), "audits", List.of("title"), "checklist_items", List.of("name"));
    /** Keys a client cannot set: they are the server's, or rendered from other tables. */
    static final Set<String> PROTECTED = Set.of("id", "url", "auth", "created_at", "updated_at", "company_id",
            "files", "corrective_actions", "report_url", "archived", "department_tags", "items", "content", "file",
            "checklist_custom_fields", "checklist_custom_fields_attributes", "authentication_token");
    /** Models extending RemoteObjectWithAuth read "auth" (create|read|update|delete bits). */
    private static final Set<String> WITH_AUTH = Set.of("facilities", "audits", "checklist_items",
            "corrective_actions", "files", "assets", "internal_actions", "registers", "activities");
    private static final Set<String> WITH_URL = Set.of("facilities", "audits", "checklist_items",
            "corrective_actions", "assets", "public_templates", "company_templates");
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);

    private final Map<String, TreeMap<Long, JsonObject>> tables = new HashMap<>();
    final Map<Long, byte[]> blobs = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();     // authentication_token -> user id
    final Map<String, Long> ssoTokens = new HashMap<>();  // jwt_token issued at init_url -> user id
    JsonObject newCompany = new JsonObject();
    private long nextId = 1000;
    private long lastStamp;

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/stub/server/seed.json")) {
            if (in == null) throw new IllegalStateException("classpath resource /stub/server/seed.json is missing");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Store s = new Store();
            if (seed.has("new_company")) s.newCompany = seed.getAsJsonObject("new_company");
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (e.getKey().startsWith("_") || !e.getValue().isJsonArray()) continue;
                for (JsonElement el : e.getValue().getAsJsonArray()) s.seed(e.getKey(), el.getAsJsonObject().deepCopy());
            }
            for (TreeMap<Long, JsonObject> t : s.tables.values())
                for (long id : t.keySet()) s.nextId = Math.max(s.nextId, id + 1);
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void seed(String table, JsonObject o) {
        if (o.has("password")) o.add("_password", o.remove("password"));
        if (table.equals("registers") && o.has("activities")) {
            for (JsonElement a : o.remove("activities").getAsJsonArray()) {
                JsonObject act = a.getAsJsonObject();
                act.addProperty("_p", o.get("id").getAsLong());
                act.addProperty("register_id", o.get("id").getAsLong());
                seed("activities", act);
            }
        }
        if (o.has("legislation_info")) {
            JsonObject li = o.remove("legislation_info").getAsJsonObject();
            stamp(li, true);
            o.add("_legislation_info", li);
        }
        if (o.has("items")) for (JsonElement it : o.getAsJsonArray("items")) stamp(it.getAsJsonObject(), true);
        if (table.equals("files") && o.has("content"))
            blobs.put(o.get("id").getAsLong(), Base64.getMimeDecoder().decode(o.remove("content").getAsString()));
        insert(table, o);
    }

    TreeMap<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new TreeMap<>());
    }

    JsonObject get(String table, long id) {
        return table(table).get(id);
    }

    long newId() {
        return nextId++;
    }

    /** Stores a new object: assigns an id unless it has one, and its timestamps. */
    JsonObject insert(String table, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", newId());
        stamp(o, true);
        table(table).put(o.get("id").getAsLong(), o);
        return o;
    }

    void stamp(JsonObject o, boolean created) {
        String now = now();
        if (created && !o.has("created_at")) o.addProperty("created_at", now);
        if (!created || !o.has("updated_at")) o.addProperty("updated_at", now);
    }

    /** Current time as ISO 8601 with milliseconds, strictly increasing so every change has its own updated_at. */
    String now() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return ISO.format(Instant.ofEpochMilli(lastStamp));
    }

    static String iso(long epochMillis) {
        return ISO.format(Instant.ofEpochMilli(epochMillis));
    }

    static Instant parseTime(String s) {
        return OffsetDateTime.parse(s).toInstant();
    }

    /** Removes an object and everything below it (audits → items → actions → files, ...). */
    void delete(String table, long id) {
        table(table).remove(id);
        if (table.equals("files")) blobs.remove(id);
        if (table.equals("users")) tokens.values().removeIf(u -> u == id);
        for (String child : CHILDREN.getOrDefault(table, Set.of())) {
            String t = tableOf(child);
            for (JsonObject o : new ArrayList<>(table(t).values()))
                if (isChild(o, table, id)) delete(t, o.get("id").getAsLong());
        }
    }

    static String tableOf(String pathName) {
        return pathName.equals("archived_audits") ? "audits" : pathName;
    }

    static boolean isChild(JsonObject o, String parentTable, long parentId) {
        return o.has("_p") && o.get("_p").getAsLong() == parentId
                && (!o.has("_pk") || o.get("_pk").getAsString().equals(parentTable));
    }

    List<JsonObject> children(String table, String parentTable, long parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table).values()) if (isChild(o, parentTable, parentId)) out.add(o);
        return out;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : table("users").values())
            if (email != null && u.get("email").getAsString().equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    JsonObject companyOf(JsonObject user) {
        return get("companies", user.get("company_id").getAsLong());
    }

    /** trial_days − whole days since the company's creation, never below 0. */
    static int trialDaysLeft(JsonObject company) {
        int trial = company.has("trial_days") ? company.get("trial_days").getAsInt() : 30;
        long days = (System.currentTimeMillis() - parseTime(company.get("created_at").getAsString()).toEpochMilli())
                / 86_400_000L;
        return (int) Math.max(0, trial - Math.max(0, days));
    }

    // ---- rendering: what the app's Gson models read ----

    static JsonObject visible(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue().deepCopy());
        return r;
    }

    JsonObject renderCompany(JsonObject c) {
        JsonObject r = new JsonObject();
        for (String k : new String[] {"id", "name", "modules", "limits", "created_at", "updated_at"})
            if (c.has(k)) r.add(k, c.get(k).deepCopy());
        r.addProperty("trial_days_left", trialDaysLeft(c));
        return r;
    }

    JsonObject renderUser(JsonObject u, String token) {
        JsonObject r = visible(u);
        JsonObject company = companyOf(u);
        r.remove("company_id");
        r.addProperty("company_name", company.get("name").getAsString());
        r.add("company", renderCompany(company));
        if (token != null) r.addProperty("authentication_token", token);
        return r;
    }

    /** One object as sent; path is its API path (e.g. /v4/facilities/3), base is https://host. */
    JsonObject render(String table, JsonObject o, String base, String path, boolean full) {
        JsonObject r = visible(o);
        long id = o.get("id").getAsLong();
        if (WITH_AUTH.contains(table)) r.addProperty("auth", 15);
        if (WITH_URL.contains(table)) r.addProperty("url", base + path);
        switch (table) {
            case "audits": {
                r.addProperty("report_url", base + path + "/report.pdf");
                JsonArray tags = new JsonArray();
                if (o.has("department_tag_ids") && o.get("department_tag_ids").isJsonArray())
                    for (JsonElement tid : o.getAsJsonArray("department_tag_ids")) {
                        JsonObject tag = tid.isJsonPrimitive() ? get("department_tags", tid.getAsLong()) : null;
                        if (tag != null) tags.add(visible(tag));
                    }
                r.add("department_tags", tags);
                break;
            }
            case "checklist_items": {
                JsonArray cas = new JsonArray();
                for (JsonObject ca : children("corrective_actions", table, id))
                    cas.add(render("corrective_actions", ca, base, path + "/corrective_actions/" + ca.get("id"), true));
                r.add("corrective_actions", cas);
                r.add("files", files(table, id, base));
                break;
            }
            case "corrective_actions": case "assets":
                r.add("files", files(table, id, base));
                break;
            case "files": {
                String url = base + "/media/" + id + "/" + URLEncoder.encode(
                        o.has("name") ? o.get("name").getAsString() : "file", StandardCharsets.UTF_8).replace("+", "%20");
                // RemoteMedia "file" → FileContainer "file" → models.File {url, thumb {url}, big_thumb {url}}
                r.add("file", JsonParser.parseString(String.format(
                        "{\"file\":{\"url\":%1$s,\"thumb\":{\"url\":%1$s},\"big_thumb\":{\"url\":%1$s}}}",
                        new JsonPrimitive(url))));
                r.addProperty("url", url);
                break;
            }
            case "public_templates": case "company_templates":
                if (!full) r.remove("items");
                else if (r.has("items")) for (JsonElement it : r.getAsJsonArray("items"))
                    it.getAsJsonObject().add("files", files("template_items", it.getAsJsonObject().get("id").getAsLong(), base));
                break;
            case "registers":
                if (o.has("updated_at")) r.add("updatedAt", o.get("updated_at"));
                break;
            default:
        }
        return r;
    }

    private JsonArray files(String parentTable, long parentId, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject f : children("files", parentTable, parentId)) a.add(render("files", f, base, null, true));
        return a;
    }
}
