/*
 * Builds a WebView in code, wraps it in a full-size FrameLayout, and loads the URL passed in the
 * host activity's intent under WebViewActivity.TAG. The URL is loaded in onResume, after
 * onCreateView has created the WebView.
 */
package co.cytero.tvapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebViewFragment extends Fragment {

    String urlToLoad;
    private WebView mWebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState
    ) {
        final FrameLayout frame = new FrameLayout(getActivity());
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // setMarginStart takes pixels, so this is 32 px rather than 32 dp.
        frameLayoutParams.setMarginStart(32);

        mWebview = new WebView(getActivity());
        // With a plain WebViewClient set, links open inside this WebView instead of being passed
        // to another app.
        WebViewClient webViewClient = new WebViewClient();
        mWebview.setWebViewClient(webViewClient);
        mWebview.getSettings().setJavaScriptEnabled(true);

        frame.addView(mWebview, frameLayoutParams);

        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The URL is read again on every resume, so the page reloads each time the fragment comes
        // back to the foreground.
        urlToLoad = getActivity().getIntent().getStringExtra(WebViewActivity.TAG);
        mWebview.loadUrl(urlToLoad);
    }
}
