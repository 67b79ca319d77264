// Stand-in for the app's JSON server (the real one can't be had): in memory, on 127.0.0.1, for tests and local runs.
package com.raltavan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store = new Store();
    /** The app's versionCode, served by the update check so that no update is offered. */
    public int appVersion = versionCode();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    /** "METHOD path" of every request, for tests. */
    public final List<String> log = new ArrayList<>();
    private HttpServer http;

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public StubServer() {
        open("GET", "/uploads/:id", r -> {
            Upload u = r.id() <= uploads.size() ? uploads.get(r.id() - 1) : null;
            if (u == null) throw notFound();
            return new Raw("application/octet-stream", u.data);
        });
        // areas: one line each
        Users.register(this);
        Customers.register(this);
        Accounts.register(this);
        Trades.register(this);
        Cards.register(this);
        Coupons.register(this);
        Commissions.register(this);
        Staff.register(this);
        Shops.register(this);
        Products.register(this);
        Orders.register(this);
        Deals.register(this);
        Payments.register(this);
        Feeds.register(this);
        Records.register(this);
        Notifications.register(this);
        Visits.register(this);
        Statistics.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        if (args.length > 1) s.appVersion = Integer.parseInt(args[1]);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("stand-in server on " + s.base());
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Routes are tried in the order registered; ":name" in a pattern matches a number (Req.id()). */
    public void on(String method, String pattern, Handler h) {
        route(method, pattern, false, h);
    }

    /** A route that needs no login token. */
    public void open(String method, String pattern, Handler h) {
        route(method, pattern, true, h);
    }

    private void route(String method, String pattern, boolean open, Handler h) {
        String re = Pattern.quote(pattern).replaceAll(":[a-z_]+", "\\\\E(\\\\d+)\\\\Q");
        routes.add(new Object[]{method, Pattern.compile(re), open, h});
    }

    /** Plain records: list (filtered by the query, paged), create, show, update (PUT or POST), delete; form keys key[field]. */
    public void crud(String things, String key) {
        on("GET", "/" + things + ".json", r -> page(r, store.find(things, r.filters())));
        on("POST", "/" + things + ".json", r -> store.add(things, r.fields(key)));
        on("GET", "/" + things + "/:id.json", r -> must(things, r.id()));
        Handler update = r -> {
            Map<String, Object> rec = must(things, r.id());
            rec.putAll(r.fields(key));
            rec.put("id", r.id());
            return rec;
        };
        on("PUT", "/" + things + "/:id.json", update);
        on("POST", "/" + things + "/:id.json", update);
        on("DELETE", "/" + things + "/:id.json", r -> store.remove(things, must(things, r.id()).get("id")));
    }

    public Map<String, Object> must(String col, Object id) {
        Map<String, Object> rec = store.get(col, id);
        if (rec == null) throw notFound();
        return rec;
    }

    /** The page given by the "page" parameter (from 1; all when absent), PAGE_SIZE long, empty past the end. */
    public static <T> List<T> page(Req r, List<T> all) {
        String p = r.param("page");
        if (p == null) return all;
        int from = (Integer.parseInt(p) - 1) * PAGE_SIZE;
        return from < 0 || from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** A 422 answer with the message as plain text. */
    public static Fail fail(String message) {
        return new Fail(422, message);
    }

    public static Fail notFound() {
        return new Fail(404, "Not Found");
    }

    /** A new live token for the user. */
    public synchronized String newToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The last sms code made for the mobile (there is no SMS gateway), or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** For a test's own call only: marks the user paid. Nothing the app calls does this. */
    public synchronized void markPaid(int userId) {
        must("users", userId).put("payed", true);
    }

    /** Keeps an uploaded file and gives the URL it is served back from. */
    public synchronized String save(Upload u) {
        uploads.add(u);
        return base() + "/uploads/" + uploads.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (this) {
                log.add(r.method + " " + r.path);
                res = dispatch(r);
            }
            if (res instanceof Raw) {
                type = ((Raw) res).type;
                out = ((Raw) res).data;
            } else {
                out = (res == null ? "{}" : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            type = "text/plain; charset=utf-8";
            out = f.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        for (Object[] rt : routes) {
            Matcher m = ((Pattern) rt[1]).matcher(r.path);
            if (!rt[0].equals(r.method) || !m.matches()) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.ids.add(m.group(i));
            if (!(Boolean) rt[2]) {
                boolean pay = r.path.startsWith("/pay/");
                Integer owner = tokens.get(String.valueOf(r.param(pay ? "loginToken" : "login_token")));
                r.user = Store.same(owner, r.param(pay ? "loginUserId" : "login_user_id")) ? store.get("users", owner) : null;
                if (r.user == null) throw new Fail(401, "会话失效，请重新登录");
            }
            return ((Handler) rt[3]).handle(r);
        }
        throw notFound();
    }

    private static int versionCode() {
        try {
            String v = System.getProperty("stub.versionCode");
            if (v != null) return Integer.parseInt(v);
            Matcher m = Pattern.compile("android:versionCode=\"(\\d+)\"")
                    .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8));
            return m.find() ? Integer.parseInt(m.group(1)) : 1;
        } catch (IOException e) {
            return 1;
        }
    }

    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-JSON answer. */
    public static class Raw {
        final String type;
        final byte[] data;

        public Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public static class Upload {
        public final String name, filename;
        public final byte[] data;

        Upload(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    /** One request: query, form (urlencoded or multipart, repeated keys kept), uploaded files, path numbers, the caller. */
    public static class Req {
        public final String method, path;
        public final Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        public final Map<String, List<Upload>> files = new LinkedHashMap<>();
        public final List<String> ids = new ArrayList<>();
        /** The signed-in caller's user record (null on open routes). */
        public Map<String, Object> user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), query, false);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1));
            else parse(new String(body, StandardCharsets.UTF_8), form, true);
        }

        private static void parse(String s, Map<String, List<String>> to, boolean form) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i), form), v = i < 0 ? "" : decode(pair.substring(i + 1), form);
                to.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        // a query keeps '+' (the app encodes only spaces there, as %20)
        private static String decode(String s, boolean form) {
            try {
                return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int i = indexOf(b, dash, 0);
            while (i >= 0 && i + dash.length + 2 <= b.length && b[i + dash.length] != '-') {
                int head = i + dash.length + 2, h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                int next = h < 0 ? -1 : indexOf(b, end, h + 4);
                if (next < 0) return;
                String headers = new String(b, head, h - head, StandardCharsets.UTF_8);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                byte[] data = Arrays.copyOfRange(b, h + 4, next);
                if (name != null && filename != null) files.computeIfAbsent(name, x -> new ArrayList<>()).add(new Upload(name, filename, data));
                else if (name != null) form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                i = next + 2;
            }
        }

        private static String attr(String headers, String key) {
            Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] b, byte[] p, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
                for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** The form value (POST/PUT), else the query value, else null. */
        public String param(String k) {
            List<String> l = list(k);
            return l.isEmpty() ? null : l.get(0);
        }

        /** All values of a repeated key such as customer_ids[]. */
        public List<String> list(String k) {
            return form.containsKey(k) ? form.get(k) : query.getOrDefault(k, Collections.emptyList());
        }

        public Upload file(String k) {
            List<Upload> l = files.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        /** The first number in the path. */
        public int id() {
            return Integer.parseInt(ids.get(0));
        }

        /** The form fields key[field] as field: typed value (see Store.val). */
        public Map<String, Object> fields(String key) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : form.entrySet()) {
                String k = e.getKey();
                if (k.startsWith(key + "[") && k.endsWith("]") && !k.endsWith("[]")) m.put(k.substring(key.length() + 1, k.length() - 1), Store.val(e.getValue().get(0)));
            }
            return m;
        }

        /** Records matching every query/form parameter except paging and login ones. */
        public Predicate<Map<String, Object>> filters() {
            Map<String, List<String>> all = new LinkedHashMap<>(query);
            all.putAll(form);
            all.keySet().removeAll(Arrays.asList("page", "login_token", "login_user_id"));
            return rec -> all.entrySet().stream().allMatch(e -> Store.same(rec.get(e.getKey()), e.getValue().get(0)));
        }
    }
}
