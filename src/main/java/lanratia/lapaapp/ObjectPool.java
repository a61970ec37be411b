/*
 * Keeps up to MAX_SIZE spare Poolable objects in a FIFO queue: acquire reuses the oldest spare or
 * calls the subclass's create, and release drops objects once the queue is full.
 */
package lanratia.lapaapp;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class ObjectPool<T extends Poolable>
{
    public static final int MAX_SIZE = 20;

    public final Queue<T> pool;

    public ObjectPool()
    {
        pool = new ArrayDeque<>(MAX_SIZE);
    }

    public void release(T linker)
    {
        if (pool.size() < MAX_SIZE)
        {
            pool.offer(linker);
        }
    }

    public T acquire()
    {
        T instance = pool.poll();
        return instance != null ? instance : create();
    }

    public abstract T create();
}
