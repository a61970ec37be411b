package lanratia.lapaapp;

import com.airbnb.lottie.model.MutablePair;

/** A reusable two-part map key, equal by its parts (the Lottie library's mutable pair). */
public class LookupKey<T> extends MutablePair<T> {
}
