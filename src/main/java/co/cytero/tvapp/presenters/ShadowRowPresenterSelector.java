package co.cytero.tvapp.presenters;

import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;

/**
 * Row presenter selector of the browse pages: every CardListRow is drawn by one shared list row
 * presenter (list rows cast shadows by default).
 */
public class ShadowRowPresenterSelector extends PresenterSelector {

    private final ListRowPresenter mShadowRowPresenter = new ListRowPresenter();

    @Override
    public Presenter getPresenter(Object item) {
        // The item is not looked at: every row, of any type, gets this same presenter instance.
        return mShadowRowPresenter;
    }
}
