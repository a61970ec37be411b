/*
 * Porter-Duff SRC_ATOP filter: it paints the given color over only the drawn pixels and keeps
 * their alpha.
 */
package lanratia.lapaapp;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.ColorInt;

public class SrcAtopColorFilter extends PorterDuffColorFilter {
	public SrcAtopColorFilter(@ColorInt int color) {
		super(color, PorterDuff.Mode.SRC_ATOP);
	}
}
