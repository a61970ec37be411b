/*
 * Wraps a zip stream and a cache key so that building the composition with
 * CompositionFactory.fromZipStream happens only when call runs.
 */
package lanratia.lapaapp;

import com.airbnb.lottie.LottieResult;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

public final class ZipCompositionCallable implements Callable<LottieResult<Composition>> {
  public final ZipInputStream stream;
  public final String cacheKey;

  public ZipCompositionCallable(ZipInputStream input, String cacheKey) {
    stream = input;
    this.cacheKey = cacheKey;
  }

  @Override
  public LottieResult<Composition> call() {
    return CompositionFactory.fromZipStream(stream, cacheKey);
  }
}
