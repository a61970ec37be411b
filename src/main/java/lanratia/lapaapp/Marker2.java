package lanratia.lapaapp;

import androidx.annotation.RestrictTo;

/**
 * Empty marker interface.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Marker2 { }
