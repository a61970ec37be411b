package lanratia.lapaapp;

/**
 * Empty marker interface, restricted to library scope; it declares no methods.
 */
@RestrictedApi(RestrictedApi.Scope.LIBRARY)
public interface LibraryMarker {}
