// Stand-in of the app's SOAP server (namespace Synergy.CRM, <server>/AndroidMobileAPI/MobileAppSoap.asmx), written for
// this project: plain JDK HTTP server on 127.0.0.1, state in memory loaded from stubs/server/seed.txt, every answer a JSON
// string computed from that state and the request.
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
    static final String PATH = "/AndroidMobileAPI/MobileAppSoap.asmx";
    static final int PAGE_SIZE = 10;
    // Login's CurrentDateTime and the job dates; CheckStart/StartDate/ReachedDate; CallDate.
    static final String TS = "MMMM d, yyyy hh:mm:ss a", DM = "dd/MM/yyyy HH:mm", CD = "dd MMM yyyy HH:mm";
    static final String[] CALL_KEYS = {"TicketNo", "RefNo", "ATMID", "Bank", "CallDate", "Latitude", "Longitude", "Severity",
            "ResponseTime", "ResolutionTime", "CurrentActivity", "LockActivity", "CallAccepted", "CallType", "QRcode",
            "SubCallType", "Reachedflag", "StartDate", "ReachedDate", "Sparecall"};
    static final String[] CLAIM_KEYS = {"TicketNo", "ATMID", "Bank", "CallDate", "Latitude", "Longitude", "Severity",
            "ResponseTime", "ResolutionTime", "CurrentActivity", "LockActivity", "CallAccepted", "CallType", "QRcode",
            "Activitycode", "ClaimAmount", "ClaimKms", "ATMAddress", "Reachedflag", "SameEngineer"};

    /** One stored UploadImage or Acknowledgement: the request properties (without ImageBuffer) and the decoded image. */
    public static class Upload {
        public final String method;
        public final Map<String, String> props;
        public final byte[] image;

        Upload(String method, Map<String, String> props, byte[] image) {
            this.method = method;
            this.props = props;
            this.image = image;
        }
    }

    private HttpServer http;
    private ExecutorService pool;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, boolean[]> changes = new LinkedHashMap<>(); // per user: new call, closed/updated, reached, started
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> atms = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> calls = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> claims = new LinkedHashMap<>();
    private final Map<String, List<Object>> masters = new LinkedHashMap<>();
    private final List<Object> imageTypes = new ArrayList<>();
    private final List<Object> spares = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private double kmRate;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.load(Files.readAllLines(seedFile().toPath(), StandardCharsets.UTF_8));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "soapstub");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/VortexCRM";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized Map<String, String> call(String ticket) {
        return copy(calls.get(ticket));
    }

    public synchronized Map<String, String> claim(String ticket) {
        return copy(claims.get(ticket));
    }

    /** The user's start/reach flags, start date and position, last reported location and the number of reports. */
    public synchronized Map<String, String> engineer(String user) {
        return copy(users.get(user));
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Open sessions, GUID to user name. */
    public synchronized Map<String, String> sessions() {
        return new LinkedHashMap<>(sessions);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SOAP server stand-in running; type this Server URL at login: " + s.serverUrl());
        Thread.currentThread().join();
    }

    // System property soapstub.seed, else stubs/server/seed.txt from the working directory or one above the classes.
    private static File seedFile() {
        String p = System.getProperty("soapstub.seed");
        if (p != null) return new File(p);
        File f = new File("stubs/server/seed.txt");
        try {
            for (File d = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                 !f.exists() && d != null; d = d.getParentFile()) {
                f = new File(d, "stubs/server/seed.txt");
            }
        } catch (Exception ignored) {
        }
        return f.exists() ? f : new File("stubs/server/seed.txt");
    }

    // ---- seed ----

    private void load(List<String> lines) {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user":
                    users.put(f[1], map("Password", f[2], "UnProductive", f[3], "HomeLat", f[4], "HomeLon", f[5],
                            "Start", "yes", "Reach", "no", "StartDate", "", "StartLat", "", "StartLon", ""));
                    changes.put(f[1], new boolean[4]);
                    break;
                case "atm":
                    atms.put(f[1], map("ATMID", f[1], "Bank", f[2], "Latitude", f[3], "Longitude", f[4], "Status", f[5], "ATMAddress", f[6]));
                    break;
                case "call":
                    loadCall(f);
                    break;
                case "claim":
                    claims.put(f[1], map("TicketNo", f[1], "Activitycode", f[2], "ClaimAmount", f[3], "ClaimKms", f[4],
                            "SameEngineer", f[5], "Status", "Pending"));
                    break;
                case "submaster":
                    master("SubMaster").add(map("Key", f[1], "Subval", f[2], "Def", f[3]));
                    break;
                case "field":
                    master("FieldMaster").add(map("FieldID", f[1], "Value", f[2], "Def", f[3]));
                    break;
                case "substatus":
                    master("SubStatusMaster").add(map("Value", f[1]));
                    break;
                case "idlereason":
                    master("IdleReasonMaster").add(map("Value", f[1]));
                    break;
                case "rejectreason":
                    master("CallRejectStatus").add(map("Value", f[1]));
                    break;
                case "followup":
                    master("FollowUpStatus").add(map("Value", f[1]));
                    break;
                case "respcat":
                    master("ResponseCategoryMaster").add(map("Call Type", f[1], "Sub Call Type", f[2], "Response Category", f[3]));
                    break;
                case "imagetype": // the app matches the flags as "<position>|True"
                    int n = imageTypes.size() + 1;
                    imageTypes.add(map("ImgCode", f[1], "Image Type", f[2], "CmtMandatory", n + "|" + f[3], "ImgMandatory", n + "|" + f[4]));
                    break;
                case "spare":
                    spares.add(map("ModuleCode", f[1], "Module", f[2], "Model", f[3], "Description", f[4], "ImagePath", f[5]));
                    break;
                case "kmrate":
                    kmRate = Double.parseDouble(f[1]);
                    break;
                default:
                    throw new IllegalArgumentException("seed: unknown line " + line);
            }
        }
        for (Map<String, String> c : calls.values()) {
            if (c.get("Status").equals("Open")) changes.get(c.get("Engineer"))[0] = true; // dispatched, not yet checked
        }
    }

    // call|ticket|refno|user|atmid|calltype|subcalltype|calldate|severity|responseHrs|resolutionHrs|QRcode|Sparecall|state|problem
    private void loadCall(String[] f) {
        Map<String, String> atm = atms.get(f[4]);
        Date callDate = parse(f[7], CD);
        String state = f[13];
        boolean accepted = !state.equals("new"), reached = state.equals("reached") || state.equals("closed");
        Map<String, String> c = map("TicketNo", f[1], "RefNo", f[2], "ATMID", f[4], "Bank", atm.get("Bank"), "CallDate", f[7],
                "Latitude", atm.get("Latitude"), "Longitude", atm.get("Longitude"), "Severity", f[8],
                "ResponseTime", fmt(plusHours(callDate, f[9]), CD), "ResolutionTime", fmt(plusHours(callDate, f[10]), CD),
                "CurrentActivity", state.equals("new") ? "Call Accepted" : state.equals("accepted") ? "Engineer Started"
                        : state.equals("reached") ? "Repair Started" : "Closed",
                "LockActivity", accepted ? "Yes" : "No", "CallAccepted", accepted ? "Yes" : "No", "CallType", f[5], "QRcode", f[11],
                "SubCallType", f[6], "Reachedflag", reached ? "Yes" : "No",
                "StartDate", reached ? fmt(plusHours(callDate, "1"), DM) : "", "ReachedDate", reached ? fmt(plusHours(callDate, "2"), DM) : "",
                "Sparecall", f[12]);
        c.putAll(map("Engineer", f[3], "ATMAddress", atm.get("ATMAddress"), "Problem", f[14],
                "Status", state.equals("closed") ? "Closed" : "Open"));
        calls.put(f[1], c);
    }

    private List<Object> master(String name) {
        return masters.computeIfAbsent(name, k -> new ArrayList<>());
    }

    // ---- HTTP and SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String m = ex.getRequestMethod();
            if (!ex.getRequestURI().getPath().endsWith(PATH)) {
                send(ex, 404, "text/plain", m.equals("HEAD") ? null : "Not found");
            } else if (!m.equals("POST")) { // helper/Connection opens the URL before each call
                send(ex, 200, "text/plain", m.equals("HEAD") ? null : "MobileApp SOAP service");
            } else {
                Element op = null;
                Map<String, String> props = new LinkedHashMap<>();
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    f.setNamespaceAware(true);
                    Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
                    for (Element e : children(root)) {
                        if (e.getLocalName().equals("Body")) op = children(e).isEmpty() ? null : children(e).get(0);
                    }
                    for (Element p : op == null ? new ArrayList<Element>() : children(op)) {
                        boolean nil = "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
                        props.put(p.getLocalName(), nil ? "" : p.getTextContent());
                    }
                } catch (Exception e) {
                    op = null;
                }
                String result = op == null ? null : answer(op.getLocalName(), props);
                if (result == null) {
                    send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                            + esc(op == null ? "No SOAP method in the request" : "Unknown method " + op.getLocalName())
                            + "</faultstring></soap:Fault>"));
                } else {
                    String name = op.getLocalName();
                    send(ex, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"Synergy.CRM\"><" + name + "Result>"
                            + esc(result) + "</" + name + "Result></" + name + "Response>"));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) l.add((Element) n);
        }
        return l;
    }

    // ---- the methods ----

    // The JSON result of a method, or null for a method the service does not have.
    synchronized String answer(String method, Map<String, String> p) {
        switch (method) {
            case "FnListValuesSync":
                return json(new LinkedHashMap<>(masters));
            case "Login":
                return login(p);
            case "ChangePassword":
                return changePassword(p);
            case "Logout": case "GetImageType": case "CheckStart": case "GetPendingCall": case "GetPendingclaim":
            case "GetCallDetails": case "FindNearestATM": case "UpdateEngineerLocation": case "BulkOfflineSaveJobs":
            case "CheckUpdate": case "UploadImage": case "Acknowledgement": case "GetSpareParts":
                break;
            default:
                return null;
        }
        String guid = p.containsKey("guid") ? p.get("guid") : p.getOrDefault("GUID", "");
        String user = sessions.get(guid.trim());
        if (user == null) return error("Invalid Session");
        Map<String, String> u = users.get(user);
        switch (method) {
            case "Logout":
                sessions.remove(guid.trim());
                return json(map("GUID", guid.trim(), "Result", "Logged out successfully"));
            case "GetImageType":
                return json(obj("ImageTypes", imageTypes));
            case "CheckStart":
                return json(map("Start", u.get("Start") + "|" + u.get("Reach"), "Date", u.get("StartDate")));
            case "GetPendingCall":
                return page(user, p, false);
            case "GetPendingclaim":
                return page(user, p, true);
            case "GetCallDetails":
                return callDetails(user, p.getOrDefault("SrNo", ""));
            case "FindNearestATM":
                return nearestAtms(p);
            case "UpdateEngineerLocation":
                if (number(p.get("latitude")) == null || number(p.get("longitude")) == null) return error("Invalid Location");
                u.putAll(map("Latitude", p.get("latitude"), "Longitude", p.get("longitude"),
                        "TracedUsing", p.getOrDefault("TracedUsing", ""), "LocationTime", fmt(new Date(), TS)));
                u.put("LocationReports", String.valueOf(Integer.parseInt(u.getOrDefault("LocationReports", "0")) + 1));
                return json(map("Result", "Location Updated"));
            case "BulkOfflineSaveJobs":
                return saveJob(user, p);
            case "CheckUpdate":
                boolean[] c = changes.get(user);
                String flags = (c[0] ? "1" : "0") + "^" + (c[1] ? "1" : "0") + "^" + (c[2] ? "1" : "0") + "^" + (c[3] ? "1" : "0");
                changes.put(user, new boolean[4]);
                return json(map("Result", flags));
            case "GetSpareParts":
                List<Object> l = new ArrayList<>();
                for (Object o : spares) {
                    Map<String, String> s = copy(mapOf(o));
                    s.put("ImageURL", serverUrl() + "/" + s.remove("ImagePath"));
                    l.add(s);
                }
                return json(l);
            default: // UploadImage, Acknowledgement
                return upload(method, user, p);
        }
    }

    private String login(Map<String, String> p) {
        String name = p.getOrDefault("username", "").trim();
        Map<String, String> u = users.get(name);
        if (u == null || !u.get("Password").equals(p.getOrDefault("password", ""))) return error("Invalid Username or Password");
        String guid = UUID.randomUUID().toString();
        sessions.put(guid, name);
        return json(map("GUID", guid, "CurrentDateTime", fmt(new Date(), TS), "UnProductive", u.get("UnProductive")));
    }

    private String changePassword(Map<String, String> p) {
        Map<String, String> u = users.get(p.getOrDefault("UserName", "").trim());
        String pw = p.getOrDefault("NewPassword", "");
        if (u == null || !u.get("Password").equals(p.getOrDefault("OldPassword", ""))) return error("Invalid Username or Old Password");
        if (pw.trim().isEmpty() || !pw.equals(p.get("ConfirmPassword"))) return error("New Password and Confirm Password do not match");
        u.put("Password", pw);
        return json(map("Result", "Password Changed Successfully"));
    }

    // GetPendingCall / GetPendingclaim: the user's open calls or pending claims after the filters, one page of them.
    private String page(String user, Map<String, String> p, boolean claimList) {
        List<Map<String, String>> rows = new ArrayList<>();
        boolean awaiting = false;
        for (Map<String, String> c : calls.values()) {
            if (!c.get("Engineer").equals(user)) continue;
            Map<String, String> claim = claims.get(c.get("TicketNo"));
            if (claimList ? claim == null || !claim.get("Status").equals("Pending") : !c.get("Status").equals("Open")) continue;
            if (!matches(c, p)) continue;
            Map<String, String> row = copy(c);
            if (claimList) row.putAll(claim);
            awaiting |= row.get("CallAccepted").equals("No");
            rows.add(row);
        }
        if (rows.isEmpty()) return error("No Records to Display");
        int pages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE, page = 1;
        try {
            page = Math.max(1, Integer.parseInt(p.getOrDefault("PageNo", "1").trim()));
        } catch (NumberFormatException ignored) {
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE))) {
            Map<String, String> item = new LinkedHashMap<>();
            for (String k : claimList ? CLAIM_KEYS : CALL_KEYS) item.put(k, r.get(k));
            list.add(item);
        }
        return json(obj("MyPendingList", list, "Result", String.valueOf(rows.size()), "NoOfPages", String.valueOf(pages),
                "HasCallYetTobeAccepted", awaiting ? "Yes" : "No"));
    }

    // CallDtFrom/CallDtTo (M-d-yyyy, inclusive), callType, and Field (a FieldMaster id or value) compared with FieldText by WildCard.
    private boolean matches(Map<String, String> c, Map<String, String> p) {
        String day = fmt(parse(c.get("CallDate"), CD), "yyyyMMdd");
        Date from = parse(p.getOrDefault("CallDtFrom", ""), "M-d-yyyy"), to = parse(p.getOrDefault("CallDtTo", ""), "M-d-yyyy");
        if (from != null && day.compareTo(fmt(from, "yyyyMMdd")) < 0 || to != null && day.compareTo(fmt(to, "yyyyMMdd")) > 0) return false;
        String type = p.getOrDefault("callType", "").trim();
        if (!type.isEmpty() && !type.equalsIgnoreCase("-ALL-") && !type.equalsIgnoreCase(c.get("CallType"))) return false;
        String field = p.getOrDefault("Field", "").trim(), text = p.getOrDefault("FieldText", "").trim().toLowerCase(Locale.ROOT);
        if (field.isEmpty() || text.isEmpty()) return true;
        for (Object o : master("FieldMaster")) {
            Map<String, String> fm = mapOf(o);
            if (fm.get("FieldID").equalsIgnoreCase(field) || fm.get("Value").equalsIgnoreCase(field)) field = fm.get("FieldID");
        }
        String v = c.getOrDefault(field, "").toLowerCase(Locale.ROOT), w = p.getOrDefault("WildCard", "").toLowerCase(Locale.ROOT);
        return w.startsWith("equal") ? v.equals(text) : w.startsWith("start") ? v.startsWith(text)
                : w.startsWith("end") ? v.endsWith(text) : v.contains(text);
    }

    private String callDetails(String user, String ticket) {
        Map<String, String> c = calls.get(ticket.trim());
        if (c == null || !c.get("Engineer").equals(user)) return error("Invalid Ticket No");
        Map<String, String> claim = claims.getOrDefault(c.get("TicketNo"), new LinkedHashMap<>());
        String[][] rows = {{"Ticket No", "TicketNo"}, {"Ref No", "RefNo"}, {"ATM ID", "ATMID"}, {"Bank", "Bank"},
                {"ATM Address", "ATMAddress"}, {"Call Type", "CallType"}, {"Sub Call Type", "SubCallType"}, {"Call Date", "CallDate"},
                {"Severity", "Severity"}, {"Problem", "Problem"}, {"Call Status", "Status"}, {"Current Activity", "CurrentActivity"},
                {"Response Time", "ResponseTime"}, {"Resolution Time", "ResolutionTime"}, {"ETA", "ETA"}, {"Start Date", "StartDate"},
                {"Reached Date", "ReachedDate"}, {"Closed Date", "ClosedDate"}, {"Sub Status", "SubStatus"}, {"Comments", "Comments"}};
        List<Object> list = new ArrayList<>();
        for (String[] r : rows) list.add(map("Field Name", r[0], "Value", c.getOrDefault(r[1], "")));
        if (!claim.isEmpty()) list.add(map("Field Name", "Claim Status", "Value", claim.get("Status")));
        return json(obj("CallSummary", list));
    }

    private String nearestAtms(Map<String, String> p) {
        Double lat = number(p.get("latitude")), lon = number(p.get("longitude"));
        if (lat == null || lon == null) return error("Invalid Location");
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> a : atms.values()) {
            Map<String, String> r = map("ATMID", a.get("ATMID"), "Bank", a.get("Bank"), "Latitude", a.get("Latitude"),
                    "Longitude", a.get("Longitude"), "Status", a.get("Status"));
            r.put("Distance", String.format(Locale.US, "%.2f km", km(lat, lon, number(a.get("Latitude")), number(a.get("Longitude")))));
            l.add(r);
        }
        l.sort((x, y) -> Double.compare(number(x.get("Distance").split(" ")[0]), number(y.get("Distance").split(" ")[0])));
        return json(obj("FindATM", new ArrayList<Object>(l.subList(0, Math.min(10, l.size())))));
    }

    // One tbl_save_jobs row: tbl_name and col1..col35 as ChkUpdatesServiceNew sends them.
    private String saveJob(String user, Map<String, String> p) {
        Map<String, String> u = users.get(user);
        String job = p.getOrDefault("tbl_name", ""), ticket = col(p, 1).trim();
        boolean[] ch = changes.get(user);
        switch (job) {
            case "StartSite": // col1 date (MMMM d, yyyy hh:mm:ss a), col2 latitude, col3 longitude
                if (!u.get("Start").equals("yes")) return error("Engineer already started to a site");
                u.putAll(map("Start", "no", "Reach", "yes", "StartDate", reformat(col(p, 1), DM), "StartLat", col(p, 2), "StartLon", col(p, 3)));
                ch[3] = true;
                return json(map("Result", "Started to Site Successfully"));
            case "Cancellationdetail": // col1 date, col2 latitude, col3 longitude, col4 comments
                if (!u.get("Reach").equals("yes")) return error("No started visit to cancel");
                u.putAll(map("Start", "yes", "Reach", "no", "StartDate", "", "CancelDate", reformat(col(p, 1), DM), "CancelComments", col(p, 4)));
                ch[1] = true;
                return json(map("Result", "Visit Cancelled Successfully"));
            case "CLAIM":
                return claimJob(user, p, ticket);
            case "FollowUp": case "ReachedSite": case "CALLCLOSE":
                break;
            default:
                return error("Unknown job " + job);
        }
        Map<String, String> c = calls.get(ticket);
        if (c == null || !c.get("Engineer").equals(user)) return error("Invalid Ticket No");
        if (!c.get("Status").equals("Open")) return error("Ticket No Already Closed");
        if (job.equals("FollowUp")) { // col2 comments, col3 date, col4 sub status, col8 activity type, col9 ETA, col10 reject reason
            String type = col(p, 8);
            if (type.equals("Call Accepted")) {
                if (c.get("CallAccepted").equals("Yes")) return error("Call Already Accepted");
                c.putAll(map("CallAccepted", "Yes", "LockActivity", "Yes", "CurrentActivity", "Engineer Started", "ETA", col(p, 9)));
            } else if (type.equals("Call Rejected")) {
                c.putAll(map("CallAccepted", "No", "LockActivity", "No", "Status", "Rejected", "RejectReason", col(p, 10)));
            } else if (!type.equals("Followup")) {
                return error("Unknown Activity Type " + type);
            }
            c.putAll(map("SubStatus", col(p, 4), "Comments", col(p, 2), "ActivityDate", col(p, 3)));
            ch[1] = true;
            return json(map("Result", type + " Saved Successfully"));
        }
        if (job.equals("ReachedSite")) { // col2 comments, col4 sub status, col10 reached date, col11/col12 position
            if (!c.get("CallAccepted").equals("Yes")) return error("Call Not Accepted");
            if (c.get("Reachedflag").equals("Yes")) return error("Site Already Reached");
            String start = u.get("StartDate").isEmpty() ? reformat(col(p, 10), DM) : u.get("StartDate");
            c.putAll(map("Reachedflag", "Yes", "CurrentActivity", "Repair Started", "StartDate", start,
                    "ReachedDate", reformat(col(p, 10), DM), "SubStatus", col(p, 4), "Comments", col(p, 2)));
            u.putAll(map("Start", "no", "Reach", "no"));
            ch[2] = true;
            return json(map("Result", "Reached Site Successfully"));
        }
        // CALLCLOSE: col4 repair start, col5 completed, col6 response category, col7 comments, col8 unproductive, col9 sub status,
        // col10-12 idle hours/minutes/reason, col21 start QR, col22 spares, col23 date, col28 billable, col29 spare call, col31 end QR
        String[] keys = {"", "", "", "", "RepairStartDate", "CompleteDate", "ResponseCategory", "Comments", "UnproductiveVisit",
                "SubStatus", "IdleHours", "IdleMinutes", "IdleReason"};
        for (int i = 4; i < keys.length; i++) c.put(keys[i], col(p, i));
        c.putAll(map("StartQR", col(p, 21), "SparesUsed", col(p, 22), "ClosedDate", reformat(col(p, 23), DM), "Billable", col(p, 28),
                "EndQR", col(p, 31), "Status", "Closed", "CurrentActivity", "Closed", "LockActivity", "Yes", "Reachedflag", "Yes"));
        Double hLat = number(u.get("HomeLat")), hLon = number(u.get("HomeLon")), aLat = number(c.get("Latitude")), aLon = number(c.get("Longitude"));
        boolean known = hLat != null && hLon != null && aLat != null && aLon != null;
        double kms = known ? Math.round(km(hLat, hLon, aLat, aLon) * 10) / 10.0 : 0;
        claims.put(ticket, map("TicketNo", ticket, "Activitycode", "ACT" + ticket, "ClaimAmount", known ? String.valueOf(Math.round(kms * kmRate)) : "",
                "ClaimKms", known ? String.valueOf(kms) : "", "SameEngineer", known ? "Yes" : "No", "Status", "Pending"));
        u.putAll(map("Start", "yes", "Reach", "no", "StartDate", ""));
        ch[1] = true;
        return json(map("Result", "Call Closed Successfully"));
    }

    // CLAIM: col1 ticket, col30 rows "type^travelType^from^to^kms^amount^comments^rowvalue|", col32 activity code, col35 superclaim
    private String claimJob(String user, Map<String, String> p, String ticket) {
        Map<String, String> claim = claims.get(ticket), c = calls.get(ticket);
        if (claim == null || c == null || !c.get("Engineer").equals(user)) return error("Invalid Ticket No");
        if (!claim.get("Status").equals("Pending")) return error("Claim Already Submitted");
        if (!col(p, 32).trim().isEmpty() && !col(p, 32).trim().equals(claim.get("Activitycode"))) return error("Invalid Activity Code");
        double amount = 0, kms = 0;
        int rows = 0;
        for (String row : col(p, 30).split("\\|")) {
            String[] f = row.split("\\^", -1);
            if (f.length < 8) continue;
            rows++;
            Double a = number(f[5]), k = number(f[4]);
            amount += a == null ? 0 : a;
            kms += k == null ? 0 : k;
        }
        if (rows == 0) return error("No Expense Details");
        claim.putAll(map("Status", "Submitted", "Expenses", col(p, 30), "ExpenseRows", String.valueOf(rows),
                "ClaimedAmount", String.valueOf(amount), "ClaimedKms", String.valueOf(kms), "SuperClaim", col(p, 35)));
        changes.get(user)[1] = true;
        return json(map("Result", "Claim Submitted Successfully"));
    }

    // UploadImage / Acknowledgement: stores the decoded image and answers the row number it came with.
    private String upload(String method, String user, Map<String, String> p) {
        String ticket = p.getOrDefault("TicketNo", "").trim();
        Map<String, String> c = calls.get(ticket), claim = claims.get(ticket);
        if (c == null || !c.get("Engineer").equals(user)) return error("Invalid Ticket No");
        if (claim != null && !claim.get("Status").equals("Pending")) return error("Ticket No Already Closed");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.getOrDefault("ImageBuffer", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return error("Image Not Received");
        Map<String, String> props = new LinkedHashMap<>(p);
        props.remove("ImageBuffer");
        uploads.add(new Upload(method, props, image));
        return json(map("Result", p.getOrDefault("rowid", "")));
    }

    // ---- helpers ----

    private static String col(Map<String, String> p, int n) {
        return p.getOrDefault("col" + n, "");
    }

    private static String error(String message) {
        return json(map("Exception", message));
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> mapOf(Object o) {
        return (Map<String, String>) o;
    }

    private static Map<String, String> copy(Map<String, String> m) {
        return m == null ? null : new LinkedHashMap<>(m);
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Date parse(String s, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
            f.setLenient(false);
            return s == null || s.trim().isEmpty() ? null : f.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(d);
    }

    private static Date plusHours(Date d, String hours) {
        return new Date(d.getTime() + (long) (Double.parseDouble(hours) * 3600000));
    }

    // A date the app sent in any of its formats, rewritten in the given one; now when it cannot be read.
    private static String reformat(String s, String pattern) {
        for (String f : new String[]{TS, DM, CD}) {
            Date d = parse(s, f);
            if (d != null) return fmt(d, pattern);
        }
        return fmt(new Date(), pattern);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Tiny JSON writer: Map -> object, List -> array, anything else -> string.
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (Object e : (List<?>) o) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, e);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : String.valueOf(o == null ? "" : o).toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }
}
