/*
 * A list kept in natural order and guarded by its own monitor. sort holds that monitor while
 * sorting, and the static accessors let other code lock the same monitor and set or clear the
 * pending task.
 */
package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entries kept in order, with the pending task that will re-sort them (a {@link ResetRunnable}
 * clears it under the monitor, then sorts).
 */
public class LapaServiceTask<T extends Comparable<? super T>> {
    public final Object monitor = new Object();
    public final List<T> entries = new ArrayList<>();
    public Runnable task;

    public static Object getMonitor(LapaServiceTask<?> serviceTask) {
        return serviceTask.monitor;
    }

    public static void setTask(LapaServiceTask<?> serviceTask, Runnable task) {
        serviceTask.task = task;
    }

    public void sort() {
        synchronized (monitor) {
            // Sorts by natural order; Collections.sort is stable, so equal entries keep their
            // relative order.
            Collections.sort(entries);
        }
    }
}
