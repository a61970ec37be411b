/*
 * One shared instance whose three executors are created with it; the inline one keeps a nesting
 * count per thread.
 */
package lanratia.lapaapp;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The executors tasks run on: bolts' background pool, one scheduler for delays, and an executor
 * that runs on the calling thread until continuations nest MAX_DEPTH deep, then hands over to the
 * background pool so that long chains cannot overflow the stack.
 */
public final class TaskExecutors {
    public static final TaskExecutors INSTANCE = new TaskExecutors();
    public static final int MAX_DEPTH = 15;

    public final ExecutorService background = bolts.Task.BACKGROUND_EXECUTOR;
    /**
     * One thread, so delayed commands run one at a time.
     */
    public final ScheduledExecutorService scheduled = Executors.newSingleThreadScheduledExecutor();
    public final Executor immediate = new Executor() {
        private final ThreadLocal<Integer> depth = new ThreadLocal<>();

        @Override
        public void execute(Runnable command) {
            Integer current = depth.get();
            // A thread's first call finds no count and starts at 0; levels 0 to 14 run inline, so
            // the sixteenth nested call goes to the pool.
            int level = current == null ? 0 : current;
            if (level >= MAX_DEPTH) {
                background.execute(command);
                return;
            }
            depth.set(level + 1);
            try {
                command.run();
            } finally {
                // Restored in finally so a throwing command does not leave the count raised for
                // later calls on this thread.
                depth.set(level);
            }
        }
    };
}
