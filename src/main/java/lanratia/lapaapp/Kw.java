package lanratia.lapaapp;

import com.airbnb.lottie.parser.moshi.JsonReader.Options;

/**
 * The animation parsers' JSON reader under its short name: every reader is a {@link JsonReader},
 * and this type carries the short member names that the rectangle shape parser calls.
 */
public abstract class Kw {

    public abstract boolean hasNext();

    public abstract boolean nextBoolean();

    public abstract String nextString();

    public abstract void skipValue();

    /** Index of the next member's name in {@code names}, or -1 when it is not there. */
    public abstract int selectName(a names);

    public boolean x() {
        return hasNext();
    }

    public boolean y() {
        return nextBoolean();
    }

    public String C() {
        return nextString();
    }

    public void E() {
        skipValue();
    }

    public int a(a names) {
        return selectName(names);
    }

    /** A fixed list of member names that selectName matches by index. */
    public static class a {
        final Options options;

        a(String... names) {
            options = Options.of(names);
        }

        public static a a(String... names) {
            return new a(names);
        }
    }
}
