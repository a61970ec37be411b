/*
 * Stand-in for the Lapa backend's data and calls (with BackendServer, which carries them over
 * HTTP): users, sessions, lapas, shares, locations, Wi-Fi spots, companies, factory stock, logs and
 * notification receipts, all kept in memory. Every reply is computed from the request and this
 * state. Paths and parameters: those the app's Api clients send.
 */
package lanratia.lapaapp.backend;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

public class Backend {
    public static final String BUCKET = "lapa-photos";

    /**
     * One account. The id comes from nextId. A password stays null for accounts made through
     * Facebook, so login and requestPasswordReset answer those with -2. fbId stays null until a
     * Facebook id is linked, and the keys stay null until subscribeStorage makes them. The other
     * strings start as "", so comparisons such as the one in sendAppVersion never meet null.
     */
    static class User {
        int id;
        String name, email, password, fbId, version = "", loginType = "", fcmToken = "", timeZone = "";
        String accessKey, secretKey;
        boolean confirmed;
        long resetRequested;
    }

    /**
     * The token is the key in sessions. A userId of 0 means the session is bound to no account
     * yet, and retired is set once the client has logged out with this token.
     */
    static class Session {
        final String token;
        int userId;
        boolean retired;

        Session(String token) {
            this.token = token;
        }
    }

    /**
     * A registered tag. Its address is its Bluetooth id, and addLapa never makes a second lapa
     * with an address already in use. Battery stays -1 until setVoltage reports a value. A null
     * companyId or themeId means none. The two times are milliseconds since the epoch.
     */
    static class Lapa {
        int id, ownerId, battery = -1, photoVersion;
        Integer companyId, themeId;
        String address, name = "", description = "", purpose = "other", challenge = "";
        boolean safetyMode, isPublic, reportedLost, lowBattery, hasPhoto, tokenWritten, compactNotification;
        long created, lostTime;
    }

    /**
     * An invitation of one e-mail address to one lapa. The address is matched ignoring case, and
     * accepted stays false until the invitee accepts.
     */
    static class Share {
        int lapaId;
        String email;
        boolean accepted;
    }

    /**
     * One sighting. Its time is absolute, worked out in insertScans from the reported age. The
     * reporter is 0 when the uploading session was unbound.
     */
    static class Scan {
        String address;
        double lat, lon, accuracy;
        long time;
        int reporterId;
    }

    /**
     * A logo left empty makes companyJson build a logo URL on this host instead.
     */
    static class Company {
        int id;
        String name, description, logo, website;
    }

    /** A request as the endpoints see it: decrypted parameters, the session and this host. */
    static class Req {
        /**
         * params holds single values. lists holds the multi-valued parameters that list() reads.
         */
        final Map<String, String> params;
        final Map<String, List<String>> lists;
        final Session session;
        final String host;

        Req(Map<String, String> params, Map<String, List<String>> lists, Session session, String host) {
            this.params = params;
            this.lists = lists;
            this.session = session;
            this.host = host;
        }

        /**
         * A missing parameter reads as "", so handlers never get null here. Through parse, num
         * then yields -1.
         */
        String str(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /**
         * For example "12" gives 12, while "", " " or "x" give -1, and no stored id is -1.
         */
        int num(String name) {
            return parse(str(name));
        }

        /**
         * Only the exact text "1" counts as true; "true", "01" and a missing value are all false.
         */
        boolean flag(String name) {
            return "1".equals(str(name));
        }

        /**
         * A missing list gives a new empty list, so the handlers' loops simply run zero times.
         */
        List<String> list(String name) {
            List<String> values = lists.get(name);
            return values == null ? new ArrayList<>() : values;
        }
    }

    /** An endpoint: the parameter whose value is signed into k, and what it does. */
    static class Endpoint {
        final String keyParam;
        /**
         * Maps a request to the values of its reply; handlers answer a refusal with codes such as
         * -2 rather than with exceptions.
         */
        final Function<Req, List<Object>> handler;

        Endpoint(String keyParam, Function<Req, List<Object>> handler) {
            this.keyParam = keyParam;
            this.handler = handler;
        }
    }

    /**
     * Path to endpoint. It is filled once by the constructor and only read after that.
     */
    final Map<String, Endpoint> endpoints = new HashMap<>();
    /**
     * Token to session. Entries are added by newSession and are never removed in this class;
     * deleteAccount only unbinds them.
     */
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Lapa> lapas = new LinkedHashMap<>();
    final List<Share> shares = new ArrayList<>();
    final List<Scan> scans = new ArrayList<>();
    /**
     * Bluetooth id to the id of the user who last asked for that lapa's location. A later request
     * overwrites the entry, and insertScans clears it once a sighting of the address arrives.
     */
    final Map<String, Integer> crowdRequests = new LinkedHashMap<>();
    /**
     * The key is parameter s, then m between angle brackets; the value holds the three numbers
     * from parameters a, o and c.
     */
    final Map<String, double[]> wifiSpots = new LinkedHashMap<>();
    final Map<Integer, Company> companies = new LinkedHashMap<>();
    /**
     * Address to {m text, i number}; addStock and getNumLapas depend on this order.
     */
    final Map<String, Object[]> stock = new LinkedHashMap<>();
    /**
     * Each entry is {user id or 0, the 13 values, g, v}.
     */
    final List<Object[]> logs = new ArrayList<>();
    final List<Object[]> receipts = new ArrayList<>();
    /**
     * Each entry is {lapa id, n, reporting user id or 0, time in ms}.
     */
    final List<Object[]> lowBatteryReports = new ArrayList<>();
    /**
     * One counter serves users, lapas and companies, so their ids never repeat across kinds. It
     * starts at 1, which leaves 0 free to mean "no user" in Session.userId.
     */
    private int nextId = 1;

