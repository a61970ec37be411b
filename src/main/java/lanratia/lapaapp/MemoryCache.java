package lanratia.lapaapp;

/**
 * The in-memory cache of loaded resources.
 */
public interface MemoryCache {
}
