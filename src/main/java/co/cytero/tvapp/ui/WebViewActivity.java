/*
 * Hosts one WebViewFragment in the activity's container. The fragment is added only when there is
 * no saved state, because the fragment manager restores an existing fragment on recreation and a
 * second add would duplicate it. The public TAG is also the intent extra key under which the
 * fragment reads the URL to load.
 */
package co.cytero.tvapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zinio.zinio.R;

public class WebViewActivity extends FragmentActivity {

    public static final String TAG = "WebViewActivity";
    private static final String TAG_TERMS_OF_SERVICE = "termsOfService";
    private static final String TAG_PRIVACY_POLICY = "privacyPolicy";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tv_activity_web_view);

        if (bundle == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            WebViewFragment webFragment = new WebViewFragment();
            // Added under the terms-of-service tag whatever URL the intent carries.
            transaction.add(
                    R.id.webViewFragment,
                    webFragment,
                    TAG_TERMS_OF_SERVICE
            );
            transaction.commit();
        }
    }
}
