/*
 * Handles the server reply to saving a lapa from the edit screen, where the JSON array holds the
 * new id at index 0, a UTC creation time at 1, a public flag at 2 and a value passed to
 * onSaveComplete at 3. A valid reply updates the LapaItem, adds a new lapa to AppState.lapas,
 * records an analytics event, refreshes public state and saves AppState. It then either deletes or
 * uploads the photo behind a progress dialog or finishes the save. An empty or malformed reply
 * shows a save error, and a failed request shows a request error.
 */
package lanratia.lapaapp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

import org.json.JSONArray;

/**
 * @class Handles the API response after a lapa is saved in EditLapaActivity
 */
public class AddLapaCallback extends Api.ResponseListener {

  public final EditLapaActivity activity;
  public final LapaItem lapa;

  public AddLapaCallback(EditLapaActivity activity, LapaItem lapa) {
    this.activity = activity;
    this.lapa = lapa;
  }

  @Override public void onSuccess(JSONArray responseJson) {
    if (responseJson.length() > 0) {
      try {
        int lapaId = responseJson.getInt(0);
        // Index 2 is read before the id is checked, so a reply with fewer than three entries
        // throws and reaches the save-error handler.
        int isPublic = responseJson.getInt(2);
        // An id of -1 or lower skips every step below and shows no error.
        if (lapaId > -1) {
          AppLogger.logger.info("Lapa - add_lapa_callback");

          lapa.id = lapaId;

          try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // On a ParseException the lapa keeps its existing createdTime and hasLocalDate.
            Date convertedDate = sdf.parse(responseJson.getString(1));
            lapa.createdTime = convertedDate.getTime();
            lapa.hasLocalDate = false;
          }
          catch (ParseException e) {
            AppLogger.logger.log(e.getLocalizedMessage());
          }

          // Apostrophes are removed from the typed name and description before they are compared
          // and stored.
          String newName = EditLapaActivity.getNameInput(activity).getText().toString().replaceAll("'", "");
          String newDescription = EditLapaActivity.getDescriptionInput(activity).getText().toString().replaceAll("'", "");

          //set lapa name and description
          if (!lapa.name.equals(newName) || !lapa.description.equals(newDescription)) {
            lapa.name = newName;
            lapa.description = newDescription;
          }

          if (EditLapaActivity.isNewLapa(activity)) {
            EditLapaActivity.trackEvent(activity, 24, "click_save_new_lapa", "add_lapa_info");
            // Only new lapas are inserted into AppState.lapas, under lapa.key.
            AppState.lapas.put(lapa.key, lapa);
            AppLogger.logger.log("Lapa - EditLapaActivity onAddLapa resetConnections");
          } else {
            EditLapaActivity.trackEvent(activity, 53, "click_save_info_edit", "edit_lapa");
          }

          // A flag of -1 leaves isPublic unchanged, and any other value refreshes the lapa in
          // LapaService. Only 1 counts as public, and publicListener is told each time the result
          // is public.
          if (isPublic > -1) {
            lapa.isPublic = isPublic == 1;
            LapaService.instance.refreshLapa(lapa.key);
            if (lapa.isPublic) {
              if (LapaService.instance.publicListener != null) {
                LapaService.instance.publicListener.onLapaPublished();
              }
            }
          }

          // AppState is saved before any photo work starts.
          AppState.save(EditLapaActivity.getActivityContext(activity));

          //delete photo if it was marked for deleteion
          if (EditLapaActivity.isPhotoDeleted(activity) && EditLapaActivity.getProgressDialog(activity) != null) {
            AppLogger.logger.log("Lapa - Edit photoDeleted for %s", lapa.key);
            EditLapaActivity.getProgressDialog(activity).show();
            EditLapaActivity.deletePhoto(activity, LapaService.instance.activeLapa);
          } else if (EditLapaActivity.isPhotoChanged(activity) && EditLapaActivity.getProgressDialog(activity) != null) {
            AppLogger.logger.log("Lapa - Edit photoChanged for %s", lapa.key);
            EditLapaActivity.trackEvent(activity, 52, "click_choose_image_edit", "add_lapa_info");
            EditLapaActivity.getProgressDialog(activity).show();

            EditLapaActivity.uploadPhoto(activity, LapaService.instance.activeLapa);
          } else {
            // Reading index 3 can throw, which sends the flow to showSaveError.
            EditLapaActivity.onSaveComplete(activity, responseJson.getInt(3));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        EditLapaActivity.showSaveError(activity);
      }
    } else {
      EditLapaActivity.showSaveError(activity);
    }

  }

  @Override public void onError(String errorMessage) {
    // Request failures use showRequestError, separate from the showSaveError used for bad replies.
    EditLapaActivity.showRequestError(activity);
  }

}
