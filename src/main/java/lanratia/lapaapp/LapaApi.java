/*
 * Wraps the app's server calls as request builders grouped in three nested holders, which the
 * LapaApi constructor creates together. Every call method builds an Api.ApiRequest on a path
 * string and fills short one- or two-letter fields. It then calls executeWithKey, naming one of
 * those fields, and hands over the caller's listener, so results arrive only through that
 * listener. Paths mostly come from the public static command classes nested beside each holder,
 * while a few are read from AppState or DataStore at call time. Several methods are thin overloads
 * that fill defaults or forward to another call, including ShareApi.ShareCalls.
 */
package lanratia.lapaapp;

import java.util.ArrayList;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * Single entry object exposing one instance of each call holder; the holders keep no fields, so
 * any number of LapaApi objects behave the same.
 */
public class LapaApi {

    /**
     * Tag hardware calls: the voltage report and the Bluetooth-token-written flag.
     */
    public HardwareApi hardwareApi;
    /**
     * Main app calls: account, session, tag, sighting, log, notification and sharing requests.
     */
    public LapaAppApi lapaAppApi;
    /**
     * Calls on the LapaManufacturerApp paths.
     */
    public LapaManufacturerApi manufacturerApi;

    /**
     * Creates all three holders eagerly; the fields are public and not final, so callers may
     * replace any one of them.
     */
    public LapaApi() {
        this.hardwareApi = new HardwareApi();
        this.lapaAppApi = new LapaAppApi();
        this.manufacturerApi = new LapaManufacturerApi();
    }

    public static class HardwareApi {

        public HardwareApi() {
        }

        /**
         * Sends the voltage as an int under "v" and the tag address under "b", then executes keyed
         * on "b", so the address is the value the request is executed with.
         */
        public void setVoltage(String lapaAddr, int voltage, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(HardwareCommands.setVoltage);
            request.putInt("v", voltage);
            request.putParam("b", lapaAddr, true);
            request.executeWithKey("b", callback);
        }

        /**
         * Sends only the address; the path itself carries the meaning, so there is no flag value
         * to pass.
         */
        public void setUserBluetoothTokenWritten(String lapaAddr, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(HardwareCommands.setUserBluetoothTokenWritten);
            request.putParam("b", lapaAddr, true);
            request.executeWithKey("b", callback);
        }

        /** A battery reading of a tag: setVoltage. */
        public void update(String lapaAddr, int level, Api.ResponseListener callback) {
            setVoltage(lapaAddr, level, callback);
        }

        /**
         * Paths of the hardware calls, used as is with no prefix, unlike the two other tables; the
         * fields are static and not final, so reassigning one changes the path for every later
         * request from any instance.
         */
        public static class HardwareCommands {
            public static String setVoltage = "setVoltage";
            public static String setUserBluetoothTokenWritten = "setUserBluetoothTokenWritten";
        }
    }

    public static class LapaManufacturerApi {

        public LapaManufacturerApi() {
        }

        /**
         * The security string goes in with putString under "m" and the type under "i"; only the
         * address goes through putParam with true, and "b" is the execute key.
         */
        public void addManufacturerLapa(String address, String security, int type, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaManufacturerCommands.addLapa);
            request.putString("m", security);
            request.putInt("i", type);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }

