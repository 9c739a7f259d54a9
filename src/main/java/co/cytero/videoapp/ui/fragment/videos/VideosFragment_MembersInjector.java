/*
 * Sets the data and playback repositories on a VideosFragment from two providers. create wraps the
 * providers in a new injector; injectMembers calls get() on each provider and hands each result to
 * the matching static setter, which writes the fragment's field directly. The static setters can
 * also be called alone to set just one field.
 */
package co.cytero.videoapp.ui.fragment.videos;

import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.repositories.IPlaybackRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class VideosFragment_MembersInjector
        implements MembersInjector<VideosFragment> {
    private final Provider<IDataRepository> mDataRepositoryProvider;

    private final Provider<IPlaybackRepository> mPlaybackRepositoryProvider;

    public VideosFragment_MembersInjector(
            Provider<IDataRepository> mDataRepositoryProvider,
            Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
        this.mDataRepositoryProvider = mDataRepositoryProvider;
        this.mPlaybackRepositoryProvider = mPlaybackRepositoryProvider;
    }

    public static MembersInjector<VideosFragment> create(
            Provider<IDataRepository> mDataRepositoryProvider,
            Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
        return new VideosFragment_MembersInjector(
                mDataRepositoryProvider, mPlaybackRepositoryProvider);
    }

    @Override
    public void injectMembers(VideosFragment instance) {
        // The data repository is set before the playback repository; each get() returns whatever
        // the provider yields for its scope, which may be a shared instance or a new one.
        injectMDataRepository(instance, mDataRepositoryProvider.get());
        injectMPlaybackRepository(instance, mPlaybackRepositoryProvider.get());
    }

    public static void injectMDataRepository(
            VideosFragment instance, IDataRepository mDataRepository) {
        // Writes the field directly, so VideosFragment.mDataRepository and mPlaybackRepository
        // must stay non-private and visible within this package.
        instance.mDataRepository = mDataRepository;
    }

    public static void injectMPlaybackRepository(
            VideosFragment instance,
            IPlaybackRepository mPlaybackRepository) {
        instance.mPlaybackRepository = mPlaybackRepository;
    }
}
