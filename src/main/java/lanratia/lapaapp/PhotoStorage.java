package lanratia.lapaapp;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;

/**
 * The lapas' photos in the S3 photo store: the photo under its name (AppState.photoFileName of the
 * lapa) and its thumbnail under "t_" + name. The user's credentials and bucket come from
 * LapaApp/subscribeStorage (StorageCallback); the store is the setting lapa.s3.url (path-style,
 * region us-east-1). Called off the main thread: a call waits a while for the credentials.
 */
public class PhotoStorage {
    public static final String DEFAULT_URL = "https://s3.amazonaws.com";
    private static final long CREDENTIALS_WAIT_MS = 15000;
    private static final Object lock = new Object();
    public static String bucket;

    public static void setCredentials(String accessKey, String secretKey, String bucketName) {
        synchronized (lock) {
            AppState.s3AccessKey = accessKey;
            AppState.s3SecretKey = secretKey;
            bucket = bucketName;
            lock.notifyAll();
        }
    }

    private static AmazonS3Client client() throws InterruptedException {
        synchronized (lock) {
            long end = System.currentTimeMillis() + CREDENTIALS_WAIT_MS;
            while ((AppState.s3AccessKey == null || AppState.s3SecretKey == null || bucket == null) && System.currentTimeMillis() < end) {
                lock.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            if (AppState.s3AccessKey == null || AppState.s3SecretKey == null || bucket == null) {
                throw new IllegalStateException("no photo storage credentials");
            }
        }
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(AppState.s3AccessKey, AppState.s3SecretKey),
                Region.getRegion(Regions.US_EAST_1));
        s3.setEndpoint(System.getProperty("lapa.s3.url", DEFAULT_URL));
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return s3;
    }

    /** Stores the thumbnail, then the photo; returns the photo's ETag. */
    public static String uploadPhoto(Context context, File photo, File thumbnail, String name) throws Exception {
        AmazonS3Client s3 = client();
        s3.putObject(bucket, "t_" + name, thumbnail);
        return s3.putObject(bucket, name, photo).getETag();
    }

    /** When the stored photo was last written (ms). */
    public static Long getPhotoDate(Context context, String name) throws Exception {
        return client().getObjectMetadata(bucket, name).getLastModified().getTime();
    }

    /** Removes the photo and its thumbnail; returns the photo's name. */
    public static String deletePhoto(Context context, String name) throws Exception {
        AmazonS3Client s3 = client();
        s3.deleteObject(bucket, name);
        s3.deleteObject(bucket, "t_" + name);
        return name;
    }
}
