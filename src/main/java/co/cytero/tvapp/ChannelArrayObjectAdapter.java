/*
 * Leanback row adapter that fills itself with cards for one channel and pages in more as the user
 * scrolls. It subscribes to the repository's item loads for the channel on the io scheduler,
 * appends cards on the main thread, and asks the repository for more items when the row nears its
 * end. dispose stops the subscription.
 */
package co.cytero.tvapp;

import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.PresenterSelector;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.util.DPLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ChannelArrayObjectAdapter extends ArrayObjectAdapter {
    private static final int TAIL_SIZE = 10;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Nullable private Channel channel;
    private IDataRepository mDataRepository;

    public ChannelArrayObjectAdapter(PresenterSelector presenterSelector, @Nullable final Channel channel, IDataRepository mDataRepository){
        super(presenterSelector);
        this.channel = channel;
        this.mDataRepository = mDataRepository;
        if (channel != null) {
            // Each emission is taken as the full list loaded so far: cards are built only from
            // index size() on, so with 20 cards shown an emission of 30 items appends cards for
            // items 20 to 29.
            compositeDisposable.add(mDataRepository.onChannelItemsLoaded(channel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(channelItems ->
                            addAll(size(), Utils.createCardsList(ChannelArrayObjectAdapter.this.channel, size(), channelItems))
                    , DPLog::e));
        }
    }

    @Override
    public Object get(int index) {
        // Request the next page when the row nears its end
        if (index == size() - TAIL_SIZE) {
            loadMoreIfNeeded();
        }
        return super.get(index);
    }

    private void loadMoreIfNeeded() {
        if (channel != null) {
            mDataRepository.loadMoreChannelItemsIfNeeded(channel);
        }
    }

    public void dispose() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
