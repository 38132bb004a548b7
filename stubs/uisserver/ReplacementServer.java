/*
 * Replacement for the servers the app talks to: the central UIS service (GetUniversities), each
 * university's student service (StudentService.asmx, SOAP 1.2), the Graph-style "me" endpoint of
 * the Office 365 sign-in, and the social sign-in providers that SocialHelper reads from
 * assets/social.json. Plain Java (JDK HttpServer + Gson); it works from the data file it ships,
 * uisserver/data.json on the class path, and keeps tokens and changes in memory.
 */
package uisserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Routes, all on one port: POST to any other path is SOAP, dispatched on the operation element;
 * GET /me or /v1.0/me is the Graph-style user; /social/{provider}/authorize, token, profile,
 * status, share and done are the sign-in providers; /news/{UniversityID} is a news page and
 * /images/{name}.png a placeholder picture.
 */
public class ReplacementServer {
    public static final String PROPERTY_AUTH_CODE = "uisserver.authCode";
    public static final String PROPERTY_TOKEN_LIFETIME = "uisserver.tokenLifetime";
    public static final String DEFAULT_AUTH_CODE = "YOUR_AUTHENTICATION_CODE";
    public static final long DEFAULT_TOKEN_LIFETIME = 3600;

    private static final List<String> OPERATIONS = Arrays.asList("GetUniversities", "Login", "LoginEmail",
            "GetStudentInfo", "GetMessages", "MessageReceived", "GetStudentStudyPrograms", "GetStudentProgramCurriculums",
            "GetPlanedStudyUnits", "GetScheduleStudyUnits", "GetStudentScheduleWeekFulls", "GetStudentExamSchedule",
            "GetStudentScores", "GetStudentScoreDetails", "GetStudentTransactions");
    // Byte for byte the prefix that ApiHelper.getTaskConverter and CoreApiHelper.TASK_CONVERTER cut.
    private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
    private static final String ENVELOPE_END = "</soap:Body></soap:Envelope>";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String COOKIE = "uis_sid";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final int WEEKS_BEFORE = 4;
    private static final int WEEKS_AFTER = 8;
    // Nulls are written, so that an error reply keeps its "responseData" key: Task wraps a reply
    // without that key under it, and its errorMessage would be lost.
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mAuthCode;
    private final long mLifetime;
    private final String mBaseUrl;
    private final JsonObject mData;
    // SOAP tokens, bearer tokens, authorization codes and the providers' sign-in cookies.
    private final Map<String, Grant> mSessions = new ConcurrentHashMap<>();
    private final Map<String, Grant> mAccessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> mCodes = new ConcurrentHashMap<>();
    private final Map<String, Grant> mCookies = new ConcurrentHashMap<>();
    private final Map<String, Integer> mPostCounts = new HashMap<>();

    private static class Grant {
        final String studentId;
        final long expires;
        final String clientId;
        final String redirectUri;

        Grant(String studentId, long expires, String clientId, String redirectUri) {
            this.studentId = studentId;
            this.expires = expires;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
        }
    }

