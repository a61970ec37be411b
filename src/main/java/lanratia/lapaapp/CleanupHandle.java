/*
 * Holds a task until release() is called. If a task is still held when the handle is garbage
 * collected, its error is wrapped and passed to Task's unobserved-exception handler, if one is
 * set.
 */
package lanratia.lapaapp;

public class CleanupHandle {

    public Task<?> target;

    public CleanupHandle(Task<?> target) {
        this.target = target;
    }

    public void release() {
        this.target = null;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // A released handle reports nothing.
            if (target != null) {
                Task.UnobservedExceptionHandler unobservedExceptionHandler = Task.unobservedExceptionHandler;
                if (unobservedExceptionHandler != null) {
                    unobservedExceptionHandler.onUnobservedException(target, new WrapperException(target.getError()));
                }
            }
        } finally {
            super.finalize();
        }
    }
}
