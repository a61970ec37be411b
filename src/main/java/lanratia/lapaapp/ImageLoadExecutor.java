/*
 * Forwards every execute call to the wrapped ExecutorService. The static factories choose their
 * thread counts from availableProcessors at the moment each one is called.
 */
package lanratia.lapaapp;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An executor of the image loader: the disk cache one reads and writes the disk cache on one thread,
 * the source one fetches on up to four threads, the unlimited one on as many as needed, and the
 * animation one decodes animations on one or two.
 */
public final class ImageLoadExecutor implements Executor {
    /**
     * Public so the underlying service can be reached, since the wrapper itself offers no
     * shutdown.
     */
    public final ExecutorService delegate;

    public ImageLoadExecutor(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    public static ImageLoadExecutor newAnimationExecutor() {
        // Example: eight processors give two threads, and two processors give one.
        return new ImageLoadExecutor(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() >= 4 ? 2 : 1));
    }

    public static ImageLoadExecutor newSourceExecutor() {
        // Example: two processors give two threads, and eight give four.
        return new ImageLoadExecutor(Executors.newFixedThreadPool(Math.min(4, Runtime.getRuntime().availableProcessors())));
    }

    public static ImageLoadExecutor newDiskCacheExecutor() {
        return new ImageLoadExecutor(Executors.newSingleThreadExecutor());
    }

    public static ImageLoadExecutor newUnlimitedSourceExecutor() {
        return new ImageLoadExecutor(Executors.newCachedThreadPool());
    }
}
