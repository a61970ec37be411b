package lanratia.lapaapp;

import android.graphics.Bitmap;

/**
 * All fields are final except the bitmap, which can be set after construction and may be null.
 */
public class CarouselItem {
    @P(P.a.LIBRARY)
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
    @I
    public Bitmap bitmap;

    @I
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(@I Bitmap bitmap) {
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
