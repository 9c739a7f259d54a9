/*
 * Hosts the search fragment declared in the layout and reports the search screen to analytics each
 * time the activity starts. The search key opens a new search screen when results are showing,
 * otherwise it starts voice input in the current fragment; returning true marks the request
 * handled.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;

import com.zinio.zinio.R;

public class MySearchActivity extends FragmentActivity {

    private MySearchFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_search);
        mFragment = (MySearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onSearchRequested() {
        if (mFragment.hasResults()) {
            startActivity(new Intent(this, MySearchActivity.class));
        } else {
            mFragment.startRecognition();
        }
        return true;
    }

    @Override protected void onStart() {
        super.onStart();
        AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SEARCH_VIDEOS));
    }
}
