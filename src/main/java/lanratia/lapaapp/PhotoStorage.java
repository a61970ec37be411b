/*
 * Shares the storage credentials between the thread that receives them and the worker threads that
 * need them. setCredentials publishes them under a common lock and wakes every waiter. Each
 * storage call first goes through client(), which blocks until the credentials exist or 15000 ms
 * pass. Each call then builds a new S3 client and works on the bucket current at that moment.
 */
package lanratia.lapaapp;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

/**
 * The lapas' photos in the S3 photo store: the photo under its name (AppState.photoFileName of the
 * lapa) and its thumbnail under "t_" + name. The user's credentials and bucket come from
 * LapaApp/subscribeStorage (StorageCallback, PhotoDownloader); the client is PhotoDownloader's.
 * Called off the main thread: a call waits a while for the credentials.
 */
public class PhotoStorage {
    private static final long CREDENTIALS_WAIT_MS = 15000;
    /**
     * Guards the static credentials while they are written and checked, and is the monitor that
     * waiting client() calls sleep on.
     */
    private static final Object lock = new Object();

    /**
     * The credentials and bucket of subscribeStorage's reply; the keys are also stored, encrypted
     * under the storage key, for the next start (LapaApplication.startApp reads them back).
     */
    public static void setCredentials(Context context, String accessKey, String secretKey, String bucketName) {
        // Writing under the lock and calling notifyAll wakes every client() call blocked in wait
        // so it can recheck the keys.
        synchronized (lock) {
            AppState.s3AccessKey = accessKey;
            AppState.s3SecretKey = secretKey;
            PhotoDownloader.bucket = bucketName;
            lock.notifyAll();
        }
        // A null context skips only the saving to preferences; the in-memory credentials are
        // already set.
        if (context != null) {
            context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                    .putString("s3_access_key", CryptoUtils.encrypt(accessKey))
                    .putString("s3_secret_key", CryptoUtils.encrypt(secretKey)).apply();
        }
    }

    private static AmazonS3Client client() throws InterruptedException {
        synchronized (lock) {
            // The deadline is fixed once, so spurious wakeups or notifies that leave the keys
            // missing only shorten the remaining wait.
            long end = System.currentTimeMillis() + CREDENTIALS_WAIT_MS;
            while ((AppState.s3AccessKey == null || AppState.s3SecretKey == null) && System.currentTimeMillis() < end) {
                // Math.max(1, ...) matters because wait(0) would wait with no timeout; if the
                // deadline has just passed, this waits 1 ms, and then the loop ends.
                lock.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            // Still missing after 15000 ms raises IllegalStateException to the caller instead of
            // building a client with null keys.
            if (AppState.s3AccessKey == null || AppState.s3SecretKey == null) {
                throw new IllegalStateException("no photo storage credentials");
            }
        }
        // Built outside the lock; s3Client reads the static keys again itself.
        return PhotoDownloader.s3Client();
    }

    /** Stores the thumbnail, then the photo; returns the photo's ETag. */
    public static String uploadPhoto(Context context, File photo, File thumbnail, String name) throws Exception {
        AmazonS3Client s3 = client();
        // The thumbnail goes up first, so if the photo's put throws, a thumbnail can exist without
        // its photo.
        s3.putObject(PhotoDownloader.bucket, "t_" + name, thumbnail);
        return s3.putObject(PhotoDownloader.bucket, name, photo).getETag();
    }

    /** When the stored photo was last written (ms). */
    public static Long getPhotoDate(Context context, String name) throws Exception {
        // Converts the object's last-modified Date to milliseconds since the epoch; a missing
        // object makes getObjectMetadata throw.
        return client().getObjectMetadata(PhotoDownloader.bucket, name).getLastModified().getTime();
    }

    /** Removes the photo and its thumbnail; returns the photo's name. */
    public static String deletePhoto(Context context, String name) throws Exception {
        AmazonS3Client s3 = client();
        // The photo is deleted before its thumbnail; if the second delete throws, the thumbnail is
        // left behind.
        s3.deleteObject(PhotoDownloader.bucket, name);
        s3.deleteObject(PhotoDownloader.bucket, "t_" + name);
        return name;
    }
}