        public void getNumLapas(String model, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaManufacturerCommands.getNumLapas);
            // The call has no address of its own, so the current time under "p" is what the
            // request is keyed on, while the model travels under "m".
            request.putLong("p", TimeUtils.currentTime());
            request.putString("m", model);
            request.executeWithKey("p", callback);
        }

        public void getLapa(String address, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaManufacturerCommands.getLapa);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }

        /**
         * Paths of the manufacturer calls, each prefixed "LapaManufacturerApp/"; shared mutable
         * statics like the other tables.
         */
        public static class LapaManufacturerCommands {
            public static String addLapa = "LapaManufacturerApp/addLapa";
            public static String getNumLapas = "LapaManufacturerApp/getNumLapas";
            public static String getLapa = "LapaManufacturerApp/getLapa";
        }
    }


    /**
     * Holds the main calls; its path table LapaAppCommands sits at the end of the class, and some
     * overloads read AppState when they run.
     */
    public static class LapaAppApi {

        public LapaAppApi() {
        }

        /**
         * All four text values go through putParam with true, while isPublic and safetyMode use
         * typed puts; "p" here holds a boolean, whereas other calls put a time or an id under "p",
         * because each request has its own fields.
         */
        public void addLapa(String address, String name, String description, String challenge, int safetyMode, boolean isPublic, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.addLapa);
            request.putParam("b", address, true);
            request.putParam("n", name, true);
            request.putParam("d", description, true);
            request.putParam("s", challenge, true);
            request.putBoolean("p", isPublic);
            request.putInt("i", safetyMode);
            request.executeWithKey("b", callback);
        }

        /**
         * capability is both the value under "i" and the execute key; getMyLapas(callback) and
         * fetchMyLapas forward here, passing a user id in this slot.
         */
        public void getMyLapas(int capability, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.getMyLapas);
            request.putInt("i", capability);
            request.executeWithKey("i", callback);
        }

        /**
         * getPublicLapa and getLapaAndOwner build the same request, address under "b", and differ
         * only in path.
         */
        public void getPublicLapa(String address, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.getPublicLapa);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }

        public void getLapaAndOwner(String address, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.getLapaAndOwner);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }


        /**
         * No tag address or id is passed; the type under "i" is the execute key, with the two
         * flags under "r" and "p".
         */
        public void reportAsLost(int type, boolean isReported, boolean isPublic, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.reportAsLost);
            request.putInt("i", type);
            request.putBoolean("r", isReported);
            request.putBoolean("p", isPublic);
            request.executeWithKey("i", callback);
        }

        /**
         * Sends whatever string it is given under "b"; deleteLapa reuses it with a decimal id.
         */
        public void removeLapa(String address, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.removeLapa);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }

        public void validateSafetyMode(ArrayList<String> ids, ArrayList<String> safetyModes, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.validateSafetyMode);
            request.putList("i", ids);
            request.putList("sm", safetyModes);
            // The first id doubles as the execute key under "p", so ids must hold at least one
            // element: an empty list makes get(0) throw IndexOutOfBoundsException before the
            // request is executed, and a null list throws NullPointerException by this line at the
            // latest.
            request.putString("p", ids.get(0));
            request.executeWithKey("p", callback);
        }

        /**
         * The new mode alone, under "i", is both the value and the key; no tag is named.
         */
        public void changeSafetyMode(int safetyMode, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.changeSafetyMode);
            request.putInt("i", safetyMode);
            request.executeWithKey("i", callback);
        }

        // The calls below have paths chosen for them; the stand-in serves
        // the same.

        public void login(String login, String password, String versionName, Api.ResponseListener callback) {
            // Login and password go through putParam with true while the version name uses
            // putString; the login under "e" is the key.
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.login);
            request.putParam("e", login, true);
            request.putParam("w", password, true);
            request.putString("v", versionName);
            request.executeWithKey("e", callback);
        }

        /**
         * Keys on "e" like login, so both calls execute on the e-mail value.
         */
        public void register(String userName, String email, String password, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.register);
            request.putParam("n", userName, true);
            request.putParam("e", email, true);
            request.putParam("w", password, true);
            request.executeWithKey("e", callback);
        }

        public void requestPasswordReset(String email, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.requestPasswordReset);
            request.putParam("e", email, true);
            request.executeWithKey("e", callback);
        }

        /**
         * Uses the stored user id instead of credentials, with the login type as a string under
         * "t".
         */
        public void resumeSession(int userId, String versionName, String loginType, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.resumeSession);
            request.putInt("i", userId);
            request.putString("v", versionName);
            request.putString("t", loginType);
            request.executeWithKey("i", callback);
        }

        /**
         * fbUserId goes under "f" via putString and is the execute key, unlike login and register,
         * which key on "e".
         */
        public void loginFacebook(String name, String email, String fbUserId, String fbToken, boolean associate, String versionName, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.loginFacebook);
            request.putParam("n", name, true);
            request.putParam("e", email, true);
            request.putString("f", fbUserId);
            request.putParam("t", fbToken, true);
            request.putBoolean("a", associate);
            request.putString("v", versionName);
            request.executeWithKey("f", callback);
        }

        /** Calls that carry no value of their own are executed with the time under "p". */
        public void logout(Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.logout);
            request.putLong("p", TimeUtils.currentTime());
            request.executeWithKey("p", callback);
        }

        /**
         * The account token goes through putParam under "t"; the user id under "i" keys the call.
         */
        public void deleteAccount(int userId, String accountToken, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.deleteAccount);
            request.putInt("i", userId);
            request.putParam("t", accountToken, true);
            request.executeWithKey("i", callback);
        }

        /**
         * Push token and time zone are plain strings under "t" and "z"; the user id keys the call.
         */
        public void updateToken(int userId, String pushToken, String timeZone, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.updateToken);
            request.putInt("i", userId);
            request.putString("t", pushToken);
            request.putString("z", timeZone);
            request.executeWithKey("i", callback);
        }

        /**
         * Same shape as resumeSession without the login type.
         */
        public void sendAppVersion(int userId, String versionName, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.sendAppVersion);
            request.putInt("i", userId);
            request.putString("v", versionName);
            request.executeWithKey("i", callback);
        }

        /** The S3 credentials and bucket of the photo storage. */
        public void subscribe(Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.subscribeStorage);
            request.putLong("p", TimeUtils.currentTime());
            request.executeWithKey("p", callback);
        }

        public void getMyLapas(Api.ResponseListener callback) {
            // AppState.userId is read when this runs and sent as the capability value under "i".
            getMyLapas(AppState.userId, callback);
        }

        public void fetchMyLapas(int userId, Api.ResponseListener callback) {
            // Plain forwarding with an explicit id, so fetchMyLapas(7, l) and getMyLapas(7, l)
            // build identical requests.
            getMyLapas(userId, callback);
        }

        /** Registers a tag under its Bluetooth name; it is named and described when edited. */
        public void addLapa(String address, Api.ResponseListener callback) {
            // Fills name, description and challenge with empty strings, safety mode 0 and isPublic
            // false, so only the address carries data.
            addLapa(address, "", "", "", 0, false, callback);
        }

        /**
         * purpose uses putString under "t" and secondToken is an int under "u"; photoChanged under
         * "f" is only a flag, and no photo data is sent here.
         */
        public void updateLapa(int lapaId, String name, String description, String purpose, int secondToken, boolean photoChanged, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.updateLapa);
            request.putInt("i", lapaId);
            request.putParam("n", name, true);
            request.putParam("d", description, true);
            request.putString("t", purpose);
            request.putInt("u", secondToken);
            request.putBoolean("f", photoChanged);
            request.executeWithKey("i", callback);
        }

        /** removeLapa by the lapa's server id, which the server takes in place of the address. */
        public void deleteLapa(int lapaId, Api.ResponseListener callback) {
            // Example: lapaId 42 becomes "42" and is sent under "b" on the removeLapa path.
            removeLapa(String.valueOf(lapaId), callback);
        }

        /** The lost report of a lapa. */
        public void fetch(int lapaId, Api.ResponseListener callback) {
            // Both fetch overloads key on "i": this one sends the tag id, the other the current
            // user id.
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.getReportStatus);
            request.putInt("i", lapaId);
            request.executeWithKey("i", callback);
        }

        /** The last sightings of the user's lapas; scanUrl is the path (AppState.scanUrl). */
        public void fetch(String scanUrl, Api.ResponseListener callback) {
            // The path is the caller's string rather than an entry of LapaAppCommands and reaches
            // Api.ApiRequest unchanged.
            Api.ApiRequest request = new Api.ApiRequest(scanUrl);
            request.putInt("i", AppState.userId);
            request.executeWithKey("i", callback);
        }

        /** Asks the other users' phones to look for this lapa. */
        public void requestLastLocation(String bluetoothId, Api.ResponseListener callback) {
            // The path comes from DataStore.Keys.shared.locationKey, read at each call, so it
            // follows whatever value that field holds then.
            Api.ApiRequest request = new Api.ApiRequest(DataStore.Keys.shared.locationKey);
            request.putParam("b", bluetoothId, true);
            request.executeWithKey("b", callback);
        }

        /** Sightings, 6 values each: name, latitude, longitude, accuracy, age in seconds, "". */
        public void insertScans(String[] values, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.insertScans);
            request.putLong("p", TimeUtils.currentTime());
            // new ArrayList copies the elements, so changing values afterwards leaves the
            // request's list alone; a null array throws NullPointerException in Arrays.asList. Two
            // sightings of 6 values each give a list of 12 entries.
            request.putList("s", new ArrayList<>(java.util.Arrays.asList(values)));
            request.executeWithKey("p", callback);
        }

        /**
         * Latitude, longitude and accuracy go as doubles under "a", "o" and "c"; the BSSID under
         * "m" is the key, as in checkIn.
         */
        public void uploadWifiLocation(String ssid, String bssid, double latitude, double longitude, float accuracy, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.uploadWifiLocation);
            request.putString("s", ssid);
            request.putString("m", bssid);
            request.putDouble("a", latitude);
            request.putDouble("o", longitude);
            // The float accuracy widens to double exactly: 12.5f sends 12.5, while 0.1f sends
            // 0.10000000149011612.
            request.putDouble("c", accuracy);
            request.executeWithKey("m", callback);
        }

        /** The place of a Wi-Fi network, if known. */
        public void checkIn(String ssid, String bssid, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.checkIn);
            request.putString("s", ssid);
            request.putString("m", bssid);
            request.executeWithKey("m", callback);
        }

        /**
         * Log lines are copied into a list under "l" the same way as in insertScans; the user id
         * under "i" keys the call.
         */
        public void uploadLogs(int userId, String[] values, int gattProblems, String versionName, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.uploadLogs);
            request.putInt("i", userId);
            request.putList("l", new ArrayList<>(java.util.Arrays.asList(values)));
            request.putInt("g", gattProblems);
            request.putString("v", versionName);
            request.executeWithKey("i", callback);
        }

        /**
         * Both the tag name and the Bluetooth id go through putParam; the Bluetooth id under "b"
         * is the key.
         */
        public void reportLowBattery(String name, String bluetoothId, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.reportLowBattery);
            request.putParam("n", name, true);
            request.putParam("b", bluetoothId, true);
            request.executeWithKey("b", callback);
        }

        /** A push received (received, opened: 1/0). */
        public void registerNotification(int userId, int typeId, String uniqueId, int received, int opened, Api.ResponseListener callback) {
            notificationReceipt(LapaAppCommands.registerNotification, userId, typeId, uniqueId, received, opened, callback);
        }

        /** A notification closed or opened from the bar. */
        public void saveEmailCloseDate(int userId, int typeId, String uniqueId, int received, int opened, Api.ResponseListener callback) {
            notificationReceipt(LapaAppCommands.saveEmailCloseDate, userId, typeId, uniqueId, received, opened, callback);
        }

        /**
         * Shared body of the two notification calls, where only the path differs; received and
         * opened go as ints, not booleans, so a push shown but not tapped is sent as r=1, o=0.
         */
        private void notificationReceipt(String path, int userId, int typeId, String uniqueId, int received, int opened, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(path);
            request.putInt("i", userId);
            request.putInt("t", typeId);
            request.putString("u", uniqueId);
            request.putInt("r", received);
            request.putInt("o", opened);
            request.executeWithKey("i", callback);
        }

        /** The invitations to the user's e-mail that wait for an answer (getSharedLapas). */
        public void getSharingInvitations(int userId, Api.ResponseListener callback) {
            // Each sharing call creates a fresh ShareApi.ShareCalls, so no sharing state lives in
            // this class.
            new ShareApi.ShareCalls().getSharedLapas(userId, callback);
        }

        public void answerSharingInvitation(int userId, int lapaId, boolean accept, Api.ResponseListener callback) {
            // accept is passed through unchanged, so the same call covers both accepting and
            // declining.
            new ShareApi.ShareCalls().acceptShareInvitation(userId, lapaId, accept, callback);
        }

        /** Ends the share of the stored lapa with this address for this e-mail. */
        public void deleteShare(String email, String lapaAddress, Api.ResponseListener callback) {
            // The address is turned into the stored lapa's id before the call, so lapaAddress must
            // already resolve to an entry in AppState.lapas; only that id, not the address,
            // reaches ShareCalls.deleteShare.
            new ShareApi.ShareCalls().deleteShare(email, AppState.lapas.get(lapaAddress).id, callback);
        }

        /**
         * Paths of the main calls, each prefixed "LapaApp/"; like the other tables, the fields are
         * static and not final and are shared by every instance.
         */
        public static class LapaAppCommands {
            public static String login = "LapaApp/login";
            public static String register = "LapaApp/register";
            public static String requestPasswordReset = "LapaApp/requestPasswordReset";
            public static String resumeSession = "LapaApp/resumeSession";
            public static String loginFacebook = "LapaApp/loginFacebook";
            public static String logout = "LapaApp/logout";
            public static String deleteAccount = "LapaApp/deleteAccount";
            public static String updateToken = "LapaApp/updateToken";
            public static String sendAppVersion = "LapaApp/sendAppVersion";
            public static String subscribeStorage = "LapaApp/subscribeStorage";
            public static String updateLapa = "LapaApp/updateLapa";
            public static String getReportStatus = "LapaApp/getReportStatus";
            public static String insertScans = "LapaApp/insertScans";
            public static String uploadWifiLocation = "LapaApp/uploadWifiLocation";
            public static String checkIn = "LapaApp/checkIn";
            public static String uploadLogs = "LapaApp/uploadLogs";
            public static String reportLowBattery = "LapaApp/reportLowBattery";
            public static String registerNotification = "LapaApp/registerNotification";
            public static String saveEmailCloseDate = "LapaApp/saveEmailCloseDate";
            public static String addLapa = "LapaApp/addLapa";
            public static String getMyLapas = "LapaApp/getMyLapas";
            public static String getPublicLapa = "LapaApp/getPublicLapa";
            public static String removeLapa = "LapaApp/removeLapa";
            public static String reportAsLost = "LapaApp/reportAsLost";
            public static String getLapaAndOwner = "LapaApp/getLapaAndOwner";
            public static String validateSafetyMode = "LapaApp/validateSafetyMode";
            public static String changeSafetyMode = "LapaApp/changeSafetyMode";
        }
    }

}
