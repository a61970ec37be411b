/*
 * Puts one Volley request into the dispatcher's queue when run. If put is interrupted, the request
 * is not inserted and the thread's interrupt flag is set again.
 */
package lanratia.lapaapp;

public class QueueInsertTask implements Runnable {
    public final RequestDispatcher queue;
    public final com.android.volley.Request<?> request;

    public QueueInsertTask(RequestDispatcher queue, com.android.volley.Request<?> request) {
        this.queue = queue;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            RequestDispatcher.getQueue(queue).put(request);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
