/*
 * Stand-in for the Facebook SDK (FacebookSdk), whose sign-in cannot be had here. The Facebook
 * account that signs in is a local setting: the system properties lapa.facebook.name,
 * lapa.facebook.email (left out: an account that shares no e-mail) and lapa.facebook.id (default:
 * a number made from the name). With no lapa.facebook.name, nobody signs in (login cancelled).
 */
package lanratia.lapaapp;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSdkHelper {
    /**
     * Always true in this stub, unlike FacebookSdk.isInitialized, which is true only once the SDK
     * has been initialized.
     */
    public static boolean isInitialized() {
        return true;
    }

    /** The account of the local setting as the Graph API shows it (name, id, email), or null. */
    static JSONObject account() {
        String name = System.getProperty("lapa.facebook.name");
        if (name == null || name.isEmpty()) return null;
        try {
            JSONObject me = new JSONObject().put("name", name)
                    .put("id", System.getProperty("lapa.facebook.id", String.valueOf(1_000_000L + (name.hashCode() & 0xFFFFFFL))));
            String email = System.getProperty("lapa.facebook.email");
            return email == null || email.isEmpty() ? me : me.put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
