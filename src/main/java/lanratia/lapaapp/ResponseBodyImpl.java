/*
 * Presents a given content type, length and already-open BufferedSource as an OkHttp ResponseBody;
 * each override returns the value passed to the constructor, so the body's bytes come only from
 * that source.
 */
package lanratia.lapaapp;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import javax.annotation.Nullable;

public final class ResponseBodyImpl extends ResponseBody
{
    public final MediaType contentType;
    public final long contentLength;
    public final BufferedSource source;

    public ResponseBodyImpl(MediaType contentType, long contentLength, BufferedSource source)
    {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public long contentLength()
    {
        return contentLength;
    }

    @Override
    @Nullable
    public MediaType contentType()
    {
        return contentType;
    }

    @Override
    public BufferedSource source()
    {
        return source;
    }
}
