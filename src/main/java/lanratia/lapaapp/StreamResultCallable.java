/*
 * Bundles a stream with its cache key so composition parsing can be handed to an executor as a
 * Callable.
 */
package lanratia.lapaapp;

import com.airbnb.lottie.LottieResult;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Parses the stream with CompositionFactory.parseStreamSync on whichever thread calls call().
 */
public final class StreamResultCallable implements Callable<LottieResult<Composition>> {
    public final InputStream stream;
    public final String cacheKey;

    public StreamResultCallable(InputStream stream, String cacheKey) {
        this.stream = stream;
        this.cacheKey = cacheKey;
    }

    @Override
    public LottieResult<Composition> call() {
        return CompositionFactory.parseStreamSync(stream, cacheKey);
    }
}
