package lanratia.lapaapp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Merges the server's lapa list into AppState.lapas keyed by Bluetooth name, deletes photos of
 * lapas that are gone, saves, resets connections, then sends safety modes.
 */
public class MyLapasCallback extends Api.ResponseListener {
	public final HomeFragment container;

	public MyLapasCallback(HomeFragment container) {
		this.container = container;
	}

	@Override
	public void onSuccess(JSONArray jsonArray) {
		ArrayList<String> listLapas = new ArrayList<>();
		boolean listChanged = false;
		ArrayList<String> serverState = new ArrayList<>();
		try {
			LinkedHashMap<String, LapaItem> newList = new LinkedHashMap<>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				if (jsonArray.getJSONObject(i) != null) {
					LapaItem lapa = LapaItem.fromJson(jsonArray.getJSONObject(i));
					listLapas.add(String.valueOf(lapa.id));
					AppLogger.logger.debug("Lapa - get_my_lapas_callback %s firm: %s %s", lapa.name, lapa.key, lapa.firmware);
					if (AppState.lapas.containsKey(lapa.key)) {
						LapaItem old = AppState.lapas.get(lapa.key);
						// The photo is downloaded again only when the stored lapa already had one
						// and the server reports a different version.
						if (old.hasPhoto && old.photoVersion != lapa.photoVersion) {
							Api.ResponseListener.api.lapas.downloadPhoto(lapa.id, new LapaPhotoCallback(this));
						}
						if (LapaItem.hasChanged(old, lapa))
							listChanged = true;
						// Both branches add "0", so serverState stays index-aligned with
						// listLapas.
						serverState.add("0");
						// A known lapa takes the server copy (its name, firmware, photo version,
						// lost report, in-range notice settings...); the local fields carry over,
						// and the service's active lapa becomes that copy.
						lapa.photoPending = old.photoPending;
						lapa.active = old.active;
						if (LapaService.instance.activeLapa == old)
							LapaService.instance.activeLapa = lapa;
						newList.put(lapa.key, lapa);
					}
					else {
						serverState.add("0");
						newList.put(lapa.key, lapa);
						AppLogger.logger.debug("Lapa - get_my_lapas_callback downloadPhoto %s", lapa.key);
						lapa.photoPending = true;
						new PhotoDownloader(HomeFragment.getHostContext(container), lapa).execute();
						listChanged = true;
					}
					AppLogger.logger.info("Lapa - Home onGetMyLapas %s", lapa.key);
				}
			}
			// Delete the photos of lapas that are no longer in the list
			for (LapaItem lapa : AppState.lapas.values()) {
				// Compare against newList, which is complete only after the loop above.
				if (!newList.containsKey(lapa.key)) {
					String imageName = AppState.photoFileName(lapa.key);
					new File(AppState.photoDirectory, imageName).delete();
					new File(AppState.photoDirectory, "c_" + imageName).delete();
					listChanged = true;
				}
			}
			// If a JSONException is thrown earlier, this is never reached and the stored list
			// stays unchanged.
			AppState.lapas.clear();
			AppState.lapas.putAll(newList);
			AppState.saveLapas(HomeFragment.getHostContext(container));
			AppLogger.logger.debug("Lapa - HomeFragmentContainer onGetMyLapas resetConnections");
			LapaService.instance.resetConnections();
			if (listChanged) {
				AppLogger.logger.debug("Lapa - Home refreshHome get_my_lapas");
				HomeFragment.refreshHome(container, true);
			}

			// An empty server list sends no safety-mode request.
			if (listLapas.size() > 0 && serverState.size() > 0) {
				Api.ResponseListener.api.lapas.setSafetyModes(listLapas, serverState, new SafetyModeCallback(this));
			}
		} catch (JSONException e) {
			AppLogger.logger.error("ERROR - %s", e.getLocalizedMessage());
		}
	}

	@Override
	public void onError(String errorText) {
	}
}
