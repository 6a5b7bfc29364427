// Stand-in for the app's sign-in server (the /register/api/* and /app/api/webjs endpoints), HTTPS on 127.0.0.1 with the certificate kept beside this file.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start(int)} (0 = any free port), stop with {@link #stop()}. The app trusts it when
 * PREFS dynamic_url = {@link #url()}, dynamic_hostname = {@link #hostname()} and the private file
 * "sslcert" holds {@link #certificatePem()}. Its certificate names no host, so the app's own hostname
 * check (the dynamic_hostname preference) is what accepts it, as on a device. Every licence answer refuses.
 */
public final class AppServer {
    static final String HOST = "127.0.0.1";
    private static final String PASSWORD = "changeit";
    private static final int TRAIN_SAMPLES = 5;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final ServerState state = new ServerState();
    private final String certificatePem;
    /** Per endpoint (the path's last name before an id, "webjs" for the page), calls seen and calls still to fail. */
    private final Map<String, Integer> calls = new TreeMap<>();
    private final Map<String, Integer> failures = new TreeMap<>();

    private AppServer(int port) throws IOException, GeneralSecurityException {
        Path dir = directory();
        certificatePem = new String(Files.readAllBytes(dir.resolve("server.pem")), StandardCharsets.US_ASCII);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** The folder holding server.p12 and server.pem: system property appserver.dir, else stubs/server/appserver. */
    static Path directory() {
        String dir = System.getProperty("appserver.dir");
        return dir != null ? Paths.get(dir) : Paths.get("stubs", "server", "appserver").toAbsolutePath();
    }

    public static AppServer start(int port) throws IOException, GeneralSecurityException {
        return new AppServer(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String hostname() {
        return HOST;
    }

    public String url() {
        return "https://" + HOST + ":" + port();
    }

    public String certificatePem() {
        return certificatePem;
    }

    public ServerState state() {
        return state;
    }

    /** Answers the next {@code times} calls of an endpoint with HTTP 500, as a failing server would. */
    public void failNext(String endpoint, int times) {
        synchronized (state) {
            failures.put(endpoint, times);
        }
    }

    /** How many calls of an endpoint have arrived. */
    public int calls(String endpoint) {
        synchronized (state) {
            return calls.getOrDefault(endpoint, 0);
        }
    }

    public static void main(String[] args) throws Exception {
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            app.state.addUrlCode(args[i]);
        }
        System.out.println(app.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        int status = 200;
        try {
            JSONObject body = readBody(exchange);
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.startsWith("/register/api/") ? "/register/api/".length() : path.lastIndexOf('/') + 1);
            endpoint = endpoint.contains("/") ? endpoint.substring(0, endpoint.indexOf('/')) : endpoint;
            synchronized (state) {
                calls.merge(endpoint, 1, Integer::sum);
                if (failures.getOrDefault(endpoint, 0) > 0) {
                    failures.merge(endpoint, -1, Integer::sum);
                    status = 500;
                    reply = "{\"result\":\"False\"}";
                } else {
                    reply = answer(path, body, exchange);
                }
            }
            if (reply == null) {
                status = 404;
                reply = new JSONObject().put("result", "False");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = "{\"result\":\"False\",\"mode\":\"error_input\"}";
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
        }
        String text = buffer.toString("UTF-8").trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** The host the client used (with port), so URLs handed back point where it already reaches. */
    private String requestHost(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null && !host.isEmpty() ? host : HOST + ":" + port();
    }

    private static JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private Object answer(String path, JSONObject body, HttpExchange exchange) throws JSONException {
        if (path.equals("/app/api/webjs")) {
            return webjs(body);
        }
        if (!path.startsWith("/register/api/")) {
            return null;
        }
        String endpoint = path.substring("/register/api/".length());
        if (endpoint.startsWith("notificationGetBySessionid/")) {
            return notificationResult(Long.parseLong(endpoint.substring(endpoint.indexOf('/') + 1)), body);
        }
        if (endpoint.startsWith("notificationDeleteBySessionid/")) {
            long id = Long.parseLong(endpoint.substring(endpoint.indexOf('/') + 1));
            return result(ServerState.cap(state.notifications.remove(id) != null));
        }
        String email = body.optString("email");
        ServerState.User user = state.userByToken(body.optString("device_credential_token"));
        switch (endpoint) {
            case "get_host": {
                String code = body.optString("url_code");
                if (!state.urlCodes.contains(code)) {
                    return result("False").put("message", "unknown code");
                }
                String host = requestHost(exchange);
                String hostname = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
                return result("True").put("url", "https://" + host).put("hostname", hostname)
                        .put("certificate", certificatePem).put("display_name", code).put("message", "");
            }
            case "check_url":
                return result(ServerState.cap(state.urlCodes.contains(body.optString("url_code"))));
            case "get_white_label_setting": {
                if (!state.urlCodes.contains(body.optString("url_code"))) {
                    return result("false");
                }
                JSONArray styles = new JSONArray();
                for (Map.Entry<String, String> s : state.whiteLabels.get(body.optString("url_code")).entrySet()) {
                    styles.put(new JSONObject().put("label", s.getKey()).put("value", s.getValue()));
                }
                JSONObject settings = new JSONObject().put("whitelabelStyleSettings", styles)
                        .put("whitelabelImageSettings", new JSONArray());
                return result("true").put("settings", settings);
            }
            case "check_whitelist_customer": {
                Boolean insist = state.whitelist.get(email);
                return result(ServerState.cap(insist != null)).put("insist_on_prem", ServerState.cap(Boolean.TRUE.equals(insist)));
            }
            case "userattributenophone":
                return result(ServerState.cap(state.noPhoneCodes.contains(body.optString("url_code"))));
            case "register_to_mobile": {
                if (email.isEmpty()) {
                    return result("error").put("is_exist", "False");
                }
                state.issueEmailCode(email);
                return result("ok").put("is_exist", ServerState.cap(state.users.containsKey(email)));
            }
            case "confirm_email": {
                String code = state.emailCodes.get(email);
                if (code == null || !code.equals(body.optString("code"))) {
                    return result(false);
                }
                state.emailCodes.remove(email);
                String token = ServerState.randomHex(24);
                state.pendingTokens.put(token, email);
                ServerState.User known = state.users.get(email);
                return result(true).put("hash_value", known == null ? "" : known.hashValue)
                        .put("device_credential_token", token);
            }
            case "register": {
                String token = body.optString("device_credential_token");
                if (!email.equals(state.pendingTokens.get(token))) {
                    return result("fail");
                }
                state.pendingTokens.remove(token);
                ServerState.User u = state.users.get(email);
                if (u == null) {
                    u = new ServerState.User();
                    u.email = email;
                    u.secretKey = ServerState.randomHex(32);
                    state.users.put(email, u);
                }
                u.token = token;
                u.firstName = body.optString("firstname");
                u.lastName = body.optString("lastname");
                u.publicKey = body.optString("public_key");
                u.firebaseKey = body.optString("firebase_key");
                JSONArray infos = new JSONArray();
                for (ServerState.Tenant t : u.tenants) {
                    infos.put(new JSONObject().put("userid", t.userId).put("tenantid", t.tenantId).put("secret_key", t.secret));
                }
                return result("success").put("secret_key", u.secretKey).put("other_tenant_infos", infos);
            }
            case "get_location": {
                JSONArray values = new JSONArray();
                // during e-mail verification the token confirm_email issued is not registered yet
                if (user == null) {
                    user = state.users.get(state.pendingTokens.get(body.optString("device_credential_token")));
                }
                if (user != null) {
                    for (String loc : user.locations) {
                        for (String part : loc.split(",")) {
                            values.put(part);
                        }
                    }
                }
                return result(ServerState.cap(user != null)).put("location", values.toString());
            }
            case "save_location":
                if (user == null || !body.optString("location").contains(",")) {
                    return result("False");
                }
                user.locations.add(body.optString("location"));
                return result("True");
            case "delete_location":
                return result(ServerState.cap(user != null && user.locations.remove(body.optString("location"))));
            case "save_hash_value":
                if (user == null) {
                    return result("False");
                }
                user.hashValue = body.optString("hash_value");
                return result("True");
            case "send_forget_password_mail":
                if (user == null || !user.email.equals(email)) {
                    return result("False");
                }
                state.issueEmailCode(email);
                return result("True");
            case "gdpr_update": {
                // The app sends only the e-mail (app.ui.ActionClickListener action 3).
                ServerState.User u = user != null ? user : state.users.get(email);
                if (u == null) {
                    return result("False");
                }
                u.gdpr = true;
                return result("True");
            }
            case "check_license":
                // Nothing here can license the app.
                return result("False").put("license", "invalid");
            case "initial_version_check":
            case "version_check": {
                String host = requestHost(exchange);
                String port = host.substring(host.lastIndexOf(':') + 1);
                return result("True").put("version", "1")
                        .put("s1", HOST + ":" + port).put("c1", certificatePem).put("h1", HOST)
                        .put("s2", "localhost:" + port).put("c2", certificatePem).put("h2", "localhost");
            }
            case "public_ip":
                return result("True").put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            case "check_totp":
                return user == null ? new JSONArray() : state.tenantList(user);
            case "notifications":
                return pendingNotifications(user, body);
            case "check_tenant_policy":
                return result(ServerState.cap(policyAllows(user, body, exchange)));
            case "get_corporate_user_secret_key": {
                ServerState.Tenant t = user == null ? null : state.tenant(user, body.optString("tenantid"), body.optString("userid"));
                if (t == null) {
                    return result("False");
                }
                t.newCorporateUser = false;
                return result("True").put("secret_key", t.secret);
            }
            case "log_opened_totp_page":
                state.totpPageLogs.add(body);
                return result("True");
            case "register_user_to_tenant_from_mobile":
                return addTenant(user, body);
            case "update_real_tenantname": {
                boolean renamed = false;
                // a tenant keeps its name when the new one is blank
                if (user != null && !body.optString("tenantname").trim().isEmpty()) {
                    for (ServerState.Tenant t : user.tenants) {
                        if (t.userId.equals(body.optString("userid"))) {
                            t.name = body.optString("tenantname");
                            renamed = true;
                        }
                    }
                }
                return result(ServerState.cap(renamed));
            }
            case "delete_tenant": {
                ServerState.Tenant t = user == null ? null : state.tenant(user, body.optString("tenantid"), body.optString("userid"));
                return result(ServerState.cap(t != null && user.tenants.remove(t)));
            }
            case "get_new_cert":
                // Only a certificate a test offered is handed out.
                if (user == null || state.newCert == null) {
                    return result("False");
                }
                return result("True").put("new_cert", state.newCert).put("new_cert_time", state.newCertTime);
            default:
                return null;
        }
    }

    /** A registration code joins the tenant that issued it; a secret_key adds the user's own service. */
    private Object addTenant(ServerState.User user, JSONObject body) throws JSONException {
        if (user == null || !user.email.equals(body.optString("email"))) {
            return result("false");
        }
        ServerState.Tenant t = new ServerState.Tenant();
        if (body.has("registiration_code")) {
            String name = state.registrationCodes.get(body.optString("registiration_code"));
            if (name == null) {
                return result("false");
            }
            t.tenantId = state.newTenantId();
            t.name = name;
            t.userId = state.newUserId(user.email);
            t.secret = ServerState.base32Secret();
            t.corporate = true;
            t.newCorporateUser = true;
        } else {
            if (body.optString("secret_key").isEmpty() || body.optString("userid").isEmpty()) {
                return result("false");
            }
            t.tenantId = "";
            t.name = body.optString("tenantname");
            t.userId = body.optString("userid");
            t.secret = body.optString("secret_key");
            t.other = true;
        }
        user.tenants.add(t);
        return result("true");
    }

    private JSONArray pendingNotifications(ServerState.User user, JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        if (user == null) {
            return list;
        }
        for (ServerState.Notification n : state.notifications.values()) {
            if (!n.status.equals("pending") || !n.email.equals(user.email)) {
                continue;
            }
            if (body.has("tenantid") && !(n.tenantId.equals(body.optString("tenantid")) && n.userId.equals(body.optString("userid")))) {
                continue;
            }
            ServerState.Tenant t = state.tenant(user, n.tenantId, n.userId);
            list.put(new JSONObject().put("tenantid", n.tenantId).put("tenantname", t == null ? "" : t.name)
                    .put("notification_type", n.type).put("otp", n.otp).put("userid", n.userId).put("userid_name", n.userId)
                    .put("pretrain", n.pretrain).put("verification", n.verification).put("title", n.title).put("sessionid", n.sessionId)
                    .put("date", n.date).put("ip", n.ip).put("agent", n.agent).put("browser", n.browser)
                    .put("platform", n.platform).put("long_desc", n.longDesc).put("url", n.url));
        }
        return list;
    }

    /** The tenant must be the user's; a required location must be one the user saved, a required IP the caller's. */
    private boolean policyAllows(ServerState.User user, JSONObject body, HttpExchange exchange) {
        ServerState.Tenant t = user == null ? null : state.tenant(user, body.optString("tenantid"), body.optString("userid"));
        if (t == null) {
            return false;
        }
        if (!t.allowedIps.isEmpty() && !t.allowedIps.contains(body.optString("ipaddress"))) {
            return false;
        }
        if (t.ipRequired && !body.optString("ipaddress").equals(exchange.getRemoteAddress().getAddress().getHostAddress())) {
            return false;
        }
        if (!t.locationRequired) {
            return true;
        }
        double[] here = coordinates(body.optString("location"));
        for (String saved : user.locations) {
            double[] there = coordinates(saved);
            if (here != null && there != null && Math.abs(here[0] - there[0]) <= 0.05 && Math.abs(here[1] - there[1]) <= 0.05) {
                return true;
            }
        }
        return false;
    }

    private static double[] coordinates(String location) {
        String[] parts = location.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A post with data and sign is a signed result (SHA1withRSA over data with the key sent at
     * register, data starting with the result, time in seconds as a decimal number); without them it
     * asks whether the session was answered.
     */
    private JSONObject notificationResult(long sessionId, JSONObject body) throws JSONException {
        ServerState.Notification n = state.notifications.get(sessionId);
        if (!body.has("sign")) {
            boolean answered = n != null && !n.status.equals("pending");
            return result(ServerState.cap(n != null)).put("notification_confirmed", ServerState.cap(answered));
        }
        ServerState.User user = state.userByToken(body.optString("device_token"));
        String data = body.optString("data");
        String outcome = body.optString("result");
        boolean accepted = n != null && n.status.equals("pending") && user != null && n.email.equals(user.email)
                && !outcome.isEmpty() && data.startsWith(outcome) && verify(user.publicKey, data, body.optString("sign"))
                && body.optString("time").matches("[0-9]+(\\.[0-9]+)?");
        if (accepted) {
            n.status = outcome;
        }
        return result(ServerState.cap(accepted)).put("notification_confirmed", ServerState.cap(accepted));
    }

    private static boolean verify(String publicKey, String data, String sign) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Keystroke timings, kept per user id: the first TRAIN_SAMPLES entries of a user id train it (result "train", the last
     * one "success"); later ones succeed when close to the trained mean.
     */
    private JSONObject webjs(JSONObject body) throws JSONException {
        JSONArray input = body.optJSONArray("input");
        JSONObject data = input == null || input.length() == 0 ? null : input.getJSONObject(0).optJSONObject("data");
        String userId = body.optString("userid");
        if (data == null || data.length() == 0) {
            return new JSONObject().put("mode", "error_input").put("result", "fail");
        }
        if (userId.isEmpty()) {
            return new JSONObject().put("mode", "db_error").put("result", "fail");
        }
        TreeMap<Integer, Double> ordered = new TreeMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            int index = Integer.parseInt(key.substring(2)) * 2 + (key.startsWith("KU") ? 1 : 0);
            ordered.put(index, data.getDouble(key));
        }
        double[] sample = new double[ordered.size()];
        int i = 0;
        double first = ordered.firstEntry().getValue();
        for (double v : ordered.values()) {
            sample[i++] = v - first;
        }
        List<double[]> trained = state.keystrokes.computeIfAbsent(userId, k -> new ArrayList<>());
        JSONObject reply = new JSONObject().put("mode", "ok");
        if (trained.size() < TRAIN_SAMPLES) {
            trained.add(sample);
            return reply.put("result", trained.size() < TRAIN_SAMPLES ? "train" : "success").put("number_of_data", trained.size());
        }
        double[] mean = new double[sample.length];
        List<double[]> same = new ArrayList<>();
        for (double[] s : trained) {
            if (s.length == sample.length) {
                same.add(s);
                for (int k = 0; k < s.length; k++) {
                    mean[k] += s[k];
                }
            }
        }
        if (same.isEmpty()) {
            return reply.put("result", "fail").put("number_of_data", trained.size());
        }
        for (int k = 0; k < mean.length; k++) {
            mean[k] /= same.size();
        }
        double spread = 0;
        for (double[] s : same) {
            spread += distance(s, mean) / same.size();
        }
        boolean close = distance(sample, mean) <= 3 * spread + 50;
        return reply.put("result", close ? "success" : "fail").put("number_of_data", trained.size());
    }

    private static double distance(double[] a, double[] b) {
        double sum = 0;
        for (int k = 0; k < a.length; k++) {
            sum += Math.abs(a[k] - b[k]);
        }
        return a.length == 0 ? 0 : sum / a.length;
    }
}
