/*
 * Dagger members injector that sets the presenter's data repository field; injectMembers asks the
 * provider for a value on each call, while the static injectMDataRepository lets callers set the
 * field directly.
 */
package co.cytero.videoapp.ui.userinfo.edit.password;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPasswordPresenter_MembersInjector implements MembersInjector<EditPasswordPresenter> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public EditPasswordPresenter_MembersInjector(
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<EditPasswordPresenter> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new EditPasswordPresenter_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(EditPasswordPresenter instance) {
    // Whether get() hands back a shared or a new repository depends on the scope of the provider's
    // binding.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      EditPasswordPresenter instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
