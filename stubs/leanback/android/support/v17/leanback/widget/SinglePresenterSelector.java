/*
 * Stand-in for leanback-v17's SinglePresenterSelector (leanback is not served here): one presenter
 * for every item, used by the adapters built with a single presenter.
 */
package android.support.v17.leanback.widget;

public final class SinglePresenterSelector extends PresenterSelector {

    private final Presenter mPresenter;

    public SinglePresenterSelector(Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return mPresenter;
    }
}
