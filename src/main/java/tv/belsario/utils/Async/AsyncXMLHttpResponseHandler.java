package tv.belsario.utils.Async;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Response handler that feeds the body to a SAX handler while it is read; the handler holds the
 * result. A handler may stop parsing early with {@link SAXParserSuccessInterruptionException}.
 */
public abstract class AsyncXMLHttpResponseHandler<H extends DefaultHandler> implements IAsyncHttpResponseHandler {

    /** Thrown by a SAX handler that has found what it needs; ends parsing as a success. */
    public static class SAXParserSuccessInterruptionException extends SAXException {
    }

    private final H handler;

    public AsyncXMLHttpResponseHandler(H handler) {
        this.handler = handler;
    }

    public abstract void onSuccess(int statusCode, Header[] headers);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable error);

    @Override
    public byte[] processResponseBody(InputStream body, int contentLength) throws IOException {
        if (body == null) {
            // A missing body gives the handler no events at all.
            return null;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace-aware, so the handler receives namespace URIs and local names.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            // Parses while the body is read, so the handler's events fire on the reading thread
            // before any success message.
            reader.parse(new InputSource(body));
        } catch (SAXParserSuccessInterruptionException done) {
            // the handler found what it was looking for
        } catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
            // Any other parse or parser setup error is reported as an IOException.
            throw new IOException(e);
        } finally {
            body.close();
        }
        // Always null: the result lives in the handler, and the success message does not take a
        // body.
        return null;
    }

    @Override
    public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers);
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, error);
    }
}
