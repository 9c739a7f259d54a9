package co.cytero.tvapp.models;

import android.support.v17.leanback.widget.HeaderItem;

/**
 * Browse header of one category page; keeps the category id the page fragment is built for.
 */
public class CategoryHeaderItem extends HeaderItem {

    private final String mCategoryId;

    /**
     * id is the leanback header id; categoryId is kept separately for the page fragment.
     */
    public CategoryHeaderItem(long id, String name, String categoryId) {
        super(id, name);
        mCategoryId = categoryId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }
}