    /**
     * Binds each path to its handler and key parameter. registerNotification and
     * saveEmailCloseDate share one handler, receipt.
     */
    Backend() {
        on("LapaApp/login", "e", this::login);
        on("LapaApp/register", "e", this::register);
        on("LapaApp/requestPasswordReset", "e", this::requestPasswordReset);
        on("LapaApp/resumeSession", "i", this::resumeSession);
        on("LapaApp/loginFacebook", "f", this::loginFacebook);
        on("LapaApp/logout", "p", this::logout);
        on("LapaApp/deleteAccount", "i", this::deleteAccount);
        on("LapaApp/updateToken", "i", this::updateToken);
        on("LapaApp/sendAppVersion", "i", this::sendAppVersion);
        on("LapaApp/subscribeStorage", "p", this::subscribeStorage);
        on("LapaApp/getMyLapas", "i", this::getMyLapas);
        on("LapaApp/addLapa", "b", this::addLapa);
        on("LapaApp/updateLapa", "i", this::updateLapa);
        on("LapaApp/getPublicLapa", "b", this::getPublicLapa);
        on("LapaApp/getLapaAndOwner", "b", this::getLapaAndOwner);
        on("LapaApp/reportAsLost", "i", this::reportAsLost);
        on("LapaApp/getReportStatus", "i", this::getReportStatus);
        on("LapaApp/removeLapa", "b", this::removeLapa);
        on("LapaApp/validateSafetyMode", "p", this::validateSafetyMode);
        on("LapaApp/changeSafetyMode", "i", this::changeSafetyMode);
        on("LapaApp/reportLowBattery", "b", this::reportLowBattery);
        on("LapaApp/shareLapaByEmail", "i", this::shareLapaByEmail);
        on("LapaApp/getSharedLapas", "i", this::getSharedLapas);
        on("LapaApp/getSentShareInvitations", "i", this::getSentShareInvitations);
        on("LapaApp/acceptShareInvitation", "i", this::acceptShareInvitation);
        on("LapaApp/deleteShare", "e", this::deleteShare);
        on("LapaApp/getLocationReports", "i", this::getLocationReports);
        on("LapaApp/requestLastLocation", "b", this::requestLastLocation);
        on("LapaApp/insertScans", "p", this::insertScans);
        on("LapaApp/uploadWifiLocation", "m", this::uploadWifiLocation);
        on("LapaApp/checkIn", "m", this::checkIn);
        on("LapaApp/uploadLogs", "i", this::uploadLogs);
        on("LapaApp/registerNotification", "i", this::receipt);
        on("LapaApp/saveEmailCloseDate", "i", this::receipt);
        on("LapaApp/getCompanyInfoById", "i", this::getCompanyInfoById);
        on("BrandifyToolApp/getCompanies", "p", this::getCompanies);
        on("BrandifyToolApp/addCompany", "n", this::addCompany);
        on("BrandifyToolApp/getCompanyLapas", "i", this::getCompanyLapas);
        on("BrandifyToolApp/associateLapasToCompany", "i", this::associateLapas);
        on("BrandifyToolApp/disassociateCompanyLapas", "b", this::disassociateLapa);
        on("LapaManufacturerApp/addLapa", "b", this::addStock);
        on("LapaManufacturerApp/getNumLapas", "p", this::getNumLapas);
        on("LapaManufacturerApp/getLapa", "b", this::getStock);
        on("setVoltage", "b", this::setVoltage);
        on("setUserBluetoothTokenWritten", "b", this::setTokenWritten);
    }

    /**
     * Registering a path a second time would replace the earlier endpoint, because the map keeps
     * one value per key.
     */
    private void on(String path, String keyParam, Function<Req, List<Object>> handler) {
        endpoints.put(path, new Endpoint(keyParam, handler));
    }

    // ---- sessions and accounts

    /** A new session whose token the client gets in the [-1, token] handshake. */
    Session newSession() {
        // The token is a random UUID with its dashes removed: 32 hex characters.
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(session.token, session);
        return session;
    }

    /** Confirms the account with this e-mail (the confirmation mail's link); null if none. */
    public synchronized Integer confirm(String email) {
        // Matching goes through userByEmail, so case and surrounding spaces in the argument don't
        // matter.
        User user = userByEmail(email);
        if (user == null) return null;
        user.confirmed = true;
        return user.id;
    }

    /** Gives the lapa with this Bluetooth id a theme (null: none), as /admin/theme does; false if there is no such lapa. */
    public synchronized boolean theme(String address, Integer themeId) {
        Lapa lapa = lapaByAddress(address);
        if (lapa != null) lapa.themeId = themeId;
        return lapa != null;
    }

    /** Sets in which form the owner of the lapa with this Bluetooth id is told it came in range (true: the short "found" one), as /admin/notification does; false if there is no such lapa. */
    public synchronized boolean compactNotification(String address, boolean compact) {
        Lapa lapa = lapaByAddress(address);
        if (lapa != null) lapa.compactNotification = compact;
        return lapa != null;
    }

