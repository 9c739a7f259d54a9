/*
 * Shows the settings screen: it sets the action bar title and up button, then puts a
 * SettingsFragment into the container only on first creation, because after recreation the
 * fragment manager restores the fragment itself. Choosing subscriptions in the fragment pushes a
 * subscriptions screen onto the back stack, and the home button acts like back.
 */
package co.cytero.videoapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import butterknife.ButterKnife;

import co.cytero.core.BaseActivity;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.ui.fragment.SettingsFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment;

public class SettingsActivity extends BaseActivity implements SettingsFragment.Callbacks {

    /**
     * Intent extra that tells the settings fragment whether subscriptions exist; it defaults to
     * true when the intent lacks it.
     */
    static final String EXTRA_HAS_SUBSCRIPTIONS = "has_subscriptions";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        try {
            getSupportActionBar().setTitle(R.string.settings_title);
        } catch (Exception e) {

        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // Stays false only when there is no intent; an intent without the extra gives true.
            boolean hasSubscriptions = false;
            Intent intent = getIntent();
            if (intent != null) {
                hasSubscriptions = intent.getBooleanExtra(EXTRA_HAS_SUBSCRIPTIONS, true);
            }
            SettingsFragment settingsFragment = SettingsFragment.newInstance(hasSubscriptions);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_container, settingsFragment)
                    .commit();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing uses a fade in and slide down animation in
        // place of the default.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Adding to the back stack lets back return to the main settings fragment instead of closing
     * the activity.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSubscriptionsClick() {
        showFragment(new ManageSubscriptionsFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the settings screen on every resume, including a return from a screen opened on
        // top of it.
        AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SETTINGS));
    }

}
