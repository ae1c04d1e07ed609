/*
 * Stand-in for the app's own server, for tests and the start command (stubs/server, see README).
 * This is the in-memory store behind StubServer: it is seeded from stubs/server/seed.json and
 * every call that changes something changes it here, so the next read shows the change.
 */
package com.cytefen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds all of the server's data as Gson JSON objects, keyed by id, and changes them in place.
 * Almost every instance method is synchronized on the store, so one call's whole change completes
 * before another call starts. The private and static helpers take no lock of their own and are
 * reached from synchronized methods or work only on their arguments.
 */
final class Store {

    /** Told about each row and column change, with the access token of the client that made it. */
    interface RowEventListener {
        /**
         * Receives the numeric sheet id, the origin string the changing call passed in, and an
         * event object with actionType, gridId, dateTime and data. It is called from inside the
         * synchronized method that made the change.
         */
        void onRowEvent(long sheetId, String originToken, JsonObject event);
    }

    /**
     * The indexed maps below hold the seed's own JsonObject instances, not copies, so an edit made
     * through a map also shows in this object.
     */
    final JsonObject seed;
    /**
     * LinkedHashMap keeps the seed's order, so lookups that scan the values, such as userByEmail,
     * visit items in seed order and return the first match.
     */
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> sheets = new LinkedHashMap<>();
    final Map<Long, JsonObject> reports = new LinkedHashMap<>();
    final Map<Long, JsonObject> dashboards = new LinkedHashMap<>();
    final Map<Long, JsonObject> workspaces = new LinkedHashMap<>();
    final Map<Long, JsonObject> folders = new LinkedHashMap<>();
    /**
     * Forms are keyed by their publishKey string, not by a numeric id.
     */
    final Map<String, JsonObject> forms = new LinkedHashMap<>();
    final Map<Long, JsonObject> notifications = new LinkedHashMap<>();
    /**
     * Work apps are keyed by the appId inside each entry's nested app object.
     */
    final Map<String, JsonObject> workApps = new LinkedHashMap<>();
    /** The projects of each portfolio work app, by the portfolio's app id. */
    final Map<String, JsonArray> portfolioProjects = new LinkedHashMap<>();
    /**
     * Attachment file bytes, keyed by attachment id. The constructor fills it from seeded
     * attachment content, and addAttachment adds to it.
     */
    final Map<Long, byte[]> files = new HashMap<>();
    /**
     * The home container, with id lists per kind. duplicateSheet and delete edit these lists.
     */
    final JsonObject home;
    /**
     * These are the seed's own arrays when the key holds an array, so changes to them, such as
     * removals in delete, also change the seed. A missing key gives a new empty array that no
     * other object refers to.
     */
    final JsonArray templates;
    final JsonArray contacts;
    final JsonArray favorites;
    final JsonArray recents;
    final JsonArray settings;
    final JsonObject userConfigs;
    /** Requests that are only recorded: licences, access, work-app access, push devices, logs. */
    final JsonArray licenseRequests = new JsonArray();
    final JsonArray accessRequests = new JsonArray();
    final JsonArray records = new JsonArray();
    final Map<String, Long> lastViewed = new HashMap<>();

    /**
     * Access token to user id. userForToken reads this map and revoke removes from it.
     */
    final Map<String, Long> accessTokens = new HashMap<>();
    /**
     * Refresh token to user id, for every refresh token issued by issueTokens.
     */
    final Map<String, Long> refreshTokens = new HashMap<>();
    /**
     * The values are access tokens: revoke removes every entry whose value is the access token
     * being revoked.
     */
    final Map<String, String> collabTokens = new HashMap<>();
    /** One-off sign-in tickets (the wx of an emailed sign-in link) by ticket, for their user. */
    final Map<String, Long> loginTickets = new HashMap<>();
    /** Solution collections by id; each names its workspace and, when nested, its parent. */
    final Map<String, JsonObject> collections = new LinkedHashMap<>();
    /** List action views by id: the configuration the app reads plus the cells each action sets. */
    final Map<String, JsonObject> actionViews = new LinkedHashMap<>();
    /** The items that encrypted launch links (lx) stand for, by link value. */
    final Map<String, JsonObject> launchLinks = new LinkedHashMap<>();
    /** Uploaded cell images by image id. */
    final Map<String, byte[]> images = new HashMap<>();
    /** Each user's emailed sign-in codes (MFA): the code, its state and the send and failure times. */
    final Map<Long, JsonObject> otp = new HashMap<>();

    /**
     * newId pre-increments this counter, so the first id handed out is 900000001. Rows, columns,
     * sheets, comments, discussions, attachments and workspaces all draw from this one counter.
     */
    private long nextId = 900_000_000L;
    /**
     * When null, the fire methods return at once and no grid events are built.
     */
    RowEventListener rowEventListener;

