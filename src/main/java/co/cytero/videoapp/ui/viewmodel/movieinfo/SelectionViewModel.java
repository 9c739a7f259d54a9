/*
 * Passes selections to subscribers through a PublishSubject, which delivers only items sent after
 * a subscriber attaches and replays nothing.
 */
package co.cytero.videoapp.ui.viewmodel.movieinfo;

import android.arch.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class SelectionViewModel extends ViewModel {

    private PublishSubject<SelectedItem> selectedItemPublishSubject = PublishSubject.create();

    public Observable<SelectedItem> onPublishItemSelected() {
        return selectedItemPublishSubject;
    }

    public void selectItem(SelectedItem item) {
        selectedItemPublishSubject.onNext(item);
    }

}
