package com.brarevio.internal.ads;

import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Handles loading standard HTTP URL
 *
 */
public class GeneralRequest extends NetworkRequest<String>
{
    /**
     * URL to request
     */
    private String _url;

    /**
     * Ctor
     *
     * @param ctx
     * @param url
     */
    public GeneralRequest(SPXContext ctx, String url)
    {
        super(ctx);
        _url = url;
    }

    @Override
    protected String onCreateURL()
    {
        return _url;
    }

    /**
     * No actions
     */
    @Override
    protected void onPrepare() {}

    /**
     * No actions
     *
     * @param connection
     * @throws IOException
     */
    @Override
    protected void onRequest(HttpURLConnection connection) throws IOException {}

    @Override
    protected String onResponse(HttpURLConnection connection) throws IOException
    {
        // The whole body is read into memory before returning.
        return read(connection.getInputStream());
    }

    /**
     * Read input stream
     *
     * @param stream
     * @return
     */
    private String read(InputStream stream)
    {
        // Bytes are collected first and then decoded as UTF-8, so multi-byte characters stay whole.
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try
        {
            int ch;
            while((ch = stream.read()) >= 0)
            {
                buffer.write(ch);
            }
            sb.append(buffer.toString("UTF-8"));
        }
        catch (IOException e)
        {
            // IOException is rethrown unchecked, so it surfaces through Future.get() as an
            // ExecutionException.
            throw new RuntimeException(e);
        }

        return sb.toString();
    }

}
