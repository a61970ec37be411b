package lanratia.lapaapp;

/**
 * Marker interface with no members; only its annotation matters.
 */
@P({P.a.LIBRARY})
public interface LibraryMarker2 { }
