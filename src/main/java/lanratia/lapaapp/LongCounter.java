/*
 * Holds one AtomicLong counter, starting at zero.
 */
package lanratia.lapaapp;

import java.util.concurrent.atomic.AtomicLong;

public class LongCounter extends LongCounterBase {
    public final AtomicLong counter = new AtomicLong();
}
