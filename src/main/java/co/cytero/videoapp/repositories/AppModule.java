/*
 * Supplies the application's shared services to AppComponent: the context it was constructed with,
 * plus data, cache, history-progress, search, closed-caption, ads, prepare, orientation and
 * playback objects. Every binding is @Singleton, and several feed one another. The cache
 * repository is passed into the data repository, the history-progress repository and the prepare
 * manager, and the data repository is passed into the prepare manager. Within one component they
 * therefore all share one cache instance.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import co.cytero.common.cache.CacheRepository;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.DataRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;
import co.cytero.videoapp.ads.AdsManager;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.repositories.progress.HistoryProgressRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchRepository;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {

// Member Variables.
    private final Context context;

    // Constructor.
    public AppModule(Context appContext) {
        // Held for the component's lifetime and handed to every provider here that takes a
        // Context.
        this.context = appContext;
    }
// Providers.

    @Provides
    @Singleton
    Context provideApplicationContext() {

        // Non-static because it reads the instance field; every other provider is static, and its
        // factory calls it without a module instance.
        return context;
    }

    @Provides
    @Singleton
    static IDataRepository provideDataRepository(
            ICacheRepository cacheRepository, Context context) {

        return new DataRepository(cacheRepository, context);
    }

    @Provides
    @Singleton
    static ICacheRepository provideCacheRepository(Context context) {

        return new CacheRepository(context);
    }

    @Provides
    @Singleton
    static IHistoryProgressRepository provideHistoryProgressRepository(
            Context appContext, ICacheRepository cacheRepository) {

        return new HistoryProgressRepository(appContext, cacheRepository);
    }

    @Provides
    @Singleton
    static ISearchRepository provideSearchRepository(Context context) {

        return new SearchRepository(context);
    }

    @Provides
    @Singleton
    static ClosedCaptionsManager provideClosedCaptionsManager() {

        return new ClosedCaptionsManager();
    }

    @Provides
    @Singleton
    static IAdsManager provideAdsManager() {

        return new AdsManager();
    }

    @Provides
    @Singleton
    static PrepareManager providePrepareManager(
            IDataRepository dataRepository, ICacheRepository cacheRepository) {

        // Needs the data repository, which itself needs the cache repository. Building the prepare
        // manager therefore builds both, unless they already exist in the component.
        return new PrepareManager(dataRepository, cacheRepository);
    }

    @Provides
    @Singleton
    static IOrientationRepository provideOrientationRepository() {
        return new OrientationRepository();
    }

    @Provides
    @Singleton
    static IPlaybackRepository providePlaybackRepository() {
        return new PlaybackRepository();
    }
}
