/*
 * Only a marker's icon box, 32 dp square with its bottom centre on the point, counts as a tap, and
 * every touch is consumed; the real view also pans and zooms on gestures, which this one never
 * does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Maps' MapView (play-services-maps): map tiles, Google's map service and its
 * API key cannot be had here. A plain view: getMapAsync hands over a GoogleMap that records what
 * the app puts on it, and this view draws it on a blank ground in Web Mercator around the camera
 * (circles to their radius in metres, markers as their icon); a tap on a marker goes to the map's
 * marker listener. The lifecycle calls are accepted.
 */
public class MapView extends FrameLayout {
    private static final double EARTH_METRES_PER_PIXEL = 156543.03392;
    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The screen point (x, y) of a place, for the camera now. */
    float[] toScreen(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double world = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        return new float[]{(float) ((mercatorX(point) - mercatorX(camera.target)) * world + getWidth() / 2.0),
                (float) ((mercatorY(point) - mercatorY(camera.target)) * world + getHeight() / 2.0)};
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFE8E4DA);
        float density = getResources().getDisplayMetrics().density;
        double zoomScale = Math.pow(2, map.getCameraPosition().zoom);
        for (Circle circle : map.getCircles()) {
            float[] at = toScreen(circle.getCenter());
            double metresPerPixel = EARTH_METRES_PER_PIXEL * Math.cos(Math.toRadians(circle.getCenter().latitude)) / zoomScale / density;
            float radius = (float) (circle.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(at[0], at[1], radius, paint);
            if (circle.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(at[0], at[1], radius, paint);
            }
        }
        for (Marker marker : map.getMarkers()) {
            float[] at = toScreen(marker.getPosition());
            int size = (int) (32 * density);
            Drawable icon = marker.getIcon() != null ? getContext().getDrawable(marker.getIcon().resourceId) : null;
            if (icon != null) {
                // the pin's point is at the bottom centre of its icon
                icon.setBounds((int) at[0] - size / 2, (int) at[1] - size, (int) at[0] + size / 2, (int) at[1]);
                icon.draw(canvas);
            } else {
                // A marker without an icon is drawn as a red dot, where the real map shows its
                // default pin.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFD32F2F);
                canvas.drawCircle(at[0], at[1] - size / 2f, size / 3f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float size = 32 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            float[] at = toScreen(marker.getPosition());
            if (Math.abs(event.getX() - at[0]) <= size / 2 && event.getY() <= at[1] && event.getY() >= at[1] - size) {
                map.click(marker);
                return true;
            }
        }
        return true;
    }
}
