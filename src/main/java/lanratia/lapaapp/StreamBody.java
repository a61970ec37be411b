/*
 * A ResponseBody built from values fixed at construction: a content type string, a length and an
 * already open BufferedSource.
 */
package lanratia.lapaapp;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import javax.annotation.Nullable;

public final class StreamBody extends ResponseBody {
    @Nullable
    public final String contentType;
    public final long contentLength;
    public final BufferedSource source;

    public StreamBody(@Nullable String contentType, long contentLength, BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override public long contentLength() {
        return contentLength;
    }

    @Override public MediaType contentType() {
        // The media type is parsed on each call and is null when no type string was given.
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    @Override public BufferedSource source() {
        return source;
    }
}
