package tv.belsario.core.protocol.dial.app;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.core.protocol.dial.state.AppState;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

/**
 * State parser to be used in conjunction with a SAXParser to process the XML response
 * from a DIAL server for app state.
 */
public class AppStateParser extends DefaultHandler {

    //--------------------------------------------
    // AppStateParser constants
    //--------------------------------------------

    public static String TAG = "tv.belsario.c.a.b.b.b";

    //--------------------------------------------
    // AppStateParser member variables
    //--------------------------------------------

    public String appName;           // name of the app this parser is looking for
    /**
     * This stays false unless a name element's text equals appName, ignoring case. DialApp treats
     * false as a failed query.
     */
    public Boolean nameMatched;      // true if the match passed
    public AppState state;           // parsed state
    public String installableValue;  // store url for installable apps

    /**
     * Text may arrive in several characters() calls, so each element's text is gathered here
     * before use.
     */
    private StringBuilder nameBuffer;
    private StringBuilder stateBuffer;

    // Hidden parse state
    private boolean inName;
    private boolean inState;

    //--------------------------------------------
    // Constructor
    //--------------------------------------------

    public AppStateParser(final String appName) {
        // The match ignores case, so the name the server lists may differ in case from this one.
        this.appName = appName;  // We are only parsing for the one app.
        nameMatched = false;
        inName = false;
        inState = false;
        installableValue = null;
        nameBuffer = new StringBuilder();
        stateBuffer = new StringBuilder();

        // INVALID is the result when no state element is reached before parsing ends.
        state = AppState.INVALID;
    }

    //--------------------------------------------
    // Parse implementation
    //--------------------------------------------

    public AppState parseState(final String stateString) {
        // Split on the first '='
        String[] tokens = stateString.split("=", 2);
        // Only the part before '=' names the state. valueOf throws for any text that is not an
        // AppState constant, and it does not trim whitespace.
        AppState state = AppState.valueOf(tokens[0].toUpperCase());
        // INSTALLABLE carries its store URL after the '=' in the form "installable=<url>". A URL
        // that itself contains '=' is kept whole.
        if (state == AppState.INSTALLABLE && tokens[1] != null) {
            installableValue = tokens[1];
        }
        return state;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Element names are matched by localName, so the SAX parser must be namespace aware or
        // localName may be empty.
        if (localName.equalsIgnoreCase("name")) {
            inName = true;
        } else if (localName.equalsIgnoreCase("state")) {
            inState = true;
        }
    }


    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // The checks are exclusive, so text inside a name element never reaches the state buffer.
        if (inName) {
            nameBuffer.append(chars, start, length);
        } else if (inState) {
            stateBuffer.append(chars, start, length);
        }
    }

    @Override
    public void endElement (String uri, String localName, String qName) throws SAXException {
        // The name is compared only once its element has closed, so the full text is used.
        if (localName.equalsIgnoreCase("name") && inName) {
            inName = false;
            Logger.v(TAG, "Name = " + nameBuffer.toString());

            // Did the name match?
            if (nameBuffer.toString().equalsIgnoreCase(appName)) {
                nameMatched = true;
            }
        } else if (localName.equalsIgnoreCase("state")) {
            // A closing state tag with no opening one skips parsing but still stops the parse
            // below.
            if (inState) {
                inState = false;
                state = parseState(stateBuffer.toString());
                Logger.v(TAG, "State = " + stateBuffer.toString() + " " + state.toString());
            }
            // Parsing stops at the first closing state element by throwing this. The handler
            // treats it as success, so elements after it are never read. The name must come before
            // the state, or nameMatched stays false.
            throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
        }
    }
}
