package lanratia.lapaapp;

/**
 * Empty marker interface.
 */
@UsageRestriction(UsageRestriction.Scope.LIBRARY)
public interface Marker2 { }
