/*
 * Shows a screen where the user picks one of two lapa options to add, and opens the sync screen
 * for the chosen option. Each tap logs an analytics event and then starts NewSyncLapaActivity with
 * a boolean extra that is true for the first option and false for the second. Returning to this
 * screen ends the add-lapa mode on the shared LapaService instance, if one exists.
 */
package lanratia.lapaapp.UI.new_lapa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import lanratia.lapaapp.R;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.widgets.LapaActionBar;
import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.AppState;

public class SelectLapaActivity extends Activity {

  public FirebaseAnalytics analytics;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_lapa);

    analytics = FirebaseAnalytics.getInstance(this);

    LapaActionBar mLapaActionBar = findViewById(R.id.top_action_bar);
    mLapaActionBar.setType(LapaActionBar.ActionBarType.TYPE_CLOSE);
    mLapaActionBar.setTitle(getResources().getString(R.string.select_lapa_title));
    mLapaActionBar.applyTheme();
    // LapaActionBar.leftButton is static, so this listener goes on the left button of whichever
    // action bar was inflated most recently, here the one found just above.
    LapaActionBar.leftButton.setOnClickListener(v -> {
      onBackPressed();
    });

    findViewById(R.id.containerLapa1).setOnClickListener(v -> {
      if (analytics != null) {

        // Logging is skipped when analytics is null, and the sync screen still opens.
        AnalyticsLogger.logEvent(analytics, 18, "click_select_lapa_1", "add_lapa", AppState.userId);
      }
      openSyncActivity(true);
    });

    findViewById(R.id.containerLapa2).setOnClickListener(v -> {
      if (analytics != null) {

        AnalyticsLogger.logEvent(analytics, 19, "click_select_lapa_2", "add_lapa", AppState.userId);
      }
      openSyncActivity(false);
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    LapaService service = LapaService.instance;
    // LapaService.instance may not exist yet, so ending add-lapa mode is skipped when it is null.
    if (service != null) {
      service.endAddLapaMode();
    }
  }

  private void openSyncActivity(boolean isLapa1) {
    Intent intent = new Intent(this, NewSyncLapaActivity.class);
    // The receiving activity reads this key, so both sides must use the same string.
    intent.putExtra("NewSyncLapaActivityvar_put_extra_is_lapa_1", isLapa1);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }
}
