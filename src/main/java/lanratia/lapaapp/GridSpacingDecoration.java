/*
 * Adds spacing around the items of a grid RecyclerView. The column, found as adapter position
 * modulo spanCount, sets the left and right insets so that each gap is split between neighbours,
 * with different values for right-to-left layouts. The first two positions get extra space on top.
 */
package lanratia.lapaapp;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  public int spanCount;
  public int spacing;
  public boolean rightToLeft;

  public GridSpacingDecoration(int spanCount, int spacing, boolean rightToLeft) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.rightToLeft = rightToLeft;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view,
                             RecyclerView parent, RecyclerView.State state) {

    int position = parent.getChildAdapterPosition(view); // item position
    int column = position % spanCount; // item column

    if (rightToLeft) {
      // With spanCount 2 and spacing 20, column 0 gets left 20 and right 10, and column 1 gets
      // left 10 and right 20.
      outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
      outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
      // Positions 0 and 1 get spacing + 30 on top whatever spanCount is.
      if (position == 0 || position == 1) {
        outRect.top = spacing + 30;
      }
    }
    else {
      // The arithmetic is integer. With spanCount 2 and spacing 20, column 0 gets left 0 and right
      // 10, and column 1 gets left 10 and right 0, which leaves a 20 gap between them and none at
      // the outer edges.
      outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
      outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
      if (position == 0 || position == 1) {
        outRect.top = spacing + 30;
      }
    }
  }
}
