/*
 * Adds to CountingBaseParent an atomic integer counter that starts at zero.
 */
package lanratia.lapaapp;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingBase extends CountingBaseParent {
    public final AtomicInteger counter = new AtomicInteger();
}