    public ReplacementServer(int port, String authCode, long tokenLifetimeSeconds) throws IOException {
        mAuthCode = authCode;
        mLifetime = tokenLifetimeSeconds;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        InputStream in = ReplacementServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IOException("uisserver/data.json is not on the class path");
        }
        mData = new JsonParser().parse(new String(readAll(in), "UTF-8").replace("{base}", mBaseUrl)).getAsJsonObject();
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "uisserver");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on port (0 picks a free one) with the settings of the system properties
     * uisserver.authCode and uisserver.tokenLifetime (seconds).
     */
    public static ReplacementServer start(int port) throws IOException {
        return start(port, System.getProperty(PROPERTY_AUTH_CODE, DEFAULT_AUTH_CODE),
                Long.parseLong(System.getProperty(PROPERTY_TOKEN_LIFETIME, "" + DEFAULT_TOKEN_LIFETIME)));
    }

    public static ReplacementServer start(int port, String authCode, long tokenLifetimeSeconds) throws IOException {
        ReplacementServer server = new ReplacementServer(port, authCode, tokenLifetimeSeconds);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server at " + server.getBaseUrl() + " (student service "
                + server.getBaseUrl() + "/StudentService.asmx, me " + server.getBaseUrl() + "/v1.0/me/)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/social/")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                if ("POST".equals(ex.getRequestMethod())) {
                    q.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
                }
                synchronized (this) {
                    social(ex, path.split("/"), q);
                }
            } else if (path.matches("(/v1\\.0)?/me/?")) {
                graphMe(ex);
            } else if (path.startsWith("/news/")) {
                news(ex, path.substring(6));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if ("POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Any exception thrown in a handler comes back as HTTP 500 with the exception's
                // text as plain text, SOAP requests included. An ASP.NET web service answers an
                // unhandled exception with a SOAP fault envelope instead.
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (IOException started) {
                // The reply had begun already.
            }
        } finally {
            ex.close();
        }
    }

    // ---- SOAP: central service and student service ----

    private void soap(HttpExchange ex) throws IOException {
        Element op = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Not namespace-aware: prefixes are cut off by localName, and undeclared ones pass.
            NodeList all = factory.newDocumentBuilder().parse(new ByteArrayInputStream(readAll(ex.getRequestBody()))).getElementsByTagName("*");
            for (int i = 0; i < all.getLength() && op == null; i++) {
                op = OPERATIONS.contains(localName(all.item(i))) ? (Element) all.item(i) : null;
            }
        } catch (Exception e) {
            // Not XML: answered by the fault below.
        }
        if (op == null) {
            send(ex, 400, "application/soap+xml; charset=utf-8", ENVELOPE_START + "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value>"
                    + "</soap:Code><soap:Reason><soap:Text xml:lang=\"en\">No known operation in the request</soap:Text></soap:Reason></soap:Fault>" + ENVELOPE_END);
            return;
        }
        String name = localName(op);
        Map<String, String> params = new HashMap<>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(localName(n), n.getTextContent().trim());
            }
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(name, params);
        }
        // Gson escapes <, > and & (HTML-safe) and ascii() the rest, so the JSON is plain text in
        // the XML element whatever charset the app's reader assumes.
        send(ex, 200, "application/soap+xml; charset=utf-8", ENVELOPE_START + "<" + name + "Response xmlns=\"http://tempuri.org/\"><"
                + name + "Result>" + ascii(GSON.toJson(reply)) + "</" + name + "Result></" + name + "Response>" + ENVELOPE_END);
    }

    private static String localName(Node node) {
        return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
    }

    private JsonObject answer(String op, Map<String, String> p) {
        if (!mAuthCode.equals(p.get("authenticationCode"))) {
            return reply("ERROR", "Mã xác thực không hợp lệ!", null);
        }
        if (op.equals("GetUniversities")) {
            return ok("University", universities());
        } else if (op.equals("Login") || op.equals("LoginEmail")) {
            JsonObject student = op.equals("Login") ? find(mData.getAsJsonArray("students"), "StudentID", p.get("username")) : findEmail(p.get("Email"));
            if (student == null || (op.equals("Login") && !str(student, "Password").equals(p.get("pw")))) {
                return reply("ERROR", op.equals("Login") ? "Mã sinh viên hoặc mật khẩu không đúng!" : "Không có sinh viên nào dùng email này!", null);
            }
            JsonObject user = new JsonObject();
            user.addProperty("token", issue(mSessions, str(student, "StudentID"), null, null));
            user.addProperty("StudentID", str(student, "StudentID"));
            user.addProperty("StudentName", str(student, "StudentName"));
            return reply("OK", "", user);
        }
        // Every other operation needs a live token of the student it asks about.
        String studentId = p.get("studentId");
        if (op.equals("GetStudentTransactions") && studentId != null && studentId.startsWith("sv")) {
            studentId = studentId.substring(2);
        }
        Grant grant = live(mSessions, p.get("tokenKey"));
        if (grant == null) {
            // An empty errorMessage: the app's converter writes TOKEN_TIMEOUT into it.
            return reply("TOKEN_TIMEOUT", "", null);
        } else if (!grant.studentId.equals(studentId)) {
            return reply("ERROR", "Không có quyền xem dữ liệu của sinh viên này!", null);
        }
        JsonObject student = find(mData.getAsJsonArray("students"), "StudentID", studentId);
        switch (op) {
            case "GetStudentInfo":
                return ok("StudentInfo", array(Arrays.asList(strip(student.deepCopy(), "Password", "Registered"))));
            case "GetMessages":
                return ok("Message", rows("messages", studentId));
            case "MessageReceived":
                for (JsonElement e : mData.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (studentId.equals(str(m, "StudentID")) && str(m, "MessageID").equals(p.get("messageId"))) {
                        m.addProperty("IsRead", 1);
                        return ok("Message", array(Arrays.asList(strip(m.deepCopy(), "StudentID"))));
                    }
                }
                return reply("ERROR", "Không tìm thấy tin nhắn!", null);
            case "GetStudentStudyPrograms":
                return ok("StudyProgram", rows("studyPrograms", studentId));
            case "GetStudentProgramCurriculums":
                List<JsonObject> semesters = program(studentId, "curricula", p.get("studyProgramId"));
                String semesterId = p.get("semesterId");
                semesters.removeIf(s -> semesterId != null && semesterId.length() > 0 && !semesterId.equals(str(s, "SemesterID")));
                return ok("StudentStudyProgram", array(semesters));
            case "GetPlanedStudyUnits":
                List<JsonObject> units = program(studentId, "plannedStudyUnits", p.get("studyProgramId"));
                for (JsonObject unit : units) {
                    JsonArray contents = new JsonArray();
                    for (JsonElement id : unit.getAsJsonArray("StudyUnits")) {
                        JsonObject content = new JsonObject();
                        content.addProperty("StudyUnitID", id.getAsString());
                        content.addProperty("IsRegisted", classes(student, id.getAsString()).stream().anyMatch(c -> c.get("IsRegisted").getAsInt() == 1) ? 1 : 0);
                        contents.add(content);
                    }
                    unit.add("StudyUnits", contents);
                }
                return ok("PlanedStudyUnits", array(units));
            case "GetScheduleStudyUnits":
                return ok("ScheduleStudyUnits", array(classes(student, p.get("studyUnitId"))));
            case "GetStudentScheduleWeekFulls":
                return ok("StudentScheduleWeek", weeks(student));
            case "GetStudentExamSchedule":
                return ok("StudentExamSchedule", exams(studentId, "1".equals(p.get("getAll"))));
            case "GetStudentScores":
                JsonArray scores = rows("scores", studentId);
                for (JsonElement e : scores) {
                    boolean detailed = details(studentId, str(e.getAsJsonObject(), "CurriculumID")).size() > 0;
                    e.getAsJsonObject().addProperty("IsHaveAssignment", detailed ? "1" : "0");
                }
                return ok("StudentScore", terms(scores, "Score"));
            case "GetStudentScoreDetails":
                return ok("StudentScoreDetail", details(studentId, p.get("studyUnitID")));
            default:
                return ok("StudentTransactions", terms(rows("transactions", studentId), "Transactions"));
        }
    }

    private static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", code);
        reply.addProperty("errorMessage", message);
        reply.add("responseData", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return reply("OK", "", data);
    }

    /**
     * Each university names this server as its student service (ApiHelper cuts the lowercased
     * "/studentservice.asmx" off to get the end point) and its news page.
     */
    private JsonArray universities() {
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("universities")) {
            JsonObject u = strip(e.getAsJsonObject().deepCopy(), "News");
            u.addProperty("StudentService", mBaseUrl + "/StudentService.asmx");
            u.addProperty("NewsUrl", mBaseUrl + "/news/" + str(u, "UniversityID"));
            list.add(u);
        }
        return list;
    }

    /**
     * The rows of a table for one study programme, none when it is not one of the student's.
     */
    private List<JsonObject> program(String studentId, String table, String programId) {
        if (find(rows("studyPrograms", studentId), "StudyProgramID", programId) == null) {
            return new ArrayList<>();
        }
        List<JsonObject> list = select(table, "StudyProgramID", programId);
        list.forEach(row -> row.remove("StudyProgramID"));
        return list;
    }

    /**
     * The classes of a study unit, each with the number of students registered in it and whether
     * this student is one of them.
     */
    private List<JsonObject> classes(JsonObject student, String studyUnitId) {
        List<JsonObject> list = select("scheduleStudyUnits", "StudyUnitID", studyUnitId);
        for (JsonObject c : list) {
            String id = str(c, "ScheduleStudyUnitID");
            int count = 0;
            for (JsonElement s : mData.getAsJsonArray("students")) {
                count += registered(s.getAsJsonObject(), id) ? 1 : 0;
            }
            c.addProperty("NumberOfStudents", count);
            c.addProperty("IsRegisted", registered(student, id) ? 1 : 0);
            strip(c, "StudyUnitID", "CurriculumName", "credits");
        }
        return list;
    }

    private static boolean registered(JsonObject student, String classId) {
        return student.has("Registered") && student.getAsJsonArray("Registered").contains(new JsonPrimitive(classId));
    }

    /**
     * The weekly timetable of the student's classes in every week (Monday to Sunday, DayOfWeek 1
     * is Monday) from WEEKS_BEFORE weeks before this one to WEEKS_AFTER weeks after it.
     */
    private JsonArray weeks(JsonObject student) {
        List<JsonObject> details = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("timetable")) {
            JsonObject c = find(mData.getAsJsonArray("scheduleStudyUnits"), "ScheduleStudyUnitID", str(e.getAsJsonObject(), "ScheduleStudyUnitID"));
            if (c != null && registered(student, str(c, "ScheduleStudyUnitID"))) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                s.addProperty("CurriculumName", str(c, "CurriculumName"));
                s.addProperty("ProfessorName", str(c, "ProfessorName"));
                s.add("credits", c.get("credits"));
                details.add(s);
            }
        }
        details.sort(Comparator.comparing((JsonObject s) -> s.get("DayOfWeek").getAsInt()).thenComparing(s -> minutes(str(s, "BeginTime"))));
        JsonArray list = new JsonArray();
        LocalDate today = LocalDate.now();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        for (int w = -WEEKS_BEFORE; w <= WEEKS_AFTER; w++) {
            LocalDate start = monday.plusWeeks(w);
            JsonObject week = new JsonObject();
            week.addProperty("Week", start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            week.addProperty("Year", "" + start.getYear());
            week.addProperty("StartDate", start.format(DATE));
            week.addProperty("EndDate", start.plusDays(6).format(DATE));
            week.addProperty("IsCurrentWeek", w == 0 ? 1 : 0);
            week.add("ScheduleDetails", array(details).deepCopy());
            list.add(week);
        }
        return list;
    }

    /**
     * Each exam is DaysFromToday days from today; without getAll, only today's and later ones.
     */
    private JsonArray exams(String studentId, boolean all) {
        LocalDate today = LocalDate.now();
        List<JsonObject> exams = new ArrayList<>();
        for (JsonElement e : rows("exams", studentId)) {
            LocalDate date = today.plusDays(e.getAsJsonObject().remove("DaysFromToday").getAsInt());
            if (all || !date.isBefore(today)) {
                e.getAsJsonObject().addProperty("ExamDate", date.format(DATE));
                exams.add(e.getAsJsonObject());
            }
        }
        exams.sort(Comparator.comparing((JsonObject e) -> LocalDate.parse(str(e, "ExamDate"), DATE)).thenComparing(e -> minutes(str(e, "ExamTime"))));
        return terms(array(exams), "ExamSchedule");
    }

    private JsonArray details(String studentId, String curriculumId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : rows("scoreDetails", studentId)) {
            if (str(e.getAsJsonObject(), "CurriculumID").equals(curriculumId)) {
                list.add(strip(e.getAsJsonObject(), "CurriculumID"));
            }
        }
        return list;
    }

    /**
     * Groups rows by TermID and YearStudy, terms in the order they first appear.
     */
    private static JsonArray terms(JsonArray rows, String listKey) {
        Map<String, JsonObject> terms = new LinkedHashMap<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String termId = row.remove("TermID").getAsString();
            String year = row.remove("YearStudy").getAsString();
            JsonObject term = terms.get(termId + "|" + year);
            if (term == null) {
                term = new JsonObject();
                term.addProperty("TermID", termId);
                term.addProperty("YearStudy", year);
                term.add(listKey, new JsonArray());
                terms.put(termId + "|" + year, term);
            }
            term.getAsJsonArray(listKey).add(row);
        }
        return array(new ArrayList<>(terms.values()));
    }

    /**
     * "7g30" (or "7h30") in minutes from midnight.
     */
    private static int minutes(String time) {
        String[] parts = time.split("[gh:]");
        return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }

    // ---- data and tokens ----

    /**
     * Copies of a table's rows of one student, without their StudentID.
     */
    private JsonArray rows(String table, String studentId) {
        List<JsonObject> list = select(table, "StudentID", studentId);
        list.forEach(row -> row.remove("StudentID"));
        return array(list);
    }

    private List<JsonObject> select(String table, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findEmail(String email) {
        for (JsonElement e : mData.getAsJsonArray("students")) {
            if (email != null && str(e.getAsJsonObject(), "Email").equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject strip(JsonObject object, String... keys) {
        for (String key : keys) {
            object.remove(key);
        }
        return object;
    }

    /**
     * Escapes every non-ASCII character as \\uXXXX; in JSON text they occur only inside strings.
     */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private String issue(Map<String, Grant> store, String studentId, String clientId, String redirectUri) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        store.put(token.toString(), new Grant(studentId, System.currentTimeMillis() + mLifetime * 1000, clientId, redirectUri));
        return token.toString();
    }

    private static Grant live(Map<String, Grant> store, String token) {
        Grant grant = token == null ? null : store.get(token);
        if (grant != null && grant.expires <= System.currentTimeMillis()) {
            store.remove(token);
            return null;
        }
        return grant;
    }

    private JsonObject studentOf(Grant grant) {
        return grant == null ? null : find(mData.getAsJsonArray("students"), "StudentID", grant.studentId);
    }

    // ---- Graph-style me, social providers, pages ----

    /**
     * The user a bearer token names: a token from /social/{provider}/token or /authorize, or, as
     * the com.lnikkila.oidc sign-in stand-in hands it out, the user's e-mail address itself.
     */
    private void graphMe(HttpExchange ex) throws IOException {
        String token = bearer(ex, new HashMap<>());
        JsonObject student = studentOf(live(mAccessTokens, token));
        student = student == null && token != null ? findEmail(token) : student;
        if (student == null) {
            json(ex, 401, error("InvalidAuthenticationToken", "Access Token not valid"));
            return;
        }
        JsonObject me = new JsonObject();
        // The id here is the student ID, and mail and userPrincipalName are both the stored e-mail
        // address. Microsoft Graph gives a user's object id, a GUID, as id and keeps mail and
        // userPrincipalName apart, so there they can differ.
        me.addProperty("id", str(student, "StudentID"));
        me.addProperty("displayName", str(student, "StudentName"));
        me.addProperty("userPrincipalName", str(student, "Email"));
        me.addProperty("mail", str(student, "Email"));
        me.addProperty("mobilePhone", str(student, "MobilePhone"));
        json(ex, 200, me);
    }

    private void social(HttpExchange ex, String[] path, Map<String, String> q) throws IOException {
        String provider = path.length > 2 ? path[2] : "";
        String action = path.length > 3 ? path[3] : "";
        if (!provider.matches("[a-z0-9]+")) {
            send(ex, 404, "text/plain", "Not found");
        } else if (action.equals("authorize")) {
            authorize(ex, provider, q);
        } else if (action.equals("token")) {
            token(ex, q);
        } else if (action.equals("profile") || action.equals("status")) {
            Grant grant = live(mAccessTokens, bearer(ex, q));
            JsonObject student = studentOf(grant);
            JsonObject reply = new JsonObject();
            if (student == null) {
                // The body holds OAuthException under code and has no type. A Facebook-style Graph
                // error puts OAuthException under type and a numeric value under code.
                json(ex, 401, error("OAuthException", "Invalid OAuth access token."));
                return;
            } else if (action.equals("profile")) {
                reply.addProperty("id", str(student, "StudentID"));
                reply.addProperty("name", str(student, "StudentName"));
                reply.addProperty("email", str(student, "Email"));
                reply.addProperty("picture", mBaseUrl + "/images/" + str(student, "StudentID") + ".png");
            } else {
                // A status post (SocialHelper sends "posts"): answered with the new post's id.
                reply.addProperty("id", post(grant.studentId));
            }
            json(ex, 200, reply);
        } else if (action.equals("share")) {
            // Google-style sharing of q.url by the user of the provider's sign-in cookie; it ends
            // on the page SocialHelper waits for.
            Grant session = live(mCookies, cookie(ex));
            if (session == null) {
                send(ex, 401, HTML, page("Chia sẻ", "<p>Bạn chưa đăng nhập.</p>"));
            } else {
                post(session.studentId);
                redirect(ex, "https://plus.google.com/");
            }
        } else if (action.equals("done")) {
            send(ex, 200, HTML, page("Đăng nhập", "<p>Đăng nhập xong.</p>"));
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    /**
     * The provider's sign-in page. With its cookie, or a right "email" and "password", it
     * redirects to redirect_uri: with the token in the fragment (response_type=token, or type=
     * user_agent on the facebook path, the Facebook-style flow) or with a one-time code.
     */
    private void authorize(HttpExchange ex, String provider, Map<String, String> q) throws IOException {
        JsonObject student = studentOf(live(mCookies, cookie(ex)));
        String message = "";
        String email = q.remove("email");
        String password = q.remove("password");
        if (student == null && email != null) {
            student = findEmail(email);
            if (student == null || !str(student, "Password").equals(password)) {
                student = null;
                message = "Email hoặc mật khẩu không đúng!";
            } else {
                String sid = issue(mCookies, str(student, "StudentID"), null, null);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/social/" + provider + "; HttpOnly");
            }
        }
        if (student == null) {
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"/social/" + provider + "/authorize\">");
            for (Map.Entry<String, String> e : q.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"").append(html(e.getValue())).append("\"/>");
            }
            form.append("<p>").append(html(message)).append("</p><p><input name=\"email\" type=\"email\" placeholder=\"Email\"/></p>")
                    .append("<p><input name=\"password\" type=\"password\" placeholder=\"Mật khẩu\"/></p><p><button type=\"submit\">Đăng nhập</button></p></form>");
            send(ex, 200, HTML, page("Đăng nhập " + provider, form.toString()));
            return;
        }
        String clientId = q.get("client_id");
        String redirectUri = q.get("redirect_uri");
        if (clientId == null || !mData.getAsJsonObject("clients").has(clientId) || redirectUri == null || redirectUri.length() == 0) {
            send(ex, 400, HTML, page("Lỗi", "<p>Ứng dụng hoặc địa chỉ chuyển hướng không hợp lệ.</p>"));
        } else if ("token".equals(q.get("response_type")) || (provider.equals("facebook") && "user_agent".equals(q.get("type")))) {
            // The fragment carries only access_token and expires_in. An OAuth 2.0 implicit-grant
            // reply also carries token_type and echoes back any state the request sent; this stub
            // drops state here and in the code redirect below.
            redirect(ex, redirectUri + "#access_token=" + issue(mAccessTokens, str(student, "StudentID"), clientId, null) + "&expires_in=" + mLifetime);
        } else {
            String code = issue(mCodes, str(student, "StudentID"), clientId, redirectUri);
            redirect(ex, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
        }
    }

    /**
     * grant_type authorization_code (code, client_id, client_secret, redirect_uri) or password
     * (username: the e-mail address, password, client_id, client_secret).
     */
    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        String clientId = q.get("client_id");
        JsonObject clients = mData.getAsJsonObject("clients");
        String studentId = null;
        if (clientId == null || !clients.has(clientId) || !clients.get(clientId).getAsString().equals(q.get("client_secret"))) {
            // Token errors, here and for invalid_grant below, come as an error object holding code
            // and message. An OAuth 2.0 token endpoint instead puts the error code as a string in
            // a top-level error field, with the text in error_description.
            json(ex, 401, error("invalid_client", "Unknown client or wrong secret"));
            return;
        } else if ("authorization_code".equals(q.get("grant_type"))) {
            // A code is good for one exchange.
            Grant grant = live(mCodes, q.get("code"));
            // A used code is removed, so a second exchange gets invalid_grant. The access token
            // issued from its first use stays live, whereas OAuth 2.0 asks the server to revoke
            // such tokens when it can.
            if (grant != null && mCodes.remove(q.get("code")) != null && clientId.equals(grant.clientId) && grant.redirectUri.equals(q.get("redirect_uri"))) {
                studentId = grant.studentId;
            }
        } else if ("password".equals(q.get("grant_type"))) {
            JsonObject student = findEmail(q.get("username"));
            studentId = student != null && str(student, "Password").equals(q.get("password")) ? str(student, "StudentID") : null;
        }
        if (studentId == null) {
            json(ex, 400, error("invalid_grant", "Unknown grant type, code or user"));
            return;
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", issue(mAccessTokens, studentId, clientId, null));
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", mLifetime);
        json(ex, 200, token);
    }

    private String post(String studentId) {
        mPostCounts.put(studentId, mPostCounts.getOrDefault(studentId, 0) + 1);
        return studentId + "_" + mPostCounts.get(studentId);
    }

    private void news(HttpExchange ex, String universityId) throws IOException {
        JsonObject university = find(mData.getAsJsonArray("universities"), "UniversityID", universityId);
        if (university == null) {
            send(ex, 404, HTML, page("Tin tức", "<p>Không có trường này.</p>"));
            return;
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonElement e : university.getAsJsonArray("News")) {
            body.append("<li>").append(html(e.getAsString())).append("</li>");
        }
        send(ex, 200, HTML, page("Tin tức - " + str(university, "UniversityName"), body.append("</ul>").toString()));
    }

    /**
     * A placeholder picture: one solid colour, chosen from the name.
     */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP helpers ----

    private static String bearer(HttpExchange ex, Map<String, String> q) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : q.get("access_token");
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : header == null ? new String[0] : header.split(";")) {
            if (part.trim().startsWith(COOKIE + "=")) {
                return part.trim().substring(COOKIE.length() + 1);
            }
        }
        return null;
    }

    /**
     * Form or query text; a leading "?", as SocialHelper's status post has, is skipped.
     */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.replaceFirst("^\\?", "").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static JsonObject error(String code, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.add("error", detail);
        return error;
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "</body></html>";
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", ascii(GSON.toJson(body)));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
