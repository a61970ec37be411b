/*
 * Declares only the reader calls that base-typed parsers need. Options builds the library's name
 * options once, at construction, so each selectName call can match names without rebuilding them.
 */
package lanratia.lapaapp;

/**
 * The animation parsers' JSON reader as its base type: every reader is a {@link JsonReader}; the
 * rectangle shape parser takes readers by this type.
 */
public abstract class JsonReaderBase {

    public abstract boolean hasNext();

    public abstract boolean nextBoolean();

    public abstract String nextString();

    public abstract void skipValue();

    /** Index of the next member's name in {@code names}, or -1 when it is not there. */
    public abstract int selectName(Options names);

    /** A fixed list of member names that selectName matches by index. */
    public static class Options {
        /**
         * Package-private so that JsonReader.selectName can pass it straight to the wrapped
         * library reader.
         */
        final com.airbnb.lottie.parser.moshi.JsonReader.Options options;

        Options(String... names) {
            options = com.airbnb.lottie.parser.moshi.JsonReader.Options.of(names);
        }

        public static Options of(String... names) {
            return new Options(names);
        }
    }
}
