/*
 * Resizes and repositions scan-screen views once a banner bitmap arrives through Picasso; the
 * bitmap itself is only read for its aspect ratio. On load it picks one of three level images by
 * the rounded width-to-height ratio and copies that image's width into the logo view's layout
 * params. It then tightens two margins on low-density screens and registers a layout listener that
 * places the info button from the logo's measured height. Every view is reached through static
 * ScanFragment accessors on the owner's fragment. The failure and prepare callbacks only log.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BannerImageTarget implements Target {
    public final BannerLoadCallback owner;


    public BannerImageTarget(BannerLoadCallback bannerLoadCallback) {
        owner = bannerLoadCallback;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The float cast avoids integer division. For example, 900x300 gives 3.0, 700x300 gives
        // 2.33 and rounds to 2, and 500x200 gives 2.5, which Math.round takes up to 3. A zero
        // height gives Infinity, which rounds to Integer.MAX_VALUE and takes the first branch; a
        // 0x0 bitmap gives NaN, which rounds to 0 and takes the last.
        float aspect = bitmap.getWidth() / (float) bitmap.getHeight();
        // Math.round returns an int, so the three tests together cover every value and exactly one
        // branch runs.
        if (Math.round(aspect) >= 3) {
            //nếu là banner 3:1
            ViewGroup.LayoutParams params = ScanFragment.getLogoView(owner.scanFragment).getLayoutParams();
            params.width = ScanFragment.getLevel3Image(owner.scanFragment).getLayoutParams().width;
        } else if (Math.round(aspect) == 2) {
            //nếu là banner 2:1
            ViewGroup.LayoutParams params = ScanFragment.getLogoView(owner.scanFragment).getLayoutParams();
            params.width = ScanFragment.getLevel2Image(owner.scanFragment).getLayoutParams().width;
        } else if (Math.round(aspect) <= 1) {
            //nếu là banner 1:1 hoặc hẹp hơn
            ViewGroup.LayoutParams params = ScanFragment.getLogoView(owner.scanFragment).getLayoutParams();
            params.width = ScanFragment.getLevel1Image(owner.scanFragment).getLayoutParams().width;
        }
        // densityDpi is an int widened to float; 240 is the hdpi bucket, so this block covers hdpi
        // and lower densities.
        float density = owner.scanFragment.getResources().getDisplayMetrics().densityDpi;
        if (density <= 240f) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ScanFragment.getScanLevelLayout(owner.scanFragment).getLayoutParams();
            // setMargins takes raw pixels, not dp. Setting the params again makes the view pick up
            // the new margin.
            params.setMargins(0, 20, 0, 0);
            ScanFragment.getScanLevelLayout(owner.scanFragment).setLayoutParams(params);
            RelativeLayout.LayoutParams repairParams = (RelativeLayout.LayoutParams) ScanFragment.getBannerLayout(owner.scanFragment).getLayoutParams();
            repairParams.setMargins(0, 0, 0, 20);
            ScanFragment.getBannerLayout(owner.scanFragment).setLayoutParams(repairParams);
        }

        ViewTreeObserver treeObserver = ScanFragment.getLogoView(owner.scanFragment).getViewTreeObserver();
        Context context = owner.context;
        // This runs after layout so the logo's measured height is known, on each global layout
        // pass until the margin stays as set. Example: a 200px logo gives a 70px bottom margin
        // for the info button.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int logoHeight = ScanFragment.getLogoView(owner.scanFragment).getMeasuredHeight();
                double margin = logoHeight * 0.35;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ScanFragment.getInfoButton(owner.scanFragment).getLayoutParams();
                // Set once: setting the same margins again would lay the screen out again, endlessly.
                // Once they stand, the listener goes.
                if (layoutParams.leftMargin == 8 && layoutParams.bottomMargin == (int) margin) {
                    ScanFragment.getLogoView(owner.scanFragment).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                // The left margin is fixed at 8px; only the bottom margin follows the logo height.
                layoutParams.setMargins(8, 0, 0, (int) margin);
                ScanFragment.getInfoButton(owner.scanFragment).setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onBitmapFailed(Exception exc, Drawable errorDrawable) {
        // Only the error drawable is logged; the exception is not.
        AppLogger.logger.log("onBitmapFailed: %s", errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        AppLogger.logger.log("onPrepareLoad: %s", placeHolderDrawable);
    }
}
