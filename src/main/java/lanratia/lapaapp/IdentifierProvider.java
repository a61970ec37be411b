package lanratia.lapaapp;

import androidx.annotation.Nullable;

/** Provides a string identifier. */
public interface IdentifierProvider {
  /**
   * May return null, so callers must handle a missing identifier.
   */
  @Nullable
  String getIdentifier();
}
