/*
 * Stand-in for the Facebook SDK's ShareContent: what the share dialog posts, with the link it
 * points at.
 */
package lanratia.lapaapp;

import android.net.Uri;

/**
 * Keeps only the link, unlike the SDK's ShareContent.
 */
public abstract class ShareableContent {
    private final Uri contentUrl;

    protected ShareableContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
