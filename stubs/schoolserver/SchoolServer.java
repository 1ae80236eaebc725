/*
 * SchoolServer: a small working replacement for the school's server, for development and tests.
 * It is seeded from stubs/school-data.json; all state lives in memory (changes are lost when it stops).
 * Plain JDK HTTP server + org.json, so it runs on a plain JVM and inside Robolectric tests alike.
 * Every reply is computed from the state by the ids the request sends; changes (payments, cart lines,
 * meal scans, ticket comments, uploads) are applied to the state. Files are served from "files" beside the data file,
 * under files/<name> and, for product images, uploads/schools/<school>/<name>.
 * Readers of state() on other threads should synchronize on the returned object (the handlers do).
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.*;

public class SchoolServer {
    private static final String FAILED = "{\"status\":\"failed\"}", ZERO = "{\"status\":0}", JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Returns the reply, or null for the endpoint's failure answer. */
    private interface Handler { JSONObject apply(JSONObject request) throws JSONException; }

    private record Route(Handler handler, String failure) {}

    private final JSONObject state;
    private final Path filesDir;
    private final int requestedPort;
    private final Clock clock;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    public SchoolServer(Path dataFile, int port, Clock clock) {
        try {
            state = new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8));
            for (String k : new String[] {"cart", "transactions", "invoices", "payment_failures", "meal_scans", "uploads", "orders"})
                if (!state.has(k)) state.put(k, new JSONArray());
            if (!state.has("next_ids")) state.put("next_ids", new JSONObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad data file " + dataFile, e);
        }
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        requestedPort = port;
        this.clock = clock;
        route("get-academic-years.php", this::academicYears, FAILED);
        route("get-fee-details.php", this::feeDetails, FAILED);
        route("razorpay-transaction-request.php", r -> txnRequest(r, "3"), ZERO);
        route("razorpay-transaction-update.php", r -> txnUpdate(r, "3", !s(r, "razor_payment_id").isEmpty(),
                s(r, "razor_payment_id"), s(r, "comments")), ZERO);
        route("atom-transaction-request.php", r -> txnRequest(r, "1"), ZERO);
        route("atom-transaction-update.php", r -> txnUpdate(r, "1", "Ok".equals(s(r, "f_code")), s(r, "mmp_txn"),
                ("f_code " + s(r, "f_code") + " " + s(r, "desc")).trim()), ZERO);
        route("api/getProducts.php", this::products, FAILED);
        route("api/getProduct.php", this::product, FAILED);
        route("api/addProducttoCart.php", this::addToCart, FAILED);
        route("hostelStudentPocketmoneyDetails.php", r -> studentList(r, "pocket_money", "student", "transaction_date", "credit", "debit"), FAILED);
        route("getSingleStudentHostelDetails.php",
                r -> studentList(r, "hostel_stays", "students", "hostel_joining_date", "hostel_leaving_date", "balance"), FAILED);
        route("hostelMealCheckin.php", this::mealCheckin, "{\"status\":\"failed\",\"message\":\"Activity Not Found\"}");
        route("getParentSupportTickets.php", this::tickets, FAILED);
        route("getParentSupportTicketDetails.php", this::ticketDetails, FAILED);
        route("addParentSupportTicketComment.php", this::addComment, FAILED);
        route("getCirculars.php", this::circulars, FAILED);
        route("getHomework.php", this::homework, FAILED);
        route("getDigitalContent.php", this::digitalContent, FAILED);
        route("getOnlineExams.php", r -> classList(r, "online_exams", "exams", "online_exam_id", "subject_id", "subject_name", "exam_name"), FAILED);
        route("uploadOnlineExamPhotos.php", r -> upload(r, "online_exams", "online_exam_id", "exam_photos", false), FAILED);
        route("uploadOnlineExamPdf.php", r -> upload(r, "online_exams", "online_exam_id", "exam_pdf", true), FAILED);
        route("getAssignments.php",
                r -> classList(r, "assignments", "assignments", "assignment_id", "subject_id", "subject_name", "title", "due_time"), FAILED);
        route("uploadAssignment.php", r -> upload(r, "assignments", "assignment_id", "assignment", true), FAILED);
    }

    private void route(String path, Handler handler, String failure) {
        routes.put(path, new Route(handler, failure));
    }

    // --- lifecycle

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public int getPort() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The live state tree; synchronize on it while reading or changing it from another thread. */
    public JSONObject state() {
        return state;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/school-data.json");
        SchoolServer server = new SchoolServer(data, port, Clock.systemDefaultZone());
        server.start();
        System.out.println(server.getBaseUrl());
    }

    // --- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Route route = routes.get(path);
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
            } else if (path.matches("uploads/schools/[^/]+/[^/]+")) { // the store's product images
                serveFile(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.equals("v1/orders") && "POST".equals(ex.getRequestMethod())) {
                orders(ex);
            } else if (route == null) {
                send(ex, 404, JSON, FAILED);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, JSON, route.failure);
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject out;
                synchronized (state) {
                    try {
                        out = route.handler.apply(new JSONObject(body));
                    } catch (RuntimeException | JSONException e) { // malformed body or values
                        out = null;
                    }
                }
                send(ex, 200, JSON, out != null ? out.toString() : route.failure);
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = filesDir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !file.startsWith(filesDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "pdf" -> "application/pdf";
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "wav" -> "audio/wav";
            case "mp3" -> "audio/mpeg";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // --- Razorpay's order service (billing stand-in): it creates orders and never pays them

    /** POST v1/orders with Basic login:password of a school's gateway "3"; anything else is refused with 401. */
    private void orders(HttpExchange ex) throws IOException {
        String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 401;
        String reply = "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"Authentication failed\"}}";
        synchronized (state) {
            try {
                if (gatewayLogin(auth)) {
                    JSONObject r = new JSONObject(body);
                    // Unlike Razorpay, whose order ids carry a random suffix and whose order
                    // replies also have fields such as amount_paid, amount_due and created_at,
                    // this reply uses counted ids (order_1, order_2 and so on) and only the fields
                    // built here.
                    JSONObject order = o("id", nextId("order", "order_"), "entity", "order", "amount", r.getInt("amount"),
                            "currency", r.optString("currency", "INR"), "receipt", s(r, "receipt"), "status", "created");
                    add("orders", order);
                    code = 200;
                    reply = order.toString();
                }
            } catch (RuntimeException | JSONException e) { // malformed body or amount
                code = 400;
                reply = "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"The order is invalid\"}}";
            }
        }
        send(ex, code, JSON, reply);
    }

    private boolean gatewayLogin(String auth) throws JSONException {
        if (!auth.startsWith("Basic ")) return false;
        String login;
        try {
            login = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        for (int i = 0; i < state.getJSONArray("schools").length(); i++) {
            JSONObject gateways = state.getJSONArray("schools").getJSONObject(i).optJSONObject("gateways");
            JSONObject razorpay = gateways == null ? null : gateways.optJSONObject("3");
            if (razorpay != null && login.equals(s(razorpay, "login") + ":" + s(razorpay, "password"))) return true;
        }
        return false;
    }

    // --- fees and payments

    private JSONObject academicYears(JSONObject r) throws JSONException {
        JSONObject school = find("schools", "school_id", s(r, "school_id"));
        return school == null ? null : ok().put("academicYears", school.getJSONArray("academic_years"));
    }

    /** gateway_details: the school's gateways[gateway_type] plus gateway_type, or false when there is none. */
    private JSONObject feeDetails(JSONObject r) throws JSONException {
        JSONObject st = student(r, "student_id");
        if (st == null) return null;
        JSONArray fees = new JSONArray();
        for (JSONObject f : all("fees", "student_id", s(st, "student_id"), "academic_year", s(r, "academic_year")))
            fees.put(pick(f, "fee_dts_id", "fee_head", "term_name", "term_date", "total_fee")
                    .put("balance", f.getInt("balance")).put("discount", f.getInt("discount")));
        JSONObject school = find("schools", "school_id", s(st, "school_id"));
        String type = s(school, "gateway_type");
        JSONObject gateways = school.optJSONObject("gateways"), config = gateways == null ? null : gateways.optJSONObject(type);
        JSONObject gateway = config == null ? null : o("gateway_type", type);
        if (config != null) for (String k : keys(config)) gateway.put(k, config.get(k));
        return ok().put("feeDetails", fees).put("gateway_details", gateway == null ? Boolean.FALSE : gateway);
    }

    /** The student's fees named in a comma list, or null if none or any is not theirs. */
    private List<JSONObject> feesOf(JSONObject st, String ids) throws JSONException {
        List<JSONObject> fees = new ArrayList<>();
        for (String id : split(ids)) {
            JSONObject f = find("fees", "fee_dts_id", id, "student_id", s(st, "student_id"));
            if (f == null) return null;
            fees.add(f);
        }
        return fees.isEmpty() ? null : fees;
    }

    private JSONObject txnRequest(JSONObject r, String gateway) throws JSONException {
        JSONObject st = student(r, "student_id");
        if (st == null || feesOf(st, s(r, "fee_dts_id")) == null) return null;
        String id = nextId("transaction", "T");
        add("transactions", o("transaction_id", id, "gateway_type", gateway, "status", "pending", "mer_txn", s(r, "mer_txn"),
                "school_id", s(st, "school_id"), "student_id", s(st, "student_id"), "fee_dts_id", s(r, "fee_dts_id"),
                "amounts", s(r, "amounts"), "discount_amounts", s(r, "discount_amounts"), "amt", s(r, "amt"),
                "created", now(), "request", r));
        return o("status", 1, "transaction_id", id, "mer_txn", s(r, "mer_txn"),
                "residence_phone", s(st, "residence_phone"), "parent_email", s(st, "parent_email"));
    }

    /** Pays or fails a pending transaction of the student; fee/amount lists default to those of its request. */
    private JSONObject txnUpdate(JSONObject r, String gateway, boolean paid, String paymentId, String note) throws JSONException {
        JSONObject st = student(r, "student_id");
        JSONObject txn = find("transactions", "transaction_id", s(r, "transaction_id"), "status", "pending");
        if (st == null || txn == null || !s(txn, "student_id").equals(s(st, "student_id"))) return null;
        String feeIds = or(s(r, "fee_dts_id"), s(txn, "fee_dts_id")), amounts = or(s(r, "amounts"), s(txn, "amounts"));
        String discounts = or(s(r, "discount_amounts"), s(txn, "discount_amounts"));
        List<JSONObject> fees = feesOf(st, feeIds);
        if (fees == null) return null;
        JSONObject record = o("transaction_id", s(txn, "transaction_id"), "gateway_type", gateway, "school_id", s(st, "school_id"),
                "student_id", s(st, "student_id"), "fee_dts_id", feeIds, "amounts", amounts, "discount_amounts", discounts,
                "amt", s(r, "amt"), "surcharge", s(r, "surcharge"), "date", now(), "request", r);
        if (!paid) {
            txn.put("status", "failed");
            add("payment_failures", record.put("comments", note));
            return o("status", 0);
        }
        List<String> amountList = split(amounts), discountList = split(discounts);
        long[] pay = new long[fees.size()];
        for (int i = 0; i < pay.length; i++) // parse all before changing anything
            pay[i] = Math.round(num(i < amountList.size() ? amountList.get(i) : "") + num(i < discountList.size() ? discountList.get(i) : ""));
        for (int i = 0; i < pay.length; i++)
            fees.get(i).put("balance", (int) Math.max(0, fees.get(i).getInt("balance") - pay[i]));
        String invoice = nextId("invoice", "INV");
        txn.put("status", "paid").put("invoice_id", invoice);
        add("invoices", record.put("invoice_id", invoice).put("payment_id", paymentId));
        return o("status", 1, "invoice_id", invoice);
    }

    // --- store

    private JSONObject products(JSONObject r) throws JSONException {
        if (find("schools", "school_id", s(r, "school_id")) == null) return null;
        JSONArray out = new JSONArray();
        for (JSONObject p : all("products", "school_id", s(r, "school_id")))
            out.put(pick(p, "id", "product_name").put("image", url(s(p, "image"))));
        return ok().put("products", out);
    }

    private JSONObject product(JSONObject r) throws JSONException {
        JSONObject p = find("products", "id", s(r, "product_id"), "school_id", s(r, "school_id"));
        return p == null ? null : ok().put("product", pick(p, "id", "product_category_id", "product_name", "image", "attributes"));
    }

    /** A cart_product_id of one of the student's lines updates that line; otherwise a new line is added. */
    private JSONObject addToCart(JSONObject r) throws JSONException {
        JSONObject st = student(r, "student_id");
        JSONObject p = find("products", "id", s(r, "product_id"), "school_id", s(r, "school_id"));
        List<JSONObject> attrs = p == null ? List.of() : filter(p.getJSONArray("attributes"), "attribute_id", s(r, "product_attribute_id"));
        int qty = Integer.parseInt(s(r, "quantity").trim());
        if (st == null || attrs.isEmpty() || qty < 1) return null;
        JSONObject line = find("cart", "cart_product_id", s(r, "cart_product_id"), "student_id", s(st, "student_id"));
        if (line == null) add("cart", line = o("cart_product_id", nextId("cart", "")));
        JSONObject attr = attrs.get(0);
        line.put("school_id", s(st, "school_id")).put("student_id", s(st, "student_id")).put("product_id", s(p, "id"))
                .put("product_name", s(p, "product_name")).put("product_attribute_id", s(attr, "attribute_id"))
                .put("attribute", s(attr, "attribute")).put("price", s(attr, "price")).put("quantity", qty).put("updated", now());
        return ok().put("cart_product_id", s(line, "cart_product_id"));
    }

    // --- hostel

    /** The student's entries of a list (pocket money, hostel stays), with their count. */
    private JSONObject studentList(JSONObject r, String list, String key, String... fields) throws JSONException {
        JSONObject st = student(r, "student_id");
        if (st == null) return null;
        JSONArray out = new JSONArray();
        for (JSONObject e : all(list, "student_id", s(st, "student_id"))) out.put(pick(e, fields));
        return ok().put("count", out.length()).put(key, out);
    }

    /** In the hostel = a stay whose leaving date is null or not yet past; slots are [start, end) in the clock's zone. */
    private JSONObject mealCheckin(JSONObject r) throws JSONException {
        JSONObject st = student(r, "student_id");
        if (st == null) return null;
        String sid = s(st, "student_id"), today = LocalDate.now(clock).toString();
        boolean inHostel = false;
        for (JSONObject stay : all("hostel_stays", "student_id", sid))
            inHostel |= s(stay, "hostel_leaving_date").isEmpty() || s(stay, "hostel_leaving_date").compareTo(today) >= 0;
        if (!inHostel) return o("status", "failed", "message", "student not assign for the hostel");
        LocalTime time = LocalTime.now(clock);
        for (JSONObject slot : list(find("schools", "school_id", s(st, "school_id")).getJSONArray("meal_slots"))) {
            if (time.isBefore(LocalTime.parse(s(slot, "start"))) || !time.isBefore(LocalTime.parse(s(slot, "end")))) continue;
            if (find("meal_scans", "student_id", sid, "date", today, "slot", s(slot, "name")) != null)
                return ok().put("message", "already scanned");
            add("meal_scans", o("school_id", s(st, "school_id"), "student_id", sid, "date", today, "slot", s(slot, "name"), "time", now()));
            return ok().put("message", "Scanned successfully");
        }
        return ok().put("message", "Out of time");
    }

    // --- support tickets

    private JSONObject tickets(JSONObject r) throws JSONException {
        JSONObject st = student(r, "user_id");
        String view = s(r, "view"), type = s(r, "type");
        if (st == null || !view.equals("OPENED") && !view.equals("CLOSED")) return null;
        JSONArray out = new JSONArray();
        for (JSONObject t : all("tickets", "school_id", s(st, "school_id"), "user_id", s(st, "student_id")))
            if ((type.isEmpty() || type.equals(s(t, "type"))) && "3".equals(s(t, "status")) == view.equals("CLOSED"))
                out.put(pick(t, "id", "category_name", "description", "custom_date", "status"));
        return ok().put("tickets", out);
    }

    private JSONObject ticket(JSONObject r) throws JSONException {
        JSONObject st = student(r, "user_id");
        return st == null ? null : find("tickets", "id", s(r, "parent_support_query_id"), "school_id", s(st, "school_id"),
                "user_id", s(st, "student_id"));
    }

    private JSONObject ticketDetails(JSONObject r) throws JSONException {
        JSONObject t = ticket(r);
        if (t == null) return null;
        JSONObject details = pick(find("students", "student_id", s(t, "user_id")), "student_name", "class_name", "student_pic");
        for (String k : new String[] {"custom_date", "category_name", "description", "status", "upload_file"}) details.put(k, s(t, k));
        return ok().put("ticket_details", details).put("images_path", files())
                .put("assigned_employees", t.getJSONArray("assigned_employees")).put("comments", t.getJSONArray("comments"));
    }

    /** Appends the parent's comment (may be empty only when closing); status "3" closes the ticket. */
    private JSONObject addComment(JSONObject r) throws JSONException {
        JSONObject t = ticket(r);
        String text = s(r, "comments").trim(), today = LocalDate.now(clock).toString();
        boolean close = "3".equals(s(r, "status"));
        if (t == null || text.isEmpty() && !close) return null;
        if (!text.isEmpty()) t.getJSONArray("comments").put(o("first_name",
                s(find("students", "student_id", s(t, "user_id")), "parent_name"), "comments", text, "custom_date", today));
        if (close) t.put("status", "3").put("closed_date", today);
        return ok();
    }

    // --- circulars, homework, digital content

    private JSONObject circulars(JSONObject r) throws JSONException {
        JSONObject st = student(r, "student_id");
        if (st == null) return null;
        String cls = "\"" + or(s(r, "class_id"), s(st, "class_id")) + "\"";
        JSONArray out = new JSONArray();
        for (JSONObject c : all("circulars", "school_id", s(st, "school_id"))) {
            String classes = c.getJSONArray("class_ids").toString();
            if (classes.contains("\"all\"") || classes.contains(cls))
                out.put(pick(c, "title", "date", "type", "images").put("thumbnail", url(s(c, "thumbnail")))
                        .put("file_url", "2".equals(s(c, "type")) ? url(s(c, "file")) : ""));
        }
        return ok().put("images_path", files()).put("circulars", out);
    }

    private JSONObject homework(JSONObject r) throws JSONException {
        JSONObject st = student(r, "student_id");
        if (st == null) return null;
        JSONArray out = new JSONArray();
        for (JSONObject h : all("homework", "school_id", s(st, "school_id"), "class_id", or(s(r, "class_id"), s(st, "class_id"))))
            out.put(pick(h, "subject", "description", "date", "type", "media", "attachment_path", "remarks")
                    .put("thumbnail", url(s(h, "thumbnail"))).put("download_url", "2".equals(s(h, "type")) ? url(s(h, "media")) : ""));
        return ok().put("base_url", getBaseUrl() + "files").put("homework", out);
    }

    private JSONObject digitalContent(JSONObject r) throws JSONException {
        if (find("schools", "school_id", s(r, "school_id")) == null) return null;
        JSONArray out = new JSONArray();
        for (JSONObject c : all("digital_content", "school_id", s(r, "school_id"), "class_id", s(r, "class_id")))
            out.put(pick(c, "title", "subject", "chapter", "type", "file_name", "video_type", "base_url")
                    .put("image_url", url(s(c, "image"))).put("folder", "2".equals(s(c, "type")) ? url(s(c, "file_name")) : ""));
        return ok().put("images_path", files()).put("content", out);
    }

    // --- exams and assignments

    /** The entries of a list for the student's school and class (online exams, assignments). */
    private JSONObject classList(JSONObject r, String list, String key, String... fields) throws JSONException {
        JSONObject st = student(r, "student_id");
        if (st == null) return null;
        JSONArray out = new JSONArray();
        for (JSONObject e : all(list, "school_id", s(st, "school_id"), "class_id", s(st, "class_id"))) out.put(pick(e, fields));
        return ok().put(key, out);
    }

    /** Photos: Base64 JPEGs without line breaks joined by ","; PDFs: one Base64 text with line breaks (MIME decoder).
     *  Assignments are refused once their due time (local time of the server clock) has passed. */
    private JSONObject upload(JSONObject r, String list, String idField, String kind, boolean pdf) throws JSONException {
        JSONObject st = student(r, "student_id");
        JSONObject target = st == null ? null : find(list, idField, s(r, idField), "school_id", s(st, "school_id"), "class_id", s(st, "class_id"));
        if (target == null || target.has("due_time") && LocalDateTime.now(clock).isAfter(LocalDateTime.parse(s(target, "due_time"), DATE_TIME)))
            return null;
        JSONArray files = new JSONArray();
        for (String part : pdf ? List.of(s(r, "files")) : split(s(r, "files"))) {
            byte[] bytes = (pdf ? Base64.getMimeDecoder() : Base64.getDecoder()).decode(part.trim()); // invalid: failed
            if (bytes.length == 0) return null;
            files.put(o("size", bytes.length, "base64", Base64.getEncoder().encodeToString(bytes)));
        }
        if (files.length() == 0) return null;
        add("uploads", o("kind", kind, "school_id", s(st, "school_id"), "student_id", s(st, "student_id"), "class_id", s(r, "class_id"),
                "subject_id", s(r, "subject_id"), idField, s(target, idField), "time", now(), "files", files));
        return ok();
    }

    // --- helpers

    /** The student named by the request's field, if the request's school_id is theirs. */
    private JSONObject student(JSONObject r, String idField) throws JSONException {
        if (find("schools", "school_id", s(r, "school_id")) == null) return null;
        return find("students", "student_id", s(r, idField), "school_id", s(r, "school_id"));
    }

    /** The first entry of a state list whose fields equal the given non-empty values, or null. */
    private JSONObject find(String list, String... fieldValues) throws JSONException {
        List<JSONObject> found = all(list, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> all(String list, String... fieldValues) throws JSONException {
        return filter(state.getJSONArray(list), fieldValues);
    }

    private static List<JSONObject> filter(JSONArray array, String... fieldValues) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        outer:
        for (JSONObject o : list(array)) {
            for (int i = 0; i < fieldValues.length; i += 2)
                if (fieldValues[i + 1].isEmpty() || !s(o, fieldValues[i]).equals(fieldValues[i + 1])) continue outer;
            out.add(o);
        }
        return out;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    private void add(String list, JSONObject entry) throws JSONException {
        state.getJSONArray(list).put(entry);
    }

    /** Builds an object from key, value pairs. */
    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    /** Copies the named fields (JSON null stays null; missing ones become ""). */
    private static JSONObject pick(JSONObject src, String... fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : fields) out.put(f, src.has(f) ? src.get(f) : "");
        return out;
    }

    /** A field as a string; "" when missing or JSON null. */
    private static String s(JSONObject o, String field) {
        return o == null || o.isNull(field) ? "" : o.optString(field);
    }

    private static String or(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String p : csv.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private static double num(String v) {
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static JSONObject ok() throws JSONException {
        return o("status", "success");
    }

    private String files() {
        return getBaseUrl() + "files/";
    }

    private String url(String fileName) {
        return fileName.isEmpty() ? "" : files() + fileName;
    }

    private String now() {
        return LocalDateTime.now(clock).format(DATE_TIME);
    }

    private String nextId(String counter, String prefix) throws JSONException {
        JSONObject ids = state.getJSONObject("next_ids");
        int n = ids.optInt(counter, 1);
        ids.put(counter, n + 1);
        return prefix + n;
    }
}
