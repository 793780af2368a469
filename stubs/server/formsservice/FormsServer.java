package formsservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the forms web service (cms.app-portal.example / cms.forms-app.example) that the app
 * talks to: a JDK HTTP server on 127.0.0.1 with a free port. It keeps users, the folder/document
 * tree, submissions and change timestamps (epoch seconds) in memory and answers the app's
 * endpoints under {@code /api/} from that state; files are served under {@code /files/}. Tests and
 * the start launcher set up and inspect the state through the public methods.
 */
public class FormsServer {

    /** A user account. */
    public static class User {
        public int id;
        public String email, username, password, token, fullName, phoneNumber;
        public String role = "user", timezone = "UTC";
        public int createdAt, updatedAt, lastActivity;
        public boolean termsAccepted, enabled = true, paid;
        public List<String> emailNotificationList = new ArrayList<>();
    }

    /** A folder ("directory") or a file of the document tree. */
    public static class Doc {
        public String id, displayName, fileName, parentId;
        public boolean folder, template;
        public int createdAt, fileChangedAt;
        public final List<Doc> items = new ArrayList<>();
        /** File contents per revision; revision n is {@code revisions.get(n - 1)}. */
        public final List<byte[]> revisions = new ArrayList<>();
        public boolean requiredDailySubmission;
        public String serialNumber;
        public List<String> notificationEmails = new ArrayList<>();
        public List<String> requiredFields = new ArrayList<>();

        public int revNumber() {
            return revisions.size();
        }
    }

    /** An uploaded PDF with its query data and, once saved, its form data. */
    public static class Submission {
        public String id, templateId, latitude, longitude, comment, pdfData;
        public User user;
        public int revNumber, numberOfAttachment, pages, date;
        public byte[] pdf;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private final List<Doc> roots = new ArrayList<>();
    private final Map<String, Submission> submissions = new LinkedHashMap<>();
    private final Map<String, Integer> deletions = new LinkedHashMap<>();
    private final List<JsonObject> lists = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    private int nextId = 1;
    /** Change stamps are never below this, i.e. later than every timestamp already handed out. */
    private int floor;
    private HttpServer http;
    private ExecutorService executor;

    public FormsServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "forms-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String getApiPrefix() {
        return base() + "api/";
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- Java API for tests and the launcher ----

    public synchronized User addUser(String email, String password, String fullName) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.username = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        u.password = password;
        u.fullName = fullName;
        u.phoneNumber = "";
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.createdAt = u.updatedAt = stamp();
        users.put(email, u);
        return u;
    }

    public synchronized User user(String email) {
        return users.get(email);
    }

    public synchronized void setPaid(String email, boolean paid) {
        users.get(email).paid = paid;
    }

    public synchronized void setEnabled(String email, boolean enabled) {
        users.get(email).enabled = enabled;
    }

    public synchronized boolean termsAccepted(String email) {
        return users.get(email).termsAccepted;
    }

    /** Changes the user's data; the next sync reports it as changed data. */
    public synchronized void changeUser(String email, String fullName, String phoneNumber, String... notificationEmails) {
        User u = users.get(email);
        u.fullName = fullName;
        u.phoneNumber = phoneNumber;
        u.emailNotificationList = new ArrayList<>(Arrays.asList(notificationEmails));
        u.updatedAt = stamp();
    }

    public synchronized void addList(String nameDisplay, String nameShortcode, String... items) {
        JsonObject list = new JsonObject();
        list.addProperty("id", lists.size() + 1);
        list.addProperty("name_display", nameDisplay);
        list.addProperty("name_shortcode", nameShortcode);
        list.add("items", strings(Arrays.asList(items)));
        lists.add(list);
    }

    /** Adds a folder under parentId, or at the top level when parentId is null. */
    public synchronized Doc addFolder(String parentId, String displayName) {
        Doc d = newDoc(parentId, displayName);
        d.folder = true;
        return d;
    }

    /** Adds a template (revision 1) whose file is a fillable PDF made for it. */
    public synchronized Doc addTemplate(String parentId, String displayName) {
        Doc d = addFile(parentId, displayName, displayName + ".pdf", TemplatePdf.make(displayName, 1));
        d.template = true;
        d.requiredFields.add(TemplatePdf.TEXT_FIELD);
        return d;
    }

    /** Adds a plain (non-template) file with the given content. */
    public synchronized Doc addFile(String parentId, String displayName, String fileName, byte[] content) {
        Doc d = newDoc(parentId, displayName);
        d.fileName = fileName;
        d.revisions.add(content);
        d.fileChangedAt = d.createdAt;
        return d;
    }