    private User userByEmail(String email) {
        // The argument is trimmed and compared ignoring case, and the first match in insertion
        // order wins.
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    /** The session's user; a session bound to no one is bound to the user id in param i. */
    private User user(Req r) {
        // A binding happens only while the session is unbound and i names an existing user. After
        // that i is ignored. For example, a fresh session sending i=5 becomes bound to user 5 for
        // every later request.
        if (r.session.userId == 0 && users.containsKey(r.num("i"))) {
            r.session.userId = r.num("i");
        }
        return users.get(r.session.userId);
    }

    private List<Object> login(Req r) {
        // The login field accepts an e-mail address first, then an exact, case-sensitive user
        // name. Since the loop never breaks, the last user with that name wins.
        String login = r.str("e").trim();
        User user = userByEmail(login);
        if (user == null) {
            for (User u : users.values()) {
                if (u.name.equals(login)) user = u;
            }
        }
        // -2 covers three cases: an unknown login, an account with no password (one made through
        // Facebook), and a wrong w.
        if (user == null || user.password == null || !user.password.equals(r.str("w"))) return reply(-2);
        user.version = r.str("v");
        // An unconfirmed account is answered with its confirmed flag at 0 and gets no session.
        if (user.confirmed) r.session.userId = user.id;
        return reply(user.id, user.name, user.confirmed ? 1 : 0, user.email);
    }

    private List<Object> register(Req r) {
        String name = r.str("n").trim(), email = r.str("e").trim(), password = r.str("w");
        // -3 is for invalid input: an empty name, an e-mail without "@", or a password under 6
        // characters. This check runs before the duplicate checks, so invalid input never gets -2.
        if (name.isEmpty() || !email.contains("@") || password.length() < 6) return reply(-3);
        // -2 when the e-mail address or the name, ignoring case, belongs to an existing account.
        if (userByEmail(email) != null) return reply(-2);
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) return reply(-2);
        }
        // A new account starts unconfirmed and binds no session, so login gives it no session
        // until confirm has run.
        User user = new User();
        user.id = nextId++;
        user.name = name;
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        return reply(user.id);
    }

    private List<Object> requestPasswordReset(Req r) {
        User user = userByEmail(r.str("e"));
        if (user == null || user.password == null) return reply(-2);
        // Only the time of the request is stored; the reply is always 1 for a known account that
        // has a password.
        user.resetRequested = System.currentTimeMillis();
        return reply(1);
    }

    private List<Object> resumeSession(Req r) {
        // Binds the session to user i with no password check. An unknown id gets an empty reply
        // and leaves the session as it was.
        User user = users.get(r.num("i"));
        if (user == null) return reply();
        r.session.userId = user.id;
        user.version = r.str("v");
        user.loginType = r.str("t");
        return reply(user.id);
    }

    private List<Object> loginFacebook(Req r) {
        String email = r.str("e").trim(), fbId = r.str("f");
        if (email.isEmpty() || fbId.isEmpty()) return reply(-2);
        User user = null;
        // The Facebook id is looked up first (the last matching user wins). After that comes the
        // e-mail address, and last a new account.
        for (User u : users.values()) {
            if (fbId.equals(u.fbId)) user = u;
        }
        if (user == null) {
            user = userByEmail(email);
            if (user != null && user.fbId == null) {
                // An e-mail account is linked to Facebook only when the user agreed (a=1).
                if (!r.flag("a")) return reply(-2, user.email);
                user.fbId = fbId;
                user.confirmed = true;
            } else if (user != null) {
                return reply(-2);
            }
        }
        if (user == null) {
            // A Facebook-made account is confirmed at once and has no password, so login and
            // password reset refuse it.
            user = new User();
            user.id = nextId++;
            user.name = r.str("n");
            user.email = email;
            user.fbId = fbId;
            user.confirmed = true;
            users.put(user.id, user);
        }
        user.version = r.str("v");
        r.session.userId = user.id;
        return reply(user.id);
    }

    private List<Object> logout(Req r) {
        // The token is retired: the client's next request gets a new one in the handshake.
        r.session.userId = 0;
        r.session.retired = true;
        return reply(1);
    }

    private List<Object> deleteAccount(Req r) {
        User user = users.get(r.session.userId);
        // The session's user must match i, so a session bound to another account can't delete this
        // one.
        if (user == null || user.id != r.num("i")) return reply(-2);
        users.remove(user.id);
        // Lapas go first because the next line drops every share whose lapa no longer exists.
        // Reversing the two would leave shares pointing at deleted ids.
        lapas.values().removeIf(lapa -> lapa.ownerId == user.id);
        shares.removeIf(share -> !lapas.containsKey(share.lapaId) || share.email.equalsIgnoreCase(user.email));
        // Other sessions of this user stay in the map but fall back to userId 0.
        for (Session session : sessions.values()) {
            if (session.userId == user.id) session.userId = 0;
        }
        return reply(user.id);
    }

    private List<Object> updateToken(Req r) {
        User user = user(r);
        if (user == null) return reply(-2);
        user.fcmToken = r.str("t");
        user.timeZone = r.str("z");
        return reply(user.id);
    }

    private List<Object> sendAppVersion(Req r) {
        User user = user(r);
        if (user == null) return reply(-2);
        // The comparison runs before the overwrite. A stored "1.2" with v "1.3" answers 1, while
        // resending "1.3" answers 0. login and resumeSession also store v, so right after them the
        // answer is usually 0.
        boolean changed = !user.version.equals(r.str("v"));
        user.version = r.str("v");
        return reply(changed ? 1 : 0);
    }

