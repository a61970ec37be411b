/*
 * Shows one page of a slide pager. newInstance stores the page index in the fragment's arguments,
 * and onCreate reads it back into pageNumber. onCreateView then uses that index to pick entries
 * from three parallel resource arrays, giving the title, the description and the screenshot
 * drawable. The title and description are also set in bold and regular Lato.
 */
package lanratia.lapaapp;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class ScreenSlidePageFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the page index and onCreate reads it.
     */
    public static final String ARG_PAGE_NUMBER = "ScreenSlidePageFragment.passVariablePagerNumber";

    public int pageNumber;

    /**
     * The index goes into the arguments, not a field, because Android keeps a fragment's arguments
     * when it re-creates the fragment.
     */
    public static ScreenSlidePageFragment newInstance(int page) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, pageNumber keeps its default of 0, so the first page is shown.
        if (getArguments() != null) {
            pageNumber = getArguments().getInt(ARG_PAGE_NUMBER);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        TypedArray screenshots;
        TextView title = rootView.findViewById(R.id.textViewTitle);
        TextView description = rootView.findViewById(R.id.textViewDescription);
        Typeface titleFont = FontLoader.getFont(rootView.getContext(), R.font.lato_bold);
        Typeface descriptionFont = FontLoader.getFont(rootView.getContext(), R.font.lato);
        title.setTypeface(titleFont);
        description.setTypeface(descriptionFont);
        ImageView imageView = rootView.findViewById(R.id.imageView);
        Resources appResources = getResources();
        String[] titles, descriptions;
        titles = appResources.getStringArray(R.array.title_array_pager);
        descriptions = appResources.getStringArray(R.array.description_array_pager);
        screenshots = appResources.obtainTypedArray(R.array.screenshots);

        // pageNumber must be a valid index in all three arrays, and the arrays must share one
        // order. An index past any array's end throws here or at the screenshot lookup.
        title.setText(titles[pageNumber]);
        description.setText(descriptions[pageNumber]);
        imageView.setImageDrawable(screenshots.getDrawable(pageNumber));
        return rootView;
    }


}
