/*
 * Backs a list with three parallel arrays indexed by position. Titles set the count, descriptions
 * may be shorter, and selected must be at least as long as titles. getView may get a recycled row,
 * so every field is set again on each call.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of the report-lost panel: a title, a description and a check box per option. The check
 * box's tag holds 1 when the option is chosen and 0 otherwise (the panel's click handler flips it).
 */
public class ShareOptionsAdapter extends BaseAdapter {
    public final Context context;
    public final String[] titles;
    public final String[] descriptions;
    /**
     * Only the reference is stored, so changes made to the same array appear when the rows are
     * drawn again.
     */
    public final boolean[] selected;

    public ShareOptionsAdapter(Context context, String[] titles, String[] descriptions, boolean[] selected) {
        this.context = context;
        this.titles = titles;
        this.descriptions = descriptions;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the arrays' order and change if the arrays are
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Not attached to the parent here; the list adds the returned row itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_option, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_option_title)).setText(titles[position]);
        ((TextView) view.findViewById(R.id.item_option_description))
                .setText(position < descriptions.length ? descriptions[position] : "");
        ImageView image = view.findViewById(R.id.item_option_image);
        // The tag and the image are set together, so the tag the click handler reads always
        // matches the box shown.
        image.setTag(selected[position] ? 1 : 0);
        image.setImageResource(selected[position] ? R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox_resting);
        return view;
    }
}