    private List<Object> subscribeStorage(Req r) {
        // Only a session already bound is used here; unlike user(r), parameter i can't bind one.
        User user = users.get(r.session.userId);
        if (user == null) return reply();
        // The keys are made once and then reused, so later calls return the same pair.
        if (user.accessKey == null) {
            // The access key is "LAPA" followed by 16 upper-case hex characters, 20 characters in
            // all; the secret is 32 hex characters.
            user.accessKey = "LAPA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            user.secretKey = UUID.randomUUID().toString().replace("-", "");
        }
        return reply(user.accessKey, user.secretKey, BUCKET);
    }

    /** The user whose S3 access key this is, or null. */
    synchronized User userByAccessKey(String accessKey) {
        // Compared exactly, so case matters; accounts with no keys yet never match.
        for (User user : users.values()) {
            if (accessKey.equals(user.accessKey)) return user;
        }
        return null;
    }

    // ---- lapas

    private Lapa lapaByAddress(String address) {
        // An exact, case-sensitive match; the first lapa found wins.
        for (Lapa lapa : lapas.values()) {
            if (lapa.address.equals(address)) return lapa;
        }
        return null;
    }

    /** The lapa whose bluetooth id, or else server id, this value is. */
    private Lapa lapaByAddressOrId(String value) {
        // An address match comes before the id. "7" names lapa 7 only if no lapa has the address
        // "7", and text that isn't a number gives null.
        Lapa lapa = lapaByAddress(value);
        if (lapa != null) return lapa;
        try {
            return lapas.get(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Share share(int lapaId, String email) {
        // The lapa id must match, and the e-mail address is compared ignoring case.
        for (Share share : shares) {
            if (share.lapaId == lapaId && share.email.equalsIgnoreCase(email)) return share;
        }
        return null;
    }

    private boolean sharedWith(Lapa lapa, User user) {
        // Only accepted invitations count, and a null viewer is never shared with.
        Share share = user == null ? null : share(lapa.id, user.email);
        return share != null && share.accepted;
    }

    private Lapa ownLapa(Req r, Lapa lapa) {
        // Null unless the session is bound and owns the lapa; an unbound session never owns
        // anything.
        return lapa != null && lapa.ownerId == r.session.userId && r.session.userId != 0 ? lapa : null;
    }

    /** A photo's lapa: the key is its bluetooth id without ':' and an extension (a thumbnail's starts "t_"). */
    Lapa lapaOfPhoto(String key) {
        // For example "t_AABBCCDDEEFF.jpg" becomes "AABBCCDDEEFF" and matches the address
        // "AA:BB:CC:DD:EE:FF". Only the last extension is stripped, and the comparison is
        // case-sensitive.
        String name = key.startsWith("t_") ? key.substring(2) : key;
        name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        for (Lapa lapa : lapas.values()) {
            if (lapa.address.replace(":", "").equals(name)) return lapa;
        }
        return null;
    }

    /** A photo was stored or deleted: the lapa's photo flag and version follow (not the thumbnail's). */
    synchronized boolean photoChanged(String key, User user, boolean stored) {
        Lapa lapa = lapaOfPhoto(key);
        // A key of no known lapa has nothing to update, so it is allowed; a lapa of another owner
        // gives false.
        if (lapa == null) return true;
        if (lapa.ownerId != user.id) return false;
        // A thumbnail changes neither the flag nor the version.
        if (!key.startsWith("t_")) {
            lapa.hasPhoto = stored;
            lapa.photoVersion++;
        }
        return true;
    }

    private static String utc(long time) {
        // For example, time 0 formats as "1970-01-01 00:00:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** A lapa as the viewer (null: nobody in particular) sees it; keys: those LapaItem.fromJson reads. */
    private Map<String, Object> lapaJson(Lapa lapa, User viewer, String host) {
        // A missing owner gives empty owner strings rather than a failure.
        User owner = users.get(lapa.ownerId);
        // Shared viewers get is_shared, but can_share and can_report stay false for them, because
        // both follow mine.
        boolean mine = viewer != null && viewer.id == lapa.ownerId;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", lapa.id);
        json.put("bluetooth_id", lapa.address);
        json.put("name", lapa.name);
        json.put("description", lapa.description);
        json.put("purpose", lapa.purpose);
        json.put("owner_id", lapa.ownerId);
        json.put("owner_name", owner == null ? "" : owner.name);
        json.put("owner_email", owner == null ? "" : owner.email);
        json.put("is_mine", mine);
        json.put("is_shared", sharedWith(lapa, viewer));
        json.put("can_share", mine);
        json.put("can_report", mine);
        // A finder of a lost lapa may write to its owner.
        json.put("contact_owner_enabled", lapa.reportedLost);
        json.put("safety_mode", lapa.safetyMode);
        json.put("is_public", lapa.isPublic);
        json.put("reported_lost", lapa.reportedLost);
        // lost_info is null unless the lapa is reported lost.
        Map<String, Object> lost = null;
        if (lapa.reportedLost) {
            lost = new LinkedHashMap<>();
            lost.put("time", utc(lapa.lostTime));
            lost.put("is_public", lapa.isPublic);
        }
        json.put("lost_info", lost);
        json.put("battery", lapa.battery);
        json.put("low_battery", lapa.lowBattery);
        json.put("has_photo", lapa.hasPhoto);
        json.put("photo_version", lapa.photoVersion);
        json.put("created_time", utc(lapa.created));
        // A companyId that names no company makes is_company false and company_info null.
        Company company = lapa.companyId == null ? null : companies.get(lapa.companyId);
        json.put("is_company", company != null);
        json.put("company_info", company == null ? null : companyJson(company, host));
        json.put("theme", lapa.themeId == null ? null : themeJson(lapa.themeId, host));
        // Its owner is told when it comes in range once it is reported lost, or once a short form is set.
        json.put("notify_in_range", mine && (lapa.reportedLost || lapa.compactNotification));
        json.put("compact_notification", lapa.compactNotification);
        return json;
    }

    /**
     * A theme as LapaTheme.fromJson reads it, its six keys: its tile image and image
     * archive, and for each state colours made from the theme's id as its images are.
     */
    private static Map<String, Object> themeJson(int themeId, String host) {
        Map<String, Object> images = new LinkedHashMap<>();
        images.put("main", host + "themes/" + themeId + ".png");
        images.put("images", host + "themes/" + themeId + ".zip");
        Map<String, Object> colors = new LinkedHashMap<>();
        String[] states = {"normal", "safety_mode", "report_lost"};
        // The hue is the fractional part of themeId × 0.27 plus the state index × 0.33. Theme 2 in
        // "safety_mode" gives 0.54 + 0.33 = 0.87, and theme 3 in "report_lost" gives 1.47 % 1 =
        // 0.47.
        for (int i = 0; i < states.length; i++) colors.put(states[i], themeColors((themeId * 0.27f + i * 0.33f) % 1f));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", themeId);
        json.put("name", "theme" + themeId);
        json.put("image_urls", Map.of("lapa", images));
        json.put("id_colors", colors);
        json.put("description", "Theme " + themeId);
        json.put("version", 1);
        return json;
    }

    /** A state's colours of one hue (0..1), with fonts and header icons black on a light primary colour, white on a dark one. */
    private static Map<String, Object> themeColors(float hue) {
        // HSBtoRGB packs ARGB with an opaque alpha byte; the shifts and masks on the next line
        // read the red, green and blue bytes.
        int primary = Color.HSBtoRGB(hue, 0.6f, 0.8f);
        // This weighted brightness decides the font colour. For hue 0 the primary is red 204,
        // green 82, blue 82, which weighs about 118.5, not above 140, so the font is white and
        // is_header_icon_black is "0".
        boolean light = 0.299 * (primary >> 16 & 255) + 0.587 * (primary >> 8 & 255) + 0.114 * (primary & 255) > 140;
        String font = light ? "#000000" : "#FFFFFF";
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("font_color_primary", font);
        config.put("font_color_secondary", "#212121");
        config.put("font_color_tertiary", "#616161");
        config.put("is_header_icon_black", light ? "1" : "0");
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("primary_color", hex(primary));
        json.put("secondary_color", hex(Color.HSBtoRGB(hue, 0.4f, 0.9f)));
        json.put("tertiary_color", hex(Color.HSBtoRGB(hue, 0.8f, 0.6f)));
        json.put("background_color", hex(Color.HSBtoRGB(hue, 0.05f, 1f)));
        json.put("config", config);
        return json;
    }

    private static String hex(int rgb) {
        // The alpha byte is dropped: 0xFFCC5252 becomes "#CC5252".
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    private List<Object> getMyLapas(Req r) {
        // Lists owned lapas plus lapas shared through accepted invitations. With no user the reply
        // is an empty list, not an error code.
        User user = user(r);
        List<Object> list = new ArrayList<>();
        if (user == null) return list;
        for (Lapa lapa : lapas.values()) {
            if (lapa.ownerId == user.id || sharedWith(lapa, user)) list.add(lapaJson(lapa, user, r.host));
        }
        return list;
    }

    /** [id, created UTC, public 0|1, safety mode saved as asked 1|0], or [-2, "", -1, 0] if refused. */
    private List<Object> saved(Lapa lapa, boolean asked) {
        if (lapa == null) return reply(-2, "", -1, 0);
        return reply(lapa.id, utc(lapa.created), lapa.isPublic ? 1 : 0, asked ? 1 : 0);
    }

    private List<Object> addLapa(Req r) {
        String address = r.str("b");
        Lapa lapa = lapaByAddress(address);
        // Refused when the session is unbound, the address is empty, or another owner holds the
        // address. Re-adding one's own lapa updates it and keeps its id and creation time.
        if (r.session.userId == 0 || address.isEmpty() || (lapa != null && lapa.ownerId != r.session.userId)) {
            return saved(null, false);
        }
        if (lapa == null) {
            lapa = new Lapa();
            lapa.id = nextId++;
            lapa.address = address;
            lapa.ownerId = r.session.userId;
            lapa.created = System.currentTimeMillis();
            lapas.put(lapa.id, lapa);
        }
        // Only parameters that are present overwrite, so omitted ones keep their stored values.
        if (r.params.containsKey("n")) lapa.name = r.str("n");
        if (r.params.containsKey("d")) lapa.description = r.str("d");
        if (r.params.containsKey("s")) lapa.challenge = r.str("s");
        if (r.params.containsKey("p")) lapa.isPublic = r.flag("p");
        if (r.params.containsKey("i")) lapa.safetyMode = r.num("i") > 0;
        // Safety mode changes only when i is present, so the flag is 0 only when i is absent and
        // the stored mode is on. Then num gives -1, the request counts as off, and it disagrees
        // with the stored mode.
        return saved(lapa, lapa.safetyMode == (r.num("i") > 0));
    }

    private List<Object> updateLapa(Req r) {
        Lapa lapa = ownLapa(r, lapas.get(r.num("i")));
        if (lapa != null) {
            if (r.params.containsKey("n")) lapa.name = r.str("n");
            if (r.params.containsKey("d")) lapa.description = r.str("d");
            // An empty t keeps the purpose. f=1 bumps photoVersion, which lapaJson reports as
            // photo_version.
            if (!r.str("t").isEmpty()) lapa.purpose = r.str("t");
            if (r.flag("f")) lapa.photoVersion++;
        }
        // A lapa that isn't the session's own gives saved(null, …), i.e. [-2, "", -1, 0].
        return saved(lapa, true);
    }

    private List<Object> getPublicLapa(Req r) {
        Lapa lapa = lapaByAddress(r.str("b"));
        // Only public lapas are shown. An unbound session looks up user 0, which no account has,
        // so the viewer is null.
        return lapa != null && lapa.isPublic ? reply(lapaJson(lapa, users.get(r.session.userId), r.host)) : reply();
    }

    private List<Object> getLapaAndOwner(Req r) {
        Lapa lapa = lapaByAddress(r.str("b"));
        // Unlike getPublicLapa, this returns any lapa, public or not.
        return lapa == null ? reply() : reply(lapaJson(lapa, users.get(r.session.userId), r.host));
    }

    private List<Object> reportAsLost(Req r) {
        Lapa lapa = ownLapa(r, lapas.get(r.num("i")));
        if (lapa == null) return reply(-2, 0);
        // Both flags are overwritten from r and p. lostTime changes only when the lapa is reported
        // lost; clearing it keeps the old time, but then lost_info is null.
        lapa.reportedLost = r.flag("r");
        lapa.isPublic = r.flag("p");
        if (lapa.reportedLost) lapa.lostTime = System.currentTimeMillis();
        return reply(lapa.id, lapa.reportedLost ? 1 : 0);
    }

    private List<Object> getReportStatus(Req r) {
        Lapa lapa = lapas.get(r.num("i"));
        User user = users.get(r.session.userId);
        // Visible to the owner or to an accepted invitee; anyone else gets an empty reply.
        if (lapa == null || user == null || (lapa.ownerId != user.id && !sharedWith(lapa, user))) return reply();
        return reply(lapa.id, lapa.reportedLost ? 1 : 0, lapa.isPublic ? 1 : 0);
    }

    private List<Object> removeLapa(Req r) {
        Lapa lapa = ownLapa(r, lapaByAddressOrId(r.str("b")));
        if (lapa == null) return reply(-2);
        lapas.remove(lapa.id);
        // The lapa's shares go with it; its scans and any pending entry in crowdRequests stay.
        shares.removeIf(share -> share.lapaId == lapa.id);
        return reply(lapa.id);
    }

    /** [number of listed lapas whose stored safety mode differs, 1], or [0, -2] when none does. */
    private List<Object> validateSafetyMode(Req r) {
        List<String> ids = r.list("i"), modes = r.list("sm");
        User user = users.get(r.session.userId);
        int differing = 0;
        // i[n] is paired with sm[n], and extra entries in the longer list are ignored. For i=[4,9]
        // and sm=["1","0"], where lapa 4 is stored off and lapa 9 off, the reply is [1, 1].
        for (int n = 0; n < ids.size() && n < modes.size(); n++) {
            Lapa lapa = lapas.get(parse(ids.get(n)));
            // Unknown ids, and lapas the user neither owns nor shares, are not counted.
            if (lapa != null && user != null && (lapa.ownerId == user.id || sharedWith(lapa, user))
                    && lapa.safetyMode != "1".equals(modes.get(n))) {
                differing++;
            }
        }
        return differing > 0 ? reply(differing, 1) : reply(0, -2);
    }

    private List<Object> changeSafetyMode(Req r) {
        Lapa lapa = ownLapa(r, lapas.get(r.num("i")));
        if (lapa == null) return reply(-2, 0);
        // The stored mode is flipped whatever the parameters say, and the reply carries the new
        // mode.
        lapa.safetyMode = !lapa.safetyMode;
        return reply(lapa.safetyMode ? 1 : 0, 1);
    }

    private List<Object> reportLowBattery(Req r) {
        Lapa lapa = lapaByAddress(r.str("b"));
        if (lapa == null) return reply(-2);
        lapa.lowBattery = true;
        // Any session may report, and a session with no user is recorded as 0.
        lowBatteryReports.add(new Object[]{lapa.id, r.str("n"), r.session.userId, System.currentTimeMillis()});
        return reply(lapa.id);
    }

    private List<Object> setVoltage(Req r) {
        Lapa lapa = lapaByAddress(r.str("b"));
        if (lapa == null) return reply(-2);
        lapa.battery = r.num("v");
        // A value under 29 is low: 28 is low, 29 is not. A missing v stores -1, which counts as
        // low.
        lapa.lowBattery = lapa.battery < 29;
        return reply(lapa.id, lapa.battery);
    }

    private List<Object> setTokenWritten(Req r) {
        Lapa lapa = lapaByAddress(r.str("b"));
        if (lapa == null) return reply(-2);
        lapa.tokenWritten = true;
        return reply(lapa.id);
    }

    // ---- sharing

    private List<Object> shareLapaByEmail(Req r) {
        Lapa lapa = ownLapa(r, lapas.get(r.num("i")));
        String email = r.str("e").trim();
        User owner = users.get(r.session.userId);
        // -2 when the lapa isn't the session's own, the address has no "@", or the owner invites
        // their own address.
        if (lapa == null || !email.contains("@") || email.equalsIgnoreCase(owner.email)) return reply(-2);
        // Inviting the same address again gives back the existing share and its accepted flag; no
        // duplicate is made.
        Share share = share(lapa.id, email);
        if (share == null) {
            share = new Share();
            share.lapaId = lapa.id;
            share.email = email;
            shares.add(share);
        }
        return reply(lapa.id, share.email, share.accepted ? 1 : 0);
    }

    private List<Object> getSharedLapas(Req r) {
        User user = user(r);
        List<Object> list = new ArrayList<>();
        for (Share share : shares) {
            // Only pending invitations to the user's address are listed. Once accepted, the lapa
            // shows up through getMyLapas instead.
            if (user != null && !share.accepted && share.email.equalsIgnoreCase(user.email)) {
                list.add(lapaJson(lapas.get(share.lapaId), user, r.host));
            }
        }
        return list;
    }

    private List<Object> getSentShareInvitations(Req r) {
        User user = user(r);
        List<Object> list = new ArrayList<>();
        for (Share share : shares) {
            Lapa lapa = lapas.get(share.lapaId);
            // Pending and accepted shares of the user's own lapas both appear, told apart by
            // "accepted".
            if (user != null && lapa.ownerId == user.id) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("lapa_id", lapa.id);
                json.put("bluetooth_id", lapa.address);
                json.put("email", share.email);
                json.put("accepted", share.accepted ? 1 : 0);
                list.add(json);
            }
        }
        return list;
    }

    private List<Object> acceptShareInvitation(Req r) {
        User user = user(r);
        // Parameter l is the lapa id here.
        Share share = user == null ? null : share(r.num("l"), user.email);
        // -2 when there is no invitation, or when it was already accepted.
        if (share == null || share.accepted) return reply(-2, 0);
        // a=1 accepts the invitation; anything else declines it and removes the share.
        if (r.flag("a")) {
            share.accepted = true;
        } else {
            shares.remove(share);
        }
        // A removed share still holds its lapaId, so a decline answers [lapa id, 0].
        return reply(share.lapaId, share.accepted ? 1 : 0);
    }

    private List<Object> deleteShare(Req r) {
        Lapa lapa = lapaByAddressOrId(r.str("l"));
        User user = users.get(r.session.userId);
        // l may be an address or an id; e is the invitee's address.
        Share share = lapa == null ? null : share(lapa.id, r.str("e").trim());
        // The owner removes an invitee, or an invitee leaves.
        if (share == null || user == null || (lapa.ownerId != user.id && !share.email.equalsIgnoreCase(user.email))) {
            return reply(-2);
        }
        shares.remove(share);
        return reply(lapa.id);
    }

    // ---- locations

    private List<Object> getLocationReports(Req r) {
        User user = user(r);
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Lapa lapa : lapas.values()) {
            if (user == null || (lapa.ownerId != user.id && !sharedWith(lapa, user))) continue;
            Scan latest = null;
            for (Scan scan : scans) {
                // ">=" lets the later entry in the list win when times tie.
                if (scan.address.equals(lapa.address) && (latest == null || scan.time >= latest.time)) latest = scan;
            }
            if (latest != null) {
                // Each entry is a nested list. Its age is whole seconds, so 90 500 ms ago gives
                // 90.
                list.add(reply(latest.address, latest.lat, latest.lon, latest.accuracy, (now - latest.time) / 1000));
            }
        }
        return list;
    }

    private List<Object> requestLastLocation(Req r) {
        Lapa lapa = ownLapa(r, lapaByAddress(r.str("b")));
        if (lapa == null) return reply();
        // A later request for the same lapa replaces the user id; insertScans clears the entry.
        crowdRequests.put(lapa.address, r.session.userId);
        return reply(lapa.id);
    }

    /** s[] holds 6 values a sighting: name, latitude, longitude, accuracy, age in s, "". */
    private List<Object> insertScans(Req r) {
        List<String> values = r.list("s");
        List<Object> stored = new ArrayList<>();
        long now = System.currentTimeMillis();
        // "n + 5 < size" takes only full groups of six. With 13 values, the groups at 0 and 6 are
        // read and the last value is ignored.
        for (int n = 0; n + 5 < values.size(); n += 6) {
            try {
                Scan scan = new Scan();
                scan.address = values.get(n);
                scan.lat = Double.parseDouble(values.get(n + 1));
                scan.lon = Double.parseDouble(values.get(n + 2));
                scan.accuracy = Double.parseDouble(values.get(n + 3));
                // The age in seconds is turned into a time: "30" means 30 000 ms before now.
                scan.time = now - Long.parseLong(values.get(n + 4)) * 1000;
                scan.reporterId = r.session.userId;
                // The scan is added only after all four numbers have parsed, so a failed group
                // leaves no partial sighting and keeps its crowdRequests entry.
                scans.add(scan);
                crowdRequests.remove(scan.address);
                // Each address appears once in the reply, even when it was sighted several times.
                if (!stored.contains(scan.address)) stored.add(scan.address);
            } catch (NumberFormatException e) {
                // a malformed sighting is left out of the reply, so the app keeps it
            }
        }
        return stored;
    }

    private List<Object> uploadWifiLocation(Req r) {
        try {
            // All three numbers must parse; an empty or non-numeric value gives -2 and stores
            // nothing.
            double[] spot = {Double.parseDouble(r.str("a")), Double.parseDouble(r.str("o")), Double.parseDouble(r.str("c"))};
            // Uploading the same s and m again replaces the spot. The reply is the number of
            // stored spots.
            wifiSpots.put(r.str("s") + "<" + r.str("m") + ">", spot);
            return reply(wifiSpots.size());
        } catch (NumberFormatException e) {
            return reply(-2);
        }
    }

    private List<Object> checkIn(Req r) {
        double[] spot = wifiSpots.get(r.str("s") + "<" + r.str("m") + ">");
        // An unknown pair gets an empty reply.
        return spot == null ? reply() : reply(spot[0], spot[1], spot[2]);
    }

    // ---- logs and notification receipts

    private List<Object> uploadLogs(Req r) {
        User user = user(r);
        List<String> values = r.list("l");
        // Exactly 13 values are required; any other count gives -2.
        if (values.size() != 13) return reply(-2);
        logs.add(new Object[]{user == null ? 0 : user.id, values, r.num("g"), r.str("v")});
        return reply(logs.size());
    }

    /** Stores a notification receipt: user, type, unique id, received and opened flags. */
    private List<Object> receipt(Req r) {
        // Both registerNotification and saveEmailCloseDate land here. The reply is the running
        // count of receipts.
        receipts.add(new Object[]{r.num("i"), r.num("t"), r.str("u"), r.flag("r"), r.flag("o")});
        return reply(receipts.size());
    }

    // ---- companies and factory stock

    /** The seven keys of CompanyInfo.fromJson, in its order. */
    private Map<String, Object> companyJson(Company company, String host) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", company.id);
        json.put("name", company.name);
        json.put("website_url", company.website);
        // An empty logo becomes host + "logos/" + id + ".png", e.g. "logos/12.png" on this host.
        json.put("logo_url", company.logo.isEmpty() ? host + "logos/" + company.id + ".png" : company.logo);
        json.put("video_url", "");
        // register_id repeats the company id; video_url and vat_number are always empty.
        json.put("register_id", company.id);
        json.put("vat_number", "");
        return json;
    }

    private List<Object> getCompanyInfoById(Req r) {
        Company company = companies.get(r.num("i"));
        return company == null ? reply() : reply(companyJson(company, r.host));
    }

    private List<Object> getCompanies(Req r) {
        List<Object> list = new ArrayList<>();
        for (Company company : companies.values()) list.add(companyJson(company, r.host));
        return list;
    }

    private List<Object> addCompany(Req r) {
        String name = r.str("n").trim();
        for (Company company : companies.values()) {
            // A name already in use, ignoring case, gives -2; the name is trimmed first.
            if (company.name.equalsIgnoreCase(name)) return reply(-2);
        }
        Company company = new Company();
        company.id = nextId++;
        company.name = name;
        // l becomes the description, v the logo and w the website.
        company.description = r.str("l");
        company.logo = r.str("v");
        company.website = r.str("w");
        companies.put(company.id, company);
        return reply(company.id);
    }

    private List<Object> getCompanyLapas(Req r) {
        List<Object> list = new ArrayList<>();
        for (Lapa lapa : lapas.values()) {
            // The null check must come first: comparing with the int from num unboxes companyId,
            // which would throw on null.
            if (lapa.companyId != null && lapa.companyId == r.num("i")) list.add(lapaJson(lapa, null, r.host));
        }
        return list;
    }

    private List<Object> associateLapas(Req r) {
        // The company must exist. The reply lists only the addresses found, and the loop replaces
        // any earlier company of each lapa.
        if (!companies.containsKey(r.num("i"))) return reply(-2);
        List<Object> associated = new ArrayList<>();
        for (String address : r.list("b")) {
            Lapa lapa = lapaByAddress(address);
            if (lapa != null) {
                lapa.companyId = r.num("i");
                associated.add(address);
            }
        }
        return associated;
    }

    private List<Object> disassociateLapa(Req r) {
        Lapa lapa = lapaByAddressOrId(r.str("b"));
        // -2 when there is no such lapa or it has no company.
        if (lapa == null || lapa.companyId == null) return reply(-2);
        lapa.companyId = null;
        return reply(lapa.id);
    }

    /** Factory stock: address to {security, type}. */
    private List<Object> addStock(Req r) {
        // An empty address, or one already in stock, gives -2; otherwise the reply is the new
        // stock size.
        if (r.str("b").isEmpty() || stock.containsKey(r.str("b"))) return reply(-2);
        stock.put(r.str("b"), new Object[]{r.str("m"), r.num("i")});
        return reply(stock.size());
    }

    private List<Object> getNumLapas(Req r) {
        int count = 0;
        for (Object[] item : stock.values()) {
            // The stored type is compared as text with the trimmed m: a stored 3 matches " 3 ". A
            // missing i was stored as -1.
            if (String.valueOf(item[1]).equals(r.str("m").trim())) count++;
        }
        return reply(count);
    }

    private List<Object> getStock(Req r) {
        Object[] item = stock.get(r.str("b"));
        if (item == null) return reply();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("bluetooth_id", r.str("b"));
        json.put("security", item[0]);
        json.put("type", item[1]);
        // registered becomes 1 once some user has added a lapa with this address.
        json.put("registered", lapaByAddress(r.str("b")) != null ? 1 : 0);
        return reply(json);
    }

    // ----

    static List<Object> reply(Object... values) {
        // The copy gives a list that can grow; the one from Arrays.asList has a fixed size.
        // reply() gives an empty list.
        return new ArrayList<>(Arrays.asList(values));
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // -1 stands for missing or non-numeric input. Ids start at 1, so a lookup by -1 always
            // finds nothing.
            return -1;
        }
    }
}
