package co.cytero.videoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * End of the start path when the geofencing gate refuses the region (or the location cannot be
 * had): it only tells the user that the service is not available here.
 */
public class DisableInRegionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is its layout alone; this activity reads no extras and starts nothing.
        setContentView(R.layout.activity_disable_in_region);
    }
}
