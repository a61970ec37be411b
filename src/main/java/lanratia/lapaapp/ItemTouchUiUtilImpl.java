/*
 * Draws a RecyclerView item while it is dragged or swiped. onDraw moves the view by dX/dY and, on
 * API 21+, lifts it once just above every other child while it is active. The original elevation
 * is kept in a view tag, and clearView puts it back and resets translation. One shared instance is
 * created statically.
 */
package lanratia.lapaapp;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchUiUtilImpl implements ItemTouchUIUtil {

    public static final ItemTouchUIUtil INSTANCE;

    public ItemTouchUiUtilImpl() {
    }

    @Override
    public void clearView(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Restore the elevation saved when the item became active
            Object tag = view.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation);
            if (tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            // Clearing the tag lets the next drag save the elevation anew.
            view.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, null);
        }
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }

    @Override
    public void onSelected(View view) {

    }

    @Override
    public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation);
                // The tag is empty only on the first active frame, so the raise and the save
                // happen once per drag. If the other children sit at 2 and 4, the item goes to 5.
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    float newElevation = 1.0f + ItemTouchUiUtilImpl.findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
        }
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    /**
     * Returns the highest elevation among the children other than itemView, or 0 when there are
     * none.
     */
    public static float findMaxElevation(RecyclerView recyclerView, View itemView) {
        float max = 0.0f;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child != itemView) {
                float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
        }
        return max;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {

    }

    static {
        INSTANCE = new ItemTouchUiUtilImpl();
    }
}
