package lanratia.lapaapp;

import androidx.fragment.app.Fragment;

/** The silent spots screen. The service tells it, through these broadcasts, that the list changed. */
public class SilentSpotsFragment extends Fragment {
    public static final String BROADCAST_ACTION = "SilentSpotsFragment.BROADCAST_ACTION";
    public static final String ACTION_UPDATE = "SilentSpotsFragment.ACTION_UPDATE";
}
