/*
 * Displays a splash layout whose banner image view is filled with the welcome logo drawable
 * through Glide once the view exists. The layout is inflated without attaching it to the
 * container, so the fragment manager attaches it.
 */
package co.cytero.tvapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zinio.zinio.R;

/**
 * Shows the splash screen with the welcome logo banner.
 */
public class SplashScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_splash_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView bannerImage = view.findViewById(R.id.splash_screen_banner_image);
        // Glide is bound to the hosting activity, so the load follows that activity's lifecycle.
        Glide.with(getActivity()).load(R.drawable.welcome_logo).into(bannerImage);
    }

}
