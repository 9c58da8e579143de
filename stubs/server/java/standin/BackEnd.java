// Stand-in for the app's back end (member registry, CISService.svc, photo upload, member web pages),
// serving on 127.0.0.1 from the data file stubs/server/data.json, held in memory and changed by the calls.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Runs a small HTTP server on the loopback address that answers the app's service calls from one
 * JSON document read at start-up. The constructor loads the data file, turns "_days" offsets into
 * dates, registers one Handler per call name, and only then starts the server. Each request is
 * routed by handle, under a lock on this object: CISService.svc paths go by their last segment to
 * a Handler, which gets the JSON body. Upload-form posts store decoded image bytes that are later
 * served back by path, and any other path gets an HTML echo page. The handlers read and change the
 * shared db object in memory, find rows with find and the s helper, and take ids from one shared
 * counter. Only the calls in OPEN_CALLS work without a known member_key, so a client must log in
 * first.
 */
public class BackEnd {

	/**
	 * Receives the parsed request body and returns whatever should be sent back. The caller uses
	 * toString, so a JSONArray or JSONObject goes out as JSON, and a plain String (as from
	 * SaveConditionsList) goes out as bare text.
	 */
	interface Handler { Object on(JSONObject q) throws Exception; }

	/**
	 * The one date format stored and compared everywhere: two-digit month, two-digit day and
	 * four-digit year, separated by slashes.
	 */
	static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	/**
	 * Twenty-four-hour hour and minute with no separator, used for request and completion times.
	 */
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HHmm");
	/**
	 * Status codes that open() treats as finished.
	 */
	static final List<String> DONE = List.of("CP", "C", "CA", "CF", "DA", "DF");
	/**
	 * rec_source values that GPSTracker stores as map markers rather than as plain events.
	 */
	static final List<String> MARKER_TYPES = List.of("PILOT", "BARHOLE", "LEAK_DETECTION", "VALVE", "INCIDENT");
	/**
	 * The only calls that call() runs without first finding the request's member_key among the
	 * members.
	 */
	static final List<String> OPEN_CALLS = List.of("MobileRegistration", "LoginDetail", "RegistrationDetail");
	/**
	 * Keys besides the numbered return_description fields that blank() sets to "", so that
	 * dashboard rows and marker rows carry the same set of keys.
	 */
	static final String[] DASH_EXTRA = {"completed", "service_type_code", "priority_level", "rec_status", "latitude", "longitude",
			"job_code", "task_desc", "task_code", "feature_class_id", "description", "comments", "rec_source_ref_no"};
	/**
	 * Key lists handed to pick, which copies each key as a string, using "" where the source row
	 * lacks it, so every response row has the same shape.
	 */
	static final String[] SURVEY = {"survey_id", "survey_code", "survey_name", "dept_id", "intro_text", "survey_header",
			"survey_footer", "survey_style", "survey_template", "task_id", "asset_class_id", "skip_asset_edit_flag"};
	static final String[] QUESTION = {"survey_question_id", "survey_question_code", "survey_question", "survey_style", "sort_order",
			"question_type", "comment_field_label", "internal_numeric_field", "require_answer_to_question", "q_email_recepients",
			"comment_field_enabled", "survey_id_FK"};
	static final String[] ANSWER = {"survey_answer_id", "survey_answer_name", "survey_question_id", "list_value",
			"survey_answer_response_style", "answer_sort_order", "condition_code", "DefaultValue"};
	static final String[] ASSET = {"asset_id", "asset_code", "asset_desc", "asset_class_id", "interface_asset_class_id", "type_id",
			"serial_no", "model_no", "parent_id", "last_inspected_date", "warranty_start_date", "warranty_expire_date",
			"route_ahead", "route_behind", "length", "width", "year_built", "latitude", "longitude", "barcode"};

	private final HttpServer server;
	/**
	 * The whole data file as one object, changed in place by the handlers; this class never writes
	 * it back, so changes last only while the server runs.
	 */
	private final JSONObject db;
	/**
	 * Maps a call name to its handler; several names share one handler (memberData, taskValue).
	 */
	private final Map<String, Handler> ep = new HashMap<>();
	/**
	 * Uploaded image bytes, keyed by the exact raw request path (starting with "/") under which
	 * handle serves them.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Root URL including the port actually bound and ending in "/". It is handed to the app as
	 * every member URL and as the root for image paths.
	 */
	private final String base;

	/**
	 * Port 0 lets the system choose a free port; port() reports the one chosen.
	 */
	public static BackEnd start(int port) throws Exception {
		return new BackEnd(port);
	}

	public static void main(String[] args) throws Exception {
		// The optional first argument is the port; without it a free port is picked and printed.
		BackEnd b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in back end on " + b.base + " (registry: " + b.base + "hwServices/CISService.svc/MobileRegistration)");
	}

