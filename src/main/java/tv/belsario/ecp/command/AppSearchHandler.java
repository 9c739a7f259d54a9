package tv.belsario.ecp.command;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

/**
 * This class parses the list of available apps in response to an ecp query for apps
 * Does not handle multiple matches or apps that appear after the matching item
 */
public class AppSearchHandler extends DefaultHandler {

	public static String TAG = "tv.belsario.c.a.b.c.a";

	String 	appId;
	/**
	 * Set only by startElement; stays false when no app element carries a matching id, which is
	 * how a missing app is reported.
	 */
	Boolean found = false;

	public AppSearchHandler(String appId) {
		this.appId = appId;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Element names are compared without case, so "APP" and "app" both count.
		if (localName.equalsIgnoreCase("app")) {
			
			// Calling equalsIgnoreCase on appId means an app element without an id attribute
			// simply does not match, while a null appId would throw here.
			if (appId.equalsIgnoreCase(attributes.getValue("id"))) {
				Logger.d(TAG, "Found app with id " + appId);
				found = true;
				// Throwing stops parsing at the first match, so later app elements are never read
				// and found cannot flip back.
				throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
			}
		}
	
	}
}
