/*
 * Keeps the lapa ids in the fragment arguments, so the grid built in onCreateView, and any later
 * rebuild of the view, starts from the latest list. updateLapas writes a new list to the arguments
 * and, once the adapter exists, swaps that list in and redraws the whole grid.
 */
package lanratia.lapaapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One tab of Home: a grid of the tiles (LapaGridAdapter) of the lapas whose Bluetooth ids it is
 * given.
 */
public class LapaListFragment extends BaseFragment {
    public static final String ARG_TITLE = "title";
    public static final String ARG_LAPAS = "lapas";
    /** Tiles a row, and the space between them (dp); GridSpacingDecoration spaces the grid. */
    public static final int COLUMNS = 2;
    public static final int SPACING_DP = 16;

    public LapaGridAdapter adapter;

    public static LapaListFragment newInstance(String title, ArrayList<String> lapaIds) {
        LapaListFragment fragment = new LapaListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // A copy is stored, so later changes to the caller's list do not reach the fragment.
        args.putStringArrayList(ARG_LAPAS, new ArrayList<>(lapaIds));
        fragment.setArguments(args);
        return fragment;
    }

    public ArrayList<String> lapaIds() {
        // Without arguments, or without the key, an empty list is returned and the grid shows no
        // tiles.
        ArrayList<String> ids = getArguments() != null ? getArguments().getStringArrayList(ARG_LAPAS) : null;
        return ids != null ? ids : new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.fragment_lapa_list, container, false);
        grid.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        // The spacing is converted from dp to pixels and truncated: 16 dp at density 2.0 gives 32
        // px, and at density 1.5 gives 24 px.
        grid.addItemDecoration(new GridSpacingDecoration(COLUMNS, (int) (SPACING_DP * getResources().getDisplayMetrics().density), false));
        // The adapter starts from the list kept in the arguments; updateLapas later replaces the
        // adapter's list with a fresh copy.
        adapter = new LapaGridAdapter(requireActivity(), lapaIds());
        grid.setAdapter(adapter);
        return grid;
    }

    /** Shows these lapas; before the grid exists they are kept for it. */
    public void updateLapas(ArrayList<String> lapaIds) {
        // Updating the arguments as well means a view created later shows this list and not the
        // first one.
        if (getArguments() != null) {
            getArguments().putStringArrayList(ARG_LAPAS, new ArrayList<>(lapaIds));
        }
        if (adapter != null) {
            // The whole list is replaced, so every tile is redrawn.
            adapter.lapaIds = new ArrayList<>(lapaIds);
            adapter.notifyDataSetChanged();
        }
    }
}
