// Stand-in for the app's alert server and for the exchange ticker APIs (Bitstamp, BTC-e,
// Kraken, MtGox), used by the tests and by the README's start command. JDK only.
// State is kept in memory; answers are computed from the requests and the given prices.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private final HttpServer server;
    private final Map<String, String> prices = new HashMap<String, String>();
    private final Map<String, LinkedHashMap<Long, Map<String, String>>> alertsByToken =
            new HashMap<String, LinkedHashMap<Long, Map<String, String>>>();
    private long nextId = 1;

    private StandInServer(HttpServer server, Map<String, String> initial) {
        this.server = server;
        if (initial != null) prices.putAll(initial);
    }

    public static StandInServer start(int port, Map<String, String> prices) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StandInServer s = new StandInServer(http, prices);
        http.createContext("/", ex -> s.handle(ex));
        http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized void setPrice(String key, String price) {
        if (price == null) prices.remove(key); else prices.put(key, price);
    }

    private synchronized String price(String key) { return key == null ? null : prices.get(key); }

    public synchronized List<Map<String, String>> alerts(String token) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        Map<Long, Map<String, String>> m = alertsByToken.get(token);
        if (m != null) for (Map<String, String> a : m.values()) out.add(new LinkedHashMap<String, String>(a));
        return out;
    }

    public synchronized long store(String token, Map<String, String> alert) {
        long id = alert.get("id") != null ? Long.parseLong(alert.get("id")) : nextId++;
        if (id >= nextId) nextId = id + 1;
        Map<String, String> copy = new LinkedHashMap<String, String>(alert);
        copy.put("id", Long.toString(id));
        LinkedHashMap<Long, Map<String, String>> m = alertsByToken.get(token);
        if (m == null) alertsByToken.put(token, m = new LinkedHashMap<Long, Map<String, String>>());
        m.put(id, copy);
        return id;
    }

    private synchronized boolean remove(String token, long id) {
        Map<Long, Map<String, String>> m = alertsByToken.get(token);
        return m != null && m.remove(id) != null;
    }

    private synchronized boolean has(String token, long id) {
        Map<Long, Map<String, String>> m = alertsByToken.get(token);
        return m != null && m.containsKey(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(readAll(ex.getRequestBody()), "UTF-8")));
            long now = System.currentTimeMillis();
            String pr;
            if (path.equals("/api/ticker")) {
                if ((pr = price("bitstamp")) == null) { send(ex, 404, "no price"); return; }
                json(ex, "{\"last\": \"" + pr + "\", \"timestamp\": \"" + now / 1000 + "\"}");
            } else if (path.equals("/api/2/btc_usd/ticker")) {
                if ((pr = price("btce")) == null) { send(ex, 404, "no price"); return; }
                json(ex, "{\"ticker\": {\"last\": " + new BigDecimal(pr).toPlainString()
                        + ", \"server_time\": " + now / 1000 + "}}");
            } else if (path.equals("/0/public/Ticker")) {
                String pair = p.get("pair");
                // A missing or unknown pair gets a 404 here; Kraken answers such a query with an
                // entry in its error array.
                if ((pr = price(pair)) == null) { send(ex, 404, "no price"); return; }
                // Only the c field is returned, and its second entry is always "1"; Kraken's
                // ticker puts the last trade's lot volume there, beside further fields.
                json(ex, "{\"error\": [], \"result\": {\"" + esc(pair) + "\": {\"c\": [\"" + pr + "\", \"1\"]}}}");
            } else if (path.equals("/api/2/BTCUSD/money/ticker_fast")) {
                if ((pr = price("mtgox")) == null) { send(ex, 404, "no price"); return; }
                String v = new BigDecimal(pr).multiply(BigDecimal.valueOf(100000))
                        .setScale(0, RoundingMode.HALF_UP).toPlainString();
                json(ex, "{\"result\": \"success\", \"data\": {\"last\": {\"value_int\": \"" + v
                        + "\"}, \"now\": \"" + now * 1000 + "\"}}");
            } else if (path.equals("/alert_add")) {
                String token = p.get("token");
                if (token == null || p.get("type") == null) { send(ex, 400, "token and type required"); return; }
                send(ex, 200, Long.toString(store(token, fields(p))));
            } else if (path.equals("/alert_update")) {
                String token = p.get("token");
                Long id = parseId(p.get("id"));
                if (token == null || p.get("type") == null || id == null) { send(ex, 400, "token, type and id required"); return; }
                Map<String, String> a = fields(p);
                a.put("id", Long.toString(id));
                boolean known;
                synchronized (this) {
                    if (known = has(token, id)) store(token, a);
                }
                if (known) send(ex, 200, Long.toString(id)); else send(ex, 410, "unknown alert");
            } else if (path.equals("/alert_remove")) {
                Long id = parseId(p.get("id"));
                if (p.get("token") == null || id == null) { send(ex, 400, "token and id required"); return; }
                if (remove(p.get("token"), id)) send(ex, 200, "OK"); else send(ex, 410, "unknown alert");
            } else if (path.equals("/getallalerts")) {
                StringBuilder sb = new StringBuilder("[");
                for (Map<String, String> a : alerts(p.get("token"))) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append('{');
                    boolean first = true;
                    for (String k : new String[] {"type", "id", "marketId", "price", "delta", "direction", "interval"}) {
                        String v = a.get(k);
                        if (v == null) continue;
                        if (!first) sb.append(',');
                        first = false;
                        boolean num = v.matches("-?\\d+") && !k.equals("type") && !k.equals("direction") && !k.equals("interval");
                        sb.append('"').append(k).append("\":").append(num ? v : "\"" + esc(v) + "\"");
                    }
                    sb.append('}');
                }
                json(ex, sb.append(']').toString());
            } else if (path.equals("/registergcmidchange")) {
                if (p.get("token") == null || p.get("new") == null) { send(ex, 400, "token and new required"); return; }
                send(ex, 200, "OK");
            } else {
                send(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The alert's own fields from the request: type, marketId and the type's value fields. */
    private static Map<String, String> fields(Map<String, String> p) {
        String type = p.get("type");
        String[] keys = "HIT".equals(type) ? new String[] {"price"}
                : "CHANGE".equals(type) ? new String[] {"delta", "interval", "direction"}
                : new String[] {"price", "delta", "interval", "direction"};
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("type", type);
        if (p.get("marketId") != null) a.put("marketId", p.get("marketId"));
        for (String k : keys) if (p.get(k) != null) a.put(k, p.get(k));
        return a;
    }

    private static Long parseId(String s) {
        try { return s == null ? null : Long.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, 200, body);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        write(ex, code, body);
    }

    private static void write(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> prices = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) prices.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, prices);
        System.out.println(s.url());
        Thread.currentThread().join();
    }
}
