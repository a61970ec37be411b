/*
 * Lists AppState.pairedLapas in a ListView through a SilentSpotAdapter and keeps it current. The
 * adapter is built in onCreateView. A receiver for two actions is registered in onResume and
 * removed in onPause. Every broadcast, and every resume, reloads the adapter from AppState.
 * Updates therefore reach the list only while the fragment is resumed, and the refresh on resume
 * covers what was missed.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import lanratia.lapaapp.Services.LapaService;

/**
 * The silent spots: the Wi-Fi networks the phone has joined (AppState.pairedLapas, by SSID), each
 * with a switch that makes it a silent spot (safety mode paused there) and a name. The service
 * tells it, through these broadcasts, that the list changed.
 */
public class SilentSpotsFragment extends BaseFragment {
    public static final String BROADCAST_ACTION = "SilentSpotsFragment.BROADCAST_ACTION";
    /**
     * Both actions lead to the same refresh, so a sender may use either.
     */
    public static final String ACTION_UPDATE = "SilentSpotsFragment.ACTION_UPDATE";

    public ListView listView;
    public SilentSpotAdapter adapter;
    /**
     * Kept in a field so onPause unregisters the same instance. Registered without a handler, it
     * runs on the main thread, where the adapter may be touched.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_silent_spots, container, false);
        listView = view.findViewById(R.id.list_silent_spots);
        adapter = new SilentSpotAdapter(requireContext(), R.layout.item_silent_spot, spots());
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
        filter.addAction(ACTION_UPDATE);
        // API 33 added the export flag; RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent
        // from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(updateReceiver, filter);
        }
        // Refreshing after registering picks up changes made while paused, and no broadcast is
        // missed in between.
        refresh();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs each onResume with one onPause; unregistering a receiver that
        // is not registered throws.
        requireContext().unregisterReceiver(updateReceiver);
        super.onPause();
    }

    /** The list again from AppState, the newest network first (the adapter reverses the order). */
    public void refresh() {
        if (adapter != null) {
            adapter.setItems(spots());
        }
    }

    private static ArrayList<LapaService.PairedLapa> spots() {
        // A new list on each call, so the adapter never holds the map's own values view. The order
        // is the map's iteration order.
        return new ArrayList<>(AppState.pairedLapas.values());
    }
}