	private BackEnd(int port) throws Exception {
		// The system property standin.data overrides the data file path, which is resolved against
		// the working directory.
		String file = System.getProperty("standin.data", "stubs/server/data.json");
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		// Offsets become dates before any handler can read the data.
		dates(db);
		register();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		// One context covers every path; handle does all the routing itself.
		server.createContext("/", this::handle);
		server.start();
		// Built after start because only then does the server know the port it bound when 0 was
		// asked for.
		base = "http://127.0.0.1:" + port() + "/";
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---- HTTP ----

	private void handle(HttpExchange x) throws IOException {
		// Raw forms keep percent-encoding; form and page decode the parts themselves.
		String path = x.getRequestURI().getRawPath();
		String query = x.getRequestURI().getRawQuery();
		// Handles parameters glued to the path with "&" and no "?". For example,
		// "/WSUploadForm.aspx&a=1&b=2" becomes the path "/WSUploadForm.aspx" with the query
		// "a=1&b=2".
		int amp = path.indexOf('&');
		if (query == null && amp >= 0) {
			query = path.substring(amp + 1);
			path = path.substring(0, amp);
		}
		// Latin-1 maps each byte to one char, so the body text keeps every byte for form decoding
		// and JSON parsing.
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = "application/json; charset=utf-8";
		byte[] out;
		// Handlers read and change db, files and the id counter with no locking of their own.
		// Holding this lock runs one request's routing and handler at a time, so interleaved
		// requests cannot corrupt a read-then-write step such as nextId.
		synchronized (this) {
			if (path.contains("/CISService.svc/")) {
				// The call name is the last path segment; for example,
				// ".../CISService.svc/LoginDetail" gives "LoginDetail".
				out = call(path.substring(path.lastIndexOf('/') + 1), body).getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("WSUploadForm.aspx")) {
				type = "text/plain; charset=utf-8";
				out = upload(form(body, query)).getBytes(StandardCharsets.UTF_8);
			} else if (files.containsKey(path)) {
				type = "image/jpeg";
				out = files.get(path);
			} else {
				type = "text/html; charset=utf-8";
				out = page(path, query).getBytes(StandardCharsets.UTF_8);
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		// The status is 200 even for errors, which travel in the body. A length of -1 tells
		// HttpExchange that no body follows, since 0 would mean a chunked body.
		x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * Every failure gives "[]": an unknown name, an unknown member_key on a non-open call, or any
	 * exception from parsing or from the handler.
	 */
	private String call(String name, String body) {
		Handler h = ep.get(name);
		if (h == null) return "[]";
		try {
			// An empty body becomes an empty object, so a handler sees every field as "" through
			// s.
			JSONObject q = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
			if (!OPEN_CALLS.contains(name) && find("members", "member_key", s(q, "member_key")) == null) return "[]";
			return h.on(q).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[]";
		}
	}

	/**
	 * Joins the query and the body with "&", so a body field overrides a query field of the same
	 * name. Parts with no "=", or with "=" first, are skipped, and URLDecoder turns "+" into a
	 * space. For example, query "a=1" and body "a=2&b" give {a=2}.
	 */
	private static Map<String, String> form(String body, String query) throws IOException {
		Map<String, String> f = new LinkedHashMap<>();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) f.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return f;
	}

	/**
	 * Needs the memberkey of a known member and an image_data field, otherwise it answers the
	 * plain text "ERROR". The MIME decoder accepts base64 wrapped over several lines.
	 */
	private String upload(Map<String, String> f) throws IOException {
		String key = f.containsKey("memberkey") ? f.get("memberkey") : "";
		String data = f.get("image_data");
		if (find("members", "member_key", key) == null || data == null) return "ERROR";
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return "ERROR";
		}
		// Takes an id from the shared counter. The stored key gains a leading "/" so that it
		// equals the raw path a later GET sends, for example "/hwServices/images/90000.jpg".
		String id = nextId();
		String url = "hwServices/images/" + id + ".jpg";
		files.put("/" + url, bytes);
		String module = f.containsKey("modulecode") ? f.get("modulecode") : "CM";
		// rec_id comes from recid, or else from id. A field missing from both ends up as JSON null
		// through row.
		a("images").put(row("image_id", id, "module", module, "rec_id", f.containsKey("recid") ? f.get("recid") : f.get("id"),
				"file_name", f.get("FileName"), "image_url", url, "user_code", f.get("empcode"), "date", today()));
		// The success reply is a JSON array even though it is sent as text/plain.
		return new JSONArray().put(row("return_message", "success", "image_url", url)).toString();
	}

	/**
	 * Echoes the path, the whole decoded query and each decoded field as a list item, every piece
	 * escaped before it goes into the HTML.
	 */
	private static String page(String path, String query) throws IOException {
		StringBuilder b = new StringBuilder("<html><head><title>").append(esc(path)).append("</title></head><body><h1>")
				.append(esc(path)).append("</h1><p>Query: ").append(esc(query == null ? "" : URLDecoder.decode(query, "UTF-8"))).append("</p><ul>");
		for (Map.Entry<String, String> e : form("", query).entrySet())
			b.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
		return b.append("</ul></body></html>").toString();
	}

	private static String esc(String t) {
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped again.
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- state helpers ----

	static String s(JSONObject o, String k) {
		// Returns "" for a null object, a missing key or JSON null, so callers can use equals and
		// isEmpty without null checks. Other values become their toString, so the number 5 becomes
		// "5".
		Object v = o == null ? null : o.opt(k);
		return v == null || v == JSONObject.NULL ? "" : v.toString();
	}

	/**
	 * Takes alternating key and value arguments. A null value is stored as JSONObject.NULL so that
	 * the key stays present and prints as null; for example, row("a", 1, "b", null) gives
	 * {"a":1,"b":null}. An odd argument count fails on the missing last value.
	 */
	static JSONObject row(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		return o;
	}

	/**
	 * Turns any exception from JSONObject.put into an unchecked one, so lambdas and helpers need
	 * no try block. It returns o so that calls can be chained, as GetParts does.
	 */
	static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A one-row array, the shape most calls answer with.
	 */
	static JSONArray one(Object... kv) {
		return new JSONArray().put(row(kv));
	}

	/**
	 * Every listed key is present in the result as a string.
	 */
	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) put(o, k, s(src, k));
		return o;
	}

	/**
	 * A null array gives an empty list, and a non-object element gives a null entry, which s then
	 * reads as "".
	 */
	static List<JSONObject> all(JSONArray arr) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; arr != null && i < arr.length(); i++) l.add(arr.optJSONObject(i));
		return l;
	}

	/**
	 * Creates the named top-level array on first use so that appends never meet null; the
	 * two-argument all, by contrast, creates nothing.
	 */
	JSONArray a(String name) {
		if (db.optJSONArray(name) == null) put(db, name, new JSONArray());
		return db.optJSONArray(name);
	}

	List<JSONObject> all(String name) {
		return all(db.optJSONArray(name));
	}

	/**
	 * Returns the first row whose value, read as a string, equals val. Because s gives "" for a
	 * missing key, a val of "" also matches rows that lack the key.
	 */
	JSONObject find(String name, String key, String val) {
		for (JSONObject o : all(name)) if (s(o, key).equals(val)) return o;
		return null;
	}

	/**
	 * One counter in db hands out ids for records, tasks, markers, events, images and the rest; it
	 * starts at 90000 when next_id is absent. For example, the first call returns "90000" and
	 * stores 90001, and because next_id is kept inside db, the ids it has handed out stay unique
	 * while the server runs.
	 */
	String nextId() {
		int n = db.optInt("next_id", 90000);
		put(db, "next_id", n + 1);
		return String.valueOf(n);
	}

	static String today() {
		return LocalDate.now().format(MDY);
	}

	static String now() {
		// ISO local date-time with a "T" separator; log and event rows use it instead of MDY.
		return LocalDateTime.now().toString();
	}

	static boolean none(String v) {
		// "", "0" and "null" all mean that no filter value was given.
		return v.isEmpty() || "0".equals(v) || "null".equals(v);
	}

	// Dates in the data file may be given as "<name>_days": N, meaning today plus N days as "<name>_date".
	static void dates(Object o) {
		// Recurses into arrays and objects. For a key such as "due_days": 3, it puts "due_date"
		// three days after today, replacing any existing due_date and keeping the _days key. The
		// keys are copied first because adding a key while iterating over them would change the
		// set being iterated. A non-numeric offset counts as 0, which gives today.
		if (o instanceof JSONArray) for (int i = 0; i < ((JSONArray) o).length(); i++) dates(((JSONArray) o).opt(i));
		if (!(o instanceof JSONObject)) return;
		JSONObject j = (JSONObject) o;
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = j.keys(); it.hasNext(); ) keys.add(it.next());
		for (String k : keys) {
			if (k.endsWith("_days")) put(j, k.substring(0, k.length() - 5) + "_date", LocalDate.now().plusDays(j.optInt(k)).format(MDY));
			else dates(j.opt(k));
		}
	}

	/**
	 * Pads M/D/YYYY input to the two-digit MDY form; the year is the third part, the month the
	 * first and the day the second. Input without exactly three slash-separated parts, or that is
	 * not a real date (month 13, for example), is returned unchanged.
	 */
	static String mdy(String d) {
		String[] p = d.split("/");
		if (p.length != 3) return d;
		try {
			return LocalDate.of(Integer.parseInt(p[2].trim()), Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())).format(MDY);
		} catch (RuntimeException e) {
			return d;
		}
	}

	/**
	 * null for "" or any text that is still not MDY after mdy; the date comparisons treat null as
	 * "no date".
	 */
	static LocalDate date(String d) {
		try {
			return LocalDate.parse(mdy(d), MDY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	JSONObject member(JSONObject q) {
		return find("members", "member_key", s(q, "member_key"));
	}

	/**
	 * Users belong to a member through member_code; the user code compares without regard to case.
	 */
	JSONObject user(JSONObject member, String userCode) {
		for (JSONObject u : all("users"))
			if (s(u, "member_code").equals(s(member, "member_code")) && s(u, "user_code").equalsIgnoreCase(userCode)) return u;
		return null;
	}

	// By id, or by the job code that the map gives a marker of a record that has one.
	JSONObject record(String id) {
		JSONObject r = find("records", "id", id);
		// An empty id stops here, because a job_code lookup with "" would match any record that
		// has no job_code.
		return r != null || id.isEmpty() ? r : find("records", "job_code", id);
	}

	JSONObject task(String code) {
		return find("tasks", "task_code", code);
	}

	JSONObject asset(String id) {
		return find("assets", "asset_id", id);
	}

	JSONObject assetByCode(String code) {
		return code.isEmpty() ? null : find("assets", "asset_code", code);
	}

	/**
	 * Only the first task feeds dashboard and search rows. An empty object stands in when there is
	 * none, so s reads its fields as "".
	 */
	JSONObject firstTask(JSONObject r) {
		JSONObject t = r.optJSONArray("tasks") == null ? null : r.optJSONArray("tasks").optJSONObject(0);
		return t == null ? new JSONObject() : t;
	}

	/**
	 * Searches the tasks of every record for the given task rec_id and returns the record and the
	 * task as a pair, or null.
	 */
	JSONObject[] taskRow(String recId) {
		for (JSONObject r : all("records"))
			for (JSONObject t : all(r.optJSONArray("tasks"))) if (s(t, "rec_id").equals(recId)) return new JSONObject[]{r, t};
		return null;
	}

	// Description of a code in one of the data file's lookup lists.
	String label(String list, String code) {
		// Returns "" when the code is not in the list.
		for (JSONObject o : all(db.optJSONObject("lists").optJSONArray(list))) if (s(o, "return_code").equals(code)) return s(o, "return_description");
		return "";
	}

	boolean open(JSONObject r) {
		// A record is open while its status is not in DONE and its rec_status is neither R
		// (rejected) nor C (closed).
		return !DONE.contains(s(r, "status")) && !"R".equals(s(r, "rec_status")) && !"C".equals(s(r, "rec_status"));
	}

	/**
	 * Every status change made through here is logged to status_log with a timestamp. CP and C
	 * also mark the record completed, C also sets rec_status to C, and A moves an unassigned (U)
	 * rec_status to A.
	 */
	void setStatus(JSONObject r, String code, String comment, String user) {
		put(r, "status", code);
		if ("CP".equals(code) || "C".equals(code)) put(r, "completed", "1");
		if ("C".equals(code)) put(r, "rec_status", "C");
		if ("A".equals(code) && "U".equals(s(r, "rec_status"))) put(r, "rec_status", "A");
		a("status_log").put(row("id", s(r, "id"), "status_code", code, "status_comment", comment, "user_code", user, "date", now()));
	}

	String taskDesc(JSONObject t) {
		return s(task(s(t, "task_code")), "task_desc");
	}

	// One dashboard/map row for a work record.
	JSONObject dash(JSONObject r) {
		// Starts from blank so that the numbers skipped here (8, 12, 15 and others) are still
		// present as "". Crew, job type and facility codes are turned into their descriptions
		// through the lookup lists.
		JSONObject t = firstTask(r);
		JSONObject as = asset(s(t, "asset_id"));
		// trim drops the stray space when only one of phone and email is set.
		String contact = (s(r, "phone") + " " + s(r, "email")).trim();
		JSONObject o = blank();
		Object[] kv = {"return_code", s(r, "id"), "return_description", s(r, "address"), "return_description2", taskDesc(t),
				"return_description3", s(r, "due_date"), "return_description4", label("dept_crew", s(r, "crew")),
				"return_description5", s(r, "problem"), "return_description6", s(r, "type"), "return_description7", s(r, "job_code"),
				"return_description9", s(as, "asset_desc"), "return_description10", s(as, "asset_code"), "return_description11", s(t, "rec_id"),
				"return_description13", s(r, "fops"), "return_description14", s(r, "planner_note"), "return_description16", contact,
				"return_description17", s(r, "full_name"), "return_description19", s(r, "service_no"), "return_description21", s(r, "status"),
				"return_description22", s(t, "task_code"), "return_description23", s(r, "entered_date"), "return_description24", s(t, "labor"),
				"return_description25", s(r, "fop_comment"), "return_description26", s(r, "kind"), "return_description27", s(r, "request_date"),
				"return_description29", label("job_type", s(r, "job_type")), "return_description30", s(r, "facility_id"),
				"return_description31", s(r, "location_id"), "completed", s(r, "completed").isEmpty() ? "0" : s(r, "completed"),
				"service_type_code", s(r, "service_type"), "priority_level", s(r, "priority"), "rec_status", s(r, "rec_status"),
				"latitude", s(r, "latitude"), "longitude", s(r, "longitude"), "job_code", s(r, "job_code"), "task_desc", taskDesc(t),
				"task_code", s(t, "task_code"), "description", s(r, "problem"), "comments", s(r, "crew_comment"), "rec_source_ref_no", s(r, "rec_source_ref_no")};
		for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Every dashboard key set to "": return_code, return_description, return_description2 to 31,
	 * and DASH_EXTRA.
	 */
	static JSONObject blank() {
		JSONObject o = row("return_code", "", "return_description", "");
		for (int i = 2; i <= 31; i++) put(o, "return_description" + i, "");
		for (String k : DASH_EXTRA) put(o, k, "");
		return o;
	}

	/**
	 * Puts a marker into the dashboard row shape. Its id (feature_class_id) becomes return_code,
	 * and description falls back to the description of its task when the marker has no comments.
	 */
	JSONObject markerRow(JSONObject m) {
		JSONObject o = blank();
		for (String k : new String[]{"latitude", "longitude", "feature_class_id", "comments", "rec_source_ref_no", "task_code", "priority_level"})
			put(o, k, s(m, k));
		put(o, "return_code", s(m, "feature_class_id"));
		put(o, "service_type_code", s(m, "service_type"));
		put(o, "task_desc", taskDesc(m));
		put(o, "description", s(m, "comments").isEmpty() ? taskDesc(m) : s(m, "comments"));
		return o;
	}

	JSONArray dashRows(Predicate<JSONObject> keep) {
		JSONArray out = new JSONArray();
		// Rows follow the order of the records in the data file.
		for (JSONObject r : all("records")) if (keep.test(r)) out.put(dash(r));
		return out;
	}

	// Open records (and completed ones awaiting job costing) split by due date against today, or without a crew (unassigned);
	// "current" also lists active incidents.
	JSONArray byDue(String req) {
		LocalDate today = LocalDate.now();
		JSONArray out = dashRows(r -> {
			LocalDate due = date(s(r, "due_date"));
			// Records with status CP stay listed while they await job costing, even though open()
			// counts them as finished.
			if (!open(r) && !"CP".equals(s(r, "status"))) return false;
			// For an open record due yesterday, only "pastdue" lists it. "unassigned" ignores the
			// due date, and any other request ("current") takes records due today or with no
			// readable due date.
			switch (req) {
				case "pastdue": return due != null && due.isBefore(today);
				case "future": return due != null && due.isAfter(today);
				case "unassigned": return "U".equals(s(r, "rec_status")) || s(r, "crew").isEmpty();
				default: return due == null || due.isEqual(today);
			}
		});
		if ("current".equals(req))
			for (JSONObject m : all("markers")) if ("1".equals(s(m, "active")) && "INCIDENT".equals(s(m, "rec_source"))) out.put(markerRow(m));
		return out;
	}

	String newRecord(String type, String serviceType, String taskCode, String assetId, String crew, String status, String problem,
			String lat, String lng, String user) {
		// Takes two ids in a row, one for the record and one for its single task, so a record N
		// gets task rec_id N+1. A record counts as assigned when a crew is given and the type is
		// not SR. rec_status follows that rule even when a status is passed, and the string "null"
		// for a coordinate is stored as "". Callers fill in the remaining fields through
		// record(id).
		String id = nextId();
		JSONObject t = row("rec_id", nextId(), "task_code", taskCode, "asset_id", assetId, "labor", "");
		boolean assigned = !crew.isEmpty() && !"SR".equals(type);
		a("records").put(row("id", id, "type", type, "service_type", serviceType, "status", status.isEmpty() ? (assigned ? "A" : "U") : status,
				"rec_status", assigned ? "A" : "U", "completed", "0", "priority", "", "crew", crew, "problem", problem,
				"latitude", "null".equals(lat) ? "" : lat, "longitude", "null".equals(lng) ? "" : lng, "request_date", today(),
				"request_time", LocalDateTime.now().format(HM), "entered_date", today(), "created_by", user, "tasks", new JSONArray().put(t)));
		return id;
	}

	/**
	 * An item is dropped only when a filter is given and the item has a filter key with a
	 * different value, so items without a filter key are always kept. An empty conditions_list
	 * still answers with one row of nulls.
	 */
	JSONArray list(String name, String filter) {
		JSONArray out = new JSONArray();
		for (JSONObject o : all(db.optJSONObject("lists").optJSONArray(name)))
			if (filter.isEmpty() || !o.has("filter") || s(o, "filter").equals(filter))
				out.put(pick(o, "return_code", "return_description", "return_description2"));
		if (out.length() == 0 && "conditions_list".equals(name)) out.put(row("return_code", null, "return_description", null));
		return out;
	}

	JSONArray tasksWhere(String key, String val) {
		JSONArray out = new JSONArray();
		for (JSONObject t : all("tasks")) if (s(t, key).equals(val)) out.put(row("return_code", s(t, "task_code"), "return_description", s(t, "task_desc")));
		return out;
	}

	JSONObject pendingResult(String assetId) {
		// The first pavement (module ASSET) result for the asset that is not yet approved.
		for (JSONObject r : all("inspection_results"))
			if (s(r, "asset_id").equals(assetId) && "ASSET".equals(s(r, "module")) && !"1".equals(s(r, "approved_flag"))) return r;
		return null;
	}

	JSONObject surveyForAsset(JSONObject as) {
		// The first survey whose asset class matches the asset's.
		return as == null ? null : find("surveys", "asset_class_id", s(as, "asset_class_id"));
	}

	// Pavement distress rows of the asset's latest pavement result (or all of them if it has none).
	List<JSONObject> distress(String assetId) {
		String latest = "";
		// "Latest" means the last matching result in array order, not the newest by date. Rows
		// with an empty rating are skipped.
		for (JSONObject r : all("inspection_results"))
			if (s(r, "asset_id").equals(assetId) && "ASSET".equals(s(r, "module"))) latest = s(r, "results_id");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : all("asset_conditions"))
			if (s(c, "asset_id").equals(assetId) && !s(c, "rating").isEmpty() && (latest.isEmpty() || s(c, "result_id").equals(latest))) out.add(c);
		return out;
	}

	/**
	 * 100 minus the sum of the ratings, rounded and never below 0. For example, ratings of 12 and
	 * 30.5 give 100 - 42.5 = 57.5, which rounds to 58. A non-numeric rating counts as 0, and an
	 * asset with no rated rows keeps its stored asset_rating.
	 */
	String overall(JSONObject as) {
		List<JSONObject> rows = distress(s(as, "asset_id"));
		if (rows.isEmpty()) return s(as, "asset_rating");
		double deduct = 0;
		for (JSONObject c : rows) deduct += c.optDouble("rating", 0);
		return String.valueOf(Math.max(0, Math.round(100 - deduct)));
	}

	/**
	 * The ASSET fields plus the parent's code and description, the facility name from the lookup
	 * list and the computed rating, with return_message set to null.
	 */
	JSONObject assetRow(JSONObject as) {
		JSONObject o = pick(as, ASSET);
		JSONObject parent = asset(s(as, "parent_id"));
		put(o, "parent_asset_code", s(parent, "asset_code"));
		put(o, "parent_asset_desc", s(parent, "asset_desc"));
		put(o, "facility_name", label("facility", s(as, "facility_id")));
		put(o, "asset_rating", overall(as));
		put(o, "return_message", JSONObject.NULL);
		return o;
	}

	/**
	 * A single row with the ASSET keys set to "", except asset_id, which is null, and
	 * return_message, which carries msg.
	 */
	JSONArray notFoundAsset(String msg) {
		JSONObject o = pick(new JSONObject(), ASSET);
		put(o, "asset_id", JSONObject.NULL);
		put(o, "return_message", msg);
		return new JSONArray().put(o);
	}

	/**
	 * Splits conditions_list on commas and carets and saves one row per non-blank code, each with
	 * its own id and the same severity, rating and comments. For example, "A1,B2^" saves two rows
	 * and reports "2 condition(s) saved". The asset is stamped as inspected today even when no
	 * code was saved. resultId ties the rows to a pavement result, which is what distress uses.
	 */
	String saveConditions(JSONObject q, String assetCode, String resultId) {
		JSONObject as = assetByCode(assetCode);
		if (as == null) return "Asset " + assetCode + " not found.";
		int n = 0;
		for (String code : s(q, "conditions_list").split("[,^]")) {
			if (code.trim().isEmpty()) continue;
			a("asset_conditions").put(row("assets_inspected_id", nextId(), "asset_id", s(as, "asset_id"), "result_id", resultId,
					"condition_code", code.trim(), "severity_code", s(q, "severity_code"), "rating", s(q, "rating"), "comments", s(q, "comments"),
					"so_wo_id", s(q, "so_wo_id"), "gis_feature_id", s(q, "gis_feature_id"), "user_code", s(q, "user_code"), "date", today()));
			n++;
		}
		put(as, "last_inspected_date", today());
		return n + " condition(s) saved for asset " + assetCode + ".";
	}

	// Parts posted to a record: "<part id or, when scanned, code>,<qty>" items joined by "^", taken from the warehouse's stock.
	JSONArray addParts(JSONObject q, boolean scan) {
		// wo_id wins over so_id when both are sent.
		String wo = s(q, "wo_id").isEmpty() ? s(q, "so_id") : s(q, "wo_id");
		if (record(wo) == null) return one("return_message", "Work order " + wo + " not found");
		List<String> saved = new ArrayList<>();
		for (String item : s(q, "parts_list").split("\\^")) {
			String[] pq = item.split(",");
			// Items without a comma are skipped. A non-numeric quantity throws, which call answers
			// with "[]".
			if (pq.length < 2) continue;
			JSONObject p = scan ? find("parts", "part_code", pq[0].trim()) : find("parts", "part_id", pq[0].trim());
			if (p == null && scan) p = find("parts", "reg_part_code", pq[0].trim());
			// An unknown part ends the call, but the items before it in the list have already been
			// posted and taken from stock.
			if (p == null) return one("return_message", "Part " + pq[0].trim() + " not found");
			JSONObject st = null;
			for (JSONObject x : all("stock"))
				if (s(x, "part_id").equals(s(p, "part_id")) && s(x, "warehouse_id").equals(s(q, "warehouse_id"))) st = x;
			if (st == null) a("stock").put(st = row("warehouse_id", s(q, "warehouse_id"), "part_id", s(p, "part_id"), "qty_onhand", "0"));
			double qty = Double.parseDouble(pq[1].trim());
			// The result is rounded after subtracting; for example, 5 on hand minus 1.5 stores
			// "4".
			put(st, "qty_onhand", String.valueOf(Math.round(st.optDouble("qty_onhand", 0) - qty)));
			a("part_usage").put(row("wo_id", wo, "part_id", s(p, "part_id"), "part_code", s(p, "part_code"), "part_desc", s(p, "part_desc"),
					"qty", pq[1].trim(), "warehouse_id", s(q, "warehouse_id"), "unit_cost", s(p, "avg_unit_cost"), "user_code", s(q, "user_code"), "date", today()));
			saved.add(s(p, "part_code"));
		}
		return one("return_message", saved.isEmpty() ? "No parts in list" : "SUCCESS", "parts", String.join(",", saved), "wo_id", wo);
	}

	// ---- endpoints ----

	private void register() {
		ep.put("MobileRegistration", q -> {
			// The member code is upper-cased before the lookup. Every URL returned is this
			// server's base, or "" when the code is unknown.
			boolean ok = find("members", "member_code", s(q, "member_code").toUpperCase()) != null;
			String u = ok ? base : "";
			return row("member_url", u, "member_url_inspections", u, "member_url_executive", u, "member_url_web_services", u,
					"member_url_photo", u, "return_message", ok ? "success" : "Member code not found");
		});
		ep.put("LoginDetail", q -> {
			JSONObject m = find("members", "member_code", s(q, "member_code").toUpperCase());
			JSONObject u = m == null ? null : user(m, s(q, "user_code"));
			boolean ok = u != null && s(u, "password").equals(s(q, "password"));
			// On failure both objects become empty, so every field comes back as "" and city and
			// state as null. The member_key returned on success is what every later non-open call
			// must send.
			if (!ok) m = u = new JSONObject();
			return row("member_key", s(m, "member_key"), "member_id", s(m, "member_id"), "member_name", s(m, "member_name"),
					"employee_id", s(u, "employee_id"), "employee_name", s(u, "employee_name"), "default_module", s(u, "default_module"),
					"photo", s(u, "photo"), "crew_id", s(u, "crew_id"), "city", ok ? s(m, "city") : null, "state", ok ? s(m, "state") : null,
					"member_latitude", s(m, "member_latitude"), "member_longitude", s(m, "member_longitude"),
					"return_message", ok ? "success" : "Invalid member code, user or password");
		});
		ep.put("RegistrationDetail", q -> {
			// New users always join the first member in the data file; their code is stored in
			// upper case.
			JSONObject m = all("members").get(0);
			String code = s(q, "user_code").toUpperCase();
			if (user(m, code) != null) return row("return_message", "User " + code + " already exists");
			// The employee id comes from the shared counter; the new user starts with no default
			// module and an empty defaults object.
			JSONObject u = row("member_code", s(m, "member_code"), "user_code", code, "password", s(q, "password"), "employee_id", nextId(),
					"employee_name", (s(q, "fistname") + " " + s(q, "lastname")).trim(), "default_module", "", "defaults", new JSONObject());
			a("users").put(u);
			return row("member_key", s(m, "member_key"), "member_id", s(m, "member_id"), "member_name", s(m, "member_name"),
					"employee_id", s(u, "employee_id"), "employee_name", s(u, "employee_name"), "default_module", "",
					"city", s(m, "city"), "state", s(m, "state"), "member_url", base, "member_url_web_services", base, "return_message", "success");
		});
		ep.put("UserDefaultValues", q -> {
			JSONObject u = user(member(q), s(q, "user_code"));
			JSONArray out = new JSONArray();
			JSONObject d = u == null ? null : u.optJSONObject("defaults");
			// Each entry of the user's defaults object becomes one table_code and record_code row;
			// an unknown user gives an empty array.
			if (d != null) for (Iterator<String> it = d.keys(); it.hasNext(); ) {
				String k = it.next();
				out.put(row("table_code", k, "record_code", s(d, k)));
			}
			return out;
		});
		ep.put("UpdateHiperWebUserDeviceID", q -> {
			JSONObject u = find("users", "employee_id", s(q, "employee_id"));
			if (u != null) put(u, "device_id", s(q, "device_id"));
			return one("return_message", u == null ? "Employee not found" : "SUCCESS");
		});
		// The module's value from the modules object, read as a string, or "false" when it is
		// absent; GetSystemConfig answers "NO" for a missing key in the same way.
		ep.put("CheckModuleAccess", q -> one("return_message", db.optJSONObject("modules").optString(s(q, "module"), "false")));
		ep.put("GetSystemConfig", q -> one("return_message", db.optJSONObject("config").optString(s(q, "hw_config_value"), "NO")));

		// Dispatches on member_request. The meaning of member_request_filter (f) depends on the
		// request: a job type, an asset id, a defaults key or a list filter.
		Handler memberData = q -> {
			String req = s(q, "member_request"), f = s(q, "member_request_filter");
			switch (req) {
				case "map_dashboard_all": return dashRows(r -> true);
				case "dashboard_vm": return dashRows(r -> "VM".equals(s(r, "service_type")));
				case "current": case "pastdue": case "future": case "unassigned": return byDue(req);
				case "my_route_detail":
					// Open records whose service type matches service_type_code and whose job_type
					// equals the filter.
					return dashRows(r -> open(r) && s(r, "service_type").equals(s(q, "service_type_code")) && s(r, "job_type").equals(f));
				case "active_markers": {
					JSONArray out = new JSONArray();
					for (JSONObject m : all("markers"))
						if ("1".equals(s(m, "active")) && s(m, "rec_source").equals(s(q, "rec_source"))
								&& (!q.has("tracking_id") || s(m, "tracking_id").equals(s(q, "tracking_id")))) out.put(markerRow(m));
					return out;
				}
				case "task_by_job_type": return tasksWhere("job_type", f);
				case "task_by_default_job_type": {
					JSONObject u = user(member(q), s(q, "user_code"));
					// f names an entry in the user's defaults, and that entry's value is the job
					// type used. f itself is used when the entry is missing or the user is
					// unknown.
					return tasksWhere("job_type", u == null ? f : u.optJSONObject("defaults").optString(f, f));
				}
				case "task": {
					JSONObject t = task(f);
					if (t == null) return new JSONArray();
					// return_description2 to 7 carry the task's service type, its name, phone and
					// email flags, its anonymous flag and its notes.
					return one("return_code", s(t, "task_code"), "return_description", s(t, "task_desc"), "return_description2", s(t, "service_type"),
							"return_description3", s(t, "name_required"), "return_description4", s(t, "phone_required"),
							"return_description5", s(t, "email_required"), "return_description6", s(t, "anonymous"), "return_description7", s(t, "notes"));
				}
				case "pavement_inspection_id": {
					// f is an asset id; the answer is "0" when the asset has no survey for its
					// class.
					JSONObject sv = surveyForAsset(asset(f));
					String id = sv == null ? "0" : s(sv, "survey_id");
					return one("return_code", id, "return_description", id);
				}
				case "pavement_inspection_status": {
					JSONObject p = pendingResult(f);
					// The id of the asset's unapproved pavement result, or "0" when there is none.
					return one("return_code", p == null ? "0" : s(p, "results_id"), "return_description", "");
				}
				// Any other name found in the lookup lists is served as a list; anything else
				// gives an empty array.
				default: return db.optJSONObject("lists").has(req) ? list(req, f) : new JSONArray();
			}
		};
		ep.put("MemberDataA", memberData);
		ep.put("MemberData", memberData);
		ep.put("MapData", memberData);

		// ---- work records ----

		ep.put("GetWorkOrderDetail", q -> {
			JSONObject r = record(s(q, "wo_id"));
			JSONArray out = new JSONArray();
			if (r == null) return out;
			boolean first = true;
			// One row per task, with the record's fields repeated on each row. The task's failure,
			// cause and resolution codes are given as descriptions from the lookup lists.
			for (JSONObject t : all(r.optJSONArray("tasks"))) {
				JSONObject as = asset(s(t, "asset_id"));
				out.put(row("wo_code", s(r, "id"), "module_code", s(r, "type"), "priority", s(r, "priority"), "wo_desc", s(r, "problem"),
						"field_ops", s(r, "fops"), "fop_name", label("fops_by_profile", s(r, "fops")), "so_wo_status_code", s(r, "status"),
						"wo_type", s(r, "kind").isEmpty() ? s(r, "type") : s(r, "kind"), "full_name", s(r, "full_name"), "phone", s(r, "phone"),
						"e_mail", s(r, "email"), "request_date", s(r, "request_date"), "request_time", s(r, "request_time"),
						"wo_due_date", s(r, "due_date"), "completed", s(r, "completed"), "complete_date", s(r, "complete_date"),
						"complete_time", s(r, "complete_time"), "rec_source_ref", s(r, "rec_source_ref_no"), "form_type", "",
						"crew_name", label("dept_crew", s(r, "crew")), "asset_id", s(as, "asset_id"), "asset_code", s(as, "asset_code"),
						"asset_desc", s(as, "asset_desc"), "wo_rec_id", s(t, "rec_id"), "task_code", s(t, "task_code"), "task_desc", taskDesc(t),
						"task_complete_date", s(t, "complete_date"), "crew_comment", first ? s(r, "crew_comment") : "",
						"fail_reason_desc", label("fail_reason", s(t, "fail_reason")), "rel_cause_desc", label("reliability_root_cause", s(t, "rel_cause")),
						"resolution_desc", label("reliability_resolutions", s(t, "resolution")), "safety_flag", s(r, "safety_flag"),
						"regulatory_flag", s(r, "regulatory_flag")));
				first = false;
			}
			return out;
		});
		ep.put("UpdateWorkOrderDetail", q -> {
			JSONObject r = record(s(q, "wo_id"));
			if (r == null) return one("return_message", "Work order " + s(q, "wo_id") + " not found");
			String st = s(q, "so_wo_status_code");
			// The comment is stored before the status change and is also written to the status log
			// by setStatus.
			put(r, "crew_comment", s(q, "comments"));
			if (!s(q, "conditions_list").isEmpty()) put(r, "conditions", s(q, "conditions_list"));
			// These fields change only when the request has their key, so an empty value sent on
			// purpose does clear them.
			for (String k : new String[]{"start_date", "start_time", "safety_flag", "regulatory_flag"}) if (q.has(k)) put(r, k, s(q, k));
			// Only completing statuses set completion dates. A stop date is normalised by mdy,
			// today is the default date and the current HHmm the default time, and every task gets
			// the same date.
			if ("CP".equals(st) || "C".equals(st)) {
				String d = s(q, "stop_date").isEmpty() ? today() : mdy(s(q, "stop_date"));
				put(r, "complete_date", d);
				put(r, "complete_time", s(q, "stop_time").isEmpty() ? LocalDateTime.now().format(HM) : s(q, "stop_time"));
				for (JSONObject t : all(r.optJSONArray("tasks"))) put(t, "complete_date", d);
			}
			setStatus(r, st, s(q, "comments"), s(q, "user_code"));
			return one("return_message", "SUCCESS");
		});
		ep.put("UpdateWorkOrderComments", q -> {
			JSONObject r = record(s(q, "wo_id"));
			if (r == null) return one("return_message", "Work order " + s(q, "wo_id") + " not found");
			put(r, "crew_comment", s(q, "comments"));
			// The status changes only while the record is open and a code was sent; the comment is
			// saved either way.
			if (open(r) && !s(q, "so_wo_status_code").isEmpty()) setStatus(r, s(q, "so_wo_status_code"), s(q, "comments"), s(q, "user_code"));
			return one("return_message", "SUCCESS");
		});
		ep.put("SaveStatusLog", q -> {
			// wo_id is used whenever the key exists, even when its value is empty; so_id is used
			// only when it is absent.
			JSONObject r = record(q.has("wo_id") ? s(q, "wo_id") : s(q, "so_id"));
			if (r == null) return one("return_message", "Record not found");
			setStatus(r, s(q, "status_code"), s(q, "status_comment"), s(q, "user_code"));
			return one("return_message", "SUCCESS");
		});
		ep.put("updateCSRMemberData", q -> {
			JSONObject r = record(s(q, "work_id"));
			if (r == null) return row("return_message", "Record " + s(q, "work_id") + " not found");
			String action = s(q, "member_request_filter"), user = s(q, "user_code");
			// REJECT only sets rec_status to R, which closes the record for open(), and it writes
			// its own log row since it does not go through setStatus. APPROVE and ASSIGN apply
			// whichever overrides were sent and mark the record assigned. CP completes it through
			// setStatus. The reply is a single object rather than an array.
			switch (action) {
				case "REJECT":
					put(r, "rec_status", "R");
					a("status_log").put(row("id", s(r, "id"), "status_code", "R", "status_comment", "REJECTED", "user_code", user, "date", now()));
					break;
				case "APPROVE": case "ASSIGN":
					if (!s(q, "crew_code").isEmpty()) put(r, "crew", s(q, "crew_code"));
					if (!s(q, "task_code").isEmpty()) put(firstTask(r), "task_code", s(q, "task_code"));
					if (!s(q, "job_type_code").isEmpty()) put(r, "job_type", s(q, "job_type_code"));
					if (!s(q, "comment").isEmpty()) put(r, "fop_comment", s(q, "comment"));
					// Only APPROVE gives a record its own id as job code when it has none;
					// record() can then find it by that job code.
					if (s(r, "job_code").isEmpty() && "APPROVE".equals(action)) put(r, "job_code", s(r, "id"));
					put(r, "rec_status", "A");
					// A U or empty status becomes A, and any other status is kept. The log comment
					// is the action name.
					setStatus(r, "U".equals(s(r, "status")) || s(r, "status").isEmpty() ? "A" : s(r, "status"), action, user);
					break;
				case "CP":
					setStatus(r, "CP", "", user);
					break;
				default:
					return row("return_message", "Unknown action " + action);
			}
			return row("return_message", "SUCCESS");
		});
		ep.put("CreateWorkOrder", q -> {
			// For a work request with no task, t is null and s reads its service type and task
			// code as "".
			JSONObject t = task(s(q, "TaskCode"));
			// A work request (WorkOrder_New's request mode) names no task.
			if (t == null && !("WR".equals(s(q, "module")) && s(q, "TaskCode").isEmpty())) return one("return_message", "Task " + s(q, "TaskCode") + " not found", "woID", "0", "wrID", "0");
			// UserID is an employee id; the matching user's code is recorded as the creator.
			JSONObject u = find("users", "employee_id", s(q, "UserID"));
			// The module defaults to WO, and X and Y become latitude and longitude as given.
			String id = newRecord(q.has("module") ? s(q, "module") : "WO", s(t, "service_type"), s(t, "task_code"), s(q, "AssetID"),
					s(q, "CrewCode"), s(q, "StatusCode"), s(q, "Problem"), s(q, "ActualXCoordinate"), s(q, "ActualYCoordinate"), s(u, "user_code"));
			JSONObject r = record(id);
			put(r, "job_type", s(q, "JobTypeCode"));
			// The due date is always today.
			put(r, "due_date", today());
			JSONObject as = asset(s(q, "AssetID"));
			// A reading is logged only when both the asset is known and a reading was sent.
			if (as != null && !s(q, "EquipmentReading").isEmpty())
				a("odometer").put(row("asset_code", s(as, "asset_code"), "reading_value", s(q, "EquipmentReading"), "user_code", s(u, "user_code"), "reading_date", today()));
			// woID and wrID carry the same id.
			return one("return_message", "SUCCESS", "woID", id, "wrID", id);
		});
		ep.put("AddTaskToWorkOrder", q -> {
			JSONObject r = record(s(q, "woID"));
			if (r == null) return one("return_message", "Work order " + s(q, "woID") + " not found");
			if (task(s(q, "TaskCode")) == null) return one("return_message", "Task " + s(q, "TaskCode") + " not found");
			// An unknown asset code leaves the new task's asset_id as "".
			JSONObject as = assetByCode(s(q, "AssetCode"));
			r.optJSONArray("tasks").put(row("rec_id", nextId(), "task_code", s(q, "TaskCode"), "asset_id", s(as, "asset_id"),
					"problem", s(q, "Problem"), "labor", ""));
			if (!s(q, "CrewCode").isEmpty()) put(r, "crew", s(q, "CrewCode"));
			if (!s(q, "JobTypeCode").isEmpty()) put(r, "job_type", s(q, "JobTypeCode"));
			return one("return_message", "SUCCESS");
		});
		ep.put("GetWorkOrders", q -> {
			JSONObject as = assetByCode(s(q, "asset_code"));
			JSONArray out = new JSONArray();
			// Open records with a task on the asset. A record appears once for each such task.
			for (JSONObject r : all("records"))
				for (JSONObject t : all(r.optJSONArray("tasks")))
					if (as != null && open(r) && s(t, "asset_id").equals(s(as, "asset_id"))) out.put(row("so_wo_id", s(r, "id"), "task_desc", taskDesc(t)));
			return out;
		});
		ep.put("SearchWorkHistory", q -> {
			// The search is a case-insensitive substring match over the record's id, problem,
			// comment and address plus the first task's description and asset. An empty search
			// matches nothing, and no match gives one row of nulls.
			String text = s(q, "text_search").toUpperCase();
			JSONArray out = new JSONArray();
			for (JSONObject r : all("records")) {
				JSONObject t = firstTask(r);
				JSONObject as = asset(s(t, "asset_id"));
				String hay = String.join(" ", s(r, "id"), taskDesc(t), s(as, "asset_desc"), s(as, "asset_code"), s(r, "problem"),
						s(r, "crew_comment"), s(r, "address")).toUpperCase();
				if (!text.isEmpty() && hay.contains(text))
					out.put(row("so_wo_id", s(r, "id"), "task_desc", taskDesc(t), "asset_desc", s(as, "asset_desc"), "module_code", s(r, "type"),
							"crew_name", label("dept_crew", s(r, "crew")), "crew_comment", s(r, "crew_comment"), "complete_date", s(r, "complete_date")));
			}
			if (out.length() == 0) out.put(row("so_wo_id", null, "task_desc", null, "asset_desc", null, "module_code", null, "crew_name", null, "crew_comment", null, "complete_date", null));
			return out;
		});
		ep.put("CheckWorkOrderAccess", q -> {
			JSONObject u = find("users", "employee_id", s(q, "employee_id"));
			// Refused while another record of the employee's crew has status IR or OS; an unknown
			// employee always gets SUCCESS.
			for (JSONObject r : all("records"))
				if (u != null && !s(r, "id").equals(s(q, "wo_id")) && s(r, "crew").equals(s(u, "crew_id"))
						&& ("IR".equals(s(r, "status")) || "OS".equals(s(r, "status"))))
					return one("return_message", "Work order " + s(r, "id") + " is still in progress");
			return one("return_message", "SUCCESS");
		});
		ep.put("SaveSortOrderList", q -> {
			// A comma-separated list of asset ids; GetPavementAssets sorts its results by it.
			put(db, "sort_order", s(q, "id_list"));
			return one("return_message", "SUCCESS");
		});
		ep.put("SendMessages", q -> {
			a("messages").put(row("message_id", nextId(), "id", s(q, "id"), "module_code", s(q, "module_code"), "message", s(q, "message"),
					"action", s(q, "action"), "user_code", s(q, "user_code"), "message_date", now()));
			return one("return_message", "SUCCESS");
		});
		ep.put("GetMessages", q -> {
			JSONArray out = new JSONArray();
			List<JSONObject> msgs = all("messages");
			// Newest first. Without an id in the request every message is returned; with one, both
			// id and module_code must match.
			for (int i = msgs.size() - 1; i >= 0; i--) {
				JSONObject m = msgs.get(i);
				if (!q.has("id") || (s(m, "id").equals(s(q, "id")) && s(m, "module_code").equals(s(q, "module_code")))) out.put(m);
			}
			return out;
		});
		ep.put("SaveJSA", q -> {
			JSONObject r = record(s(q, "so_wo_id"));
			if (r == null) return one("return_message", "Record not found");
			put(r, "jsa_value", s(q, "value"));
			put(r, "jsa_comment", s(q, "comments"));
			return one("return_message", "SUCCESS");
		});
		// CAUSE writes rel_cause, RESOLUTION writes resolution, and any other action writes
		// fail_reason. GetWorkOrderDetail reads these three fields back as descriptions.
		Handler taskValue = q -> {
			JSONObject[] rt = taskRow(s(q, "so_wo_rec_id"));
			if (rt == null) return one("return_message", "Task row " + s(q, "so_wo_rec_id") + " not found");
			String action = s(q, "action");
			put(rt[1], "CAUSE".equals(action) ? "rel_cause" : "RESOLUTION".equals(action) ? "resolution" : "fail_reason", s(q, "value"));
			return one("return_message", "SUCCESS");
		};
		ep.put("SaveFailReason", taskValue);
		ep.put("SaveReliabilityResults", taskValue);
		ep.put("SaveConditionsList", q -> {
			JSONObject[] rt = taskRow(s(q, "so_wo_rec_id"));
			// Answers with plain sentences rather than JSON.
			if (rt == null) return "Task " + s(q, "so_wo_rec_id") + " not found.";
			put(rt[1], "conditions", s(q, "conditions_list"));
			put(rt[1], "conditions_comment", s(q, "comments"));
			JSONObject as = asset(s(rt[1], "asset_id"));
			if (as != null) put(as, "last_inspected_date", today());
			return "Conditions " + s(rt[1], "conditions") + " saved for task " + s(q, "so_wo_rec_id") + ".";
		});

		// ---- field events, requests, task catalogue ----

		ep.put("GPSTracker", q -> {
			String taskId = s(q, "TaskID"), src = s(q, "rec_source"), ref = s(q, "rec_source_ref_no");
			String lat = s(q, "Latitude"), lng = s(q, "Longitude");
			if ("OFF".equals(taskId)) {
				JSONObject m = find("markers", "feature_class_id", ref);
				if (m == null) return row("return_message", "Marker " + ref + " not found", "rec_id", null);
				put(m, "active", "0");
				put(m, "closed_comments", s(q, "comments"));
				return row("return_message", "Marker " + ref + " turned off.", "rec_id", ref);
			}
			// Trailing empty parts are dropped, but empty middle ones are kept: "A", "B", "" and
			// "" give "A, B".
			String address = String.join(", ", s(q, "Address"), s(q, "Locality"), s(q, "StateName"), s(q, "PostalCode")).replaceAll("(, )+$", "");
			if (q.has("full_name")) {
				// An empty source gives an SR record, and SR records get no crew, so they start
				// unassigned.
				String id = newRecord(src.isEmpty() ? "SR" : src, s(q, "SvcType"), taskId, "", "SR".equals(src) ? "" : s(q, "crew_id"), "",
						s(q, "comments"), lat, lng, s(q, "user_code"));
				JSONObject r = record(id);
				for (String k : new String[]{"full_name", "email", "leak_flag", "leak_source_id", "leak_grade", "noise_present_flag", "leak_date",
						"leak_time", "public_user_id", "device_type", "rec_source_ref_no"}) put(r, k, s(q, k));
				put(r, "phone", s(q, "phone_no"));
				put(r, "address", address);
				put(r, "job_type", s(q, "job_type_code"));
				put(r, "due_date", s(q, "due_date").isEmpty() ? today() : mdy(s(q, "due_date")));
				// The reply's text says service request only for SR; any other source is called a
				// service order.
				return row("return_message", ("SR".equals(src) ? "Service request " : "Service order ") + id + " has been submitted.", "rec_id", id);
			}
			String id = nextId();
			if (MARKER_TYPES.contains(src)) {
				// TaskID ON adds a marker without a task code, and the marker's id is also its
				// feature_class_id.
				a("markers").put(row("feature_class_id", id, "rec_source", src, "active", "1", "latitude", "null".equals(lat) ? "" : lat,
						"longitude", "null".equals(lng) ? "" : lng, "comments", s(q, "comments"), "rec_source_ref_no", ref,
						"tracking_id", s(q, "tracking_id"), "task_code", "ON".equals(taskId) ? "" : taskId, "service_type", s(q, "SvcType"),
						"address", address, "user_code", s(q, "user_code"), "date", now()));
				return row("return_message", src + " marker " + id + " added.", "rec_id", id);
			}
			// ConditionCode is used when the key is sent; otherwise SOConditionCode is used.
			a("events").put(row("id", id, "rec_source", src, "task_id", taskId, "condition_code", q.has("ConditionCode") ? s(q, "ConditionCode") : s(q, "SOConditionCode"),
					"rec_source_ref_no", ref, "project_code", s(q, "project_code"), "severity", s(q, "severity"), "service_type", s(q, "SvcType"),
					"latitude", lat, "longitude", lng, "address", address, "comments", s(q, "comments"), "user_code", s(q, "user_code"), "date", now()));
			return row("return_message", "Event " + id + " (" + taskId + ") recorded.", "rec_id", id);
		});
		ep.put("ServiceRequest", q -> {
			JSONObject t = null;
			// The request's task_code is matched against task descriptions without regard to case,
			// and the last match wins. Without a match it is used as the task code itself.
			for (JSONObject x : all("tasks")) if (s(x, "task_desc").equalsIgnoreCase(s(q, "task_code"))) t = x;
			String id = newRecord("SR", s(q, "service_type_code"), t == null ? s(q, "task_code") : s(t, "task_code"), "", "", "",
					s(q, "comment"), s(q, "latitude"), s(q, "longtitude"), s(q, "user_code"));
			JSONObject r = record(id);
			// All three parts are joined even when some are empty.
			put(r, "address", String.join(", ", s(q, "whole_Street"), s(q, "city"), s(q, "postalcode")));
			put(r, "priority", s(q, "priority"));
			put(r, "due_date", s(q, "date").isEmpty() ? today() : mdy(s(q, "date")));
			return row("return_message", "Service request " + id + " has been submitted.", "rec_id", id);
		});
		ep.put("GetTaskByServiceType", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : all("tasks"))
				if (s(t, "service_type").equals(s(q, "service_type")))
					out.put(row("TaskID", s(t, "task_code"), "TaskDesc", s(t, "task_desc"), "TaskIcon", s(t, "icon")));
			// No tasks for the service type still gives one row of nulls.
			if (out.length() == 0) out.put(row("TaskID", null, "TaskDesc", null, "TaskIcon", null));
			return out;
		});

		// ---- assets, conditions, pavement ----

		ep.put("GetAssets", q -> {
			String mode = s(q, "mode");
			JSONArray out = new JSONArray();
			// BYLOCATION lists the children of parent_id.
			if ("BYLOCATION".equals(mode)) {
				for (JSONObject as : all("assets")) if (s(as, "parent_id").equals(s(q, "parent_id"))) out.put(assetRow(as));
				return out;
			}
			// KEYWORD and PARENTANDASSET requests, and any request with location_id, are answered
			// by GetPavementAssets with the same request.
			if ("KEYWORD".equals(mode) || "PARENTANDASSET".equals(mode) || q.has("location_id")) return ep.get("GetPavementAssets").on(q);
			// BARCODE looks up the barcode field first and then tries the value as an asset code;
			// other modes go by asset_code.
			JSONObject as = "BARCODE".equals(mode) ? find("assets", "barcode", s(q, "barcode")) : assetByCode(s(q, "asset_code"));
			if (as == null && "BARCODE".equals(mode)) as = assetByCode(s(q, "barcode"));
			return as == null ? notFoundAsset("Asset not found") : out.put(assetRow(as));
		});
		ep.put("GetPavementAssets", q -> {
			// Every filter must pass, and a filter whose value is "", "0" or "null" is ignored.
			// PARENTANDASSET keeps the parent itself and its direct children, and showNotInspected
			// "1" keeps only assets never inspected.
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject as : all("assets")) {
				boolean keep = true;
				for (String k : new String[]{"location_id", "facility_id", "asset_class_id"})
					keep &= none(s(q, k)) || s(as, k).equals(s(q, k));
				keep &= none(s(q, "parent_asset_id")) || s(as, "parent_id").equals(s(q, "parent_asset_id"));
				if ("KEYWORD".equals(s(q, "mode"))) keep &= s(as, "asset_desc").toUpperCase().contains(s(q, "asset_desc").toUpperCase());
				if ("PARENTANDASSET".equals(s(q, "mode")))
					keep &= s(as, "asset_id").equals(s(q, "parent_id")) || s(as, "parent_id").equals(s(q, "parent_id"));
				if ("1".equals(s(q, "showNotInspected"))) keep &= s(as, "last_inspected_date").isEmpty();
				if (keep) rows.add(as);
			}
			List<String> order = List.of(s(db, "sort_order").split(","));
			// Assets listed in the saved sort order come first, in that order; the rest follow in
			// data order because List.sort is stable. For example, with "7,3" asset 7 sorts as 0,
			// asset 3 as 1, and every other asset as 2.
			rows.sort(Comparator.comparingInt(x -> order.contains(s(x, "asset_id")) ? order.indexOf(s(x, "asset_id")) : order.size()));
			JSONArray out = new JSONArray();
			for (JSONObject as : rows) out.put(assetRow(as));
			return out;
		});
		ep.put("UpdateAssetStatus", q -> {
			JSONObject as = asset(s(q, "asset_id"));
			if (as == null) return one("return_message", "Asset " + s(q, "asset_id") + " not found.");
			put(as, "status", s(q, "status_code"));
			// Every status change is logged with the employee and the time.
			a("asset_status_log").put(row("asset_id", s(q, "asset_id"), "status_code", s(q, "status_code"), "comments", s(q, "comments"),
					"employee_id", s(q, "employee_id"), "date", now()));
			return one("return_message", "Asset " + s(as, "asset_code") + " status set to " + s(q, "status_code") + ".");
		});
		ep.put("AssetAssignBarcode", q -> {
			JSONObject as = asset(s(q, "asset_id"));
			if (as == null) return one("return_message", "Asset not found");
			put(as, "barcode", s(q, "barcode"));
			return one("return_message", "SUCCESS", "asset_id", s(as, "asset_id"), "barcode", s(q, "barcode"));
		});
		ep.put("GetAssignedBarcode", q -> {
			JSONObject as = asset(s(q, "asset_id"));
			return as == null ? one("return_message", "Asset not found") : one("return_message", "SUCCESS", "asset_id", s(as, "asset_id"), "barcode", s(as, "barcode"));
		});
		ep.put("GetNamePlateData", q -> {
			// Each key and value of the asset's nameplate object becomes one label and value row.
			JSONObject np = asset(s(q, "asset_id")) == null ? null : asset(s(q, "asset_id")).optJSONObject("nameplate");
			JSONArray out = new JSONArray();
			if (np != null) for (Iterator<String> it = np.keys(); it.hasNext(); ) {
				String k = it.next();
				out.put(row("label", k, "value", s(np, k)));
			}
			return out;
		});
		ep.put("GetOdometerReading", q -> {
			JSONArray out = new JSONArray();
			List<JSONObject> l = all("odometer");
			// Newest first; the request names the asset by its code in "code".
			for (int i = l.size() - 1; i >= 0; i--) if (s(l.get(i), "asset_code").equals(s(q, "code"))) out.put(l.get(i));
			return out;
		});
		ep.put("SaveOdometerReading", q -> {
			if (assetByCode(s(q, "asset_code")) == null) return one("return_message", "Asset " + s(q, "asset_code") + " not found");
			a("odometer").put(row("asset_code", s(q, "asset_code"), "reading_value", s(q, "reading_value"), "user_code", s(q, "user_code"), "reading_date", today()));
			return one("return_message", "SUCCESS");
		});
		ep.put("TagAssets", q -> {
			int n = 0;
			// Unknown codes are skipped. A tag links an asset code to a task row, which
			// GetGISAssetQuery then includes.
			for (String code : s(q, "asset_code_list").split(","))
				if (assetByCode(code.trim()) != null) {
					a("tagged_assets").put(row("so_wo_rec_id", s(q, "so_wo_rec_id"), "asset_code", code.trim(), "employee_id", s(q, "employee_id")));
					n++;
				}
			return one("return_message", n > 0 ? "SUCCESS" : "No known asset in list");
		});
		ep.put("saveConditionsByAssetList", q -> saveConditions(q, s(q, "asset_code"), ""));
		ep.put("SaveConditionsGIS", q -> saveConditions(q, s(q, "asset_code"), ""));
		// Only the pavement variant ties the rows to a result id, which distress uses to pick the
		// latest set.
		ep.put("saveConditionsByAssetListPavement", q -> saveConditions(q, s(q, "asset_code"), s(q, "survey_results_master_id")));
		ep.put("GetAssetConditions", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : distress(s(q, "asset_id")))
				out.put(row("assets_inspected_id", s(c, "assets_inspected_id"), "condition_code", s(c, "condition_code"),
						"condition", label("conditions_list", s(c, "condition_code")), "severity_code", s(c, "severity_code"),
						"rating", s(c, "rating"), "return_message", ""));
			// With no rows, a single row of "" carries the message "Data Not Found.".
			if (out.length() == 0)
				out.put(row("assets_inspected_id", "", "condition_code", "", "condition", "", "severity_code", "", "rating", "", "return_message", "Data Not Found."));
			return out;
		});
		ep.put("GetOverallAssetConditionRating", q -> {
			JSONObject as = asset(s(q, "asset_id"));
			// overall_rating is "" for an unknown asset.
			return one("overall_rating", as == null ? "" : overall(as), "asset_desc", s(as, "asset_desc"), "notes", s(as, "notes"));
		});
		ep.put("DeleteValues", q -> {
			// Only this table and column pair is accepted. The first condition row with the id is
			// removed.
			if (!"so_active_assets_inspected".equals(s(q, "table")) || !"assets_inspected_id_PK".equals(s(q, "table_column")))
				return one("return_message", "Table not allowed.");
			JSONArray c = a("asset_conditions");
			for (int i = 0; i < c.length(); i++)
				if (s(c.optJSONObject(i), "assets_inspected_id").equals(s(q, "id"))) {
					c.remove(i);
					return one("return_message", "Record deleted.");
				}
			return one("return_message", "Record " + s(q, "id") + " not found.");
		});

		// ---- GIS ----

		ep.put("GetGISAssetQuery", q -> {
			JSONObject r = record(s(q, "wo_id"));
			List<String> codes = new ArrayList<>();
			// Collects each task's own asset and the assets tagged to that task, so duplicates can
			// occur.
			for (JSONObject t : r == null ? List.<JSONObject>of() : all(r.optJSONArray("tasks"))) {
				codes.add(s(asset(s(t, "asset_id")), "asset_code"));
				for (JSONObject g : all("tagged_assets")) if (s(g, "so_wo_rec_id").equals(s(t, "rec_id"))) codes.add(s(g, "asset_code"));
			}
			JSONArray out = new JSONArray();
			// Codes of unknown assets, or of assets without a latitude, are dropped before the
			// rows are built, so asset_list only names mappable assets.
			codes.removeIf(code -> assetByCode(code) == null || s(assetByCode(code), "latitude").isEmpty());
			for (String code : codes) {
				JSONObject as = assetByCode(code);
				out.put(row("asset_id", s(as, "asset_id"), "asset_code", code, "asset_desc", s(as, "asset_desc"), "latitude", s(as, "latitude"),
						"longitude", s(as, "longitude"), "asset_list", String.join(",", codes), "return_message", ""));
			}
			// An unknown record or no mappable asset gives one row with asset_list "false".
			if (out.length() == 0) out.put(row("asset_list", "false", "latitude", null, "longitude", null, "return_message", "Data Not Found."));
			return out;
		});
		ep.put("GetGISLayers", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject l : all("gis_layers"))
				out.put(pick(l, "gis_feature_id", "layer_url", "key_field", "shape_file", "service_type_code", "default_layer", "search_field"));
			return out;
		});
		ep.put("GetGISSetup", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : all("gis_setup"))
				out.put(pick(g, "x_coordinate", "y_coordinate", "xmin", "ymin", "xmax", "ymax", "gis_service_name", "user_name", "password"));
			return out;
		});
		ep.put("GetDynamicData", q -> {
			// field_key_value is tried first, then unique_key_value. A match gives five label and
			// value rows.
			JSONObject as = assetByCode(s(q, "field_key_value"));
			if (as == null) as = assetByCode(s(q, "unique_key_value"));
			JSONArray out = new JSONArray();
			if (as != null) for (String k : new String[]{"asset_code", "asset_desc", "serial_no", "model_no", "last_inspected_date"})
				out.put(row("label", k, "value", s(as, k), "input_type", "text"));
			return out;
		});
		ep.put("GetLastInspectionDate", q -> {
			JSONObject as = assetByCode(s(q, "unique_key_value"));
			return new JSONArray().put(row("last_inspected_date", as == null ? "" : s(as, "last_inspected_date")));
		});
		// Only assets with a latitude are listed.
		ep.put("HiperGISService", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject as : all("assets"))
				if (!s(as, "latitude").isEmpty()) out.put(pick(as, "asset_id", "asset_code", "asset_desc", "latitude", "longitude", "image_css_name"));
			return out;
		});

		// ---- inspections ----

		ep.put("getInspections", q -> {
			JSONArray out = new JSONArray();
			// An empty request value means no filter on that field; the same rule holds for
			// questions and answers.
			for (JSONObject o : all("surveys"))
				if ((s(q, "survey_id").isEmpty() || s(o, "survey_id").equals(s(q, "survey_id"))) && (s(q, "dept_id").isEmpty() || s(o, "dept_id").equals(s(q, "dept_id"))))
					out.put(pick(o, SURVEY));
			return out;
		});
		ep.put("getInspectionQuestions", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject o : all("questions"))
				if ((s(q, "survey_question_id").isEmpty() || s(o, "survey_question_id").equals(s(q, "survey_question_id")))
						&& (s(q, "survey_id").isEmpty() || s(o, "survey_id_FK").equals(s(q, "survey_id")))) out.put(pick(o, QUESTION));
			return out;
		});
		ep.put("getInspectionResponses", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject o : all("answers"))
				if ((s(q, "survey_answer_id").isEmpty() || s(o, "survey_answer_id").equals(s(q, "survey_answer_id")))
						&& (s(q, "survey_question_id").isEmpty() || s(o, "survey_question_id").equals(s(q, "survey_question_id")))) out.put(pick(o, ANSWER));
			return out;
		});
		ep.put("saveInspectionResults", q -> {
			if (find("surveys", "survey_id", s(q, "survey_inspection_id")) == null) return one("results_id", "ERROR", "return_message", "Survey not found");
			String id = nextId();
			// Saved already approved and with an empty module, so pendingResult and distress,
			// which need module ASSET, never pick it up.
			a("inspection_results").put(row("results_id", id, "survey_inspection_id", s(q, "survey_inspection_id"), "asset_id", s(q, "asset_id"),
					"answer_id_array", s(q, "answer_id_array"), "wo_rec_id", s(q, "wo_rec_id"), "task_id", s(q, "task_id"), "module", "",
					"approved_flag", "1", "user_code", s(q, "user_code"), "date", today()));
			JSONObject as = asset(s(q, "asset_id"));
			if (as != null) put(as, "last_inspected_date", today());
			return one("results_id", id, "return_message", "SUCCESS");
		});
		ep.put("saveInspectionResultsPavement", q -> {
			// Works in two steps. Without a master id, it returns the asset's pending result or
			// creates an unapproved one. With an id, it approves that result (the flag defaults to
			// "1") and stamps the asset. Conditions saved in between under that id are the ones
			// distress treats as latest.
			String rid = s(q, "survey_results_master_rec_id");
			if (rid.isEmpty()) {
				JSONObject p = pendingResult(s(q, "asset_id"));
				if (p != null) return one("results_id", s(p, "results_id"), "return_message", "SUCCESS");
				rid = nextId();
				a("inspection_results").put(row("results_id", rid, "survey_inspection_id", s(q, "survey_inspection_id"), "asset_id", s(q, "asset_id"),
						"answer_id_array", s(q, "answer_id_array"), "module", s(q, "module"), "approved_flag", "0", "user_code", s(q, "user_code"), "date", today()));
				return one("results_id", rid, "return_message", "SUCCESS");
			}
			JSONObject r = find("inspection_results", "results_id", rid);
			if (r == null) return one("results_id", "ERROR", "return_message", "Inspection " + rid + " not found");
			put(r, "approved_flag", s(q, "approved_flag").isEmpty() ? "1" : s(q, "approved_flag"));
			JSONObject as = asset(s(r, "asset_id"));
			if (as != null) put(as, "last_inspected_date", today());
			return one("results_id", rid, "return_message", "SUCCESS");
		});
		ep.put("DoesInspectionExist", q -> {
			JSONObject r = record(s(q, "request_value"));
			List<JSONObject> found = new ArrayList<>();
			// Counts the surveys whose task_id matches any task code on the record. The form
			// details come from the first match, or are "" when there is none.
			for (JSONObject t : r == null ? List.<JSONObject>of() : all(r.optJSONArray("tasks")))
				for (JSONObject sv : all("surveys")) if (s(sv, "task_id").equals(s(t, "task_code"))) found.add(sv);
			JSONObject f = found.isEmpty() ? new JSONObject() : found.get(0);
			return one("return_value", String.valueOf(found.size()), "return_value_2", found.isEmpty() ? "0" : s(f, "survey_id"),
					"form_type", s(f, "survey_style"), "form_type_desc", s(f, "survey_template"), "survey_name", s(f, "survey_name"),
					"survey_form_type_name", s(f, "survey_name"));
		});
		ep.put("GetInspectionsByAsset", q -> {
			// request ASSET_CODE means request_value is an asset code; otherwise it is an asset
			// id.
			JSONObject as = "ASSET_CODE".equals(s(q, "request")) ? assetByCode(s(q, "request_value")) : asset(s(q, "request_value"));
			JSONArray out = new JSONArray();
			for (JSONObject sv : all("surveys"))
				if (as != null && s(sv, "asset_class_id").equals(s(as, "asset_class_id")))
					out.put(row("return_value", s(sv, "survey_id"), "return_value_2", s(sv, "survey_id"), "survey_name", s(sv, "survey_name")));
			return out;
		});
		ep.put("GetAssetInspectionResults", q -> {
			// Distinct asset codes of the results in an inclusive date range. A bound, or a result
			// date, that cannot be parsed does not limit the range, and "", "0" or "null" as
			// inspection_id means any survey.
			LocalDate from = date(s(q, "from_date")), to = date(s(q, "to_date"));
			List<String> codes = new ArrayList<>();
			for (JSONObject r : all("inspection_results")) {
				LocalDate d = date(s(r, "date"));
				String code = s(asset(s(r, "asset_id")), "asset_code");
				if ((none(s(q, "inspection_id")) || s(r, "survey_inspection_id").equals(s(q, "inspection_id"))) && !code.isEmpty()
						&& (from == null || d == null || !d.isBefore(from)) && (to == null || d == null || !d.isAfter(to)) && !codes.contains(code))
					codes.add(code);
			}
			JSONObject layer = find("gis_layers", "gis_feature_id", s(q, "gis_id"));
			// key_field comes from the GIS layer, or is "asset_code" when the layer is unknown.
			return one("asset_list", String.join(",", codes), "key_field", layer == null ? "asset_code" : s(layer, "key_field"));
		});

		// ---- parts, labour, job cost ----

		ep.put("GetParts", q -> {
			JSONArray out = new JSONArray();
			// The description filter is a case-insensitive substring match, so an empty one keeps
			// every part. On-hand is summed over every warehouse.
			for (JSONObject p : all("parts"))
				if ((none(s(q, "part_category")) || s(p, "part_category").equals(s(q, "part_category")))
						&& (none(s(q, "part_class_id")) || s(p, "part_class_id").equals(s(q, "part_class_id")))
						&& s(p, "part_desc").toUpperCase().contains(s(q, "part_desc").toUpperCase())) {
					JSONObject o = pick(p, "part_id", "part_code", "part_desc", "avg_unit_cost", "unit_of_measure", "minimum_oh_required", "reorder_pt", "reg_part_code");
					int qty = 0;
					for (JSONObject st : all("stock")) if (s(st, "part_id").equals(s(p, "part_id"))) qty += st.optInt("qty_onhand");
					out.put(put(o, "qty_onhand", String.valueOf(qty)));
				}
			return out;
		});
		ep.put("AddPartsToWorkOrder", q -> addParts(q, false));
		ep.put("AddPartsToWorkOrderBarcodeScan", q -> {
			JSONObject r = addParts(q, true).optJSONObject(0);
			// Answers with a plain sentence rather than JSON; failures pass the message through.
			return "SUCCESS".equals(s(r, "return_message")) ? "Posted " + s(r, "parts") + " to work order " + s(r, "wo_id") + "." : s(r, "return_message");
		});
		ep.put("GetAssignedParts", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject u : all("part_usage")) if (s(u, "wo_id").equals(s(q, "wo_id"))) out.put(u);
			return out;
		});
		ep.put("AddLaborToWorkOrderRealtime", q -> {
			JSONObject[] rt = taskRow(s(q, "so_wo_rec_id"));
			if (rt == null) return one("return_message", "Task row " + s(q, "so_wo_rec_id") + " not found");
			// The task's labor field keeps only the latest status code, while the labor array
			// keeps every entry.
			put(rt[1], "labor", s(q, "status_code"));
			a("labor").put(row("so_wo_id", s(q, "so_wo_id"), "so_wo_rec_id", s(q, "so_wo_rec_id"), "rec_source", s(q, "rec_source"),
					"status_code", s(q, "status_code"), "user_code", s(q, "user_code"), "time", now()));
			return one("return_message", "SUCCESS");
		});
		ep.put("JobCostSummary", q -> {
			JSONArray out = new JSONArray();
			// Labor rows carry no quantity or amount. A part's amount is unit cost times quantity
			// to two decimals; for example, 2 at 3.50 gives "7.00".
			for (JSONObject l : all("labor"))
				if (s(l, "so_wo_id").equals(s(q, "wo_id"))) out.put(row("cost_type", "LABOR", "description", s(l, "user_code") + " " + s(l, "status_code"),
						"quantity", "", "amount", "", "date", s(l, "time")));
			for (JSONObject u : all("part_usage"))
				if (s(u, "wo_id").equals(s(q, "wo_id"))) out.put(row("cost_type", "PART", "description", s(u, "part_desc"), "quantity", s(u, "qty"),
						"amount", String.format("%.2f", u.optDouble("unit_cost", 0) * u.optDouble("qty", 0)), "date", s(u, "date")));
			return out;
		});

		// ---- images ----

		ep.put("GetImages", q -> {
			JSONArray out = new JSONArray();
			// The module compares without regard to case. image_url is relative to root_url, and
			// for uploaded images handle serves the bytes at that path.
			for (JSONObject i : all("images"))
				if (s(i, "module").equalsIgnoreCase(s(q, "module")) && s(i, "rec_id").equals(s(q, "so_wo_id")))
					out.put(row("image_url", s(i, "image_url"), "root_url", base, "file_name", s(i, "file_name"), "return_message", ""));
			if (out.length() == 0) out.put(row("image_url", null, "root_url", null, "return_message", "Data Not Found."));
			return out;
		});
		ep.put("SaveImageFilename", q -> {
			// Records only a file name and URL given by the app; no image bytes are stored here.
			a("images").put(row("image_id", nextId(), "module", s(q, "parent_feature"), "rec_id", s(q, "parent_feature_id"),
					"file_name", s(q, "image_desc"), "image_url", s(q, "image_file"), "employee_id", s(q, "employee_id"), "date", today()));
			return one("return_message", "SUCCESS");
		});
	}
}
