/*
 * After the combined task finishes, collects each task's result into a new list.
 */
package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Once all tasks succeeded, gives their results in the order of the collection.
 */
public class ResultsContinuation<TResult> implements Continuation<Void, List<TResult>> {
    public final Collection<? extends Task<TResult>> tasks;

    public ResultsContinuation(Collection<? extends Task<TResult>> tasks) {
        this.tasks = tasks;
    }

    /**
     * The incoming task is ignored: results are read from the stored tasks, which must all have
     * finished, and a task listed twice gives its result twice.
     */
    @Override
    public List<TResult> then(Task<Void> task) {
        List<TResult> results = new ArrayList<>();
        for (Task<TResult> each : tasks) {
            results.add(each.getResult());
        }
        return results;
    }
}
