/*
 * RecyclerView adapter that shows lapa ids in a grid and resolves each id to a LapaItem at bind
 * time. Binding then sets the title, opacity, status badge, photo, mask and battery overlay.
 * Tapping an item selects it in LapaService, but only when no lapa is active, and opens the detail
 * screen. When the lapa has a theme, the theme is downloaded first and retried on failure, falling
 * back to the default theme. The retry counter and download status live in ThemeImageUtils static
 * fields, so they are shared across attempts and across adapters.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;

/**
 * Grid over lapa ids. Each id is looked up in the user's lapas first, then in the public lapas.
 */
public class LapaGridAdapter extends RecyclerView.Adapter<LapaGridAdapter.LapaViewHolder> {
   /**
    * Kept to start the detail activity and to run retry decisions on its UI thread.
    */
   public Activity activity;
   /**
    * Null until the first onCreateViewHolder call, which is why the click handler checks it before
    * logging.
    */
   public FirebaseAnalytics analytics;
   /**
    * The application context, used for layout inflation, resources, toasts and file lookups.
    */
   public Context context;
   /**
    * The caller's list is stored directly, so addLapa and removeLapa change that same list.
    */
   public ArrayList<String> lapaIds;

   public LapaGridAdapter(Activity activity, ArrayList<String> lapaIds) {
      this.lapaIds = lapaIds;
      this.context = activity.getApplicationContext();
      this.activity = activity;
   }

   public static Context getContext(LapaGridAdapter adapter) {
      return adapter.context;
   }

   /**
    * Runs ThemeImageDownloader on the active lapa and branches on the status it reports, storing
    * it in currentMode first. SUCCESS resets the retry counter and opens the detail screen. EMPTY
    * opens it without resetting. Any other status not handled below does nothing.
    */
   private void downloadThemeThenOpen(final Activity target) {
      AppLogger.logger.debug("Vou comecar o processo de download");
      (new ThemeImageUtils.ThemeImageDownloader(this.context, (status, path) -> {
         ThemeImageUtils.currentMode = status;
         if (status != ThemeImageUtils.RESULT_NO_NETWORK) {
            if (status != ThemeImageUtils.RESULT_DOWNLOAD_ERROR && status != ThemeImageUtils.RESULT_FAILED) {
               if (status != ThemeImageUtils.RESULT_SUCCESS) {
                  if (status == ThemeImageUtils.RESULT_EMPTY) {
                     this.openDetail(target);
                  }
               } else {
                  AppLogger.logger.debug("Sucesso no tema!");
                  ThemeImageUtils.pendingMode = 0;
                  this.openDetail(target);
               }
            } else {
               if (status == ThemeImageUtils.RESULT_FAILED) {
                  AppLogger.logger.debug("Problemas no unzip");
               }

               // A download error or unzip failure deletes whatever was written to the theme
               // folder before deciding whether to retry.
               ThemeImageUtils.deleteFolder(path);
               target.runOnUiThread(() -> {
                  int attempt = ThemeImageUtils.pendingMode;
                  // The counter is checked on the UI thread and retries until it reaches 2.
                  // Starting from 0, the failures seen at counts 0 and 1 each trigger another
                  // download. The failure at count 2 resets the counter, shows the default-theme
                  // toast and opens the detail screen anyway.
                  if (attempt == 2) {
                     AppLogger.logger.debug("CHEGUEI AO MAXIMO DE TENTATIVAS");
                     ThemeImageUtils.pendingMode = 0;
                     DownloadDialogs.show(false, false, false, false, "", "", "", this.context);
                     Toast.makeText(this.context, R.string.theme_default, Toast.LENGTH_LONG).show();
                     this.openDetail(target);
                  } else {
                     AppLogger.logger.debug("TENTATIVA NUMERO: %s", attempt);
                     ++ThemeImageUtils.pendingMode;
                     this.downloadThemeThenOpen(target);
                  }
               });
            }
         } else {
            // Without a network there is no retry: the default theme is announced, the counter is
            // reset and the detail screen opens.
            AppLogger.logger.debug("Sem net. Vou meter o default");
            Toast.makeText(this.context, R.string.theme_default, Toast.LENGTH_LONG).show();
            ThemeImageUtils.pendingMode = 0;
            this.openDetail(target);
         }

      })).execute(new LapaItem[]{LapaService.instance.activeLapa});
   }

