/*
 * On success it takes the bitmap Picasso has already put into the fragment's logo view and hands
 * it to BannerImageTarget as if it had just been loaded from the network. On error it logs the URL
 * and hides the banner layout; INVISIBLE rather than GONE keeps the banner's space in the layout.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Picasso's answer for a company lapa's logo on the radar: loaded, the banner shows and is sized
 * to the logo's shape (BannerImageTarget); failed, the banner is hidden.
 */
public class BannerLoadCallback implements Callback {
    public final ScanFragment scanFragment;
    public final String url;
    public final Context context;

    public BannerLoadCallback(ScanFragment scanFragment, String url, Context context) {
        this.scanFragment = scanFragment;
        this.url = url;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // A null logo view ends the callback before the banner is made visible.
        if (ScanFragment.getLogoView(scanFragment) == null) {
            return;
        }
        ScanFragment.getBannerLayout(scanFragment).setVisibility(View.VISIBLE);
        Drawable logo = ScanFragment.getLogoView(scanFragment).getDrawable();
        if (logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap() != null) {
            // Only a BitmapDrawable holding a bitmap is passed on; otherwise the banner stays
            // visible but is not sized.
            new BannerImageTarget(this).onBitmapLoaded(((BitmapDrawable) logo).getBitmap(), Picasso.LoadedFrom.NETWORK);
        }
    }

    @Override
    public void onError(Exception e) {
        AppLogger.logger.log("Lapa - company logo %s: %s", url, e == null ? "" : e.getLocalizedMessage());
        if (ScanFragment.getBannerLayout(scanFragment) != null) {
            ScanFragment.getBannerLayout(scanFragment).setVisibility(View.INVISIBLE);
        }
    }
}
