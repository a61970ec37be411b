/*
 * A callback with no arguments, for the case where a saved lapa is public.
 */
package lanratia.lapaapp;

/** Told when a saved lapa of the user's is public (LapaService.publicListener). */
public interface PublicLapaListener {
    void onLapaPublished();
}
