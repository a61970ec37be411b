/*
 * execute is the entry point. It filters out lapas without a photo, a context that has been
 * collected, or an id already fetched. It then downloads at once or first asks the server for
 * storage credentials. download reads the context again and builds a new S3 client from AppState's
 * static keys for each transfer. It hands the transfer to TransferUtility, with a
 * PhotoDownloadListener that gets this downloader and the target file. The static accessors give
 * other classes the context, the downloader and the file name.
 */
package lanratia.lapaapp;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import org.json.JSONArray;

import java.io.File;
import java.lang.ref.WeakReference;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * Fetches a lapa's photo from the photo store (S3, object AppState.photoFileName(bluetooth id))
 * into AppState.photoDirectory; PhotoDownloadListener then writes the masked copy ("c_") the home
 * tiles show and tells Home (ACTION_PHOTO_DOWNLOADED). A photo fetched once in this session is not
 * fetched again unless ApiServices.downloadPhoto asks. Without the store's credentials they are
 * asked for first (subscribeStorage).
 */
public class PhotoDownloader {
    /** The store's bucket, as subscribeStorage names it. */
    public static String bucket = "lapa-photos";

    /**
     * A weak reference, so a pending download does not keep the context alive; each step re-reads
     * it and gives up if it is gone.
     */
    public final WeakReference<Context> context;
    public final LapaItem lapa;
    public final String fileName;
    public final int photoId;
    /**
     * Set true once execute passes its checks; in this class it goes back to false only when the
     * credential request fails or returns fewer than three entries.
     */
    public boolean downloading;

    public PhotoDownloader(Context context, LapaItem lapa) {
        this.context = new WeakReference<>(context);
        this.lapa = lapa;
        this.fileName = AppState.photoFileName(lapa.key);
        this.photoId = lapa.id;
    }

    public static WeakReference<Context> contextRef(PhotoDownloader downloader) {
        return downloader.context;
    }

    /**
     * Returns the downloader it is given, unchanged.
     */
    public static PhotoDownloader photoOf(PhotoDownloader downloader) {
        return downloader;
    }

    public static String fileNameOf(PhotoDownloader downloader) {
        return downloader.fileName;
    }

    public void execute() {
        // The downloaded set is keyed by the id as a string, so id 42 is looked up as "42";
        // Boolean.TRUE.equals treats a missing entry (null) as not yet downloaded.
        if (!lapa.hasPhoto || context.get() == null || Boolean.TRUE.equals(AppState.downloadedPhotos.get(photoId + ""))) {
            return;
        }
        downloading = true;
        // Both keys present means credentials are already known, so the transfer starts at once;
        // if they are missing and Api.instance is null, nothing is fetched.
        if (AppState.s3AccessKey != null && AppState.s3SecretKey != null) {
            download();
        } else if (Api.instance != null) {
            Api.instance.storage.client.subscribe(new Api.ResponseListener() {
                @Override
                public void onSuccess(JSONArray response) {
                    // The reply is read by position as access key, secret key and bucket, the
                    // order setCredentials takes them; any shorter reply is dropped.
                    if (response.length() < 3) {
                        downloading = false;
                        return;
                    }
                    // The context may have been collected while waiting for the reply;
                    // setCredentials then only skips saving the keys, and download returns early.
                    PhotoStorage.setCredentials(context.get(), response.optString(0), response.optString(1), response.optString(2));
                    download();
                }

                @Override
                public void onError(String message) {
                    downloading = false;
                    AppLogger.logger.debug("Lapa - PhotoDownloader subscribe onError %s", message);
                }
            });
        }
    }

    private void download() {
        // Checked again because download can run later, from the subscribe reply.
        Context appContext = context.get();
        if (appContext == null) {
            return;
        }
        File file = new File(AppState.photoDirectory, fileName);
        // A new TransferUtility and client are built on each call, so changed credentials or a
        // changed bucket apply to the next download.
        TransferUtility.builder().context(appContext).s3Client(s3Client()).build()
                .download(bucket, fileName, file, new PhotoDownloadListener(this, file));
    }

    /** A client of the photo store: setting lapa.s3.url (default AWS), path-style, us-east-1. */
    public static AmazonS3Client s3Client() {
        // Reads the static credentials at call time, so a client built before setCredentials keeps
        // the old keys.
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(AppState.s3AccessKey, AppState.s3SecretKey),
                Region.getRegion(Regions.US_EAST_1));
        // The endpoint can be replaced through the lapa.s3.url system property; path-style access
        // puts the bucket in the URL path rather than the host name.
        client.setEndpoint(System.getProperty("lapa.s3.url", "https://s3.amazonaws.com"));
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return client;
    }
}
