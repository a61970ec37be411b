/*
 * Empty marker interface whose annotation restricts its use to its own library.
 */
package lanratia.lapaapp;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public interface LibraryMarker2 { }
