package lanratia.lapaapp;

import javax.annotation.Nullable;

public final class ResponseBodyImpl extends ResponseBodyBase
{
    public final kza contentType;
    public final long contentLength;
    public final nBa source;

    public ResponseBodyImpl(kza contentType, long contentLength, nBa source)
    {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public long v()
    {
        return contentLength;
    }

    @Override
    @Nullable
    public kza w()
    {
        return contentType;
    }

    @Override
    public nBa x()
    {
        return source;
    }
}
