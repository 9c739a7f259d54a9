/*
 * Feeds DIAL service XML through AppStateParser used as a SAX handler, then reads back its name
 * match, its state and its installable URL. The service helper wraps a name and a state in a DIAL
 * service document, and parse runs it through a SAX parser that is aware of namespaces.
 */
package tv.belsario.core.protocol.dial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import tv.belsario.core.protocol.dial.state.AppState;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;

/** DIAL state replies: the app's name must match (any case), the state is read up to '='. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStateParserTest {

    /**
     * AppStateParser ends parsing early by throwing SAXParserSuccessInterruptionException once it
     * has the state, so that exception counts as normal completion. Any other exception goes to
     * the test. The factory is namespace-aware because the document declares the DIAL namespace as
     * its default.
     */
    private static AppStateParser parse(String app, String xml) throws Exception {
        AppStateParser parser = new AppStateParser(app);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
        } catch (AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException done) {
            // the parser stops at the state
        }
        return parser;
    }

    private static String service(String name, String state) {
        return "<?xml version=\"1.0\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\"><name>" + name
                + "</name><options allowStop=\"true\"/><state>" + state + "</state></service>";
    }

    @Test
    public void readsTheStateOfTheNamedAppAndTheStoreUrlOfAnInstallableOne() throws Exception {
        // The lower-case "standinapp" still matches "StandInApp".
        AppStateParser running = parse("StandInApp", service("standinapp", "running"));
        assertTrue(running.nameMatched);
        assertEquals(AppState.RUNNING, running.state);

        AppStateParser installable = parse("StandInApp", service("StandInApp", "installable=http://store/app"));
        assertEquals(AppState.INSTALLABLE, installable.state);
        assertEquals("http://store/app", installable.installableValue);

        // A different app name sets nameMatched to false, but the state is still read as STOPPED.
        AppStateParser other = parse("StandInApp", service("OtherApp", "stopped"));
        assertFalse(other.nameMatched);
        assertEquals(AppState.STOPPED, other.state);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownStateIsRefused() throws Exception {
        // "hidden" is not a known state, so the parser must throw IllegalArgumentException.
        parse("StandInApp", service("StandInApp", "hidden"));
    }
}
