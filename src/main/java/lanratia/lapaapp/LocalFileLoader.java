package lanratia.lapaapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads data of one kind from a file, through an {@link Opener} for that kind.
 */
public class LocalFileLoader {

    /** a(File) opens the file as T, a(T) closes what it opened, a() names the data class. */
    public interface Opener<T> {
        T a(File file) throws FileNotFoundException;

        void a(T data) throws IOException;

        Class<T> a();
    }
}
