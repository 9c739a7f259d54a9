/*
 * Sets the data repository on an EditDetailsPresenter through Dagger's member injection. The
 * provider given at construction is asked for a value on each injectMembers call. The static
 * helper then writes that value into the presenter's mDataRepository field.
 */
package co.cytero.videoapp.ui.userinfo.edit.details;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditDetailsPresenter_MembersInjector
    implements MembersInjector<EditDetailsPresenter> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public EditDetailsPresenter_MembersInjector(
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<EditDetailsPresenter> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new EditDetailsPresenter_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(EditDetailsPresenter instance) {
    // A later injectMembers call replaces the field with the result of a fresh get.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      EditDetailsPresenter instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
