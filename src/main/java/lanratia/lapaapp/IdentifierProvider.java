package lanratia.lapaapp;

/** Provides a string identifier. */
public interface IdentifierProvider {
  /**
   * May return null, so callers must handle a missing identifier.
   */
  @Nullable2
  String getIdentifier();
}
