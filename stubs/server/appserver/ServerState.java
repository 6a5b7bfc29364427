// Stand-in for the app's sign-in server's data (users, tenants, e-mail codes, notifications): the in-memory state of AppServer.
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * What the server knows. Tests seed on-premise url codes, tenant registration codes and pending
 * notifications, and read back the e-mail codes it issued and what the app posted.
 */
public final class ServerState {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static final class Tenant {
        String tenantId;
        String name;
        String userId;
        String secret;
        boolean other;
        boolean corporate;
        boolean newCorporateUser;
        boolean locationRequired;
        boolean ipRequired;
        boolean deletable = true;
        /** What check_totp tells the app: "TOTP" or "HOTP", whether offline codes are insisted on, the code's lifetime. */
        String otpType = "TOTP";
        boolean insistOffline;
        int expirationSeconds = 30;
        /** When not empty, check_tenant_policy allows only these client addresses (a custom policy). */
        final List<String> allowedIps = new ArrayList<>();
    }

    static final class User {
        String email;
        String firstName = "";
        String lastName = "";
        String token;
        String publicKey;
        String firebaseKey = "";
        String secretKey;
        String hashValue = "";
        boolean gdpr;
        final List<String> locations = new ArrayList<>();
        final List<Tenant> tenants = new ArrayList<>();
    }

    static final class Notification {
        long sessionId;
        String email;
        String tenantId;
        String userId;
        String title;
        String type;
        /** The code an "sms_otp" notification pushes to the app (OnlineOTP shows it). */
        String otp = "";
        String status = "pending";
        /** When it was added, and where the sign-in it asks about came from; a page with its description. */
        String date;
        String ip = "";
        String agent = "";
        String browser = "";
        String platform = "";
        String longDesc = "";
        String url = "";
        /** A behavioural request's number to type (absent when null), and whether it only trains ("True"). */
        String verification;
        String pretrain = "False";
    }

    final Set<String> urlCodes = new TreeSet<>();
    /** Per on-premise code, the white-label colours (label, value) get_white_label_setting answers. */
    final Map<String, Map<String, String>> whiteLabels = new HashMap<>();
    /** On-premise codes whose users register without a phone (userattributenophone). */
    final Set<String> noPhoneCodes = new TreeSet<>();
    /** E-mails kept to an on-premise server, and whether it insists (check_whitelist_customer). */
    final Map<String, Boolean> whitelist = new HashMap<>();
    /** Keystroke samples per user id the app sends to /app/api/webjs. */
    final Map<String, List<double[]>> keystrokes = new HashMap<>();
    final Map<String, String> registrationCodes = new HashMap<>();
    final Map<String, String> emailCodes = new HashMap<>();
    final Map<String, String> pendingTokens = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Notification> notifications = new LinkedHashMap<>();
    final List<JSONObject> totpPageLogs = new ArrayList<>();
    /** A replacement certificate get_new_cert hands out, and its time (seconds since the epoch). */
    String newCert;
    long newCertTime;
    private long nextId = 100;
    private long lastUserIdTime;

    // ---- seeding and reading (tests) ----

    /** An on-premise code that get_host, check_url and get_white_label_setting accept. */
    public synchronized void addUrlCode(String code) {
        urlCodes.add(code);
        whiteLabels.putIfAbsent(code, new LinkedHashMap<>());
    }

    /** One white-label colour of an on-premise code, by the label the app reads (e.g. "AndroidNavbarColor"). */
    public synchronized void setWhiteLabel(String code, String label, String value) {
        addUrlCode(code);
        whiteLabels.get(code).put(label, value);
    }

    /** Users of this on-premise code register without a phone. */
    public synchronized void registerWithoutPhone(String code) {
        noPhoneCodes.add(code);
    }

    /** This e-mail belongs to a customer kept to an on-premise server; insist: the cloud may not be used. */
    public synchronized void addWhitelistCustomer(String email, boolean insist) {
        whitelist.put(email, insist);
    }

    /** A tenant's registration code (typed in AddTenant or scanned in QRReader). */
    public synchronized void addRegistrationCode(String code, String tenantName) {
        registrationCodes.put(code, tenantName);
    }

    /** A pending login request for the user's tenant; returns its session id. */
    public synchronized long addNotification(String email, String tenantId, String userId, String title, String type) {
        Notification n = new Notification();
        n.sessionId = ++nextId;
        n.email = email;
        n.tenantId = tenantId;
        n.userId = userId;
        n.title = title;
        n.type = type;
        n.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        if (type.equals("sms_otp")) {
            n.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        }
        notifications.put(n.sessionId, n);
        return n.sessionId;
    }

    /** Where the sign-in the notification asks about came from. */
    public synchronized void setOrigin(long sessionId, String ip, String agent, String browser, String platform) {
        Notification n = notifications.get(sessionId);
        n.ip = ip;
        n.agent = agent;
        n.browser = browser;
        n.platform = platform;
    }

    /** The page the notification's request is about, and its description. */
    public synchronized void setPage(long sessionId, String longDesc, String url) {
        Notification n = notifications.get(sessionId);
        n.longDesc = longDesc;
        n.url = url;
    }

    /** The number a behavioural request asks to type, and whether the request only trains the user's typing. */
    public synchronized void setVerification(long sessionId, String verification, boolean pretrain) {
        Notification n = notifications.get(sessionId);
        n.verification = verification;
        n.pretrain = cap(pretrain);
    }

    /** A user as register leaves it, without tenants; returns the device credential token. */
    public synchronized String addUser(String email) {
        User u = new User();
        u.email = email;
        u.secretKey = randomHex(32);
        u.token = randomHex(24);
        users.put(email, u);
        return u.token;
    }