    /**
     * Each seeded element must be an object with the key used to index it. Otherwise the Gson
     * getter throws, or returns null and the dereference fails, and construction stops. When two
     * elements share a key, the later one replaces the earlier one in the map.
     */
    Store(JsonObject seed) {
        this.seed = seed;
        index(seed, "users", users);
        index(seed, "sheets", sheets);
        index(seed, "reports", reports);
        index(seed, "dashboards", dashboards);
        index(seed, "workspaces", workspaces);
        index(seed, "folders", folders);
        index(seed, "notifications", notifications);
        // Forms are indexed by publishKey, work apps by app.appId, and collections and action
        // views by their string id.
        for (JsonElement form : array(seed, "forms")) {
            forms.put(form.getAsJsonObject().get("publishKey").getAsString(), form.getAsJsonObject());
        }
        for (JsonElement workApp : array(seed, "workApps")) {
            JsonObject app = workApp.getAsJsonObject();
            workApps.put(app.getAsJsonObject("app").get("appId").getAsString(), app);
        }
        for (JsonElement collection : array(seed, "collections")) {
            collections.put(collection.getAsJsonObject().get("id").getAsString(), collection.getAsJsonObject());
        }
        for (JsonElement actionView : array(seed, "actionViews")) {
            actionViews.put(actionView.getAsJsonObject().get("id").getAsString(), actionView.getAsJsonObject());
        }
        // launchLinks and portfolioProjects are seeded as objects whose keys become the map keys,
        // not as arrays. If either key is absent, its map stays empty.
        if (seed.has("launchLinks")) {
            for (Map.Entry<String, JsonElement> link : seed.getAsJsonObject("launchLinks").entrySet()) {
                launchLinks.put(link.getKey(), link.getValue().getAsJsonObject());
            }
        }
        if (seed.has("portfolioProjects")) {
            for (Map.Entry<String, JsonElement> portfolio : seed.getAsJsonObject("portfolioProjects").entrySet()) {
                portfolioProjects.put(portfolio.getKey(), portfolio.getValue().getAsJsonArray());
            }
        }
        // When the seed has no home or userConfigs, a new empty object is used. That object is not
        // added to the seed.
        home = seed.has("home") ? seed.getAsJsonObject("home") : new JsonObject();
        templates = array(seed, "templates");
        contacts = array(seed, "contacts");
        favorites = array(seed, "favorites");
        recents = array(seed, "recents");
        settings = array(seed, "settings");
        userConfigs = seed.has("userConfigs") ? seed.getAsJsonObject("userConfigs") : new JsonObject();
        // Each sheet gets every list and a version, so later code can call getAsJsonArray and
        // touch on it without null checks.
        for (JsonObject sheet : sheets.values()) {
            for (String key : new String[] {"rows", "columns", "discussions", "attachments", "shares"}) {
                if (!sheet.has(key)) {
                    sheet.add(key, new JsonArray());
                }
            }
            if (!sheet.has("version")) {
                sheet.addProperty("version", 1);
            }
            // Seeded attachment content is taken out of the attachment JSON and stored as UTF-8
            // bytes in files. This keeps sheet reads, which deep-copy attachments, from carrying
            // the file body.
            for (JsonElement attachment : sheet.getAsJsonArray("attachments")) {
                JsonElement content = attachment.getAsJsonObject().remove("content");
                if (content != null) {
                    files.put(attachment.getAsJsonObject().get("id").getAsLong(), content.getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Indexes the objects in the seed's array under key by their numeric id.
     */
    private static void index(JsonObject seed, String key, Map<Long, JsonObject> into) {
        for (JsonElement element : array(seed, key)) {
            into.put(element.getAsJsonObject().get("id").getAsLong(), element.getAsJsonObject());
        }
    }

    /**
     * Returns the object's own array, so edits go into the object, when the key holds an array. A
     * null object, a missing key or a non-array value gives a new detached array, and any edit to
     * that array is lost. For example, removeId on a container with no reports list does nothing.
     */
    static JsonArray array(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /**
     * One counter serves every kind of object, so an id is never handed out twice by this store.
     */
    synchronized long newId() {
        return ++nextId;
    }

    // region accounts and tokens

    synchronized JsonObject userByEmail(String email) {
        // The input is trimmed and compared case-insensitively, and null is treated as the empty
        // string. The stored email is not trimmed. The first user in seed order that matches is
        // returned, and null means no user matched.
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return user;
            }
        }
        return null;
    }

    /**
     * Each call makes a new pair of 32-character hex tokens from random UUIDs with the dashes
     * removed. Tokens issued earlier to the same user stay valid. The store keeps no expiry time:
     * expiresInSeconds is always 604800 (7 × 24 × 3600), and passwordSet is always true.
     */
    synchronized JsonObject issueTokens(JsonObject user) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        long userId = user.get("id").getAsLong();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        JsonObject auth = new JsonObject();
        auth.addProperty("accessToken", access);
        auth.addProperty("expiresInSeconds", 7 * 24 * 3600);
        auth.addProperty("refreshToken", refresh);
        auth.addProperty("emailAddress", user.get("email").getAsString());
        auth.addProperty("passwordSet", true);
        return auth;
    }

    /** A new one-off sign-in ticket for [user], as an emailed sign-in link carries it. */
    synchronized String issueLoginTicket(JsonObject user) {
        // The ticket is a 32-character hex string from a random UUID, mapped to the user's id.
        String ticket = UUID.randomUUID().toString().replace("-", "");
        loginTickets.put(ticket, user.get("id").getAsLong());
        return ticket;
    }

    synchronized JsonObject userForToken(String accessToken) {
        // A null token gives null without a lookup. An unknown token, or a token whose user id is
        // no longer in users, also gives null.
        Long userId = accessToken == null ? null : accessTokens.get(accessToken);
        return userId == null ? null : users.get(userId);
    }

    synchronized void revoke(String accessToken) {
        // Only the given access token is removed. Every refresh token of that user is dropped, not
        // only the one issued with it, while the user's other access tokens stay. An unknown token
        // changes nothing.
        Long userId = accessTokens.remove(accessToken);
        if (userId != null) {
            refreshTokens.values().removeIf(userId::equals);
            collabTokens.values().removeIf(accessToken::equals);
        }
    }

    /**
     * Builds the createdBy shape used by comments, discussions and attachments: the full name as
     * "first last", plus the email.
     */
    static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        person.addProperty("name", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString());
        person.addProperty("email", user.get("email").getAsString());
        return person;
    }

    // endregion

    // region home items

    /** The type word the app uses for an item id, or null. */
    synchronized String typeOf(long id) {
        // The maps are checked in a fixed order, so an id present in two maps gets the first type
        // found. Dashboards answer "sight", and templates are found by scanning the templates
        // array.
        if (sheets.containsKey(id)) return "sheet";
        if (reports.containsKey(id)) return "report";
        if (dashboards.containsKey(id)) return "sight";
        if (workspaces.containsKey(id)) return "workspace";
        if (folders.containsKey(id)) return "folder";
        if (template(id) != null) return "template";
        return null;
    }

    synchronized JsonObject item(String type, long id) {
        // Accepts both singular and plural type words, and "dashboard" as well. Any other word
        // gives null, and so does an id that is not in the matching map.
        switch (type) {
            case "sheet": case "sheets": return sheets.get(id);
            case "report": case "reports": return reports.get(id);
            case "sight": case "sights": case "dashboard": return dashboards.get(id);
            case "workspace": case "workspaces": return workspaces.get(id);
            case "folder": case "folders": return folders.get(id);
            case "template": case "templates": return template(id);
            default: return null;
        }
    }

    synchronized JsonObject template(long id) {
        // Scans the templates array in order and returns the first template with this id, or null.
        for (JsonElement template : templates) {
            if (template.getAsJsonObject().get("id").getAsLong() == id) {
                return template.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized boolean isFavorite(String type, long id) {
        // Both type words pass through singular, so "sheets", "Sheet" and "sheet" match one
        // another, and "dashboard" matches a favorite stored as "sight".
        for (JsonElement favorite : favorites) {
            JsonObject f = favorite.getAsJsonObject();
            if (f.get("objectId").getAsLong() == id && singular(f.get("type").getAsString()).equals(singular(type))) {
                return true;
            }
        }
        return false;
    }

    static String singular(String type) {
        // Lower-cases the word, maps dashboard and dashboards to "sight", and otherwise drops one
        // trailing s. For example, "Reports" becomes "report", "sights" becomes "sight", and
        // "sheet" is unchanged.
        String lower = type.toLowerCase();
        if (lower.equals("dashboard") || lower.equals("dashboards")) return "sight";
        return lower.endsWith("s") ? lower.substring(0, lower.length() - 1) : lower;
    }

    synchronized String accessLevel(JsonObject item) {
        // An item with no stored accessLevel counts as OWNER.
        return item.has("accessLevel") ? item.get("accessLevel").getAsString() : "OWNER";
    }

    /** Removes an item and every reference to it from containers, favorites and recents. */
    synchronized boolean delete(String type, long id) {
        // Templates are not in this switch, so asking to delete a template returns false and
        // nothing changes. The item leaves its map but stays in any seed array it came from.
        JsonObject removed;
        switch (singular(type)) {
            case "sheet": removed = sheets.remove(id); break;
            case "report": removed = reports.remove(id); break;
            case "sight": removed = dashboards.remove(id); break;
            case "workspace": removed = workspaces.remove(id); break;
            case "folder": removed = folders.remove(id); break;
            default: removed = null;
        }
        if (removed == null) {
            return false;
        }
        // Every workspace, every folder and the home container are searched. In each of them, all
        // five id lists drop this id.
        List<JsonObject> containers = new ArrayList<>(workspaces.values());
        containers.addAll(folders.values());
        containers.add(home);
        for (JsonObject container : containers) {
            for (String key : new String[] {"folders", "sheets", "reports", "sights", "templates"}) {
                removeId(array(container, key), id);
            }
        }
        // Favorites and recents are matched by id alone, without their type.
        favorites.asList().removeIf(f -> f.getAsJsonObject().get("objectId").getAsLong() == id);
        recents.asList().removeIf(r -> r.getAsJsonObject().get("id").getAsLong() == id);
        return true;
    }

    /**
     * Removes every occurrence of the id, not just the first one.
     */
    static void removeId(JsonArray ids, long id) {
        ids.asList().removeIf(e -> e.getAsLong() == id);
    }

    synchronized JsonObject createWorkspace(String name) {
        // All five id lists start empty, so later adds and removeId find real arrays. The new
        // workspace is not put into home or any folder.
        JsonObject workspace = new JsonObject();
        workspace.addProperty("id", newId());
        workspace.addProperty("name", name);
        for (String key : new String[] {"folders", "sheets", "reports", "sights", "templates"}) {
            workspace.add(key, new JsonArray());
        }
        workspaces.put(workspace.get("id").getAsLong(), workspace);
        return workspace;
    }

    /**
     * Makes a sheet from a sheet or a template, with or without its rows, and puts it into the
     * container (home when container is null).
     */
    synchronized JsonObject duplicateSheet(long fromId, String name, boolean withData, JsonObject container) {
        // A live sheet with this id wins over a template with the same id. The result is null when
        // neither exists.
        JsonObject source = sheets.get(fromId);
        if (source == null) {
            JsonObject template = template(fromId);
            if (template == null) {
                return null;
            }
            source = template;
        }
        JsonObject sheet = new JsonObject();
        long sheetId = newId();
        sheet.addProperty("id", sheetId);
        sheet.addProperty("name", name);
        sheet.addProperty("version", 1);
        sheet.addProperty("createdAt", now());
        sheet.addProperty("modifiedAt", now());
        // Columns are deep-copied with their ids kept, so copied cells still point at valid column
        // ids. Only columns missing a width get one.
        JsonArray columns = array(source, "columns").deepCopy();
        for (JsonElement column : columns) {
            giveWidth(column.getAsJsonObject());
        }
        sheet.add("columns", columns);
        // Two passes are needed: the first gives every row a new id and records old id to new id,
        // and the second rewrites parentId from the complete map. For example, old rows 5 and 6,
        // with 6 under 5, might become 900000010 and 900000011, and 6's parentId becomes
        // 900000010. A parentId not in the map becomes JSON null, which parentOf reads as top
        // level.
        JsonArray rows = withData ? array(source, "rows").deepCopy() : new JsonArray();
        Map<Long, Long> newRowIds = new HashMap<>();
        for (JsonElement row : rows) {
            long newRowId = newId();
            newRowIds.put(row.getAsJsonObject().get("id").getAsLong(), newRowId);
            row.getAsJsonObject().addProperty("id", newRowId);
        }
        for (JsonElement row : rows) {
            JsonObject r = row.getAsJsonObject();
            if (r.has("parentId")) {
                r.addProperty("parentId", newRowIds.get(r.get("parentId").getAsLong()));
            }
        }
        sheet.add("rows", rows);
        // Discussions, attachments and shares of the source are not copied.
        sheet.add("discussions", new JsonArray());
        sheet.add("attachments", new JsonArray());
        sheet.add("shares", new JsonArray());
        sheets.put(sheetId, sheet);
        // A null container means home. A container with no sheets list gets one before the new id
        // is appended.
        JsonObject target = container == null ? home : container;
        if (!target.has("sheets")) {
            target.add("sheets", new JsonArray());
        }
        target.getAsJsonArray("sheets").add(sheetId);
        return sheet;
    }

    // endregion

    // region sheets

    synchronized void touch(JsonObject sheet) {
        // Bumps the version by one and sets modifiedAt. The sheet must already have a version,
        // which the constructor and duplicateSheet guarantee. Each changing method calls this once
        // per call.
        sheet.addProperty("version", sheet.get("version").getAsLong() + 1);
        sheet.addProperty("modifiedAt", now());
    }

    /**
     * Skips elements that have no id and returns the first match, or null.
     */
    static JsonObject findById(JsonArray array, long id) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("id") && object.get("id").getAsLong() == id) {
                return object;
            }
        }
        return null;
    }

    /**
     * Unlike findById, this needs an id on every element. The result is a 0-based index, or -1
     * when the id is absent.
     */
    static int indexOfId(JsonArray array, long id) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Zero means top level, whether the key is missing or holds JSON null.
     */
    static long parentOf(JsonObject row) {
        return row.has("parentId") && !row.get("parentId").isJsonNull() ? row.get("parentId").getAsLong() : 0L;
    }

    /** Index just past the row at index and all its descendants. */
    static int subtreeEnd(JsonArray rows, int index) {
        // This relies on the rows array keeping each row's descendants directly after it. For
        // example, with A (level 0), B under A, C under B, and D (level 0), the subtree of A at
        // index 0 ends at index 3, where D starts.
        int level = level(rows, index);
        int end = index + 1;
        while (end < rows.size() && level(rows, end) > level) {
            end++;
        }
        return end;
    }

    static int level(JsonArray rows, int index) {
        // Counts steps up the parent chain: C under B under A gives 2. If a parent id names no
        // row, the walk stops after counting that step.
        int level = 0;
        long parent = parentOf(rows.get(index).getAsJsonObject());
        while (parent != 0) {
            level++;
            JsonObject parentRow = findById(rows, parent);
            parent = parentRow == null ? 0 : parentOf(parentRow);
        }
        return level;
    }

    /** The row with its cells, attachments and discussions, as a sheet read returns it. */
    synchronized JsonObject rowJson(JsonObject sheet, long rowId) {
        JsonArray rows = sheet.getAsJsonArray("rows");
        // An unknown row id gives null.
        int index = indexOfId(rows, rowId);
        return index < 0 ? null : rowJson(sheet, rows, index);
    }

    private JsonObject rowJson(JsonObject sheet, JsonArray rows, int index) {
        // The row is deep-copied, so rowNumber and the attached lists do not get stored. rowNumber
        // is 1-based: the row at index 0 is row 1.
        JsonObject row = rows.get(index).getAsJsonObject().deepCopy();
        long rowId = row.get("id").getAsLong();
        row.addProperty("rowNumber", index + 1);
        if (!row.has("cells")) {
            row.add("cells", new JsonArray());
        }
        row.add("attachments", attachmentsOf(sheet, "ROW", rowId));
        row.add("discussions", discussionsOf(sheet, "ROW", rowId));
        return row;
    }

    synchronized JsonArray attachmentsOf(JsonObject sheet, String parentType, long parentId) {
        // Copies each attachment whose parentType and parentId both match. The parentType is
        // "ROW", "SHEET" or "COMMENT", depending on the caller.
        JsonArray result = new JsonArray();
        for (JsonElement element : sheet.getAsJsonArray("attachments")) {
            JsonObject attachment = element.getAsJsonObject();
            if (parentType.equals(attachment.get("parentType").getAsString())
                    && attachment.get("parentId").getAsLong() == parentId) {
                result.add(attachment.deepCopy());
            }
        }
        return result;
    }

    synchronized JsonArray discussionsOf(JsonObject sheet, String parentType, long parentId) {
        // Each matching discussion is shaped through discussionJson, so its comments carry their
        // attachments.
        JsonArray result = new JsonArray();
        for (JsonElement element : sheet.getAsJsonArray("discussions")) {
            JsonObject discussion = element.getAsJsonObject();
            if (parentType.equals(discussion.get("parentType").getAsString())
                    && discussion.get("parentId").getAsLong() == parentId) {
                result.add(discussionJson(sheet, discussion));
            }
        }
        return result;
    }

    synchronized JsonObject discussionJson(JsonObject sheet, JsonObject discussion) {
        // Works on a deep copy, so the added counts and attachment lists never reach the stored
        // discussion. Every stored discussion has a comments array, because addDiscussion always
        // creates one.
        JsonObject copy = discussion.deepCopy();
        JsonArray comments = copy.getAsJsonArray("comments");
        JsonArray commentAttachments = new JsonArray();
        for (JsonElement comment : comments) {
            JsonObject c = comment.getAsJsonObject();
            c.add("attachments", attachmentsOf(sheet, "COMMENT", c.get("id").getAsLong()));
            commentAttachments.addAll(c.getAsJsonArray("attachments").deepCopy());
        }
        // The sheet read gives the attachments of a thread's comments beside the thread.
        copy.add("commentAttachments", commentAttachments);
        // lastCommentedAt and lastCommentedUser come from the last element of comments, so they
        // are only set when there is at least one comment.
        copy.addProperty("commentCount", comments.size());
        if (comments.size() > 0) {
            JsonObject last = comments.get(comments.size() - 1).getAsJsonObject();
            copy.add("lastCommentedAt", last.get("createdAt"));
            copy.add("lastCommentedUser", last.get("createdBy"));
        }
        return copy;
    }

    /** A page of the web app that the seed names by its path alone, at [webBase]. */
    /**
     * An item's direct id, as its web links carry it (format 1): the id in base 62 (digits, then
     * a-z, then A-Z), padded on the left with '0' to 40 characters.
     */
    static String directId(long id) {
        // Takes base-62 digits from the lowest digit up, inserting each at the front. For example,
        // 62 gives "10", which is padded to 38 zeros followed by "10". Zero or a negative id skips
        // the loop and gives forty zeros.
        StringBuilder out = new StringBuilder();
        for (long rest = id; rest > 0; rest /= 62) {
            out.insert(0, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt((int) (rest % 62)));
        }
        while (out.length() < 40) {
            out.insert(0, '0');
        }
        return out.toString();
    }

    static String onWeb(String url, String webBase) {
        // Only a value starting with "/" is prefixed. For example, base B and "/p" give "B/p", and
        // a value with a scheme is returned unchanged.
        return url.startsWith("/") ? webBase + url : url;
    }

    /** The whole sheet, in the shape that the app's sheet read parses. */
    synchronized JsonObject sheetJson(JsonObject sheet, String permalinkBase) {
        // Every stored field except rows and shares is deep-copied, so shares never appear in a
        // read. The annotations below, such as column index, change only the copy.
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : sheet.entrySet()) {
            if (!entry.getKey().equals("rows") && !entry.getKey().equals("shares")) {
                result.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        long sheetId = sheet.get("id").getAsLong();
        result.addProperty("accessLevel", accessLevel(sheet));
        result.addProperty("permalink", permalinkBase + "/sheets/" + directId(sheetId));
        JsonArray columns = result.getAsJsonArray("columns");
        // The column index is the column's current position in the array, and it is written only
        // into the copy.
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).getAsJsonObject().addProperty("index", i);
        }
        JsonArray rows = sheet.getAsJsonArray("rows");
        JsonArray rowsOut = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rowJson(sheet, rows, i);
            // A row's proof URL that the seed gives as a bare path is turned into a full address
            // on the same base as the permalink. A row with a proof must carry proofRequestUrl.
            JsonObject proof = row.getAsJsonObject("proof");
            if (proof != null) {
                proof.addProperty("proofRequestUrl", onWeb(proof.get("proofRequestUrl").getAsString(), permalinkBase));
            }
            rowsOut.add(row);
        }
        result.add("rows", rowsOut);
        // The count covers every row, and all rows are returned, so the count always equals the
        // length of rows.
        result.addProperty("totalRowCount", rows.size());
        result.add("attachments", attachmentsOf(sheet, "SHEET", sheetId));
        result.add("discussions", discussionsOf(sheet, "SHEET", sheetId));
        // A sheet with stored forms keeps them. Otherwise, each form whose sheetId equals this
        // sheet's id is listed, in the map's seed order.
        if (!result.has("forms")) {
            JsonArray sheetForms = new JsonArray();
            for (JsonObject form : forms.values()) {
                if (form.get("sheetId").getAsLong() == sheetId) {
                    sheetForms.add(formContainer(form, permalinkBase));
                }
            }
            result.add("forms", sheetForms);
        }
        if (!result.has("filters")) {
            result.add("filters", new JsonArray());
        }
        if (!result.has("effectiveAttachmentOptions")) {
            // What the account lets a sheet attach: files and links, as on a business plan.
            JsonArray options = new JsonArray();
            for (String option : new String[] {"FILE", "LINK", "DROPBOX", "BOX_COM", "GOOGLE_DRIVE"}) {
                options.add(option);
            }
            result.add("effectiveAttachmentOptions", options);
        }
        return result;
    }

