/*
 * Loads an asset through the subclass's loadData(assets, path) on the calling thread and passes
 * either the value or the IOException to the callback. The loaded value is kept in data so that
 * cleanup can later hand it to the subclass's closeData.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

public abstract class AssetDataFetcher<T> implements DataFetcher<T> {
  public static final String TAG = "AssetPathFetcher";
  public final String assetPath;
  public final AssetManager assets;
  public T data;

  public AssetDataFetcher(AssetManager assets, String assetPath) {
    this.assets = assets;
    this.assetPath = assetPath;
  }

  @Override
  public void loadData(@NonNull LoadPriority priority, @NonNull DataCallback<? super T> callback) {
    try {
      data = loadData(assets, assetPath);
    } catch (IOException e) {
      Log.isLoggable(TAG, Log.DEBUG);
      callback.onLoadFailed(e);
      return;
    }
    callback.onDataReady(data);
  }

  @Override
  public void cleanup() {
    // Before any successful load data is still null, so there is nothing to close.
    if (data == null) {
      return;
    }
    try {
      closeData(data);
    } catch (IOException e) {
      // Ignored.
    }
  }

  @Override
  public void cancel() {
    // Do nothing.
  }

  @NonNull
  @Override
  public DataSource getDataSource() {
    // Asset contents are reported to callers as a local data source.
    return DataSource.LOCAL;
  }

  public abstract T loadData(AssetManager assets, String path) throws IOException;

  public abstract void closeData(T data) throws IOException;
}
