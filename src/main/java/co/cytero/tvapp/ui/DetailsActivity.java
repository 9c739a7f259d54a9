/*
 * Hosts the item details fragment on the details layout and attaches leanback's BackgroundManager
 * to the window, so the fragment can set blurred backgrounds. On restart it asks the fragment to
 * rebind its rows and reload its background.
 */
package co.cytero.tvapp.ui;

import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v4.app.FragmentActivity;

import com.zinio.zinio.R;

/**
 * Details activity class that hosts {@link ItemDetailsFragment}.
 */
public class DetailsActivity extends FragmentActivity {

    /**
     * Intent extra keys that ItemDetailsFragment reads for the item, its type and its channel.
     */
    public static final String KEY_ITEM = "item";
    public static final String KEY_ITEM_TYPE = "itemType";
    public static final String KEY_CHANNEL = "channel";
    /**
     * The fragment treats the two movie types as a movie and any other value as a series.
     */
    public static final String TYPE_MOVIE_FEATURED = "movie_featured";
    public static final String TYPE_SERIES_FEATURED = "series_featured";
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_SERIES = "series";

    public static final String SHARED_ELEMENT_NAME = "hero";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_fragment_item_details);


        BackgroundManager backgroundManager = BackgroundManager.getInstance(this);
        // The fragment later sets drawables through this same BackgroundManager, so it must be
        // attached to the window first.
        backgroundManager.attach(getWindow());

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ((ItemDetailsFragment) getSupportFragmentManager().
                findFragmentById(R.id.details_fragment)).updateUI();

    }

}