    /** A published form as the sheet read and the published-container read give it. */
    static JsonObject formContainer(JsonObject form, String webBase) {
        // The title is the name in the form's definition, and the publish URL is the base followed
        // by /b/form/ and the key.
        String key = form.get("publishKey").getAsString();
        JsonObject container = new JsonObject();
        container.add("title", form.getAsJsonObject("definition").get("name"));
        container.addProperty("publishKey", key);
        container.addProperty("published", true);
        container.addProperty("publishType", "FORM");
        container.addProperty("publishUrl", webBase + "/b/form/" + key);
        return container;
    }

    /** Sets the cells of a row from the app's cell list ({columnId, objectValue|value, ...}). */
    private void applyCells(JsonObject sheet, JsonObject row, JsonArray cellsIn) {
        // A row without cells gets an empty list first. Cells are applied one at a time, so if an
        // unknown column id throws 400/1012, the cells listed before it in this call have already
        // been changed.
        if (!row.has("cells")) {
            row.add("cells", new JsonArray());
        }
        JsonArray cells = row.getAsJsonArray("cells");
        for (JsonElement element : cellsIn) {
            JsonObject in = element.getAsJsonObject();
            long columnId = in.get("columnId").getAsLong();
            if (findById(sheet.getAsJsonArray("columns"), columnId) == null) {
                throw new StubException(400, 1012, "Column " + columnId + " not found in sheet");
            }
            // objectValue is used when present, and value otherwise.
            JsonElement value = in.has("objectValue") ? in.get("objectValue") : in.get("value");
            JsonObject cell = null;
            // If a row holds two cells for one column, the last one found is updated.
            for (JsonElement existing : cells) {
                if (existing.getAsJsonObject().get("columnId").getAsLong() == columnId) {
                    cell = existing.getAsJsonObject();
                }
            }
            if (cell == null) {
                cell = new JsonObject();
                cell.addProperty("columnId", columnId);
                cells.add(cell);
            }
            // Writing any cell drops its formula. setCellImage relies on this before it sets a new
            // formula.
            cell.remove("formula");
            // A missing value, JSON null, or an empty string clears objectValue but keeps the
            // cell. For example, {"columnId":7,"value":""} empties column 7.
            if (value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isEmpty())) {
                cell.remove("objectValue");
            } else {
                cell.add("objectValue", value.deepCopy());
                // The app names a predecessor's row by its id; the sheet read gives its row number too.
                for (JsonElement predecessor : array(value.isJsonObject() ? cell.getAsJsonObject("objectValue") : null, "predecessors")) {
                    JsonObject p = predecessor.getAsJsonObject();
                    int index = p.has("rowId") ? indexOfId(sheet.getAsJsonArray("rows"), p.get("rowId").getAsLong()) : -1;
                    if (index >= 0) {
                        p.addProperty("rowNumber", index + 1);
                    }
                }
            }
            // hyperlink and format are replaced only when the input gives them, and are kept
            // otherwise.
            for (String key : new String[] {"hyperlink", "format"}) {
                if (in.has(key)) {
                    cell.add(key, in.get(key).deepCopy());
                }
            }
            // This runs after the new value is stored, so moveCard sees the card's new lane.
            if (in.has("cardLocation") && in.get("cardLocation").isJsonObject()) {
                moveCard(sheet, row, columnId, in.getAsJsonObject("cardLocation"));
            }
        }
    }

    /** The cell of a row in a column, or null. */
    private static JsonObject cellOf(JsonObject row, long columnId) {
        // Returns the first cell with this column id, or null when the row has none.
        for (JsonElement cell : array(row, "cells")) {
            if (cell.getAsJsonObject().get("columnId").getAsLong() == columnId) {
                return cell.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The rows of a card lane (the rows whose cell in the card column holds the lane's value) in
     * lane order: row order, each row placed just after the row its prevRowIdInLane names.
     */
    private static List<JsonObject> lane(JsonArray rows, long columnId, String laneValue, JsonObject except) {
        // Lane values are compared as JSON text, so the string "1" and the number 1 fall into
        // different lanes, and a row with no value lands in the "" lane. If a row's
        // prevRowIdInLane names a row already collected, the row goes right after it; otherwise it
        // goes last. For example, r1 (no prev), r2 (prev r3), r3 (prev r1) gives [r1] → [r1,r2] →
        // [r1,r3,r2].
        List<JsonObject> lane = new ArrayList<>();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            JsonObject cell = cellOf(row, columnId);
            String value = cell == null || !cell.has("objectValue") ? "" : cell.get("objectValue").toString();
            if (row == except || !value.equals(laneValue)) {
                continue;
            }
            int position = lane.size();
            if (cell != null && cell.has("prevRowIdInLane")) {
                for (int i = 0; i < lane.size(); i++) {
                    if (lane.get(i).get("id").getAsLong() == cell.get("prevRowIdInLane").getAsLong()) {
                        position = i + 1;
                    }
                }
            }
            lane.add(position, row);
        }
        return lane;
    }

    /** Gives every card of a lane the row before it (none for the first). */
    private static void chainLane(List<JsonObject> lane, long columnId) {
        // Every card's prevRowIdInLane is rewritten from list order, so the chain ends up matching
        // the list exactly. A row with no cell in the lane column gets one created.
        for (int i = 0; i < lane.size(); i++) {
            JsonObject cell = cellOf(lane.get(i), columnId);
            if (cell == null) {
                cell = new JsonObject();
                cell.addProperty("columnId", columnId);
                lane.get(i).getAsJsonArray("cells").add(cell);
            }
            cell.remove("prevRowIdInLane");
            if (i > 0) {
                cell.add("prevRowIdInLane", lane.get(i - 1).get("id"));
            }
        }
    }

    /**
     * A card moved in the card view (its cell in the lane column set, with cardLocation siblingId
     * or toTop): it goes after that sibling, or first, in its new lane, and the old and new lanes
     * keep an unbroken order.
     */
    private void moveCard(JsonObject sheet, JsonObject row, long columnId, JsonObject location) {
        // The cell exists at this point because applyCells just created or updated it. laneValue
        // is therefore the card's new lane.
        JsonArray rows = sheet.getAsJsonArray("rows");
        JsonObject cell = cellOf(row, columnId);
        String laneValue = cell.has("objectValue") ? cell.get("objectValue").toString() : "";
        // This has to run before chainLane overwrites the moved card's prevRowIdInLane. The old
        // link is read here to close the gap that the card leaves in its former lane.
        for (JsonElement element : rows) {
            JsonObject other = element.getAsJsonObject();
            JsonObject otherCell = cellOf(other, columnId);
            if (other != row && otherCell != null && otherCell.has("prevRowIdInLane")
                    && otherCell.get("prevRowIdInLane").getAsLong() == row.get("id").getAsLong()) {
                // The card that followed the moved one follows its old predecessor now.
                if (cell.has("prevRowIdInLane")) {
                    otherCell.add("prevRowIdInLane", cell.get("prevRowIdInLane"));
                } else {
                    otherCell.remove("prevRowIdInLane");
                }
            }
        }
        // The moved row is left out of the lane it is about to join. Position 0 puts it first. A
        // siblingId that is not in the lane puts it last. For example, with lane [a,b,c] and
        // sibling b, position 2 gives [a,b,row,c].
        List<JsonObject> lane = lane(rows, columnId, laneValue, row);
        int position = 0;
        if (location.has("siblingId")) {
            position = lane.size();
            for (int i = 0; i < lane.size(); i++) {
                if (lane.get(i).get("id").getAsLong() == location.get("siblingId").getAsLong()) {
                    position = i + 1;
                }
            }
        }
        lane.add(position, row);
        // Only the new lane is rechained. The old lane was already relinked by the loop above.
        chainLane(lane, columnId);
    }

    /** Moves the row at index (with its children) according to the app's placement fields. */
    private void place(JsonArray rows, JsonObject row, JsonObject in, boolean isNew) {
        // An existing row with no placement field stays where it is. A new row is always placed,
        // by default at the end of the top level.
        boolean hasPlacement = in.has("siblingId") || in.has("parentId") || in.has("toTop") || in.has("toBottom");
        if (!hasPlacement && !isNew) {
            return;
        }
        // An existing row is taken out together with its whole subtree. The removal goes backwards
        // so that lower indexes stay valid.
        List<JsonElement> moving = new ArrayList<>();
        if (!isNew) {
            int index = indexOfId(rows, row.get("id").getAsLong());
            int end = subtreeEnd(rows, index);
            for (int i = index; i < end; i++) {
                moving.add(rows.get(i));
            }
            for (int i = end - 1; i >= index; i--) {
                rows.remove(i);
            }
        } else {
            moving.add(row);
        }
        int at;
        // The sibling is looked up after the moving rows were removed, so a siblingId inside the
        // moved subtree answers 404.
        if (in.has("siblingId")) {
            long siblingId = in.get("siblingId").getAsLong();
            int siblingIndex = indexOfId(rows, siblingId);
            if (siblingIndex < 0) {
                throw new StubException(404, 1006, "Row " + siblingId + " not found");
            }
            long parent = parentOf(rows.get(siblingIndex).getAsJsonObject());
            setParent(row, parent);
            boolean above = in.has("above") && in.get("above").getAsBoolean();
            // Placing below the sibling means after the sibling's whole subtree, so the sibling's
            // children are not split from it. The row also takes the sibling's parent.
            at = above ? siblingIndex : subtreeEnd(rows, siblingIndex);
        } else if (in.has("parentId") && in.get("parentId").getAsLong() != 0) {
            long parentId = in.get("parentId").getAsLong();
            int parentIndex = indexOfId(rows, parentId);
            if (parentIndex < 0) {
                throw new StubException(404, 1006, "Row " + parentId + " not found");
            }
            setParent(row, parentId);
            boolean toTop = in.has("toTop") && in.get("toTop").getAsBoolean();
            // With toTop, the row becomes the parent's first child, just after the parent.
            // Otherwise it becomes the last child, after the parent's subtree. A parentId of 0 is
            // handled by the top-level branch.
            at = toTop ? parentIndex + 1 : subtreeEnd(rows, parentIndex);
        } else {
            setParent(row, 0);
            // toBottom needs no case of its own, because the end of the array is the default.
            at = in.has("toTop") && in.get("toTop").getAsBoolean() ? 0 : rows.size();
        }
        // The subtree is inserted in its original order, so it stays contiguous. Only the moved
        // root's parentId changed, and its children keep theirs.
        for (int i = 0; i < moving.size(); i++) {
            rows.asList().add(at + i, moving.get(i));
        }
    }

    private static void setParent(JsonObject row, long parentId) {
        // Zero removes the key rather than storing 0.
        if (parentId == 0) {
            row.remove("parentId");
        } else {
            row.addProperty("parentId", parentId);
        }
    }

    /** Indent makes the row a child of the sibling above; outdent a sibling of its parent. */
    private void indentOrOutdent(JsonArray rows, JsonObject row, JsonObject in) {
        // Only the presence of indent or outdent counts; their values are not read. For indent,
        // the nearest row above with the same parent becomes the parent. The row keeps its place,
        // which is already just past that sibling's subtree, so it becomes its last child, and its
        // own children move down a level with it.
        int index = indexOfId(rows, row.get("id").getAsLong());
        if (in.has("indent")) {
            long parent = parentOf(row);
            for (int i = index - 1; i >= 0; i--) {
                JsonObject above = rows.get(i).getAsJsonObject();
                if (parentOf(above) == parent) {
                    setParent(row, above.get("id").getAsLong());
                    return;
                }
            }
            // A first child or the first top-level row has no sibling above it, so the request
            // answers 400/1062.
            throw new StubException(400, 1062, "The row has no sibling above to indent under");
        } else if (in.has("outdent")) {
            // Outdent places the row as a sibling below its parent's subtree, taking the parent's
            // parent as its own. A top-level row answers 400/1062.
            long parent = parentOf(row);
            if (parent == 0) {
                throw new StubException(400, 1062, "The row is already at the top level");
            }
            JsonObject sibling = new JsonObject();
            sibling.addProperty("siblingId", parent);
            place(rows, row, sibling, false);
        }
    }

    synchronized JsonArray addRows(JsonObject sheet, JsonArray rowsIn, String origin) {
        // Each row gets a new id and timestamps, expanded defaults to true and locked to false,
        // and cells are applied before placement. All rows are placed first, then the sheet is
        // touched once. Only after that are the results and insert events built, so row numbers
        // and positions reflect the final order.
        JsonArray rows = sheet.getAsJsonArray("rows");
        JsonArray result = new JsonArray();
        List<Long> added = new ArrayList<>();
        for (JsonElement element : rowsIn) {
            JsonObject in = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", newId());
            row.addProperty("createdAt", now());
            row.addProperty("modifiedAt", now());
            row.addProperty("expanded", !in.has("expanded") || in.get("expanded").getAsBoolean());
            row.addProperty("locked", in.has("locked") && in.get("locked").getAsBoolean());
            applyCells(sheet, row, array(in, "cells"));
            place(rows, row, in, true);
            added.add(row.get("id").getAsLong());
        }
        touch(sheet);
        for (long rowId : added) {
            result.add(rowJson(sheet, rowId));
            fireRowEvent(sheet, rowId, "grid.row.insert", origin, null);
        }
        return result;
    }

    synchronized JsonObject updateRow(JsonObject sheet, long rowId, JsonObject in, String origin) {
        JsonArray rows = sheet.getAsJsonArray("rows");
        JsonObject row = findById(rows, rowId);
        if (row == null) {
            throw new StubException(404, 1006, "Row " + rowId + " not found");
        }
        // The position is taken before any change, so the update event can carry previousPosition.
        JsonObject previous = position(rows, rowId);
        // Only a locked row on a sheet whose accessLevel is VIEWER is refused, and a request that
        // sets locked itself gets past this check.
        if (row.has("locked") && row.get("locked").getAsBoolean() && !in.has("locked")
                && "VIEWER".equals(accessLevel(sheet))) {
            throw new StubException(403, 1004, "You are not authorized to perform this action.");
        }
        // Cells, then flags, then indent or outdent, then placement fields. A request can both
        // indent and carry placement fields, and both are applied in that order.
        applyCells(sheet, row, array(in, "cells"));
        for (String key : new String[] {"expanded", "locked"}) {
            if (in.has(key)) {
                row.addProperty(key, in.get(key).getAsBoolean());
            }
        }
        indentOrOutdent(rows, row, in);
        place(rows, row, in, false);
        row.addProperty("modifiedAt", now());
        touch(sheet);
        fireRowEvent(sheet, rowId, "grid.row.update", origin, previous);
        return rowJson(sheet, rowId);
    }

    /**
     * Puts an uploaded image into a cell: the cell's value becomes the image formula that the
     * sheet read gives (alt text, image id, height, width, file name), as the app reads it.
     */
    synchronized void setCellImage(JsonObject sheet, long rowId, long columnId, String fileName, byte[] content, String origin) {
        // The row and the column are checked before the image is read, so either error comes
        // first.
        JsonObject row = findById(sheet.getAsJsonArray("rows"), rowId);
        if (row == null) {
            throw new StubException(404, 1006, "Row " + rowId + " not found");
        }
        if (findById(sheet.getAsJsonArray("columns"), columnId) == null) {
            throw new StubException(400, 1012, "Column " + columnId + " not found in sheet");
        }
        int width = 0;
        int height = 0;
        try {
            // ImageIO gives null for bytes in a format it cannot read, and that is answered with
            // the same 400/1008 as a read failure.
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(content));
            if (image == null) {
                throw new StubException(400, 1008, "The file is not an image");
            }
            width = image.getWidth();
            height = image.getHeight();
        } catch (java.io.IOException e) {
            throw new StubException(400, 1008, "The file is not an image");
        }
        // The bytes are stored under a new 32-character hex id.
        String imageId = UUID.randomUUID().toString().replace("-", "");
        images.put(imageId, content);
        // A cell input carrying only the column id clears the value and formula and creates the
        // cell if it is missing, so the lookup below always finds it.
        JsonArray cellIn = new JsonArray();
        JsonObject in = new JsonObject();
        in.addProperty("columnId", columnId);
        cellIn.add(in);
        applyCells(sheet, row, cellIn);
        JsonObject cell = null;
        for (JsonElement existing : array(row, "cells")) {
            if (existing.getAsJsonObject().get("columnId").getAsLong() == columnId) {
                cell = existing.getAsJsonObject();
            }
        }
        // Double quotes are stripped so that the name cannot end the formula's quoted strings:
        // a"b.png becomes ab.png. Height is written before width in the formula.
        String name = fileName.replace("\"", "");
        cell.addProperty("formula", "=SYS_CELLIMAGE(\"" + name + "\",\"" + imageId + "\"," + height + "," + width + ",\"" + name + "\")");
        row.addProperty("modifiedAt", now());
        touch(sheet);
        // The row is not moved, so the position given as previous is its current one.
        fireRowEvent(sheet, rowId, "grid.row.update", origin, position(sheet.getAsJsonArray("rows"), rowId));
    }

    synchronized void deleteRows(JsonObject sheet, List<Long> rowIds, String origin) {
        // Ids are handled in the given order. An id that was already removed as a descendant of an
        // earlier id answers 404, after the earlier deletions have been applied. Each subtree is
        // removed from its end backwards, so for A with children B and C the removed list is
        // [C,B,A], and delete events fire in that order.
        JsonArray rows = sheet.getAsJsonArray("rows");
        for (long rowId : rowIds) {
            int index = indexOfId(rows, rowId);
            if (index < 0) {
                throw new StubException(404, 1006, "Row " + rowId + " not found");
            }
            int end = subtreeEnd(rows, index);
            List<Long> removed = new ArrayList<>();
            for (int i = end - 1; i >= index; i--) {
                removed.add(rows.remove(i).getAsJsonObject().get("id").getAsLong());
            }
            for (long removedId : removed) {
                // Discussions and attachments whose parent is a removed row are dropped with it.
                sheet.getAsJsonArray("discussions").asList().removeIf(d -> isChildOf(d, "ROW", removedId));
                sheet.getAsJsonArray("attachments").asList().removeIf(a -> isChildOf(a, "ROW", removedId));
                fireRowEvent(sheet, removedId, "grid.row.delete", origin, null);
            }
        }
        touch(sheet);
    }

    /**
     * True when the discussion or attachment has this parentType and parentId.
     */
    private static boolean isChildOf(JsonElement element, String parentType, long parentId) {
        JsonObject object = element.getAsJsonObject();
        return parentType.equals(object.get("parentType").getAsString()) && object.get("parentId").getAsLong() == parentId;
    }

    /** Sorts rows within each parent by the given columns, keeping children under their parents. */
    synchronized void sort(JsonObject sheet, JsonArray criteria) {
        // The comparator starts with every pair equal, and each criterion is chained as the next
        // tie-breaker. List.sort is stable, so rows that tie keep their previous order. Direction
        // defaults to ascending, and only "DESCENDING" reverses a column.
        JsonArray rows = sheet.getAsJsonArray("rows");
        Comparator<JsonObject> comparator = (a, b) -> 0;
        for (JsonElement element : criteria) {
            JsonObject criterion = element.getAsJsonObject();
            long columnId = criterion.get("columnId").getAsLong();
            boolean descending = criterion.has("direction") && "DESCENDING".equals(criterion.get("direction").getAsString());
            Comparator<JsonObject> byColumn = (a, b) -> compareValues(cellValue(a, columnId), cellValue(b, columnId), descending);
            comparator = comparator.thenComparing(byColumn);
        }
        List<JsonElement> sorted = new ArrayList<>();
        appendSorted(rows, 0, comparator, sorted);
        // The sheet's own array is cleared and refilled rather than replaced, so anything holding
        // that JsonArray sees the new order.
        rows.asList().clear();
        rows.asList().addAll(sorted);
        touch(sheet);
    }

    /**
     * Depth-first: each parent is followed by its sorted children, so every subtree stays directly
     * after its root. Each level rescans all rows.
     */
    private void appendSorted(JsonArray rows, long parentId, Comparator<JsonObject> comparator, List<JsonElement> into) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement row : rows) {
            if (parentOf(row.getAsJsonObject()) == parentId) {
                children.add(row.getAsJsonObject());
            }
        }
        children.sort(comparator);
        for (JsonObject child : children) {
            into.add(child);
            appendSorted(rows, child.get("id").getAsLong(), comparator, into);
        }
    }

    /**
     * Gives null when the row has no cell in this column. Gives the cell's objectValue, or null
     * when it has none.
     */
    static JsonElement cellValue(JsonObject row, long columnId) {
        for (JsonElement cell : array(row, "cells")) {
            JsonObject c = cell.getAsJsonObject();
            if (c.get("columnId").getAsLong() == columnId) {
                return c.get("objectValue");
            }
        }
        return null;
    }

    /** Empty values go last whichever the direction; numbers before text. */
    static int compareValues(JsonElement a, JsonElement b, boolean descending) {
        // Empty values return before the direction is applied, so they sort last both ways.
        // Numbers sort before text when ascending; descending also flips that, putting text before
        // numbers. Text is compared case-insensitively. For example, (null, 3, descending) gives
        // 1, so the empty value still goes after 3.
        Object left = comparable(a);
        Object right = comparable(b);
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? 1 : -1;
        }
        int result;
        if (left instanceof Double && right instanceof Double) {
            result = Double.compare((Double) left, (Double) right);
        } else if (left instanceof Double || right instanceof Double) {
            result = left instanceof Double ? -1 : 1;
        } else {
            result = String.CASE_INSENSITIVE_ORDER.compare(left.toString(), right.toString());
        }
        return descending ? -result : result;
    }

    private static Object comparable(JsonElement value) {
        // An object holding value is compared by that value, so {"value":5} gives 5.0. A contact
        // is compared by its email, and other objects and arrays by their JSON text. Booleans
        // become 1.0 or 0.0, so checkboxes sort with numbers.
        if (value == null || value.isJsonNull()) return null;
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            if (object.has("value")) return comparable(object.get("value"));
            if (object.has("email")) return object.get("email").getAsString();
            return object.toString();
        }
        if (value.isJsonArray()) return value.toString();
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isNumber()) return primitive.getAsDouble();
        if (primitive.isBoolean()) return primitive.getAsBoolean() ? 1.0 : 0.0;
        return primitive.getAsString();
    }

    synchronized JsonObject addColumn(JsonObject sheet, JsonObject in, String origin) {
        // The title must be present and not blank. A title that matches an existing one, ignoring
        // case, answers 400/1040. Every existing column must have a title for this check.
        JsonArray columns = sheet.getAsJsonArray("columns");
        if (!in.has("title") || in.get("title").getAsString().isBlank()) {
            throw new StubException(400, 1012, "A column needs a title");
        }
        for (JsonElement existing : columns) {
            if (existing.getAsJsonObject().get("title").getAsString().equalsIgnoreCase(in.get("title").getAsString())) {
                throw new StubException(400, 1040, "A column with this title already exists");
            }
        }
        JsonObject column = new JsonObject();
        // The id always comes from newId, because copyColumnFields skips the input's id. The
        // TEXT_NUMBER default is overwritten when the input gives a type.
        column.addProperty("id", newId());
        column.addProperty("type", "TEXT_NUMBER");
        copyColumnFields(in, column);
        giveWidth(column);
        // The index is clamped to the list: with three columns, 99 becomes 3 and -2 becomes 0.
        // Without an index, the column is appended.
        int index = in.has("index") ? Math.max(0, Math.min(in.get("index").getAsInt(), columns.size())) : columns.size();
        columns.asList().add(index, column);
        touch(sheet);
        fireColumnEvent(sheet, column.get("id").getAsLong(), "grid.sheet.insert", index, origin);
        return withIndex(columns, column);
    }

    /**
     * Gives the column a width where it has none, as a server does for each column it makes: the
     * width that the seeded sheets give a column of its type (a primary text column 240, another 200).
     */
    static void giveWidth(JsonObject column) {
        // A width that is already set is kept. Otherwise the width comes from the type, and
        // primary only matters for types with no width of their own.
        if (column.has("width") && !column.get("width").isJsonNull()) {
            return;
        }
        String type = column.has("type") ? column.get("type").getAsString() : "TEXT_NUMBER";
        boolean primary = column.has("primary") && column.get("primary").getAsBoolean();
        int width;
        switch (type) {
            case "CHECKBOX": width = 60; break;
            case "DURATION": width = 80; break;
            case "DATE": case "ABSTRACT_DATETIME": case "DATETIME": case "PREDECESSOR": width = 100; break;
            case "PICKLIST": case "MULTI_PICKLIST": width = 120; break;
            case "CONTACT_LIST": case "MULTI_CONTACT_LIST": width = 160; break;
            default: width = primary ? 240 : 200;
        }
        column.addProperty("width", width);
    }

    private static void copyColumnFields(JsonObject in, JsonObject column) {
        // Every input field is copied except id, sheetId and index, so the column's identity and
        // position are never taken from the input.
        for (Map.Entry<String, JsonElement> entry : in.entrySet()) {
            if (!Set.of("id", "sheetId", "index").contains(entry.getKey())) {
                column.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    private static JsonObject withIndex(JsonArray columns, JsonObject column) {
        // The index is added to a copy, so it is never stored on the column.
        JsonObject result = column.deepCopy();
        result.addProperty("index", columns.asList().indexOf(column));
        return result;
    }

    synchronized JsonObject updateColumn(JsonObject sheet, long columnId, JsonObject in, String origin) {
        JsonArray columns = sheet.getAsJsonArray("columns");
        JsonObject column = findById(columns, columnId);
        if (column == null) {
            throw new StubException(404, 1006, "Column " + columnId + " not found");
        }
        copyColumnFields(in, column);
        // The column is removed before the index is clamped, so the range is the shortened list.
        // For example, with four columns, moving the first to index 3 puts it last.
        if (in.has("index")) {
            columns.remove(column);
            int index = Math.max(0, Math.min(in.get("index").getAsInt(), columns.size()));
            columns.asList().add(index, column);
        }
        touch(sheet);
        // The event carries the column's position after any move.
        fireColumnEvent(sheet, columnId, "grid.sheet.update", columns.asList().indexOf(column), origin);
        return withIndex(columns, column);
    }

    synchronized void deleteColumn(JsonObject sheet, long columnId, String origin) {
        JsonArray columns = sheet.getAsJsonArray("columns");
        // A missing column answers 404/1006, and the primary column cannot be deleted (400/1037).
        JsonObject column = findById(columns, columnId);
        if (column == null) {
            throw new StubException(404, 1006, "Column " + columnId + " not found");
        }
        if (column.has("primary") && column.get("primary").getAsBoolean()) {
            throw new StubException(400, 1037, "The primary column can't be deleted");
        }
        // The index is taken before removal, because the delete event reports where the column
        // was.
        int index = columns.asList().indexOf(column);
        columns.remove(column);
        // Cells in this column are dropped from every row, so no cell is left pointing at the
        // removed column.
        for (JsonElement row : sheet.getAsJsonArray("rows")) {
            array(row.getAsJsonObject(), "cells").asList().removeIf(c -> c.getAsJsonObject().get("columnId").getAsLong() == columnId);
        }
        touch(sheet);
        fireColumnEvent(sheet, columnId, "grid.sheet.delete", index, origin);
    }

    // endregion

    // region discussions and attachments

    synchronized JsonObject newComment(JsonObject user, String text) {
        // Only builds the comment; the caller must put it into a discussion's comments.
        if (text == null || text.isBlank()) {
            throw new StubException(400, 1012, "A comment needs text");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", newId());
        comment.addProperty("text", text);
        comment.add("createdBy", person(user));
        comment.addProperty("createdAt", now());
        comment.addProperty("modifiedAt", now());
        return comment;
    }

    synchronized JsonObject addDiscussion(JsonObject sheet, String parentType, long parentId, JsonObject user, String text) {
        // The discussion's title is its first comment's text. The comment is built before the
        // discussion is added to the sheet, so blank text throws while the sheet is still
        // unchanged.
        JsonObject discussion = new JsonObject();
        discussion.addProperty("id", newId());
        discussion.addProperty("title", text);
        discussion.addProperty("parentType", parentType);
        discussion.addProperty("parentId", parentId);
        discussion.add("createdBy", person(user));
        JsonArray comments = new JsonArray();
        comments.add(newComment(user, text));
        discussion.add("comments", comments);
        sheet.getAsJsonArray("discussions").add(discussion);
        touch(sheet);
        return discussionJson(sheet, discussion);
    }

    synchronized JsonObject commentById(JsonObject sheet, long commentId) {
        // Searches the comments of every discussion on the sheet and returns the first comment
        // with this id, or null.
        for (JsonElement discussion : sheet.getAsJsonArray("discussions")) {
            JsonObject comment = findById(discussion.getAsJsonObject().getAsJsonArray("comments"), commentId);
            if (comment != null) {
                return comment;
            }
        }
        return null;
    }

    synchronized JsonObject addAttachment(JsonObject sheet, String parentType, long parentId, JsonObject user,
                                          String name, String mimeType, byte[] content, JsonObject link) {
        JsonObject attachment = new JsonObject();
        long id = newId();
        attachment.addProperty("id", id);
        attachment.addProperty("parentType", parentType);
        attachment.addProperty("parentId", parentId);
        attachment.addProperty("createdAt", now());
        attachment.add("createdBy", person(user));
        // A link attachment takes its name from the link's name, or its url when there is no name.
        // Its type defaults to LINK. No bytes are stored for it.
        if (link != null) {
            attachment.addProperty("name", link.has("name") ? link.get("name").getAsString() : link.get("url").getAsString());
            attachment.addProperty("attachmentType", link.has("attachmentType") ? link.get("attachmentType").getAsString() : "LINK");
            if (link.has("attachmentSubType")) {
                attachment.add("attachmentSubType", link.get("attachmentSubType"));
            }
            attachment.addProperty("url", link.get("url").getAsString());
        } else {
            attachment.addProperty("name", name);
            attachment.addProperty("attachmentType", "FILE");
            attachment.addProperty("mimeType", mimeType);
            // The size is rounded up to whole kilobytes: 1 byte and 1024 bytes give 1, 1025 bytes
            // give 2, and 0 bytes give 0.
            attachment.addProperty("sizeInKb", (content.length + 1023) / 1024);
            files.put(id, content);
        }
        sheet.getAsJsonArray("attachments").add(attachment);
        touch(sheet);
        // A copy is returned, so the caller cannot change the stored attachment.
        return attachment.deepCopy();
    }

    // endregion

    // region grid events

    /** Row position as the grid-events messages give it. */
    synchronized JsonObject position(JsonArray rows, long rowId) {
        // rowIndex is 0-based, unlike rowJson's 1-based rowNumber. parentRowIndex appears only for
        // child rows.
        int index = indexOfId(rows, rowId);
        if (index < 0) {
            return null;
        }
        JsonObject position = new JsonObject();
        position.addProperty("rowIndex", index);
        long parentId = parentOf(rows.get(index).getAsJsonObject());
        if (parentId != 0) {
            position.addProperty("parentRowIndex", indexOfId(rows, parentId));
        }
        position.addProperty("level", level(rows, index));
        return position;
    }

    /**
     * The id as the events carry it: the app's IdMasker.mask turns it back into the API id, so
     * this is the inverse of that mask.
     */
    static String eventId(long apiId) {
        // XORs the id with a fixed mask, shifts it left by 11 bits, reverses the bit order of the
        // 64-bit value, and writes the result as a signed decimal string.
        return Long.toString(Long.reverse((apiId ^ 0x13614e784L) << 11));
    }

    static String eventId(JsonElement apiId) {
        return eventId(apiId.getAsLong());
    }

    private void fireRowEvent(JsonObject sheet, long rowId, String actionType, String origin, JsonObject previous) {
        // Events are only built when a listener is set.
        if (rowEventListener == null) {
            return;
        }
        JsonArray rows = sheet.getAsJsonArray("rows");
        JsonObject rowData = new JsonObject();
        rowData.addProperty("rowId", eventId(rowId));
        // A delete event carries only the row id, because the row is no longer in the sheet.
        if (!actionType.endsWith("delete")) {
            int index = indexOfId(rows, rowId);
            JsonObject row = rows.get(index).getAsJsonObject();
            rowData.add("currentPosition", position(rows, rowId));
            if (previous != null) {
                rowData.add("previousPosition", previous);
            }
            long parentId = parentOf(row);
            if (parentId != 0) {
                rowData.addProperty("parentRowID", eventId(parentId));
            }
            // The previous sibling is the nearest row above with the same parent, and the first
            // child has none. Every id in the event passes through eventId.
            for (int i = index - 1; i >= 0; i--) {
                JsonObject above = rows.get(i).getAsJsonObject();
                if (parentOf(above) == parentId) {
                    rowData.addProperty("previousSiblingRowId", eventId(above.get("id")));
                    break;
                }
            }
            rowData.addProperty("locked", row.has("locked") && row.get("locked").getAsBoolean());
            JsonArray cells = new JsonArray();
            for (JsonElement cell : array(row, "cells")) {
                JsonObject c = cell.getAsJsonObject();
                // The column is looked up for its type; a cell whose column is not found is typed
                // TEXT.
                JsonObject column = findById(sheet.getAsJsonArray("columns"), c.get("columnId").getAsLong());
                JsonObject eventCell = new JsonObject();
                eventCell.addProperty("columnId", eventId(c.get("columnId")));
                eventCell.add("current", eventCellValue(column, c.get("objectValue")));
                // A formula is added to the cell's current value alongside the data.
                if (c.has("formula")) {
                    eventCell.getAsJsonObject("current").add("formulaDefinition", c.get("formula"));
                }
                cells.add(eventCell);
            }
            rowData.add("cells", cells);
        }
        JsonObject data = new JsonObject();
        data.add("rowData", rowData);
        fireEvent(sheet, actionType, data, origin);
    }

    private void fireColumnEvent(JsonObject sheet, long columnId, String actionType, int index, String origin) {
        if (rowEventListener == null) {
            return;
        }
        // Each column event describes one column, and the action type is repeated inside the
        // column entry.
        JsonObject column = new JsonObject();
        column.addProperty("actionType", actionType);
        column.addProperty("columnId", eventId(columnId));
        column.addProperty("columnIndex", index);
        JsonArray columns = new JsonArray();
        columns.add(column);
        JsonObject sheetData = new JsonObject();
        sheetData.add("columns", columns);
        JsonObject data = new JsonObject();
        data.add("sheetData", sheetData);
        fireEvent(sheet, actionType, data, origin);
    }

    /** Hands a grid event (its action, the sheet, the time and its data) to the listener. */
    private void fireEvent(JsonObject sheet, String actionType, JsonObject data, String origin) {
        JsonObject event = new JsonObject();
        event.addProperty("actionType", actionType);
        event.addProperty("gridId", eventId(sheet.get("id")));
        // The time is the current instant in ISO-8601 UTC form. The listener gets the numeric
        // sheet id, while gridId holds the event form of that id.
        event.addProperty("dateTime", java.time.Instant.now().toString());
        event.add("data", data);
        rowEventListener.onRowEvent(sheet.get("id").getAsLong(), origin, event);
    }

    /** A cell value in the events' form: cellType plus dataString or dataNumeric. */
    static JsonObject eventCellValue(JsonObject column, JsonElement value) {
        // Types not listed, such as TEXT_NUMBER, MULTI_CONTACT_LIST and PREDECESSOR, map to TEXT,
        // and so does a missing column.
        String type = column == null || !column.has("type") ? "TEXT_NUMBER" : column.get("type").getAsString();
        String cellType;
        switch (type) {
            case "CHECKBOX": cellType = "CHECKBOX"; break;
            case "DATE": cellType = "DATE"; break;
            case "DATETIME": cellType = "DATETIME"; break;
            case "ABSTRACT_DATETIME": cellType = "ABSTRACTDATETIME"; break;
            case "PICKLIST": cellType = "PICKLIST"; break;
            case "MULTI_PICKLIST": cellType = "MULTIPICKLIST"; break;
            case "CONTACT_LIST": cellType = "USERREF"; break;
            case "DURATION": cellType = "DURATION"; break;
            default: cellType = "TEXT";
        }
        JsonObject current = new JsonObject();
        current.addProperty("cellType", cellType);
        // An empty value gives only the cellType.
        if (value == null || value.isJsonNull()) {
            return current;
        }
        if (value.isJsonObject()) {
            // Object values are tested in order: a contact gives its email with dataNumeric "1", a
            // multi-value gives the JSON text of values, a value field gives dataNumeric, a
            // duration gives the short-key form, and anything else gives its JSON text.
            JsonObject object = value.getAsJsonObject();
            if (object.has("email")) {
                current.addProperty("dataString", object.get("email").getAsString());
                current.addProperty("dataNumeric", "1");
            } else if (object.has("values")) {
                current.addProperty("dataString", object.get("values").toString());
            } else if (object.has("value")) {
                current.addProperty("dataNumeric", object.get("value").getAsString());
            } else if ("DURATION".equals(cellType)) {
                current.addProperty("dataString", eventDuration(object).toString());
            } else {
                current.addProperty("dataString", object.toString());
            }
        } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
            // Booleans become "1" or "0", and numbers keep their own text.
            current.addProperty("dataNumeric", value.getAsBoolean() ? "1" : "0");
        } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            current.addProperty("dataNumeric", value.getAsString());
        } else {
            current.addProperty("dataString", value.getAsString());
        }
        return current;
    }

    /** A stored duration as an event's cell carries it: amounts under w, d, h, m, s, ms (negative when the
     *  duration is), e 1 when elapsed. */
    private static JsonObject eventDuration(JsonObject duration) {
        // Only the units present are written. For example, {"days":2,"hours":3,"negative":true}
        // gives {"d":-2.0,"h":-3.0}.
        JsonObject event = new JsonObject();
        String[][] keys = {{"weeks", "w"}, {"days", "d"}, {"hours", "h"}, {"minutes", "m"}, {"seconds", "s"}, {"milliseconds", "ms"}};
        boolean negative = duration.has("negative") && duration.get("negative").getAsBoolean();
        for (String[] key : keys) {
            if (duration.has(key[0])) {
                double amount = duration.get(key[0]).getAsDouble();
                event.addProperty(key[1], negative ? -amount : amount);
            }
        }
        if (duration.has("elapsed") && duration.get("elapsed").getAsBoolean()) {
            event.addProperty("e", 1);
        }
        return event;
    }

    // endregion

    /** An error the server answers with, as the app's ErrorResponse {errorCode, message, refId}. */
    static final class StubException extends RuntimeException {
        /**
         * httpStatus is the response status. errorCode is 0 for errors built with a string code.
         */
        final int httpStatus;
        final int errorCode;
        private final JsonObject stringCodeBody;

        StubException(int httpStatus, int errorCode, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.errorCode = errorCode;
            this.stringCodeBody = null;
        }

        /** An error with a string code: {code, message, details}. */
        StubException(int httpStatus, String code, String message, JsonObject details) {
            // The body is built once here. A null details value is stored as JSON null.
            super(message);
            this.httpStatus = httpStatus;
            this.errorCode = 0;
            this.stringCodeBody = new JsonObject();
            stringCodeBody.addProperty("code", code);
            stringCodeBody.addProperty("message", message);
            stringCodeBody.add("details", details);
        }

        JsonObject body() {
            // A string-code error always returns the same body object. A numeric error gets a new
            // body on each call, with a refId taken from the hex of System.nanoTime, so the refId
            // differs between calls.
            if (stringCodeBody != null) {
                return stringCodeBody;
            }
            JsonObject body = new JsonObject();
            body.addProperty("errorCode", errorCode);
            body.addProperty("message", getMessage());
            body.addProperty("refId", Long.toHexString(System.nanoTime()));
            return body;
        }
    }
}
