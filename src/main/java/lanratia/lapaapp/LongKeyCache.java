/*
 * Adds only a constructor; initialCapacity is handed to LongSparseArray, which grows past it as
 * keys are added.
 */
package lanratia.lapaapp;

import androidx.collection.LongSparseArray;

/** Values kept by a long key (a sparse array of AndroidX collections). */
public class LongKeyCache<E> extends LongSparseArray<E> {
    public LongKeyCache(int initialCapacity) {
        super(initialCapacity);
    }
}
