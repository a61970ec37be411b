/*
 * Value holder for one carousel entry: id, order and three texts are fixed at construction, and
 * the bitmap is the only mutable field, which may be attached later.
 */
package lanratia.lapaapp;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

public class CarouselItem {
    /**
     * Restricted to library scope, so lint flags calls from outside that scope.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public CarouselItem(int id, int order, String title, String subtitle, String description) {
        this.id = id;
        this.order = order;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    public final int id;
    public final int order;
    public final String title;
    public final String subtitle;
    public final String description;
    /**
     * Stays null until setBitmap or a direct write supplies an image.
     */
    @Nullable
    public Bitmap bitmap;

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
