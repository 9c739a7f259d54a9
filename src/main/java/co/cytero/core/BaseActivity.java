package co.cytero.core;

import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import co.cytero.videoapp.repositories.IOrientationRepository;

import javax.inject.Inject;

/**
 * Base of the app's activities: reports orientation changes to the shared orientation repository.
 */
public class BaseActivity extends AppCompatActivity {

    @Inject
    public IOrientationRepository orientationRepository;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until injected; without injection only the superclass handling runs.
        if (orientationRepository != null) {
            // The value is one of the Configuration.ORIENTATION_ constants.
            orientationRepository.setOrientation(newConfig.orientation);
        }
    }
}
