/*
 * Makes a photos folder under the app's files directory (mkdirs does nothing if it already exists)
 * and publishes its absolute path in AppState.photoDirectory.
 */
package lanratia.lapaapp;

import android.app.Application;

import java.io.File;

/**
 * What the application sets up before anything else runs: the photo directory.
 */
public class AppInitializer {
    public static void initialize(Application application) {
        File photos = new File(application.getFilesDir(), "photos");
        photos.mkdirs();
        AppState.photoDirectory = photos.getAbsolutePath();
    }
}