   /**
    * Picks the image source in order: a cached photo named "c_" plus the photo file name in
    * AppState.photoDirectory, then the theme's main image, then the default image for the key.
    * Only the cached photo sets localPhotoLoaded. The progress bar shown on first download is
    * hidden here on every bind.
    */
   private void loadLocalPhoto(LapaGridAdapter.LapaViewHolder holder) {
      AppLogger.logger.debug("Lapa - image loadLocalPhoto %s", holder.lapa.key);
      String fileName = AppState.photoFileName(holder.lapa.key);
      File photo = new File(AppState.photoDirectory, StringUtils.concat("c_", fileName));
      holder.localPhotoLoaded = false;
      holder.progress.setVisibility(View.GONE);
      if (photo.exists()) {
         Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
         holder.image.setImageBitmap(bitmap);
         holder.localPhotoLoaded = true;
      } else if (holder.lapa != null && holder.lapa.theme != null) {
         ImageView image = holder.image;
         LapaItem lapa = holder.lapa;
         Context context = this.context;
         ThemeImageUtils.loadMainImage(image, lapa, context);
      } else {
         holder.image.setImageDrawable(AppState.defaultLapaImage(this.context, holder.lapa.key));
      }

      // Called after the image is chosen, because they read localPhotoLoaded.
      this.updateMask(holder);
      this.updateBatteryState(holder);
   }

   /**
    * Any exception thrown while starting the activity is logged and not rethrown; the slide
    * animation is applied only when the activity starts.
    */
   private void openDetail(Activity target) {
      try {
         Intent intent = (new Intent(target, LapaDetailActivity.class)).addFlags(67108864);
         if (target != null) {
            target.startActivity(intent);
            target.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
         }
      } catch (Exception e) {
         AppLogger.logger.debug("problema ao iniciar actividade: %s", e.getMessage());
      }

   }

   /**
    * Each bind of a low-battery lapa sends reportLowBattery again. The filter is cleared first so
    * a recycled holder does not keep an old tint. Over a cached photo, the photo gets a grey
    * multiply filter and the standard overlay. Without a photo, lapas with color "w" get the black
    * overlay and all others the standard one.
    */
   private void updateBatteryState(LapaViewHolder holder) {
      LapaItem lapa = holder.lapa;
      if (lapa.lowBattery) {
         Api.instance.lapaApi.calls.reportLowBattery(lapa.name, lapa.key, new LowBatteryCallback(this));
         String message = StringUtils.concat(new StringBuilder().append("Lapa - battery image battery update "), holder.lapa.name, " lowBattery");
         AppLogger.logger.debug(message);
         holder.image.clearColorFilter();
         if (holder.localPhotoLoaded) {
            holder.battery.setImageResource(R.drawable.home_lapa_batteryfilter);
            holder.image.setColorFilter(this.context.getResources().getColor(R.color.low_battery_color_multiply_grey), PorterDuff.Mode.MULTIPLY);
         } else if (holder.lapa.color.equals("w")) {
            holder.battery.setImageResource(R.drawable.home_lapa_batteryfilter_black);
         } else {
            holder.battery.setImageResource(R.drawable.home_lapa_batteryfilter);
         }

         holder.battery.setVisibility(View.VISIBLE);
         holder.battery.bringToFront();
      } else {
         AppLogger.logger.debug("Lapa - image battery update %s normalBattery", lapa.name);
         holder.image.clearColorFilter();
         holder.battery.setVisibility(View.GONE);
         holder.battery.setImageDrawable(null);
      }

   }

   /**
    * Models without a mask never get one. For other models, the mask is drawn only over a cached
    * photo, since the theme and default images get none.
    */
   private void updateMask(LapaGridAdapter.LapaViewHolder holder) {
      if (LapaItem.getModel(holder.lapa.key) == LapaItem.MODEL_WITHOUT_MASK) {
         holder.mask.setImageBitmap(null);
      } else if (holder.localPhotoLoaded) {
         holder.mask.setImageResource(R.drawable.mask_lapa2);
      } else {
         holder.mask.setImageDrawable(null);
      }

   }

   public void addLapa(int position, String lapaId) {
      this.lapaIds.add(position, lapaId);
      // notifyItemInserted updates just that position instead of rebinding the whole grid.
      this.notifyItemInserted(position);
   }

   public int getItemCount() {
      return this.lapaIds.size();
   }

