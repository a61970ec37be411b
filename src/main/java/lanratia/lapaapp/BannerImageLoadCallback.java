/*
 * Adds nothing to BannerLoadCallback; it only passes the fragment, logo URL and context on to the
 * parent constructor.
 */
package lanratia.lapaapp;

import android.content.Context;

/** The company logo's load callback, under the name the radar creates it by. */
public class BannerImageLoadCallback extends BannerLoadCallback {
    public BannerImageLoadCallback(ScanFragment scanFragment, String url, Context context) {
        super(scanFragment, url, context);
    }
}
