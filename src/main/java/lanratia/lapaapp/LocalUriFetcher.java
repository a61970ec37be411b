package lanratia.lapaapp;

import androidx.annotation.NonNull;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A base class for {@link DataFetcher} instances that load data from content providers based on Uris.
 *
 * @param <T> The type of the data will be obtained from the content provider.
 */
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {

  public static final String TAG = "LocalUriFetcher";
  public final Uri uri;
  public final ContentResolver contentResolver;
  public T data;

  public LocalUriFetcher(ContentResolver contentResolver, Uri uri) {
    this.contentResolver = contentResolver;
    this.uri = uri;
  }

  /**
   * Try to open the resource.
   */
  public abstract T openResource(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

  /**
   * Close the resource.
   */
  public abstract void closeResource(T data) throws IOException;

  /** Opens the resource and hands it, or the failure, to the callback. */
  @Override
  public final void loadData(@NonNull LoadPriority priority, @NonNull DataCallback<? super T> callback) {
    // Only FileNotFoundException is reported to onLoadFailed. The opened resource is kept in data
    // so that cleanup can close it.
    try {
      data = openResource(uri, contentResolver);
      callback.onDataReady(data);
    } catch (FileNotFoundException e) {
      Log.isLoggable(TAG, Log.DEBUG);
      callback.onLoadFailed(e);
    }
  }

  /**
   * Closes the resource opened by loadData, if there is one; a failure while closing is ignored.
   */
  @Override
  public void cleanup() {
    if (data != null) {
      try {
        closeResource(data);
      } catch (IOException e) {
        // Ignored.
      }
    }
  }

  /**
   * Opening finishes inside loadData, so there is nothing in progress to cancel.
   */
  @Override
  public void cancel() {
    // Do nothing.
  }

  @NonNull
  @Override
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }

}
