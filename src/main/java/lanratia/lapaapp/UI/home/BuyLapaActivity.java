/*
 * Screen for buying a Lapa: it sets up the custom action bar with the buy title, the brand colour
 * and a back button, then fills the frame container with a web view fragment that loads the buy
 * URL string resource.
 */
package lanratia.lapaapp.UI.home;

import android.os.Bundle;

import lanratia.lapaapp.WebViewFragment;
import lanratia.lapaapp.R;
import lanratia.lapaapp.UI.widgets.LapaActionBar;
import lanratia.lapaapp.BaseActivity;

public class BuyLapaActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_lapa);

        LapaActionBar lapaActionBar = (LapaActionBar) findViewById(R.id.top_action_bar);
        lapaActionBar.setType(5);
        lapaActionBar.setTitle(getResources().getString(R.string.menu_buy));
        lapaActionBar.setBackgroundColor(getResources().getColor(R.color.lapa_color));
        lapaActionBar.setLeftButtonListener(v -> onBackPressed());

        // Loads the same URL resource as the home drawer's buy entry, so both routes show the same
        // page.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, WebViewFragment.newInstance(getString(R.string.str_url_lapa_buy))).commit();
    }
}
