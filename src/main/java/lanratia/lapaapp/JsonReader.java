/*
 * Wraps the Lottie moshi JsonReader over an Okio buffer of the stream and routes every call
 * through read, so the library's checked IOExceptions become unchecked IllegalStateExceptions that
 * carry the path where reading stopped. Parsers call the begin/end, peek, selectName and next
 * methods in document order, exactly as they would on the library reader. The local Token enum
 * mirrors the library's token names so that peek can translate by name.
 */
package lanratia.lapaapp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import okio.Okio;

/**
 * Reads the JSON of an animation token by token. The tokenizing is handed on to the Lottie
 * library's reader; a malformed document surfaces as an IllegalStateException.
 */
public class JsonReader extends JsonReaderBase implements Closeable {

    public enum Token {
        BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL,
        END_DOCUMENT
    }

    /** Member names matched by index: {@code of("nm", "ty")} makes "nm" 0 and "ty" 1. */
    public static final class Options extends JsonReaderBase.Options {
        Options(String... names) {
            super(names);
        }

        public static Options of(String... names) {
            return new Options(names);
        }
    }

    /**
     * A single call on the wrapped reader that may throw IOException; steps for void calls return
     * null.
     */
    private interface Step<T> {
        T run() throws IOException;
    }

    private final com.airbnb.lottie.parser.moshi.JsonReader in;

    public JsonReader(InputStream stream) {
        in = com.airbnb.lottie.parser.moshi.JsonReader.of(Okio.buffer(Okio.source(stream)));
    }

    /**
     * Runs one step; an IOException is rethrown with the reader's current path, so callers need no
     * throws clause.
     */
    private <T> T read(Step<T> step) {
        try {
            return step.run();
        } catch (IOException e) {
            throw new IllegalStateException("Malformed animation JSON at " + in.getPath(), e);
        }
    }

    public void beginArray() {
        read(() -> { in.beginArray(); return null; });
    }

    public void endArray() {
        read(() -> { in.endArray(); return null; });
    }

    public void beginObject() {
        read(() -> { in.beginObject(); return null; });
    }

    public void endObject() {
        read(() -> { in.endObject(); return null; });
    }

    @Override
    public boolean hasNext() {
        return read(in::hasNext);
    }

    public Token peek() {
        // Converts by constant name, so every library token needs a Token constant of the same
        // name, or valueOf throws IllegalArgumentException.
        return Token.valueOf(read(in::peek).name());
    }

    @Override
    public int selectName(JsonReaderBase.Options names) {
        // Accepts any JsonReaderBase.Options, since both option types hold the library's prebuilt
        // options in the same field.
        return read(() -> in.selectName(names.options));
    }

    public void skipName() {
        read(() -> { in.skipName(); return null; });
    }

    @Override
    public String nextString() {
        return read(in::nextString);
    }

    @Override
    public boolean nextBoolean() {
        return read(in::nextBoolean);
    }

    public double nextDouble() {
        return read(in::nextDouble);
    }

    public int nextInt() {
        return read(in::nextInt);
    }

    @Override
    public void skipValue() {
        read(() -> { in.skipValue(); return null; });
    }

    @Override
    public void close() {
        // Closing goes through read as well, so a failing close surfaces as IllegalStateException
        // and not as IOException.
        read(() -> { in.close(); return null; });
    }
}
