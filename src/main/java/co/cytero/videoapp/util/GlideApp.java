package co.cytero.videoapp.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * The entry point of the app's Glide API (Glide's generated style): the request managers it
 * hands out are {@link GlideRequests}, made by the generated module's factory.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // The cast holds only because the generated factory builds GlideRequests; any other request
    // manager would throw ClassCastException.
    return (GlideRequests) Glide.with(context);
  }

  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    // Takes the support Fragment, so requests follow that fragment's lifecycle.
    return (GlideRequests) Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }
}