    /** Gives the template a new revision with a newly made file. */
    public synchronized void newRevision(String templateId) {
        Doc d = docs.get(templateId);
        d.revisions.add(TemplatePdf.make(d.displayName, d.revNumber() + 1));
        d.fileChangedAt = stamp();
    }

    /** Deletes a file (or a folder with everything in it); the next sync reports the ids. */
    public synchronized void deleteFile(String id) {
        Doc d = docs.get(id);
        (d.parentId == null ? roots : docs.get(d.parentId).items).remove(d);
        forget(d);
    }

    private void forget(Doc d) {
        docs.remove(d.id);
        deletions.put(d.id, stamp());
        d.items.forEach(this::forget);
    }

    public synchronized Doc doc(String id) {
        return docs.get(id);
    }

    public synchronized List<String> resetRequests() {
        return new ArrayList<>(resetRequests);
    }

    public synchronized List<Submission> submissions() {
        return new ArrayList<>(submissions.values());
    }

    /** The demo account demo@forms.example / demo1234 with two folders of templates. */
    public synchronized User seedDemo() {
        User u = addUser("demo@forms.example", "demo1234", "Demo User");
        addList("Sites", "sites", "North yard", "South yard");
        Doc daily = addFolder(null, "Daily Forms");
        addTemplate(daily.id, "Vehicle Check");
        addTemplate(daily.id, "Site Inspection");
        Doc safety = addFolder(null, "Safety");
        addTemplate(safety.id, "Incident Report");
        addTemplate(safety.id, "Toolbox Talk");
        return u;
    }

    private Doc newDoc(String parentId, String displayName) {
        Doc d = new Doc();
        d.id = String.valueOf(nextId++);
        d.displayName = displayName;
        d.parentId = parentId;
        d.createdAt = stamp();
        docs.put(d.id, d);
        (parentId == null ? roots : docs.get(parentId).items).add(d);
        return d;
    }

    private int stamp() {
        return Math.max(now(), floor);
    }

