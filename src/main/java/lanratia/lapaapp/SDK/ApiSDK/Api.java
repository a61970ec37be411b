/*
 * Central static entry point for the service client. initialize stores the context, reads keys
 * from native code and starts a Volley request queue with a disk cache. ApiRequest objects then
 * gather parameters, optionally AES-encrypted through RequestHelper, register themselves by tag in
 * a shared map and run on their own HandlerThread. JSON-array responses are parsed by
 * JsonArrayRequest, can be walked by decryptArray and decryptObject to decrypt every string, and
 * reach the main thread through postArray or postString. Most state is static and starts empty or
 * null, so initialize must run before any request is built.
 */
package lanratia.lapaapp.SDK.ApiSDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;

import lanratia.lapaapp.AesCrypto;
import lanratia.lapaapp.ApiRequestTask;
import lanratia.lapaapp.ApiServices;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.CompanyApi;
import lanratia.lapaapp.DataStore;
import lanratia.lapaapp.LapaApi.HardwareApi;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.ListenerStore;
import lanratia.lapaapp.ParserException;
import lanratia.lapaapp.PostArrayTask;
import lanratia.lapaapp.PostStringTask;
import lanratia.lapaapp.Request;
import lanratia.lapaapp.RequestStore;
import lanratia.lapaapp.ResponseStore;
import lanratia.lapaapp.Result;
import lanratia.lapaapp.ShareApi;
import lanratia.lapaapp.StringUtils;
import lanratia.lapaapp.TaskStore;
import lanratia.lapaapp.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class Api {
    /**
     * Built once at class load from the package name and the simple class name, so it reads
     * "Client/" followed by the package, a slash and "Api".
     */
    public static final String userAgent = StringUtils.builder("Client/").append(Api.class.getPackage().getName()).append("/")
            .append(Api.class.getSimpleName()).toString();
    /**
     * Set only by the first initialize call; later calls leave it untouched.
     */
    public static Api instance = null;
    public static Api.RequestHelper helper = null;
    /**
     * initialize overwrites this default. The ApiRequest constructor copies it into each request's
     * url, so a request built before initialize keeps this value.
     */
    public static String baseUrl = "https://service.example/ws/v3/";

    /**
     * Written on every initialize call, even when the instance already exists.
     */
    public static boolean sandbox = false;
    /**
     * signRequest folds in the value current at signing time, so signatures change once setToken
     * is called.
     */
    public static String token = "";

    static {
        // Loading in the static initializer binds the native key getters at the bottom before any
        // method can call them. If loading fails, using the class fails.
        System.loadLibrary("api-defs");
    }

    /**
     * Reflects only setReady; initialize sets initialized, never this flag.
     */
    public static boolean isReady() {
        return ready;
    }

    public static boolean ready = false;

    public static String[] apiMethods = new String[]{
            "getMyLapas", "getPublicLapa", "getSharedLapas"
    };

    /**
     * Each Api instance gets its own stores. requestStore is also what every alias in the next
     * declaration points to.
     */
    public RequestStore requestStore = new RequestStore();
    public ResponseStore responseStore = new ResponseStore();
    public HardwareApi hardwareApi = new HardwareApi();
    public DataStore dataStore = new DataStore();
    public ShareApi shareCalls = new ShareApi();
    public CompanyApi companyApi = new CompanyApi();
    public ListenerStore listenerStore = new ListenerStore();
    public TaskStore taskStore = new TaskStore();

    // The paths by which the screens reach the request builders: each store is a set of services
    // (ApiServices), and every path leads to the same builders.
    public ApiServices store = requestStore, userStore = requestStore, lapaStore = requestStore,
            myLapasStore = requestStore, deviceStore = requestStore, installStore = requestStore,
            profileStore = requestStore, accountStore = requestStore, sharingStore = requestStore,
            scanStore = requestStore, logStore = requestStore, services = requestStore, service = requestStore,
            client = requestStore, devices = requestStore, lapaApi = requestStore, publicLapaApi = requestStore,
            lapas = requestStore, sharing = requestStore, storage = requestStore, api = requestStore;

    /**
     * Bound to the main looper at class load; postArray and postString queue all result delivery
     * through it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean initialized = false;

    public static Context appContext = null;
    public static CountDownLatch initLatch = new CountDownLatch(1);
    public static RequestQueue requestQueue;

    /**
     * Empty until initialize fills it. It is the default key for encrypted parameters and for
     * every string decrypted in responses.
     */
    public static String encryptKey = "";
    public static String encryptMasterKey = "";


    /**
     * sandbox and baseUrl are updated on every call, but the rest runs only the first time. The
     * first call returns the new instance; later calls return null, so callers that need the
     * instance later use getInstance.
     */
    public static Api initialize(Context context, boolean sandbox) {
        Api.sandbox = sandbox;

        // The system property wins when set; otherwise the fixed fallback replaces the field's
        // initial default.
        Api.baseUrl = System.getProperty("lapa.api.url", "https://api.service.example/v3/");

        if (Api.instance == null) {
            Api.instance = new Api();
            Api.helper = new RequestHelper();

            Api.appContext = context;
            // Keys are read from the native library once here and cached in static fields; only
            // fetchPrivateKey reads the native value again.
            Api.encryptKey = Api.getEncryptKey();
            Api.encryptMasterKey = Api.getEncryptMasterKey();
            // Volley.newRequestQueue's own steps (it cannot be linked without the legacy HTTP client)
            Api.requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // Starts the queue's dispatcher threads; requests added to a queue that was never
            // started would never run.
            Api.requestQueue.start();
            // Listeners reach the instance through this static field, so it must be set before any
            // response arrives.
            ResponseListener.api = Api.instance;
            // Set last, so it is true only after the queue, helper and keys are all in place.
            Api.initialized = true;
            return Api.instance;
        } else {
            return null;
        }
    }

    public static Api getInstance() {
        return Api.instance;
    }

    public static RequestQueue getRequestQueue() {
        return Api.requestQueue;
    }

    public static Api.RequestHelper getRequestHelper() {
        return Api.helper;
    }

    public static String getUserAgent() {
        return Api.userAgent;
    }

    /**
     * True as soon as one registered ApiRequest holds a Volley request. Entries whose request is
     * still null, because they are queued but not sent or were cancelled, do not count.
     */
    public boolean hasActiveRequests() {
        ConcurrentHashMap<String, ApiRequest> requests = ApiRequest.getRequests();

        boolean hasRequests = false;

        for (ApiRequest request : requests.values()) {
            if (request.request != null) {
                hasRequests = true;
                break;
            }
        }

        return hasRequests;
    }

    /**
     * Collects the Volley requests first and cancels them afterwards, then empties the whole
     * registry. Entries without a Volley request are dropped too.
     */
    public void cancelAll() {
        ArrayList<JsonArrayRequest> requests = new ArrayList<>();
        ConcurrentHashMap<String, ApiRequest> map = ApiRequest.getRequests();

        for (ApiRequest request: map.values()) {
            if (request.request != null) {
                requests.add(request.request);
            }
        }



        for (int i = 0; i < requests.size(); i++) {
            requests.get(i).cancel();
        }

        ApiRequest.getRequests().clear();
    }

    /**
     * Returns the static helper through an instance reference, the same object getRequestHelper
     * returns.
     */
    public Api.RequestHelper getHelper() {
        return this.helper;
    }

    /**
     * Adds no work of its own: the response is only posted to the main thread.
     */
    public static void dispatchArray(final ApiRequest request, final JSONArray response) {

        Api.postArray(request, response);
    }

    public static void dispatchString(final ApiRequest request, final String response) {
        Api.postString(request, response);
    }

    /**
     * Rebuilds the array element by element. Objects and arrays are walked recursively, strings
     * are decrypted with encryptKey, and numbers, booleans and nulls are copied as they are. For
     * example ["x", 5, {"k":"y"}] keeps 5 and decrypts "x" and "y". Any JSONException makes the
     * whole call return null.
     */
    public static JSONArray decryptArray(ApiRequest request, JSONArray response) {
        JSONArray rtr = new JSONArray();

        try {
            for (int i = 0; i < response.length(); i++) {
                if (response.get(i) instanceof JSONObject) {


                    rtr.put(Api.decryptObject(request, response.getJSONObject(i)));
                } else if (response.get(i) instanceof JSONArray) {
                    rtr.put(Api.decryptArray(request, response.getJSONArray(i)));
                } else if (response.get(i) instanceof String) {

                    // The concatenation turns the element into a String. Because decryptString
                    // hands back its input when decryption fails, plain strings survive the walk.
                    rtr.put(helper.decryptString(Api.encryptKey, "" + response.getString(i)));
                } else {
                    rtr.put(response.get(i));
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return rtr;
    }

    /**
     * Same walk as decryptArray, but over an object's keys. On a JSONException it logs the error
     * and returns the keys copied so far instead of null.
     */
    public static JSONObject decryptObject(ApiRequest request, JSONObject response) {
        JSONObject rtr = new JSONObject();
        Iterator<String> iterator = response.keys();

        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object object = response.get(key);

                if (object instanceof JSONArray) {
                    rtr.put(key, Api.decryptArray(request, (JSONArray)object));
                } else if (object instanceof JSONObject) {
                    rtr.put(key, decryptObject(request, (JSONObject)object));
                } else if (object instanceof String) {

                    rtr.put(key, helper.decryptString(Api.encryptKey, "" + object));
                } else {
                    rtr.put(key, object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtr;
    }

    /**
     * Hashes base, token and private key joined by underscores into uppercase hex. For example
     * base "getMyLapas" with token "t" hashes "getMyLapas_t_" followed by the private key.
     */
    public static String signRequest(final String base) {
        String full = StringUtils.builderWith(base, "_").append(token).append("_").append(Api.getPrivateKey()).toString();

        return Api.helper.md5(full);
    }

    

    

    /**
     * Only forwards to decryptArray, so it decrypts as well as copies.
     */
    public static JSONArray convertArray(ApiRequest request, JSONArray src) {
        return Api.decryptArray(request, src);
    }

    /**
     * Joins lines with no separator, so "a\nb\n" becomes "ab". Bytes are decoded with the
     * platform's default charset.
     */
    public static String readFile(File file) throws IOException {

        FileInputStream stream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder data = new StringBuilder();
        boolean isEnd = false;

        while (!isEnd) {
            String line = reader.readLine();
            isEnd = (line == null);

            if (line != null) {
                data.append(line);
            }
        }

        reader.close();
        stream.close();

        return data.toString();
    }

    /**
     * Delivery happens later on the main thread, in the order the posts were made, never on the
     * calling thread.
     */
    public static void postArray(ApiRequest request, JSONArray response) {
        if (Api.mainHandler != null) {
            Api.mainHandler.post(new PostArrayTask(request, response));
        }
    }

    public static void postString(ApiRequest request, String response) {
        if (Api.mainHandler != null) {
            Api.mainHandler.post(new PostStringTask(request, response));
        }
    }
    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    public static String getToken() {
        return Api.token;
    }

    /**
     * Returns the value it stored, so a caller can set and use the token in one expression.
     */
    public static String setToken(String newToken) {
        Api.token = newToken;
        return newToken;
    }

    public static boolean setReady(boolean newReady) {
        Api.ready = newReady;
        return newReady;
    }

    /**
     * Holds no state of its own; every key it uses comes from Api's static fields or the native
     * getters.
     */
    public static class RequestHelper {

        /**
         * The two arrays line up by index: cipher[i] is the encryption of plain[i]. encryptRequest
         * stores the caller's input array itself as plain.
         */
        public static class EncryptedPair {
            public String plain[];
            public String cipher[];

            public EncryptedPair(String[] plain, String[] cipher) {
                this.plain = plain;
                this.cipher = cipher;
            }
        }

        public abstract static class ResultCallback {
            public abstract void onResult(String[] rawRequests, String[] encryptedRequests);
        }

        /**
         * Form-encodes the text with UTF-8, then restores parentheses, apostrophes, exclamation
         * marks and tildes and turns "+" into "%20". For example "a b(c)" becomes "a+b%28c%29" and
         * then "a%20b(c)". Empty input is returned as is.
         */
        public String urlEncode(String input) {
            if (input.length() == 0) { return input; }

            String rtr = input;

            try {
                rtr = java.net.URLEncoder.encode(input, "UTF-8");

                rtr = rtr.replaceAll("\\%28", "(");
                rtr = rtr.replaceAll("\\%29", ")");
                rtr = rtr.replaceAll("\\+", "%20");
                rtr = rtr.replaceAll("\\%27", "'");
                rtr = rtr.replaceAll("\\%21", "!");
                rtr = rtr.replaceAll("\\%7E", "~");
            } catch (UnsupportedEncodingException e) {}

            return rtr;
        }

        /**
         * Unlike signRequest, the token is not part of the hashed text: only base, an underscore
         * and the private key.
         */
        public String hashWithPrivateKey(String base) {
            return md5(StringUtils.builderWith(base, "_").append(Api.getPrivateKey()).toString());
        }

        /**
         * Encrypts the string's default-charset bytes with the getBleKey key, then turns the bytes
         * into text with TimeUtils.encode.
         */
        public String encryptWithBleKey(String toEncrypt) { return TimeUtils.encode(encryptBytes(Api.getBleKey(), toEncrypt)); }

        private byte [] encryptBytes(String key, String source) {
            return TimeUtils.encrypt(source.getBytes(), key.getBytes());
        }

        /**
         * The callback runs synchronously on the calling thread before this method returns,
         * receiving the input array and its ciphertexts under encryptKey.
         */
        public void encryptAndNotify(String apiName, String[] input, ResultCallback callback) {
            long now = TimeUtils.currentTime();
            double r = Math.random() * 999;
            String tag = StringUtils.builder("encryptCBC").append(now).append("_").append(r).toString();
            EncryptedPair result = encryptRequest(tag, Api.encryptKey, input);

            callback.onResult(result.plain, result.cipher);
        }

        /** The id under which the service keeps a tag's connection: its name under the BLE key. */
        public String encryptLapaId(String name) {
            return encryptWithBleKey(name);
        }

        /** The name of the stored lapa with this server id ("" when there is none). */
        public String lookupName(Integer id) {
            // Linear scan over the stored lapas; the first match wins. A null id never matches,
            // because equals(null) is false, so it yields "".
            for (LapaItem lapa : AppState.lapas.values()) {
                if (lapa.id.equals(id)) {
                    return lapa.name;
                }
            }
            return "";
        }

        /**
         * Returns 32 uppercase hex characters for the default-charset bytes of s, or "" when the
         * MD5 algorithm is unavailable.
         */
        public String md5(String s) {
            final String MD5 = "MD5";
            try {
                // Create MD5 Hash
                MessageDigest digest = java.security.MessageDigest
                        .getInstance(MD5);
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                // Create Hex String
                final char HEXES[] = {
                        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                        'A', 'B', 'C', 'D', 'E', 'F' };

                final StringBuilder hex = new StringBuilder( 2 * messageDigest.length );
                for ( final byte b : messageDigest ){
                    // Each byte gives two characters, high nibble first. The masks drop the sign
                    // bits: byte 0xA3 (-93) gives index 10, 'A', then 3, '3'.
                    hex.append( HEXES[(b & 0xF0) >>> 4] ).append( HEXES[b & 0x0F] );
                }
                return hex.toString();



            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return "";
        }
    
        /**
         * Encrypts each element under the given key, so the output has the same length and order
         * as the input.
         */
        private EncryptedPair encryptRequest(String tag, String key, String[] input) {
            
            String[] rawRequests = input;
            String[] encryptedRequests = new String[input.length];

            for (int i = 0; i < input.length; i++) {
                encryptedRequests[i] = AesCrypto.encrypt(input[i], key);
            }

            return new EncryptedPair(rawRequests, encryptedRequests);
        }

        /**
         * An empty decryption result also falls back to the original content, so only a non-empty
         * plaintext replaces it.
         */
        public String decryptString(String key, String content) {

            try {
                String data = AesCrypto.decrypt(content, key);

                if (data.length() > 0) {
                    return data;
                }
            } catch (IllegalArgumentException e) {}

            // Values that cannot be decrypted are passed through unchanged
            return content;
        }
    }

    /**
     * Each request owns a HandlerThread started in its constructor. start registers it by tag in
     * the shared map, where cancel and cancelAll find it.
     */
    public static class ApiRequest {
        public static final int GET = 0;
        public static final int POST = 1;
        /**
         * Read and changed from several request threads and the main thread, hence the concurrent
         * map. Keys are the requests' tags.
         */
        public static ConcurrentHashMap<String, ApiRequest> requests = new ConcurrentHashMap<String, ApiRequest>();

        public HandlerThread thread = null;
        public Handler handler = null;
        public String tag = "", apiName = "";
        public int method = ApiRequest.GET;
        /**
         * Hashtable rejects null keys and values, so putting a null parameter value throws
         * NullPointerException.
         */
        public Hashtable<String, String> params = new Hashtable<>();
        public Hashtable<String, ArrayList<String>> listParams = new Hashtable<>();
        public String url = "";
        public ResponseListener callback = null;
        public String requestKey = "";

        /**
         * When non-empty it replaces encryptKey for this request's encrypted parameters.
         */
        public String customKey = "";
        public String extraData = "";

        /**
         * Null until a Volley request is attached. hasActiveRequests and cancel treat null as
         * nothing in flight.
         */
        public JsonArrayRequest request = null;

        public static ConcurrentHashMap<String, ApiRequest> getRequests() {
            return ApiRequest.requests;
        }
        public static ResponseListener getCallback(ApiRequest request) { return request.callback; }

        public static String getRequestKey(ApiRequest request) {
            return request.requestKey;
        }

        public static String setRequestKey(ApiRequest request, String requestKey) {
            request.requestKey = requestKey;
            return requestKey;
        }

        /***
         * Setup the request
         * @param url The method name
         */
        public ApiRequest(String url) {
            // The tag is the method name, the current time and a random fraction joined by
            // underscores. The random part makes two tags for the same method within one time tick
            // unlikely to collide.
            long now = TimeUtils.currentTime();
            double r = Math.random() * 999;
            this.tag = StringUtils.builderWith(url, "_").append(now).append("_").append(r).toString();

            this.apiName = url;
            // Joins the baseUrl current at construction with the method name.
            this.url = StringUtils.concat(new StringBuilder(), Api.baseUrl, url);

            // The thread runs from construction until cancel quits it, even if the request is
            // never started.
            this.thread = new HandlerThread(this.tag);
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper());
        }

        public static String getUrl(ApiRequest request) {
            return request.url;
        }

        public void setRequestKey(String requestKey) {
            this.requestKey = requestKey;
        }

        /***
         * Queues the request for asynchronous execution on the request's own thread.
         * @param callback Receives the response or the error message
         */
        public void execute(ResponseListener callback) {
            this.executeWithKey(null, callback);
        }

        /***
         * Queues the request for asynchronous execution on the request's own thread.
         * @param key Passed on to the request task
         * @param callback Receives the response or the error message
         */
        public void executeWithKey(String key, ResponseListener callback) {
            // Always uses GET; POST is reachable only by calling start directly.
            this.start(key, ApiRequest.GET, callback);
        }

        /**
         * Stores the callback and method, registers the request under its tag, then posts an
         * ApiRequestTask to the request's own thread. It needs that thread still running, so it
         * must come before cancel.
         */
        public void start(String key, final int method, ResponseListener callback) {

            this.callback = callback;
            this.method = method;
            this.requests.put(this.tag, this);
            this.handler = new Handler(this.thread.getLooper());

            Runnable task = new ApiRequestTask(this, key, callback, this, method);

            this.handler.post(task);
        }

        /**
         * The encrypted path uses customKey when it is set and encryptKey otherwise, and stores
         * only the ciphertext. A later put with the same key replaces the earlier value.
         */
        public void putParam(String key, String value, boolean encrypt) {
            if (encrypt) {
                RequestHelper.EncryptedPair result = Api.getInstance().getHelper().encryptRequest(this.tag,this.customKey!= null && this.customKey.length() != 0 ? this.customKey : Api.encryptKey, new String[]{value});
                this.params.put(key, result.cipher[0]);
            } else {
                this.params.put(key, value);
            }
        }

        /**
         * Unencrypted lists are stored as the caller's own list object, so later changes to that
         * list are seen by the request.
         */
        public void putListParam(String key, ArrayList<String> value, boolean encrypt) {
            if (encrypt) {
                RequestHelper.EncryptedPair result = Api.getInstance().getHelper().encryptRequest(this.tag,this.customKey!= null && this.customKey.length() != 0 ? this.customKey : Api.encryptKey, value.toArray(new String[value.size()]));
                ArrayList<String> encrypted = new ArrayList<>();
                for (int i = 0; i < result.cipher.length; i++) {
                    encrypted.add(result.cipher[i]);
                }
                this.listParams.put(key, encrypted);
            } else {
                this.listParams.put(key, value);
            }
        }

        /**
         * Works on a snapshot of the registry and cancels every registered request with the same
         * apiName, not just this one. With two "getMyLapas" requests in flight, cancelling either
         * drops both. Only this request's thread is quit.
         */
        public void cancel() {
            Hashtable<String, ApiRequest> map = new Hashtable<String, ApiRequest>();

            for (ApiRequest request : ApiRequest.requests.values()) {
                map.put(request.tag, request);
            }

            for (ApiRequest request : map.values()) {
                if (request.apiName.equals(this.apiName)) {
                    try {
                        if (request.request != null) {
                            request.request.cancel();
                            request.request = null;
                        }
                    } catch (Exception e) {}
                    ApiRequest.requests.remove(request.tag);
                }
            }

            this.thread.quit();
        }

        public void putString(String key, String value) {
            this.putParam(key, value, false);
        }

        /**
         * Uses Java's double text form, so 1.0 becomes "1.0" and 1e7 becomes "1.0E7".
         */
        public void putDouble(String key, double value) {
            this.putDoubleParam(key, value, false);
        }

        public void putDoubleParam(String key, double value, boolean encrypt) {
            this.putParam(key, "" + value, encrypt);
        }

        public void putInt(String key, int value) {
            this.putIntParam(key, value, false);
        }

        public void putIntParam(String key, int value, boolean encrypt) { this.putParam(key, "" + value, encrypt); }

        public void putBoolean(String key, boolean value) {
            this.putBooleanParam(key, value, false);
        }

        public void putList(String key, ArrayList<String> value) {
            this.putListParam(key, value, false);
        }

        /**
         * Long values are never encrypted; there is no encrypting variant.
         */
        public void putLong(String key, long value) {
            this.putParam(key, "" + value, false);
        }

        public void putBooleanParam(String key, boolean value, boolean encrypt) {
            // Booleans travel as "1" or "0", never as "true" or "false".
            this.putParam(key, value ? "1" : "0", encrypt);
        }
    }

    /**
     * A request ends in exactly one of onSuccess or onError.
     */
    public abstract static class ResponseListener {
        /** The Api the listeners of the lapa list send their follow-up calls through. */
        public static Api api;

        public abstract void onSuccess(JSONArray response);
        public abstract void onError(String message);
    }

    /**
     * The body is the JSON text of jsonRequest, or no body when it is null.
     */
    public static class JsonArrayRequest extends Request<JSONArray> {
        public JsonArrayRequest(int method, String url, JSONObject jsonRequest, Result.ValueListener<JSONArray> listener, Result.ErrorListener errorListener) {
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);

        }

        /** A request parameter's value as it goes into the query string. */
        public static String encode(String value) {
            return Api.helper.urlEncode(value);
        }

        /**
         * Replaces any default headers with this single Content-Type header.
         */
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            return headers;
        }

        /**
         * Decodes the bytes with the charset named in the headers, falling back to UTF-8, and
         * requires a top-level JSON array. An object body or bad text becomes an error Result
         * holding a ParserException, and a success Result keeps cache data taken from the headers.
         */
        @Override
        public Result<JSONArray> parseNetworkResponse(NetworkResponse response) {
            Result<JSONArray> rtr = null;
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONArray json = new JSONArray(jsonString);

                rtr = new Result<>(json, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                rtr = new Result<>(new ParserException(e));
            } catch (JSONException je) {
                rtr = new Result<>(new ParserException(je));
            }

            return rtr;
        }
    }

    // Native methods
    public static native String getBleKey();
    /**
     * Used by signRequest and hashWithPrivateKey. It is read from native code on every call rather
     * than cached.
     */
    public static native String getPrivateKey();
    /**
     * Called once by initialize, which caches the result in encryptKey.
     */
    public static native String getEncryptKey();
    public static native String getEncryptMasterKey();

    /**
     * Reads the native value again on every call.
     */
    public static String fetchPrivateKey() { return Api.getPrivateKey(); }

}
