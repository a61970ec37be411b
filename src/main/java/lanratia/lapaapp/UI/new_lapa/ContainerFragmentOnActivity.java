/*
 * Shows SilentSpotsFragment full-screen under a top action bar titled with the silent-spots string
 * and colored with lapa_color, then restyled with the active theme's primary color and font when
 * an active item with details exists. The left button and leaving the foreground both end the
 * activity.
 */
package lanratia.lapaapp.UI.new_lapa;

import android.os.Bundle;

import java.util.HashMap;

import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.SilentSpotsFragment;
import lanratia.lapaapp.R;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.widgets.LapaActionBar;
import lanratia.lapaapp.BaseActivity;
import lanratia.lapaapp.ThemeImageUtils;

public class ContainerFragmentOnActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_fragment);
        LapaActionBar actionBar = (LapaActionBar) findViewById(R.id.top_action_bar);
        actionBar.setType(5);
        actionBar.setTitle(getResources().getString(R.string.menu_silent_spots));
        actionBar.setBackgroundColor(getResources().getColor(R.color.lapa_color));

        // Apply the active theme's color and font to the action bar
        LapaItem lapaItem = LapaService.instance.activeLapa;
        // Without an active item or its details, the action bar keeps the lapa_color background
        // set above.
        if (lapaItem != null && lapaItem.details != null) {
            HashMap<Object, String> map = new HashMap<Object, String>();
            map.put(actionBar, "primary_color");
            ThemeImageUtils.applyThemeColors(map, null);

            // Clearing the map means the second call receives only the font entry for the action
            // bar.
            map.clear();
            map.put(actionBar, "primary_font");
            ThemeImageUtils.applyThemeColors(map, null);
        }

        actionBar.setLeftButtonListener(view -> onBackPressed());

        // A new fragment replaces the container's contents on every onCreate, including
        // recreation.
        SilentSpotsFragment fragment = new SilentSpotsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing here means a stopped instance is never resumed; returning needs a fresh
        // launch.
        finish();
    }
}
