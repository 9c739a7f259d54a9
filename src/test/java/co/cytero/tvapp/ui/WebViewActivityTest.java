/*
 * Starts WebViewActivity under Robolectric with a URL extra and checks that the WebView inside its
 * fragment was asked to load exactly that URL. The television qualifier and a plain Application
 * pick the TV resources without the app's own application class.
 */
package co.cytero.tvapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import co.cytero.tvapp.Constants;

import com.zinio.zinio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The web page screen loads the URL it is started with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", application = android.app.Application.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheUrlExtraInAWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.TAG, Constants.URL_TERMS_OF_SERVICE);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        // The fragment's root is a FrameLayout whose first child is the WebView, and the shadow
        // records the last URL passed to it.
        WebView webView = (WebView) ((FrameLayout) fragment.getView()).getChildAt(0);
        assertEquals(Constants.URL_TERMS_OF_SERVICE, shadowOf(webView).getLastLoadedUrl());
    }
}