   public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
   }

   public void onBindViewHolder(@NonNull LapaGridAdapter.LapaViewHolder holder, int position) {
      String lapaId = this.lapaIds.get(position);
      LapaItem lapa = AppState.lapas.get(lapaId);
      // An id found in neither map leaves the holder's views as they were, so a recycled holder
      // keeps showing its previous lapa.
      if (lapa == null) {
         lapa = AppState.publicLapas.get(lapaId);
      }

      if (lapa != null) {
         holder.title.setText(lapa.name);
         holder.lapa = lapa;
         if (AppPreferences.isFirstTimeDownloading(this.context)) {
            holder.progress.setVisibility(View.VISIBLE);
         }

         holder.image.setOnClickListener((clicked) -> {
            AppLogger.logger.debug("Cliquei na Lapa");
            LapaService service = LapaService.instance;
            // A tap does nothing while another lapa is active. After selectLapa, the theme check
            // reads the lapa that is now active rather than holder.lapa.
            if (service != null && service.activeLapa == null && holder.lapa != null) {
               service.selectLapa(holder.lapa.key, holder.lapa.theme);
               FirebaseAnalytics analytics = this.analytics;
               if (analytics != null) {
                  AnalyticsLogger.logEvent(analytics, 26, "click_in_lapa", "edit_lapa", AppState.userId);
               }

               Activity target = this.activity;
               if (LapaService.instance.activeLapa.theme != null && target != null) {
                  this.downloadThemeThenOpen(target);
               } else {
                  this.openDetail(target);
               }
            }

         });
         // Every bind starts dimmed, so recycled holders never keep full opacity. Full opacity is
         // restored only when the range detector currently sees the key.
         holder.title.setAlpha(0.3F);
         holder.image.setAlpha(0.5F);
         holder.battery.setAlpha(0.5F);
         holder.status.setAlpha(0.5F);
         LapaService current = LapaService.instance;
         if (current != null && current.connectionManager.rangeDetector.isVisible(lapa.key)) {
            holder.title.setAlpha(1.0F);
            holder.image.setAlpha(1.0F);
            holder.battery.setAlpha(1.0F);
            holder.status.setAlpha(1.0F);
         }

         // When a lapa is both reported lost and in safety mode, it gets the combined badge.
         // Otherwise, the report badge takes precedence over the safety badge.
         if (lapa.reportedLost && lapa.safetyMode) {
            holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.badge_lapa_safety_report));
         } else if (lapa.reportedLost) {
            holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.badge_lapa_report));
         } else if (lapa.safetyMode) {
            holder.status.setImageDrawable(this.context.getResources().getDrawable(R.drawable.badge_lapa_safety_mode));
         } else {
            holder.status.setImageDrawable(null);
         }

         // Runs last because it hides the progress bar and then sets the mask and battery overlay
         // from the chosen image.
         this.loadLocalPhoto(holder);
      }

   }

   @NonNull
   public LapaGridAdapter.LapaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_lapa_grid, parent, false);
      // FirebaseAnalytics.getInstance returns the same shared instance, so reassigning it for
      // every new holder is harmless.
      this.analytics = FirebaseAnalytics.getInstance(this.context);
      return new LapaGridAdapter.LapaViewHolder(itemView);
   }

   public void removeLapa(String lapaId) {
      try {
         // An unknown id gives index -1. remove(-1) then throws IndexOutOfBoundsException, which
         // is caught, so the list and the grid stay unchanged.
         int index = this.lapaIds.indexOf(lapaId);
         this.lapaIds.remove(index);
         this.notifyItemRemoved(index);
      } catch (IndexOutOfBoundsException e) {
         e.printStackTrace();
      }

   }

   /**
    * Holds one grid cell's views. The battery overlay starts hidden but already has the standard
    * drawable, and localPhotoLoaded records whether the cached photo is showing.
    */
   class LapaViewHolder extends RecyclerView.ViewHolder {
      public RelativeLayout mainLayout;
      public ImageView image;
      public boolean localPhotoLoaded = false;
      public TextView title;
      public ImageView status;
      public ImageView mask;
      public ProgressBar progress;
      public ImageView battery;
      public LapaItem lapa;

      public LapaViewHolder(View itemView) {
         super(itemView);
         mainLayout = itemView.findViewById(R.id.lapa_item_main);
         image = itemView.findViewById(R.id.lapa_item_image);
         title = itemView.findViewById(R.id.lapa_item_title);
         status = itemView.findViewById(R.id.lapa_item_status);
         mask = itemView.findViewById(R.id.imageViewMaskLapa2);
         progress = itemView.findViewById(R.id.lapa_item_progressBar);
         battery = itemView.findViewById(R.id.lapa_item_battery);
         battery.setVisibility(View.GONE);
         battery.setImageDrawable(LapaGridAdapter.this.context.getResources().getDrawable(R.drawable.home_lapa_batteryfilter));
      }
   }
}
