/*
 * Fills the searchRepository field of a PortraitActionBarFragment. injectMembers takes a value
 * from the provider given at construction on each call and hands it to injectSearchRepository.
 * That method assigns the public field directly and can also be called with a repository that is
 * already built.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PortraitActionBarFragment_MembersInjector implements MembersInjector<PortraitActionBarFragment> {
  private final Provider<ISearchRepository> searchRepositoryProvider;

  public PortraitActionBarFragment_MembersInjector(Provider<ISearchRepository> searchRepositoryProvider) {
    this.searchRepositoryProvider = searchRepositoryProvider;
  }

  public static MembersInjector<PortraitActionBarFragment> create(Provider<ISearchRepository> searchRepositoryProvider) {
    return new PortraitActionBarFragment_MembersInjector(searchRepositoryProvider);
  }

  @Override
  public void injectMembers(PortraitActionBarFragment instance) {
    // Any repository the fragment held before is overwritten.
    injectSearchRepository(instance, searchRepositoryProvider.get());
  }

  public static void injectSearchRepository(PortraitActionBarFragment instance, ISearchRepository searchRepository) {
    instance.searchRepository = searchRepository;
  }
}
