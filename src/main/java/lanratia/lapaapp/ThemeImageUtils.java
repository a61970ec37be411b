/*
 * Downloads a theme's image archive into the external cache, unpacks its jpg and png entries, and
 * files each unpacked image in AppState.themeImages under a key derived from its name.
 * ThemeImageDownloader.doInBackground works out the folder and zip paths and fetches the zip when
 * needed; onPostExecute hands those paths to extractImages and reports a RESULT_ code through the
 * callback. The other static helpers read LapaService.instance.activeLapa to load the main image
 * from its URL or a cached file by key, to read settings set to "1", and to color views, the last
 * only while currentMode equals RESULT_SUCCESS.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.widgets.LapaActionBar;

public class ThemeImageUtils
{

    /**
     * Codes that onPostExecute passes to ResultCallback.onResult; applyThemeColors also compares
     * currentMode with RESULT_SUCCESS.
     */
    public static int RESULT_DOWNLOAD_ERROR = 1;
    public static int RESULT_NO_NETWORK = 0;
    public static int RESULT_SUCCESS = 3;
    public static int RESULT_EMPTY = 4;
    public static int RESULT_FAILED = 2;

    public static int pendingMode;
    /**
     * applyThemeColors leaves every view untouched unless this holds RESULT_SUCCESS.
     */
    public static int currentMode;

    public static final String EMPTY = "";

    /**
     * Bound to the main Looper, so Runnables posted to it run on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThemeImageUtils()
    {

    }


    /**
     * Unpacks the zip at dirs[1] into the folder dirs[0], the pair that doInBackground returns,
     * and registers each image file; it returns false on the first IOException. Files that already
     * exist are kept, so running it again over a cached folder only rebuilds the themeImages keys.
     */
    public static boolean extractImages(String[] dirs, Context context)
    {
        try
        {
            // Cleared first so the map holds only this archive's images, even when extraction
            // stops early on an error.
            AppState.themeImages.clear();

            ZipFile zipFile;
            zipFile = new ZipFile(dirs[1]);
            Enumeration<?> enu = zipFile.entries();
            // The trailing separator keeps the prefix check exact: with folder /c/T, a path such
            // as /c/T2/a.png does not pass as being inside /c/T/.
            String basePath = new File(dirs[0]).getCanonicalPath() + File.separator;

            while(enu.hasMoreElements())
            {
                ZipEntry zipEntry = (ZipEntry)enu.nextElement();

                String name = zipEntry.getName();

                InputStream zipEntryStream;
                zipEntryStream = zipFile.getInputStream(zipEntry);

                // Entries under __MACOSX folders are skipped entirely.
                if(!name.contains("__MACOSX"))
                {
                    // The suffix test is case-sensitive and has no dot, so a.PNG is skipped while
                    // any name ending in jpg or png is taken.
                    if(name.endsWith("jpg") || name.endsWith("png"))
                    {
                        File file = new File(dirs[0] + "/" + name);

                        // Canonical paths resolve any .. segments, so an entry like ../a.png that
                        // would land outside dirs[0] is skipped and is neither registered nor
                        // written.
                        if(!file.getCanonicalPath().startsWith(basePath))
                        {
                            continue;
                        }

                        // Registration comes before the existence check, so images extracted by an
                        // earlier run still appear in the freshly cleared map.
                        registerImageFile(name, file);

                        if(file.exists())
                        {
                            // Already extracted, so left as it is.
                        }
                        else
                        {
                            // Copies the entry in 8 KB chunks until read returns -1 at the end of
                            // the entry.
                            byte[] buf = new byte[8192];
                            int bytesRead;
                            FileOutputStream stream = new FileOutputStream(file);
                            while((bytesRead = zipEntryStream.read(buf)) != -1)
                                stream.write(buf, 0, bytesRead);
                            stream.close();
                        }
                    }
                }
            }

        }
        catch(IOException e)
        {
            // Any IOException from opening the zip or writing a file lands here; the files and
            // keys from entries handled before it remain.
            DownloadDialogs.show(false, false, false, false, EMPTY, EMPTY, EMPTY, context);
            return false;
        }

        DownloadDialogs.show(false, false, false, false, EMPTY, EMPTY, EMPTY, context);
        return true;
    }

    public static LapaTheme getThemeData(String json)
    {
        LapaTheme theme = null;;

        return theme;
    }

    /**
     * Uses the first match among mineSettings (isMine), othersSettings (isOthers) or
     * normalSettings. The result is true only if the stored value is exactly "1", so a missing
     * key, a value like "true", or a lapa without a theme all give false.
     */
    public static boolean isOptionEnabled(String option)
   {
       LapaItem lapa = LapaService.instance.activeLapa;
       if (lapa.theme != null)
       {
           Map<String, String> currentSet = lapa.isMine ? lapa.theme.mineSettings : lapa.isOthers ? lapa.theme.othersSettings : lapa.theme.normalSettings;
           return "1".equals(currentSet.get(option));
       }

       return false;
   }

    /**
     * Matcher.matches requires the whole value to fit the pattern, not just a part of it; the
     * pattern is compiled again on every call.
     */
    public static boolean isHexColor(String value) {
        final String match = "";
        Pattern pattern = Pattern.compile(match);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * Builds the themeImages key from a prefix, chosen by substrings of the name, and a suffix,
     * chosen by the markers 01 to 04, ring or main, then stores the file under that key. In each
     * chain only the first matching test counts.
     */
    public static void registerImageFile(String imageName, File imageFile)
    {
        String source = EMPTY;

        if (!imageName.contains(EMPTY))
        {
            if (imageName.contains(EMPTY))
            {
                source = EMPTY;
            }
            else if (imageName.contains("share_"))
            {
                source = "share_";
            }
            else if (imageName.contains(EMPTY))
            {
                source = EMPTY;
            }
            else if (imageName.contains("location_"))
            {
                source = "location_";
            }
            else
            {
                source = "normal_";
            }
        }

        // A name containing both 01 and ring takes only the 01 branch. A name with none of these
        // markers keeps just the prefix, so different files can end up under one key.
        if (imageName.contains("01"))
        {
            source = source.concat(EMPTY);
        }
        else if (imageName.contains("02"))
        {
            source = source.concat(EMPTY);
        }
        else if (imageName.contains("03"))
        {
            source = source.concat(EMPTY);
        }
        else if (imageName.contains("04"))
        {
            source = source.concat(EMPTY);
        }
        else if (imageName.contains("ring"))
        {
            source = source.concat("ring");
        }
        else if (imageName.contains("main"))
        {
            source = source.concat("main");
        }

        AppState.themeImages.put(source, imageFile);
    }

    /**
     * Deletes the files directly inside dir, then dir itself. File.delete leaves a non-empty
     * directory in place, so a subfolder that has content survives, and so does dir.
     */
    public static void deleteFolder(String dir)
    {
        File directory = new File(dir);
        if (directory.exists())
        {
            for (File file : directory.listFiles())
            {
                if (file.exists())
                {
                    file.delete();
                }
            }
            directory.delete();
        }

    }

    /**
     * Returns true once the request for the theme's main URL has been handed to Picasso, which
     * loads in the background, so a later download failure still returns true here. False means
     * there is no main URL or an exception was thrown while building the request.
     */
    public static boolean loadMainImage(ImageView imageView, LapaItem lapa, Context context)
    {
        String path = lapa.theme.imageUrls.get("main");

        if (path != null && !path.isEmpty())
        {
            try
            {
                // The placeholder shows until loading ends; fit resizes the image to the view's
                // measured size, and centerInside scales it to fit within that size while keeping
                // the aspect ratio.
                Picasso.get().load(path)
                        .placeholder(R.drawable.badge_insert_picture)
                        .fit()
                        .centerInside()
                        .into(imageView);
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Each entry of views pairs a view with a property type. The matching color from colorSet, or
     * font setting from configSet, is parsed and applied to the view according to its class.
     * Nothing happens without an active lapa, without a theme, or while currentMode differs from
     * RESULT_SUCCESS.
     */
    public static void applyThemeColors(HashMap<Object, String> views, Context context)
    {
        LapaItem lapa = LapaService.instance.activeLapa;
        if (lapa != null)
        {
            if (currentMode == RESULT_SUCCESS)
            {
                if (lapa.theme != null)
                {
                    Map<String, String> colorSet = new LinkedHashMap<>();
                    Map<String, String> configSet = new LinkedHashMap<>();

                    // A group is used only if its color map is non-empty. Otherwise colorSet and
                    // configSet stay the empty maps above, every lookup gives null, and no color
                    // is applied. For example, isMine with an empty mineColors does not fall back
                    // to normalColors.
                    if (lapa.isMine && lapa.theme.mineColors.size() > 0)
                    {
                        colorSet = lapa.theme.mineColors;
                        configSet = lapa.theme.mineSettings;
                    }
                    else if (lapa.isOthers && lapa.theme.othersColors.size() > 0)
                    {
                        colorSet = lapa.theme.othersColors;
                        configSet = lapa.theme.othersSettings;
                    }
                    else if (!lapa.isOthers && !lapa.isMine && lapa.theme.normalColors.size() > 0)
                    {
                        colorSet = lapa.theme.normalColors;
                        configSet = lapa.theme.normalSettings;
                    }

                    if (views.size() > 0)
                    {
                        String colorValue = EMPTY;
                        // Set by an is_header_icon_black entry and kept for the rest of the loop.
                        // views is a HashMap, so its iteration order decides whether an
                        // ImageButton entry comes after that entry.
                        Drawable[] headerIcons = null;
                        for (Map.Entry<Object, String> entry : views.entrySet())
                        {
                            Object view = entry.getKey();
                            String propertyType = entry.getValue();

                            // colorValue keeps the previous value for unknown property types
                            switch (propertyType)
                            {
                                // Background and the three color types read colorSet; the font
                                // types and the header-icon flag read configSet.
                                case "background":
                                    colorValue = colorSet.get("background_color");
                                    break;

                                case "primary_color":
                                    colorValue = colorSet.get("primary_color");
                                    break;

                                case "secondary_color":
                                    colorValue = colorSet.get("secondary_color");
                                    break;

                                case "tertiary_color":
                                    colorValue = colorSet.get("tertiary_color");
                                    break;

                                case "primary_font":
                                    colorValue = configSet.get("font_color_primary");
                                    break;

                                case "secondary_font":
                                    colorValue = configSet.get("font_color_secondary");
                                    break;

                                case "tertiary_font":
                                    colorValue = configSet.get("font_color_tertiary");
                                    break;

                                // Only "0" and "1" set headerIcons; any other value leaves it as
                                // it was, and the flag value itself still goes through the check
                                // below.
                                case "is_header_icon_black":
                                    colorValue = configSet.get("is_header_icon_black");
                                    if ("0".equals(colorValue))
                                    {
                                        headerIcons = new Drawable[]{ColorResolver.getDrawable(context, R.drawable.share_mode_add_white)
                                                , ColorResolver.getDrawable(context, R.drawable.share_mode_add_white)};
                                    }
                                    else if ("1".equals(colorValue))
                                    {
                                        headerIcons = new Drawable[]{ColorResolver.getDrawable(context, R.drawable.share_mode_add_white)
                                                , ColorResolver.getDrawable(context, R.drawable.share_mode_add_white)};
                                    }
                                    break;
                            }
                            // isHexColor is checked before Color.parseColor, which throws
                            // IllegalArgumentException on text it cannot parse.
                            if (colorValue != null && !colorValue.isEmpty() && isHexColor(colorValue) && view != null)
                            {
                                // The order of the instanceof tests decides the branch, so a view
                                // that is both a ThemedView and a TextView takes the ThemedView
                                // branch. Property types containing font set the text color and
                                // the rest set the background; Toolbar, TabLayout and ImageView
                                // get a background color in every case.
                                if (view instanceof ThemedView)
                                {
                                    if (propertyType.contains("font"))
                                    {
                                        ((ThemedView) view).setTextColor(Color.parseColor(colorValue));
                                    } else
                                    {
                                        ((ThemedView) view).setBackgroundColor(Color.parseColor(colorValue));
                                    }
                                }
                                else if (view instanceof RelativeLayout)
                                {
                                    // A RelativeLayout given a font property is cast to
                                    // LapaActionBar so its title color can be set.
                                    if (propertyType.contains("font"))
                                    {
                                        ((LapaActionBar) view).setTitleColor(Color.parseColor(colorValue));
                                    } else
                                    {
                                        ((RelativeLayout) view).setBackgroundColor(Color.parseColor(colorValue));
                                    }
                                }
                                else if (view instanceof Toolbar)
                                {
                                    ((Toolbar) view).setBackgroundColor(Color.parseColor(colorValue));
                                }
                                else if (view instanceof TextView)
                                {
                                    if (propertyType.contains("font"))
                                    {
                                        ((TextView) view).setTextColor(Color.parseColor(colorValue));
                                    } else
                                    {
                                        ((TextView) view).setBackgroundColor(Color.parseColor(colorValue));
                                    }
                                }
                                else if (view instanceof TabLayout)
                                {
                                    ((TabLayout) view).setBackgroundColor(Color.parseColor(colorValue));

                                }
                                else if (view instanceof ImageView)
                                {
                                    ((ImageView) view).setBackgroundColor(Color.parseColor(colorValue));
                                }
                            }
                            else
                            {
                                // Views with no applicable color get the header icons only if they
                                // are ImageButtons; a TransitionDrawable shows its first layer
                                // until a transition is started on it.
                                if (headerIcons != null && view instanceof ImageButton)
                                {
                                    TransitionDrawable bd = new TransitionDrawable(headerIcons);
                                    ((ImageButton) view).setImageDrawable(bd);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the bitmap of the file registered under imageName, using the key form that
     * registerImageFile builds. BitmapFactory.decodeFile runs on the calling thread and returns
     * null for a file it cannot decode. In that case the view keeps its current image, just as it
     * does for an unknown key or a deleted file.
     */
    public static void loadCachedImage(ImageView imageView, String imageName)
    {
        LapaItem lapa = LapaService.instance.activeLapa;
        if (lapa !=null && lapa.theme != null)
        {
            if (AppState.themeImages.size() > 0)
            {
                if (AppState.themeImages.get(imageName) != null && AppState.themeImages.get(imageName).exists())
                {
                    Bitmap bmImg = BitmapFactory.decodeFile(AppState.themeImages.get(imageName).getAbsolutePath());
                    if (bmImg != null)
                    {
                        imageView.setImageBitmap(bmImg);
                    }
                }
            }
        }
    }

    /**
     * In this AsyncTask, doInBackground runs on a worker thread and onPostExecute runs on the main
     * thread with its return value. The Context is held through a WeakReference, so the task does
     * not keep it alive. The callback is called without a null check, so cb must not be null.
     */
    public static class ThemeImageDownloader extends AsyncTask<LapaItem, String, String[]>
    {
        public interface ResultCallback
        {
            void onResult(int result, String msg);
        }

        public ResultCallback callback = null;

        public ThemeImageDownloader(Context context, ResultCallback cb)
        {
            contextRef = new WeakReference<>(context);
            callback = cb;
        }

        public WeakReference<Context> contextRef;

        /**
         * Returns {folder, zip path}, or {"DOWNLOAD_PROBLEMS", folder} after any exception. If the
         * images entry is missing or is not a URL, both slots stay null and onPostExecute reports
         * RESULT_EMPTY. If the zip is already in the folder, the download is skipped.
         */
        @Override
        public String[] doInBackground(LapaItem... lapaData)
        {
            String[] dirs = new String[2];
            String testFile = lapaData[0].theme.imageUrls.get("images");

            // Patterns.WEB_URL has to match the whole string, so text with extra characters around
            // a URL is treated as missing.
            if (testFile != null && !testFile.isEmpty() && Patterns.WEB_URL.matcher(testFile).matches())
            {
                try
                    {
                    if (contextRef != null && contextRef.get() != null)
                    {
                        if (contextRef.get().getExternalCacheDir() != null)
                        {
                            // For theme id 7, name Sea and version 3 this gives
                            // <cache>/AppThemesImages/7_Sea_3, and the zip below becomes
                            // 7_Sea_3/7_Sea_3Zip. Without an external cache dir, dirs[0] stays
                            // null; new File(null) then throws NullPointerException, and the
                            // result is DOWNLOAD_PROBLEMS with a null folder.
                            dirs[0] = contextRef.get().getExternalCacheDir().getAbsolutePath()
                                    + "/AppThemesImages/" + lapaData[0].theme.id
                                    + "_" + lapaData[0].theme.name + "_" + lapaData[0].theme.version;
                        }
                    }


                    dirs[1] = dirs[0] + "/" + lapaData[0].theme.id + "_" + lapaData[0].theme.name
                            + "_" + lapaData[0].theme.version + "Zip";

                    File imagesDir = new File(dirs[0]);
                    // A missing folder means this version is not cached yet. Folders whose names
                    // start with the same id_name_ prefix, such as 7_Sea_2, have their files
                    // deleted and are then deleted themselves before the new folder is made.
                    if (!imagesDir.exists())
                        {
                        // remove the images of other versions of the same theme
                        File themesImagesDir = new File(contextRef.get().getExternalCacheDir().getAbsolutePath()
                                + "/AppThemesImages");
                        File[] themesImagesEntry = themesImagesDir.listFiles();

                        if (themesImagesEntry != null)
                        {
                            for (File file : themesImagesEntry)
                            {
                                if (file.exists())
                                {
                                    if (file.getName().startsWith(lapaData[0].theme.id + "_" + lapaData[0].theme.name + "_"))
                                    {
                                        File[] toDelete = file.listFiles();

                                        for (File fd : toDelete)
                                        {
                                            if (fd.exists())
                                            {
                                                fd.delete();
                                            }
                                        }

                                        file.delete();
                                    }
                                }
                            }
                        }

                        imagesDir.mkdirs();
                    } else
                    {
                        // When both the folder and the zip are present, the cached zip is returned
                        // without a network check.
                        File Zip = new File(dirs[1]);
                        if (Zip.isFile())
                        {
                            return dirs;
                        }
                    }
                        // Without a connection nothing is downloaded, but the paths are still
                        // returned. extractImages then fails on the missing zip, and
                        // onPostExecute, finding no network, reports RESULT_NO_NETWORK.
                        if (NetworkUtils.isConnected(contextRef.get()))
                        {
                            DownloadDialogs.show(true, false, false, true
                                    , contextRef.get().getResources().getString(R.string.theme_downloading)
                                    , contextRef.get().getResources().getString(R.string.string_g_wait_a_few_moments), EMPTY, contextRef.get());

                            int count;
                            URL url = new URL(testFile);
                            URLConnection conection = url.openConnection();
                            conection.connect();
                            int lenghtOfFile = conection.getContentLength();
                            InputStream input = new BufferedInputStream(url.openStream());
                            OutputStream output = new FileOutputStream(dirs[1]);

                            byte data[] = new byte[2048];

                            long total = 0;

                            while ((count = input.read(data)) != -1)
                            {
                                total += count;
                                // Percentage of the declared length; for example, 512 of 2048
                                // bytes gives 25. getContentLength returns -1 when the length is
                                // unknown, which makes the value negative, and a length of 0
                                // throws ArithmeticException, which is handled as a download
                                // problem.
                                DownloadDialogs.setProgress((int) ((total * 100) / lenghtOfFile));
                                output.write(data, 0, count);
                            }

                            output.flush();
                            output.close();
                            input.close();

                            return dirs;
                        }
                }
                catch (Exception e)
                {
                    // Any exception, from URL parsing to writing the zip, is reported by
                    // onPostExecute as RESULT_DOWNLOAD_ERROR with the folder path.
                    return new String[]{"DOWNLOAD_PROBLEMS", dirs[0]};
                }
            }

            return dirs;
        }

        @Override
        public void onProgressUpdate(String... progress)
        {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String... dir)
        {
            super.onPostExecute(dir);

            // This is the marker set by the catch in doInBackground; dir[1] then holds the folder
            // path, or null.
            if (dir[0] != null && dir[0].equals("DOWNLOAD_PROBLEMS"))
            {
                callback.onResult(RESULT_DOWNLOAD_ERROR, dir[1]);
            }
            else
            {
                // dir[0] is null when the theme has no usable images URL, and that case is
                // reported as RESULT_EMPTY.
                if (dir[0] != null && !dir[0].isEmpty())
                {
                    boolean result = extractImages(dir, contextRef.get());
                    if (!result)
                    {
                        // A failed extraction is split by checking the network at this moment:
                        // offline gives RESULT_NO_NETWORK, and otherwise, for example with a
                        // corrupt or non-zip download, the result is RESULT_FAILED.
                        if (!NetworkUtils.isConnected(contextRef.get()))
                        {
                            callback.onResult(RESULT_NO_NETWORK, dir[0]);
                        }
                        else
                        {
                            callback.onResult(RESULT_FAILED, dir[0]);
                        }
                    }
                    else
                    {
                        callback.onResult(RESULT_SUCCESS, dir[0]);
                    }
                }
                else
                {
                    callback.onResult(RESULT_EMPTY, dir[0]);
                }
            }
        }

    }

}
