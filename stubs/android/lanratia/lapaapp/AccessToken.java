/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the account signed in through the
 * stand-in FacebookLoginManager (see FacebookSdkHelper for the local setting).
 */
package lanratia.lapaapp;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;
    /**
     * Held only in memory, so it is gone when the process ends; the SDK also caches it on disk and
     * keeps it across launches.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> recentlyGranted;
    private final long expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Collection<String> recentlyGranted) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.recentlyGranted = Collections.unmodifiableSet(new LinkedHashSet<>(recentlyGranted));
        this.expires = System.currentTimeMillis() + LIFETIME_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGranted;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
