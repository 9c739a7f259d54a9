/*
 * Sets the data repository on an EditEmailPresenter through Dagger's member injection. The
 * provider held since construction is asked for a value on each injectMembers call, and the static
 * helper assigns that value to the presenter's mDataRepository field.
 */
package co.cytero.videoapp.ui.userinfo.edit.email;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditEmailPresenter_MembersInjector
    implements MembersInjector<EditEmailPresenter> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public EditEmailPresenter_MembersInjector(
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<EditEmailPresenter> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new EditEmailPresenter_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(EditEmailPresenter instance) {
    // The static helper also lets a caller assign a repository directly, without a provider.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      EditEmailPresenter instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
