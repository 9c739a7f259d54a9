/*
 * Builds and caches the content shown for discover categories. loadData fetches the consumer,
 * passes its ads config to the ads manager and collects every discover tab from the left menu. It
 * then loads each category's content, drops empty ones, resolves dynamic channels and waits for
 * each channel's first item load. The finished list is stored on the main thread and served by
 * getCategoryContents and getCategoryContentById; before that the list is empty.
 */
package co.cytero.tvapp;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.IAdsManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CategoriesLab {
    private static final String TAG = "CategoriesLab";

    private List<CategoryContent> mCategoryContents;
    private static CategoriesLab sCategoriesLab;
    @Inject public IAdsManager mAdsManager;
    @Inject public IDataRepository mDataRepository;

    private CategoriesLab() {
        mCategoryContents = new ArrayList<>();
        sCategoriesLab = this;
        // Fills mAdsManager and mDataRepository through the application component; every load
        // method depends on them.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    public static CategoriesLab get() {
        if (sCategoriesLab == null) {
            synchronized (CategoriesLab.class) {
                if (sCategoriesLab == null) {
                    sCategoriesLab = new CategoriesLab();
                }
            }
        }
        return sCategoriesLab;
    }

    public List<CategoryContent> getCategoryContents() {
        return mCategoryContents;
    }

    public Observable<List<CategoryContent>> loadData() {
        // concatMapEager subscribes to every category's load at once but emits results in category
        // order, and toList gathers them into one list emitted once; a category filtered out as
        // empty is simply absent.
        return receiveCategories()
                .flatMap(Observable::fromIterable)
                .concatMapEager(this::getCategoryContent)
                .toList()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(categoryContents -> mCategoryContents = categoryContents);
    }

    private Observable<CategoryContent> getCategoryContent(Category category) {
        return mDataRepository.getCategoryContent(category.getId())
                .filter(it -> !it.isEmpty())
                .map(content -> {
                    content.setCategoryId(category.getId());
                    content.setTitle(category.getLabel());
                    return content;
                })
                .flatMap(this::fillChannels);
    }

    private Observable<ArrayList<Category>> receiveCategories() {
        return mDataRepository.getConsumer().map(consumer -> {
            mAdsManager.setBaseConfig(consumer.getAdsConfig());
            return extractCategories(consumer);
        });
    }

    private Observable<CategoryContent> fillChannels(CategoryContent categoryContent) {
        // Dynamic channels are replaced with the shared channel for their type before loading, and
        // concatMapEager keeps the channel order.
        return Observable.fromIterable(categoryContent.getChannels())
                .map(channel -> channel.isDynamic() ? Channel.getDynamicChannel(channel.type) : channel)
                .concatMapEager(this::fillChannel)
                .toList()
                .map(channels -> {
                    categoryContent.setChannels(channels);
                    return categoryContent;
                })
                .toObservable();
    }

    private ArrayList<Category> extractCategories(Consumer consumer) {
        ArrayList<Category> categories = new ArrayList<>();

        for (LeftMenuItem leftMenuItem : consumer.getLeftMenuItems()) {
            List<Category> items = leftMenuItem.getTabs();

            if (items != null) {
                for (Category category : items) {
                    // Only tabs whose template is discover, in any letter case, are kept; menu
                    // items with null tabs are skipped.
                    if (category.getTemplate().equalsIgnoreCase("discover")) {
                        categories.add(category);
                    }
                }
            }
        }

        return categories;
    }

    public Observable<Channel> fillChannel(Channel channel) {
        // take(1) ends the stream after the first items load, and the channel itself is emitted in
        // place of the items.
        return mDataRepository.onChannelItemsLoaded(channel).take(1).map(ignore -> channel);
    }

    public CategoryContent getCategoryContentById(String categoryId) {
        for (CategoryContent categoryContent : mCategoryContents) {
            if (categoryContent.getCategoryId().equals(categoryId))
                return categoryContent;
        }
        // Returns null when no cached content has this id, including before loadData has finished.
        return null;
    }
}
