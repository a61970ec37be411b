/*
 * Opens a named asset from an AssetManager as an InputStream and closes it afterwards, supplying
 * the stream-specific steps to AssetDataFetcher, which is given the manager and path.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamLoader extends AssetDataFetcher<InputStream> {

  public AssetStreamLoader(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }

  @Override
  public InputStream loadData(AssetManager assetManager, String path) throws IOException {
    return assetManager.open(path);
  }

  @Override
  public void closeData(InputStream inputStream) throws IOException {
    inputStream.close();
  }

  @NonNull
  @Override
  public Class<InputStream> getDataClass() {
    // Reports InputStream as the type of data this fetcher produces.
    return InputStream.class;
  }
}
