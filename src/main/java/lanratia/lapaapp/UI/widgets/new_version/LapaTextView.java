/*
 * A text view that sets its typeface from a small weight code instead of XML font attributes.
 * Every constructor applies the regular weight after the superclass has set up the view, and
 * setType maps each weight to a bundled font through FontLoader.
 */
package lanratia.lapaapp.UI.widgets.new_version;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import lanratia.lapaapp.FontLoader;
import lanratia.lapaapp.R;

/**
 * Wrapper for main text view in lapa app. Allows to define different types of fonts with different weights.
 */
public class LapaTextView extends AppCompatTextView {


    public LapaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after super, so any typeface set through the XML attributes is replaced by the
        // regular weight.
        setType(TextWeight.REGULAR);
    }


    public LapaTextView(Context context) {
        // The default text view style is passed, as it is in the two-argument constructor below.
        super(context, null, android.R.attr.textViewStyle);
        setType(TextWeight.REGULAR);
    }

    public LapaTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        setType(TextWeight.REGULAR);
    }


    /* Applies typeface to view*/
    public void applyTypeface(Typeface typeface) {
        this.setTypeface(typeface);
    }

    /* Defines type of the font*/
    public void setType(int type) {

        // An unknown value, such as 0, falls through to the default case and gets the regular
        // font, the same as REGULAR.
        switch (type) {
            case TextWeight.REGULAR:
                applyTypeface(FontLoader.getFont(getContext(), R.font.worksans));
                break;

            case TextWeight.MEDIUM:
                applyTypeface(FontLoader.getFont(getContext(), R.font.worksans_medium));
                break;

            case TextWeight.SEMIBOLD:
                applyTypeface(FontLoader.getFont(getContext(), R.font.worksans_semibold));
                break;

            default:
                applyTypeface(FontLoader.getFont(getContext(), R.font.worksans));
        }
    }

    public interface TextWeight {
        int REGULAR = 1;
        int MEDIUM = 2;
        int SEMIBOLD = 3;
    }
}
