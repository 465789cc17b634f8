/*
 * Stand-in for the taxi service's dispatch server, which can't be had here. A single-file JDK program:
 *   java stubs/server/DispatchServer.java [dataFile] [httpPort] [httpsPort]
 * (defaults stubs/server/dispatch-data.txt, 80, 443). It listens on 127.0.0.1 only, keeps its state in memory
 * (loaded from the data file) and computes every reply from that state and the requests.
 *
 * Request side it answers (the app's GetHTTPdata speaks it):
 *   HTTP GET /taxi/driver.php?login=<enc>&pass=<enc>&key=<enc>&lat=<d>&lon=<d>{fragments}
 *   Fragments are "&k=v" groups; a group starts at its action key and owns the parameters that follow it
 *   (so id_order may come several times in one poll):
 *     get_login=1 | login_id=<n> | get_account_info=1 | work_status=<n> | set_sos=1 | set_message=1&text=<enc>
 *     set_order=1&id_order=<id>
 *     take_order=<1|2|3|4|5|7>&id_order=<id>[&minutes=<m>][&reason=<enc>][&price=<p>&distance=<m>]
 *                [&stars=<1-5>&comment=<enc>][&tzt=<enc>]&take_order_id=<echo>
 *     set_left_order=1&price=<p>&distance=<m>&tzt=<enc>&left_order_id=<echo>
 *     set_auction=<1|0>&id_auction=<id>[&bid=<amount>]
 *     set_phone_to_client=1&id_order=<id> | set_car_line=<1|2|4>[&id_area=<id>] | get_car_line_areas=1
 *     get_areas_info=1&id_area=<id> | get_time=1
 *   Reply: "<s><br>ok</s>" then blocks "<tag><br>row<br>row</tag>", columns split by "|"; an empty list is left out.
 *   A wrong login/password gets "<s><br>ok</s>" alone. Every poll carries order, pr_order, my_order and, when
 *   there are any, order_assigned, auction and one pending message; the rest answers the fragments.
 *   HTTP/HTTPS GET /taxi/images/services/<service id>.png     placeholder logo of the service in the login row
 *   HTTPS POST /taxi/api/v2/driver/route                      {"points":[{"lat":..,"lng":..},..]} -> encoded polyline
 *   HTTPS POST /taxi/api/v2/driver/order/<id>/changeForBonuses {"amount":x} -> pays x of the driver's bonus
 *   HTTP/HTTPS GET /driver_configs/driver_configs.php          promo-code licence service: always refused
 * Dispatcher interface (GET or POST, parameters in the query or a form body):
 *   /dispatch/add_order?row=<row>[&pre=1]  /dispatch/assign?id=<id>  /dispatch/message?text=<text>
 *   /dispatch/auction?id=<id>&text=<text>[&price=<start price>]  /dispatch/state (key=value lines)  /dispatch/reset (reload the data file)
 * HTTPS uses target/stub-tls/server.p12 (made with keytool on first start; its certificate goes into
 * target/stub-tls/truststore.p12, password "changeit", which tests and runs trust via javax.net.ssl.trustStore);
 * `java stubs/server/DispatchServer.java --tls-only` only makes them.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer {
    static final String PASS = "changeit";
    static final Path TLS = Paths.get("target", "stub-tls");
    static final List<String> ACTIONS = Arrays.asList("get_login", "login_id", "get_account_info", "work_status",
            "set_sos", "set_message", "set_order", "take_order", "set_left_order", "set_auction", "set_phone_to_client",
            "set_car_line", "get_car_line_areas", "get_areas_info", "get_time");

    final Path dataFile;
    Map<String, String> vars;                 // scalars of the data file, live values after changes
    Map<String, List<String[]>> blocks;       // blocks of the data file; order/pr_order/account_info change
    final List<String[]> mine = new ArrayList<>(), finished = new ArrayList<>(), auctions = new ArrayList<>();
    final List<String> messages = new ArrayList<>();
    final Map<String, String> rec = new LinkedHashMap<>(); // what reached the server, for /dispatch/state
    String[] assigned;                        // the free order offered to the driver, as it was in its list
    boolean assignedPre;                      // whether it came from the pre-order list
    String sector;                            // the sector the driver stands in, or null

    DispatchServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
    }

    /** (Re)reads the data file: "name=value" scalars, "[block]" headers, rows with "|" columns, "#" comments. */
    void load() throws IOException {
        vars = new LinkedHashMap<>();
        blocks = new LinkedHashMap<>();
        List<String[]> cur = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                blocks.put(line.substring(1, line.length() - 1), cur = new ArrayList<>());
            } else if (cur != null) {
                cur.add(line.split("\\|", -1));
            } else if (line.contains("=")) {
                vars.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        for (String b : new String[]{"order", "pr_order", "account_info", "login", "cars", "car_line_areas"})
            blocks.putIfAbsent(b, new ArrayList<>());
        blocks.replaceAll((k, rows) -> new ArrayList<>(rows));
        blocks.get("order").replaceAll(r -> pad(r, 27));
        blocks.get("pr_order").replaceAll(r -> pad(r, 27));
        mine.clear(); finished.clear(); auctions.clear(); messages.clear(); rec.clear();
        assigned = null;
        sector = null;
    }

    static String[] pad(String[] r, int n) {
        if (r.length >= n) return r;
        String[] out = Arrays.copyOf(r, n);
        Arrays.fill(out, r.length, n, "");
        return out;
    }

    static String at(String[] r, int i) {
        return i < r.length && r[i] != null ? r[i] : "";
    }

    static String now(long plusMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusMs));
    }

    void note(String key, String value) {
        rec.merge(key, value, (a, b) -> a + "," + b);
    }

    int count(String key) {
        int n = Integer.parseInt(rec.getOrDefault(key, "0")) + 1;
        rec.put(key, String.valueOf(n));
        return n;
    }

    static String clean(String s) {
        return s == null ? "" : s.replace("|", "/").replace("<", "(").replace(">", ")").replaceAll("[\\r\\n]+", " ");
    }

    static String[] find(List<String[]> rows, String id) {
        for (String[] r : rows) if (r[0].equals(id)) return r;
        return null;
    }

    static void block(StringBuilder sb, String tag, List<String[]> rows) {
        if (rows == null || rows.isEmpty()) return;
        sb.append('<').append(tag).append('>');
        for (String[] r : rows) sb.append("<br>").append(String.join("|", r));
        sb.append("</").append(tag).append('>');
    }

    static void block(StringBuilder sb, String tag, String... row) {
        block(sb, tag, List.<String[]>of(row));
    }

    /** Order row of a free list as the accept dialog reads it (order_assigned). */
    static String[] toAssigned(String[] f, boolean pre) {
        return new String[]{f[0], f[2], f[3], f[4], f[5], f[6], "", "", f[10], f[12], f[8], f[9], f[11],
                pre || !f[5].isEmpty() ? "1" : "0", f[15], f[16]};
    }

    /** Own-order row (33 columns) made from a free-list row when the driver accepts it within `minutes`. */
    static String[] toMine(String[] f, int minutes) {
        String[] m = new String[33];
        Arrays.fill(m, "");
        m[0] = f[0]; m[1] = f[2]; m[2] = f[3]; m[3] = f[4]; m[4] = f[5]; m[5] = f[6]; m[7] = f[8]; m[8] = f[9];
        m[9] = f[10]; m[10] = f[11]; m[12] = f[24]; m[13] = f[23]; m[14] = f[7]; m[17] = f[12];
        m[18] = "4"; m[19] = f[14]; m[23] = f[15]; m[24] = f[16]; m[26] = now(minutes * 60000L);
        m[28] = route(f); m[29] = "f"; m[30] = f[22]; m[31] = f[25]; m[32] = f[26];
        return m;
    }

    /** Own-order column 28: "[[lat,lon],..]", the pickup then each address point with "lat" and "lon"; "[]" with none. */
    static String route(String[] f) {
        StringBuilder stops = new StringBuilder();
        Matcher p = Pattern.compile("\"lat\":(-?[\\d.]+),\"lon\":(-?[\\d.]+)").matcher(f[25]);
        while (p.find()) stops.append(",[").append(p.group(1)).append(',').append(p.group(2)).append(']');
        return stops.length() == 0 ? "[]" : "[[" + f[8] + "," + f[9] + "]" + stops + "]";
    }

    // ---- the poll ----

    synchronized String poll(List<String[]> params) {
        StringBuilder sb = new StringBuilder("<s><br>ok</s>");
        Map<String, String> base = new LinkedHashMap<>();
        List<Map<String, String>> groups = new ArrayList<>();
        for (String[] p : params) {
            if (ACTIONS.contains(p[0])) groups.add(new LinkedHashMap<>());
            (groups.isEmpty() ? base : groups.get(groups.size() - 1)).put(p[0], p[1]);
        }
        count("polls");
        if (!vars.getOrDefault("login", "").equals(base.get("login"))
                || !vars.getOrDefault("pass", "").equals(base.get("pass"))) {
            count("bad_logins");
            return sb.toString();
        }
        rec.put("key", base.getOrDefault("key", ""));
        rec.put("lat", base.getOrDefault("lat", ""));
        rec.put("lon", base.getOrDefault("lon", ""));
        StringBuilder acks = new StringBuilder();
        boolean login = false;
        String loginId = null;
        for (Map<String, String> g : groups) {
            String act = g.keySet().iterator().next(), v = g.get(act);
            if (g.containsKey("tzt")) rec.put("tzt", g.get("tzt"));
            switch (act) {
                case "get_login": login = true; count("logins"); break;
                case "login_id": loginId = v; break;
                case "get_account_info": account(acks); break;
                case "work_status": rec.put("work_status", v); block(acks, "work_status", v); break;
                case "set_sos": count("sos"); block(acks, "set_sos", "1"); break;
                case "set_message": note("driver_messages", clean(g.get("text"))); block(acks, "set_message", "1"); break;
                case "set_order": block(acks, "set_order", g.get("id_order"), respond(g.get("id_order"))); break;
                case "take_order": block(acks, "take_order", g.getOrDefault("take_order_id", ""), take(v, g)); break;
                case "set_left_order":
                    note("left_orders", g.get("price") + ":" + g.get("distance"));
                    commission("street order", g.get("price"));
                    block(acks, "set_left_order", g.getOrDefault("left_order_id", ""), "ok");
                    break;
                case "set_auction": block(acks, "set_auction", g.get("id_auction"), auction(v, g)); break;
                case "set_phone_to_client": {
                    String[] m = find(mine, g.getOrDefault("id_order", ""));
                    boolean ok = m != null && !m[14].isEmpty();
                    note("phone_to_client", g.get("id_order") + ":" + (ok ? "1" : "0"));
                    block(acks, "set_phone_to_client", ok ? "1" : "0");
                    break;
                }
                case "set_car_line": block(acks, "set_car_line", v, carLine(v, g.get("id_area"))); break;
                case "get_car_line_areas": block(acks, "car_line_areas", sectors()); break;
                case "get_areas_info": block(acks, "areas_info", cars(g.getOrDefault("id_area", ""))); break;
                case "get_time": block(acks, "get_time", now(0)); break;
                default:
            }
        }
        block(sb, "order", blocks.get("order"));
        block(sb, "pr_order", blocks.get("pr_order"));
        block(sb, "my_order", mine);
        if (assigned != null) block(sb, "order_assigned", toAssigned(assigned, assignedPre));
        block(sb, "auction", auctions);
        if (!messages.isEmpty()) {
            block(sb, "message", messages.remove(0));
            count("messages_delivered");
        }
        if (login) {
            String[] row = blocks.get("login").isEmpty() ? new String[0] : blocks.get("login").get(0).clone();
            if (row.length > 2) row[2] = vars.getOrDefault("balance", "0");
            block(sb, "login", row);
            if (loginId != null) block(sb, "login_id", loginId);
            if (vars.containsKey("taxi_name")) block(sb, "taxi_name", vars.get("taxi_name"));
            for (String b : new String[]{"tarif", "tarif_add", "tarif_km", "tarif_time", "tarif_area",
                    "tariff_area_time", "area_border", "rating", "pay_links", "cancel_reasons"})
                block(sb, b, blocks.get(b));
        }
        return sb.append(acks).toString();
    }

    void account(StringBuilder acks) {
        count("account_requests");
        block(acks, "account_info", blocks.get("account_info"));
        block(acks, "account_balance", vars.getOrDefault("balance", "0"));
    }

    /** A finished trip costs the driver vars "commission" percent of its price, taken from the balance. */
    void commission(String what, String price) {
        double p;
        try {
            p = Double.parseDouble(price);
        } catch (RuntimeException e) {
            return;
        }
        double fee = Math.round(p * Double.parseDouble(vars.getOrDefault("commission", "0"))) / 100.0;
        vars.put("balance", String.valueOf(Math.round((Double.parseDouble(vars.getOrDefault("balance", "0")) - fee) * 100) / 100.0));
        blocks.get("account_info").add(0, new String[]{now(0), String.valueOf(-fee), "Commission for " + what, price});
    }

    /** The driver answers a free order or pre-order: the dispatcher offers it to him at once. */
    String respond(String id) {
        note("responded", id);
        String[] r = find(blocks.get("order"), id);
        boolean pre = r == null;
        if (pre) r = find(blocks.get("pr_order"), id);
        if (r == null || assigned != null) return "0";
        offer(r, pre);
        return "1";
    }

    void offer(String[] r, boolean pre) {
        blocks.get(pre ? "pr_order" : "order").remove(r);
        assigned = r;
        assignedPre = pre;
    }

    String take(String code, Map<String, String> g) {
        String id = g.getOrDefault("id_order", "");
        boolean isAssigned = assigned != null && assigned[0].equals(id);
        String[] m = find(mine, id);
        switch (code) {
            case "1":
                if (!isAssigned) return "0";
                int min;
                try {
                    min = Integer.parseInt(g.getOrDefault("minutes", "0").trim());
                } catch (NumberFormatException e) {
                    return "0";
                }
                mine.add(toMine(assigned, min));
                assigned = null;
                note("accepted", id + ":" + min);
                return "1";
            case "5":
                String reason = g.containsKey("reason") ? clean(g.get("reason")) : null;
                String[] known = reason == null ? null : find(blocks.getOrDefault("cancel_reasons", List.of()), reason);
                if (known != null) reason += " " + at(known, 1);
                if (isAssigned) {
                    blocks.get(assignedPre ? "pr_order" : "order").add(assigned);
                    assigned = null;
                    note("refused", reason == null ? id : id + ":" + reason);
                    return "1";
                }
                if (m == null) return "0";
                mine.remove(m);
                note("cancelled", id + ":" + (reason == null ? "" : reason));
                return "1";
            case "2": case "3":
                if (m == null) return "0";
                m[18] = code.equals("2") ? "5" : "6";
                note(code.equals("2") ? "on_position" : "client_in", id);
                return "1";
            case "4":
                if (m == null) return "0";
                mine.remove(m);
                finished.add(m);
                note("finished", id + ":" + g.get("price") + ":" + g.get("distance"));
                commission("order " + id, g.get("price"));
                return "1";
            case "7":
                if (find(finished, id) == null) return "0";
                note("ratings", id + ":" + g.get("stars") + ":" + clean(g.get("comment")));
                return "1";
            default:
                return "0";
        }
    }

    String auction(String v, Map<String, String> g) {
        String[] a = find(auctions, g.getOrDefault("id_auction", ""));
        if (a == null) return "0";
        auctions.remove(a);
        note(v.equals("1") ? "bids" : "auction_passed", a[0] + (v.equals("1") ? ":" + g.get("bid") : ""));
        return "1";
    }

    /** 1 joins a sector (leaving any other), 2 leaves the car line, 4 leaves the named sector. */
    String carLine(String code, String area) {
        if (code.equals("1") && find(blocks.get("car_line_areas"), area) != null) sector = area;
        else if (code.equals("2") || (code.equals("4") && area != null && area.equals(sector))) sector = null;
        else return "0";
        rec.put("car_line", sector == null ? "" : sector);
        return sector == null ? "0" : sector;
    }

    /** Sector rows: id|name|cars in the queue|the driver's place (0 = not in it). */
    List<String[]> sectors() {
        List<String[]> out = new ArrayList<>();
        for (String[] s : blocks.get("car_line_areas")) {
            List<String[]> c = cars(s[0]);
            boolean in = s[0].equals(sector);
            out.add(new String[]{s[0], at(s, 1), String.valueOf(c.size()), in ? String.valueOf(c.size()) : "0"});
        }
        return out;
    }

    /** Cars standing in a sector (data rows "sector|call|busy|jobs|own"), the driver last. */
    List<String[]> cars(String area) {
        List<String[]> out = new ArrayList<>();
        for (String[] c : blocks.get("cars")) if (c[0].equals(area)) out.add(Arrays.copyOfRange(c, 1, c.length));
        if (area.equals(sector) && !blocks.get("login").isEmpty())
            out.add(new String[]{blocks.get("login").get(0)[0], "0", "0", "1"});
        return out;
    }

    // ---- the dispatcher ----

    synchronized String dispatch(String what, Map<String, String> q) throws IOException {
        switch (what) {
            case "add_order": {
                boolean pre = "1".equals(q.get("pre"));
                String[] r = pad(q.getOrDefault("row", "").split("\\|", -1), 27);
                if (!r[0].matches("\\d+") || find(blocks.get("order"), r[0]) != null
                        || find(blocks.get("pr_order"), r[0]) != null) return null;
                blocks.get(pre ? "pr_order" : "order").add(r);
                return "ok";
            }
            case "assign": {
                String id = q.getOrDefault("id", "");
                String[] r = find(blocks.get("order"), id);
                boolean pre = r == null;
                if (pre) r = find(blocks.get("pr_order"), id);
                if (r == null || assigned != null) return null;
                offer(r, pre);
                return "ok";
            }
            case "message":
                if (clean(q.get("text")).isBlank()) return null;
                messages.add(clean(q.get("text")));
                return "ok";
            case "auction":
                if (!q.getOrDefault("id", "").matches("\\d+") || find(auctions, q.get("id")) != null) return null;
                auctions.add(new String[]{q.get("id"), clean(q.get("text")), clean(q.get("price"))});
                return "ok";
            case "reset":
                load();
                return "ok";
            case "state": {
                StringBuilder sb = new StringBuilder();
                rec.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
                sb.append("free_orders=").append(ids(blocks.get("order"))).append('\n')
                        .append("pre_orders=").append(ids(blocks.get("pr_order"))).append('\n')
                        .append("my_orders=").append(ids(mine)).append('\n')
                        .append("finished_orders=").append(ids(finished)).append('\n')
                        .append("assigned=").append(assigned == null ? "" : assigned[0]).append('\n')
                        .append("auctions=").append(ids(auctions)).append('\n')
                        .append("pending_messages=").append(messages.size()).append('\n')
                        .append("balance=").append(vars.getOrDefault("balance", "0")).append('\n')
                        .append("bonus=").append(vars.getOrDefault("bonus", "0")).append('\n');
                for (String[] m : mine) sb.append("status.").append(m[0]).append('=').append(m[18]).append('\n');
                return sb.toString();
            }
            default:
                return null;
        }
    }

    static String ids(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) sb.append(sb.length() > 0 ? "," : "").append(r[0]);
        return sb.toString();
    }

    // ---- REST (HTTPS) ----

    static final Pattern NUM = Pattern.compile("\"(lat|lng|amount)\"\\s*:\\s*\"?(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)");

    synchronized int rest(String path, String auth, String body, StringBuilder out) {
        String token = blocks.get("login").isEmpty() ? "" : at(blocks.get("login").get(0), 70);
        if (token.isEmpty() || !("Bearer " + token).equals(auth)) {
            out.append("{\"status\":false,\"error\":\"unauthorized\"}");
            return 401;
        }
        Matcher m = NUM.matcher(body);
        if (path.equals("/taxi/api/v2/driver/route")) {
            List<Double> lat = new ArrayList<>(), lng = new ArrayList<>();
            while (m.find()) (m.group(1).equals("lat") ? lat : lng).add(Double.parseDouble(m.group(2)));
            if (lat.size() < 2 || lat.size() != lng.size()) {
                out.append("{\"status\":false,\"error\":\"two points or more are needed\"}");
                return 400;
            }
            count("routes");
            out.append("{\"status\":true,\"response\":{\"route\":\"")
                    .append(polyline(lat, lng).replace("\\", "\\\\")).append("\"}}");
            return 200;
        }
        Matcher p = Pattern.compile("/taxi/api/v2/driver/order/([^/]+)/changeForBonuses").matcher(path);
        if (!p.matches()) {
            out.append("{\"status\":false,\"error\":\"not found\"}");
            return 404;
        }
        String id = p.group(1);
        double amount = m.find() && m.group(1).equals("amount") ? Double.parseDouble(m.group(2)) : -1;
        double bonus = Double.parseDouble(vars.getOrDefault("bonus", "0"));
        if (find(mine, id) == null && find(finished, id) == null) {
            out.append("{\"status\":false,\"error\":\"no such order of this driver\"}");
            return 404;
        }
        if (amount <= 0 || amount > bonus) {
            out.append("{\"status\":false,\"error\":\"amount must be above 0 and at most the bonus balance\"}");
            return 400;
        }
        vars.put("bonus", String.valueOf(bonus - amount));
        note("bonus_paid", id + ":" + amount);
        out.append("{\"status\":true,\"response\":{\"order\":\"").append(id).append("\",\"amount\":").append(amount)
                .append(",\"bonus\":").append(bonus - amount).append("}}");
        return 200;
    }

    /** Google's encoded polyline of the points, 5 decimals. */
    static String polyline(List<Double> lat, List<Double> lng) {
        StringBuilder sb = new StringBuilder();
        long pa = 0, pn = 0;
        for (int i = 0; i < lat.size(); i++) {
            long a = Math.round(lat.get(i) * 1e5), n = Math.round(lng.get(i) * 1e5);
            for (long v : new long[]{a - pa, n - pn}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            pa = a;
            pn = n;
        }
        return sb.toString();
    }

    synchronized byte[] logo(String id) throws IOException {
        if (blocks.get("login").isEmpty() || !at(blocks.get("login").get(0), 1).equals(id)) return null;
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(vars.getOrDefault("logo_colour", "FFC107"), 16);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP plumbing ----

    static List<String[]> params(String query) {
        List<String[]> out = new ArrayList<>();
        if (query == null || query.isEmpty()) return out;
        for (String kv : query.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            out.add(new String[]{dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1))});
        }
        return out;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            List<String[]> q = params(ex.getRequestURI().getRawQuery());
            String type = "text/plain; charset=utf-8";
            int code = 200;
            byte[] out;
            if (path.equals("/taxi/driver.php")) {
                out = poll(q).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/dispatch/")) {
                Map<String, String> m = new LinkedHashMap<>();
                q.forEach(p -> m.put(p[0], p[1]));
                if ("POST".equals(ex.getRequestMethod())) params(body).forEach(p -> m.put(p[0], p[1]));
                String r = dispatch(path.substring(10), m);
                code = r == null ? 400 : 200;
                out = ((r == null ? "refused" : r) + (r != null && r.endsWith("\n") ? "" : "\n")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/taxi/api/v2/") && "POST".equals(ex.getRequestMethod())
                    && ex.getHttpContext().getServer() instanceof HttpsServer) {
                StringBuilder sb = new StringBuilder();
                code = rest(path, ex.getRequestHeaders().getFirst("Authorization"), body, sb);
                type = "application/json";
                out = sb.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/driver_configs/driver_configs.php")) {
                synchronized (this) {
                    note("promo_requests", q.stream().filter(p -> p[0].equals("promo_code")).map(p -> clean(p[1]))
                            .findFirst().orElse(""));
                }
                code = 403;
                type = "application/json";
                out = "{\"error\":{\"code\":\"403\",\"message\":\"promo codes are not served here\"}}"
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/taxi/images/services/[^/]+\\.png") && (out = logo(path.substring(22, path.length() - 4))) != null) {
                type = "image/png";
            } else {
                code = 404;
                out = "not found\n".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Makes the self-signed key pair and the trust store with keytool when they are missing. */
    static SSLContext tls() throws Exception {
        Path ks = TLS.resolve("server.p12"), ts = TLS.resolve("truststore.p12"), cer = TLS.resolve("server.cer");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Files.createDirectories(TLS);
        if (!Files.exists(ks)) {
            Files.deleteIfExists(ts);
            run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,dns:configs.example,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", PASS, "-keypass", PASS);
        }
        if (!Files.exists(ts)) {
            run(keytool, "-exportcert", "-alias", "stub", "-keystore", ks.toString(), "-storepass", PASS,
                    "-file", cer.toString());
            run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cer.toString(), "-storetype", "PKCS12",
                    "-keystore", ts.toString(), "-storepass", PASS);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks.toFile())) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + " failed: " + out);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--tls-only")) { // makes the key and trust stores, then ends
            tls();
            return;
        }
        DispatchServer s = new DispatchServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/dispatch-data.txt"));
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        SSLContext ctx = tls();
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, args.length > 1 ? Integer.parseInt(args[1]) : 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, args.length > 2 ? Integer.parseInt(args[2]) : 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        for (HttpServer srv : new HttpServer[]{http, https}) {
            srv.createContext("/", s::handle);
            srv.setExecutor(Executors.newFixedThreadPool(4));
            srv.start();
        }
        System.out.println("DispatchServer ready: http " + http.getAddress() + ", https " + https.getAddress());
    }
}
