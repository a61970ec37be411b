/*
 * Declares only the Opener contract; open reports a missing file with FileNotFoundException and
 * close may fail with IOException, so callers must handle both.
 */
package lanratia.lapaapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads data of one kind from a file, through an {@link Opener} for that kind.
 */
public class LocalFileLoader {

    /** open opens the file as T, close closes what it opened, getDataClass names the data class. */
    public interface Opener<T> {
        T open(File file) throws FileNotFoundException;

        void close(T data) throws IOException;

        Class<T> getDataClass();
    }
}