    /** One of the user's tenants (corporate unless other, the user's own service); returns its tenant id. */
    public synchronized String addTenant(String email, String name, boolean other) {
        Tenant t = new Tenant();
        t.tenantId = newTenantId();
        t.name = name;
        t.userId = newUserId(email);
        t.secret = base32Secret();
        t.other = other;
        t.corporate = !other;
        users.get(email).tenants.add(t);
        return t.tenantId;
    }

    /** The user id the tenant knows the user by (the e-mail followed by a number, as the app makes its own). */
    public synchronized String userId(String email, String tenantId) {
        return tenant(email, tenantId).userId;
    }

    /** Whether the user may delete this tenant from the app. */
    public synchronized void setDeletable(String email, String tenantId, boolean deletable) {
        tenant(email, tenantId).deletable = deletable;
    }

    /** Gives the tenant a custom policy that allows only this client address. */
    public synchronized void allowOnlyIp(String email, String tenantId, String ip) {
        tenant(email, tenantId).allowedIps.add(ip);
    }

    /** What check_totp tells the app of this tenant: "TOTP" or "HOTP", insist on offline codes, the lifetime in seconds. */
    public synchronized void setOtp(String email, String tenantId, String otpType, boolean insistOffline, int expirationSeconds) {
        Tenant t = tenant(email, tenantId);
        t.otpType = otpType;
        t.insistOffline = insistOffline;
        t.expirationSeconds = expirationSeconds;
    }

    /** Makes get_new_cert offer this certificate, valid from time (seconds since the epoch). */
    public synchronized void offerCertificate(String pem, long time) {
        newCert = pem;
        newCertTime = time;
    }

    /** The public key (Base64 X.509) the user's device sent at register; signed results are checked with it. */
    public synchronized void setPublicKey(String email, String publicKey) {
        users.get(email).publicKey = publicKey;
    }

    /** The session was answered elsewhere (e.g. on another device) with this result. */
    public synchronized void answerNotification(long sessionId, String status) {
        notifications.get(sessionId).status = status;
    }

    /** The last code e-mailed to this address (register_to_mobile, send_forget_password_mail), or null. */
    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** The registered user's device credential token, or null. */
    public synchronized String deviceToken(String email) {
        User user = users.get(email);
        return user == null ? null : user.token;
    }

    /** The user's tenants as check_totp answers them. */
    public synchronized JSONArray tenants(String email) {
        User user = users.get(email);
        return user == null ? new JSONArray() : tenantList(user);
    }

    /** "pending", or the result the app posted ("success", "fail", ...); null when unknown or deleted. */
    public synchronized String notificationStatus(long sessionId) {
        Notification n = notifications.get(sessionId);
        return n == null ? null : n.status;
    }

    public synchronized List<String> locations(String email) {
        User user = users.get(email);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.locations);
    }

    /** A location the user saved earlier ("latitude,longitude", as save_location stores it). */
    public synchronized void addLocation(String email, String location) {
        users.get(email).locations.add(location);
    }

    public synchronized String hashValue(String email) {
        User user = users.get(email);
        return user == null ? null : user.hashValue;
    }

    // ---- used by AppServer ----

    synchronized String issueEmailCode(String email) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        emailCodes.put(email, code);
        return code;
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    Tenant tenant(User user, String tenantId, String userId) {
        for (Tenant t : user.tenants) {
            if (t.tenantId.equals(tenantId) && t.userId.equals(userId)) {
                return t;
            }
        }
        return null;
    }

    String newTenantId() {
        return String.valueOf(++nextId);
    }

    /** The e-mail followed by the current time in ms, one later than the last when two meet. */
    String newUserId(String email) {
        lastUserIdTime = Math.max(System.currentTimeMillis(), lastUserIdTime + 1);
        return email + lastUserIdTime;
    }

    private Tenant tenant(String email, String tenantId) {
        for (Tenant t : users.get(email).tenants) {
            if (t.tenantId.equals(tenantId)) {
                return t;
            }
        }
        throw new IllegalArgumentException("no tenant " + tenantId);
    }

    int pendingCount(Tenant t) {
        int count = 0;
        for (Notification n : notifications.values()) {
            if (n.status.equals("pending") && n.tenantId.equals(t.tenantId) && n.userId.equals(t.userId)) {
                count++;
            }
        }
        return count;
    }

    JSONArray tenantList(User user) {
        JSONArray list = new JSONArray();
        try {
            for (Tenant t : user.tenants) {
                JSONObject o = new JSONObject();
                o.put("tenant", t.name);
                o.put("userid", t.userId);
                o.put("tenantid", t.tenantId);
                o.put("other_tenant", cap(t.other));
                o.put("number_of_notifications", String.valueOf(pendingCount(t)));
                o.put("custom_policy", cap(t.locationRequired || t.ipRequired || !t.allowedIps.isEmpty()));
                o.put("is_new_corporate_user", cap(t.newCorporateUser));
                o.put("is_corporate_user", cap(t.corporate));
                o.put("otp_type", t.otpType);
                o.put("is_location_required", cap(t.locationRequired));
                o.put("is_ip_required", cap(t.ipRequired));
                o.put("is_deletable", cap(t.deletable));
                o.put("insist_offline", cap(t.insistOffline));
                o.put("is_userid_view_enabled", true);
                o.put("is_clipboard_enabled", "True");
                o.put("totp_expiration_time", t.expirationSeconds);
                list.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    static String cap(boolean b) {
        return b ? "True" : "False";
    }

    static String base32Secret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(BASE32.charAt(RANDOM.nextInt(32)));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
