/*
 * then receives the finished task and returns this step's own result; it may throw any Exception.
 */
package lanratia.lapaapp;

/**
 * A step run once a {@link Task} has finished, with that task as input.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
