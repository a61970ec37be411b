/*
 * Adapts a BackgroundTask to Runnable by calling its execute method when run.
 */
package lanratia.lapaapp;

public class TaskRunnable implements Runnable {

    public final BackgroundTask task;

    public TaskRunnable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.execute();
    }
}
