/*
 * Declares an empty marker interface restricted to use within its own library.
 */
package lanratia.lapaapp;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LibraryMarker {}
