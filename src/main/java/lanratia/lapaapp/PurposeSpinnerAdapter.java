/*
 * A plain ArrayAdapter over the given label strings, using the platform's simple_spinner_item
 * layout for each row.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The purposes (pet, kids, keys, wallet or bag, other) of the edit screen's spinner. */
public class PurposeSpinnerAdapter extends ArrayAdapter<CharSequence> {
    public PurposeSpinnerAdapter(Context context, String[] labels) {
        // No separate dropdown layout is set here.
        super(context, android.R.layout.simple_spinner_item, labels);
    }
}