    private void handedOut(int timestamp) {
        floor = Math.max(floor, timestamp + 1);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject answer;
        byte[] file = null;
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            byte[] body = read(ex.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    file = file(path.substring("/files/".length()));
                    answer = file == null ? error(404, "File not found") : null;
                } else if (path.startsWith("/api/")) {
                    answer = api(path.substring("/api/".length()), ex, body);
                } else {
                    answer = error(404, "Not found");
                }
            }
        } catch (RuntimeException e) {
            answer = error(400, "Bad request: " + e);
        }
        if (answer != null && answer.has("code")) {
            code = answer.remove("code").getAsInt();
        }
        byte[] body = file != null ? file : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : "application/json");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject api(String name, HttpExchange ex, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String expected = name.equals("resetpassword") || name.equals("accept-terms") ? "GET" : "POST";
        if (!method.equals(expected)) {
            return error(405, "Method not allowed");
        }
        if (name.equals("login")) {
            return login(json(body));
        } else if (name.equals("resetpassword")) {
            String email = query.get("email");
            resetRequests.add(email);
            return users.containsKey(email)
                    ? message("success", "A reset password link was sent to " + email)
                    : error(404, "No account with this e-mail address");
        }
        User u = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        for (User candidate : users.values()) {
            if (auth != null && auth.equals("Bearer " + candidate.token)) {
                u = candidate;
            }
        }
        if (u == null) {
            return error(401, "Unauthorized");
        }
        u.lastActivity = now();
        switch (name) {
            case "accept-terms":
                u.termsAccepted = true;
                return message("success", "Terms accepted");
            case "user-status": {
                JsonObject data = new JsonObject();
                data.addProperty("isEnabled", u.enabled);
                data.addProperty("isPaymentOk", u.paid);
                return success(data);
            }
            case "sync":
                return sync(u, json(body));
            case "upload-file":
                return upload(u, query, ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "save-submission-data": {
                JsonObject request = json(body);
                Submission s = submissions.get(request.get("id").getAsString());
                if (s == null) {
                    return error(404, "Unknown submission");
                }
                s.pdfData = request.get("pdfData").getAsString();
                return message("success", "Submission data saved");
            }
            default:
                return error(404, "Not found");
        }
    }

    private JsonObject login(JsonObject request) {
        String name = request.get("username").getAsString();
        String password = request.get("password").getAsString();
        for (User u : users.values()) {
            if ((u.email.equalsIgnoreCase(name) || u.username.equals(name)) && u.password.equals(password)) {
                u.lastActivity = now();
                handedOut(now());
                JsonObject data = new JsonObject();
                data.add("user", user(u));
                JsonArray jsonLists = new JsonArray();
                lists.forEach(jsonLists::add);
                data.add("lists", jsonLists);
                data.add("documents", documents(roots, null));
                return success(data);
            }
        }
        return error(401, "Invalid e-mail or password");
    }

    private JsonObject sync(User u, JsonObject request) {
        int dataSince = request.get("dataLastUpdate").getAsInt();
        int filesSince = request.get("filesLastUpdate").getAsInt();
        int deletionSince = request.get("filesLastDeletion").getAsInt();
        int dataAt = Math.max(dataSince, u.updatedAt);
        for (Submission s : submissions.values()) {
            dataAt = Math.max(dataAt, s.date);
        }
        int filesAt = filesSince;
        for (Doc d : docs.values()) {
            filesAt = Math.max(filesAt, Math.max(d.createdAt, d.fileChangedAt));
        }
        int deletedAt = deletionSince;
        JsonArray deleted = new JsonArray();
        for (Map.Entry<String, Integer> e : deletions.entrySet()) {
            if (e.getValue() > deletionSince) {
                deleted.add(e.getKey());
                deletedAt = Math.max(deletedAt, e.getValue());
            }
        }
        handedOut(Math.max(dataAt, Math.max(filesAt, deletedAt)));
        JsonObject data = new JsonObject();
        data.addProperty("isUserEnabled", u.enabled);
        JsonObject check = new JsonObject();
        check.addProperty("dataHasChanged", dataAt > dataSince);
        check.add("dataLastChangedAt", timestamp(dataAt));
        data.add("dataChangeCheck", check);
        check = new JsonObject();
        check.addProperty("filesHaveChanged", filesAt > filesSince);
        check.add("filesLastChangedAt", timestamp(filesAt));
        data.add("filesChangeCheck", check);
        check = new JsonObject();
        check.addProperty("filesHaveBeenDeleted", deleted.size() > 0);
        check.add("deletedFiles", deleted);
        check.add("filesLastDeletedAt", timestamp(deletedAt));
        data.add("filesDeletionCheck", check);
        JsonObject updated = new JsonObject();
        updated.add("user", user(u));
        updated.add("documents", documents(roots, filesSince));
        data.add("updatedData", updated);
        return success(data);
    }

    private JsonObject upload(User u, Map<String, String> query, String contentType, byte[] body) {
        Doc template = docs.get(query.get("id"));
        byte[] pdf = part(contentType, body, "test");
        if (template == null || !template.template) {
            return error(404, "Unknown template");
        } else if (pdf == null) {
            return error(400, "No file part \"test\"");
        }
        Submission s = new Submission();
        s.id = String.valueOf(nextId++);
        s.templateId = template.id;
        s.user = u;
        s.revNumber = template.revNumber();
        s.latitude = query.getOrDefault("lat", "");
        s.longitude = query.getOrDefault("lon", "");
        s.comment = query.getOrDefault("msg", "");
        s.numberOfAttachment = Integer.parseInt(query.getOrDefault("att", "0"));
        s.pages = Integer.parseInt(query.getOrDefault("pge", "0"));
        s.date = stamp();
        s.pdf = pdf;
        submissions.put(s.id, s);
        JsonObject file = new JsonObject();
        file.addProperty("id", s.id);
        file.addProperty("templateId", s.templateId);
        file.addProperty("revNumber", s.revNumber);
        file.addProperty("url", url(s));
        file.addProperty("date", date(s.date));
        file.addProperty("numberOfAttachment", s.numberOfAttachment);
        file.addProperty("comment", s.comment);
        file.addProperty("longitude", s.longitude);
        file.addProperty("latitude", s.latitude);
        JsonObject data = new JsonObject();
        data.add("submittedFile", file);
        JsonObject answer = success(data);
        answer.addProperty("status", "uploadedSuccessfully");
        return answer;
    }

    /** Files: {@code t/<docId>/<rev>/<fileName>} and {@code s/<submissionId>/<name>}. */
    private byte[] file(String path) {
        String[] p = path.split("/");
        if (p.length == 4 && p[0].equals("t") && docs.containsKey(p[1])) {
            Doc d = docs.get(p[1]);
            int rev = Integer.parseInt(p[2]);
            return p[3].equals(d.fileName) && rev >= 1 && rev <= d.revNumber() ? d.revisions.get(rev - 1) : null;
        } else if (p.length == 3 && p[0].equals("s") && submissions.containsKey(p[1])) {
            return submissions.get(p[1]).pdf;
        }
        return null;
    }

    // ---- JSON of the state ----

    private JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("role", u.role);
        o.addProperty("email", u.email);
        o.addProperty("timezone", u.timezone);
        o.addProperty("fullName", u.fullName);
        o.addProperty("phoneNumber", u.phoneNumber);
        o.addProperty("createdAt", u.createdAt);
        o.addProperty("updatedAt", u.updatedAt);
        o.addProperty("lastActivity", u.lastActivity);
        o.addProperty("terms_accepted", u.termsAccepted);
        o.add("emailNotificationList", strings(u.emailNotificationList));
        o.addProperty("token", u.token);
        return o;
    }

    /** The tree; with filesSince set, files carry fileHasChanged / fileIsNew against it. */
    private JsonArray documents(List<Doc> list, Integer filesSince) {
        JsonArray array = new JsonArray();
        for (Doc d : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("displayName", d.displayName);
            o.addProperty("type", d.folder ? "directory" : "file");
            o.addProperty("createdAt", d.createdAt);
            o.addProperty("updatedAt", Math.max(d.createdAt, d.fileChangedAt));
            o.add("documentDetails", d.folder ? JsonNull.INSTANCE : details(d, filesSince));
            o.add("items", d.folder ? documents(d.items, filesSince) : JsonNull.INSTANCE);
            array.add(o);
        }
        return array;
    }

    private JsonObject details(Doc d, Integer filesSince) {
        JsonObject o = new JsonObject();
        o.addProperty("fileName", d.fileName);
        o.addProperty("isTemplate", d.template);
        o.addProperty("revNumber", String.valueOf(d.revNumber()));
        o.addProperty("url", base() + "files/t/" + d.id + "/" + d.revNumber() + "/" + encode(d.fileName));
        o.addProperty("size", String.valueOf(d.revisions.get(d.revNumber() - 1).length));
        if (filesSince != null) {
            o.addProperty("fileIsNew", d.createdAt > filesSince);
            o.addProperty("fileHasChanged", d.createdAt <= filesSince && d.fileChangedAt > filesSince);
        }
        if (!d.template) {
            // A plain file's details carry no template: the app reads the template's part only
            // from an object.
            o.addProperty("templateDetails", false);
            return o;
        }
        JsonObject t = new JsonObject();
        t.addProperty("required_daily_submission", d.requiredDailySubmission);
        t.add("global_notification_email_list", strings(d.notificationEmails));
        t.addProperty("serialNumber", d.serialNumber);
        t.add("required_fields", strings(d.requiredFields));
        JsonArray history = new JsonArray();
        for (Submission s : submissions.values()) {
            if (s.templateId.equals(d.id)) {
                JsonObject h = new JsonObject();
                h.addProperty("id", s.id);
                JsonObject by = new JsonObject();
                by.addProperty("id", String.valueOf(s.user.id));
                by.addProperty("name", s.user.fullName);
                h.add("submittedBy", by);
                h.addProperty("revNumber", s.revNumber);
                h.add("latitude", location(s.latitude));
                h.add("longitude", location(s.longitude));
                h.addProperty("comment", s.comment);
                h.addProperty("hasAttachment", s.numberOfAttachment > 0);
                h.addProperty("numberOfAttachment", s.numberOfAttachment);
                h.addProperty("date", date(s.date));
                h.addProperty("templateName", d.displayName);
                h.addProperty("url", url(s));
                h.addProperty("size", s.pdf.length);
                h.addProperty("jsonData", s.pdfData);
                history.add(h);
            }
        }
        t.add("submissionHistory", history);
        o.add("templateDetails", t);
        return o;
    }

    /** A missing location (sent empty or as the text "null") is answered as JSON null. */
    private static JsonElement location(String value) {
        return value.isEmpty() || value.equals("null") ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }

    private String url(Submission s) {
        return base() + "files/s/" + s.id + "/" + encode(docs.containsKey(s.templateId)
                ? docs.get(s.templateId).fileName : "submission.pdf");
    }

    /** The app's date form, "dd-MM-yyyy HH:mm" (24-hour). */
    private static String date(int epochSeconds) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date(epochSeconds * 1000L));
    }

    private static JsonObject timestamp(int t) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", t);
        return o;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static JsonObject success(JsonObject data) {
        JsonObject o = message("success", null);
        o.add("data", data);
        return o;
    }

    private static JsonObject message(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = message("error", message);
        o.addProperty("code", code);
        return o;
    }

    // ---- request parsing ----

    private static JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? Collections.<String>emptyList() : Arrays.asList(raw.split("&"))) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** The content of the multipart/form-data part with the given name, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String delimiter = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            start = next + 2;
        }
        return null;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
