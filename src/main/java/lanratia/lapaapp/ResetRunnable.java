/*
 * Clears the task's current task while holding its monitor, then calls sort outside that lock.
 */
package lanratia.lapaapp;

public class ResetRunnable implements Runnable {

  public final LapaServiceTask task;

  public ResetRunnable(LapaServiceTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    synchronized (LapaServiceTask.getMonitor(task)) {
      LapaServiceTask.setTask(task, null);
    }
    task.sort();
  }

}
