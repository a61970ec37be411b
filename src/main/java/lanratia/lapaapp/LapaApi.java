package lanratia.lapaapp;

import java.util.ArrayList;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * Groups the request builders into three families. Each method builds one request, puts its
 * parameters and then executes it with the caller's callback.
 */
public class LapaApi {

    public HardwareApi hardwareApi;
    public LapaAppApi lapaAppApi;
    public LapaManufacturerApi manufacturerApi;

    public LapaApi() {
        this.hardwareApi = new HardwareApi();
        this.lapaAppApi = new LapaAppApi();
        this.manufacturerApi = new LapaManufacturerApi();
    }

    public static class HardwareApi {

        public HardwareApi() {
        }

        public void setVoltage(String lapaAddr, int voltage, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(HardwareCommands.setVoltage);
            request.putInt("v", voltage);
            request.putParam("b", lapaAddr, true);
            // The key passed to executeWithKey is always one already put on this request. Keep the
            // two in step if a parameter is renamed.
            request.executeWithKey("b", callback);
        }

        public void setUserBluetoothTokenWritten(String lapaAddr, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(HardwareCommands.setUserBluetoothTokenWritten);
            request.putParam("b", lapaAddr, true);
            request.executeWithKey("b", callback);
        }

        /**
         * These strings are the command names given to ApiRequest. Unlike the other two families,
         * they carry no prefix.
         */
        public static class HardwareCommands {
            public static String setVoltage = "setVoltage";
            public static String setUserBluetoothTokenWritten = "setUserBluetoothTokenWritten";
        }
    }

    public static class LapaManufacturerApi {

        public LapaManufacturerApi() {
        }

        public void addManufacturerLapa(String address, String security, int type, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaManufacturerCommands.addLapa);
            request.putString("m", security);
            request.putInt("i", type);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }

        public void getNumLapas(String model, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaManufacturerCommands.getNumLapas);
            // This request has no address, so the current time under "p" is the value the request
            // is executed with.
            request.putLong("p", TimeUtils.getCurrentTime().longValue());
            request.putString("m", model);
            request.executeWithKey("p", callback);
        }

        public void getLapa(String address, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaManufacturerCommands.getLapa);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }

        public static class LapaManufacturerCommands {
            public static String addLapa = "LapaManufacturerApp/addLapa";
            public static String getNumLapas = "LapaManufacturerApp/getNumLapas";
            public static String getLapa = "LapaManufacturerApp/getLapa";
        }
    }


    public static class LapaAppApi {

        public LapaAppApi() {
        }

        /**
         * Single-letter keys mean different things per command: "p" is the public flag here but
         * the time in getNumLapas. "i" is the safety mode here but the type in addLapaManufacturer
         * and reportAsLost.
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

        public void getMyLapas(int capability, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.getMyLapas);
            request.putInt("i", capability);
            request.executeWithKey("i", callback);
        }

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
         * No address is put on this request, so it is executed with "i", the type.
         */
        public void reportAsLost(int type, boolean isReported, boolean isPublic, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.reportAsLost);
            request.putInt("i", type);
            request.putBoolean("r", isReported);
            request.putBoolean("p", isPublic);
            request.executeWithKey("i", callback);
        }

        public void removeLapa(String address, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.removeLapa);
            request.putParam("b", address, true);
            request.executeWithKey("b", callback);
        }

        /**
         * The two lists are put separately and unchanged, so any pairing between ids and
         * safetyModes has to be kept by the caller.
         */
        public void validateSafetyMode(ArrayList<String> ids, ArrayList<String> safetyModes, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.validateSafetyMode);
            request.putList("i", ids);
            request.putList("sm", safetyModes);
            // The ids list must not be empty: get(0) throws IndexOutOfBoundsException before
            // anything is executed. The first id is repeated under "p" to act as the execute key.
            request.putString("p", ids.get(0));
            request.executeWithKey("p", callback);
        }

        public void changeSafetyMode(int safetyMode, Api.ResponseListener callback) {
            Api.ApiRequest request = new Api.ApiRequest(LapaAppCommands.changeSafetyMode);
            request.putInt("i", safetyMode);
            request.executeWithKey("i", callback);
        }

        public static class LapaAppCommands {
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
