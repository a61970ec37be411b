package lanratia.lapaapp;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An executor of the image loader: d() reads and writes the disk cache on one thread, c() fetches
 * sources on up to four threads, e() on as many as needed, b() decodes animations on one or two.
 */
public final class eB implements Executor {
    public final ExecutorService delegate;

    public eB(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    public static eB b() {
        return new eB(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() >= 4 ? 2 : 1));
    }

    public static eB c() {
        return new eB(Executors.newFixedThreadPool(Math.min(4, Runtime.getRuntime().availableProcessors())));
    }

    public static eB d() {
        return new eB(Executors.newSingleThreadExecutor());
    }

    public static eB e() {
        return new eB(Executors.newCachedThreadPool());
    }
}
