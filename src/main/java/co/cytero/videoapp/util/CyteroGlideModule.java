package co.cytero.videoapp.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: the one the generated API (GlideApp, GlideRequests, GlideRequest,
 * GlideOptions) is made from. No options of its own.
 */
@GlideModule
public final class CyteroGlideModule extends AppGlideModule {
}
