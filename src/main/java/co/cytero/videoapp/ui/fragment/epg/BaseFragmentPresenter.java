/*
 * Base presenter holding a view reference and a CompositeDisposable that onDestroyView disposes.
 */
package co.cytero.videoapp.ui.fragment.epg;

import io.reactivex.disposables.CompositeDisposable;

public class BaseFragmentPresenter<View> {
    protected View view;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected BaseFragmentPresenter() {
    }

    public void onDestroyView() {
        // A disposed CompositeDisposable also disposes anything added afterwards, so it cannot be
        // reused after this call.
        compositeDisposable.dispose();
    }
}
