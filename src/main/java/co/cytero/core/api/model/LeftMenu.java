/*
 * Keeps left-menu entries in a linked list sorted by their order value, so getItem(position)
 * follows that order.
 */
package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.LinkedList;

public class LeftMenu implements Serializable {
    private LinkedList<LeftMenuItem> mItems;

    public LeftMenu() {
        mItems = new LinkedList<>();
    }

    /**
     * Inserts before the first item with a strictly greater order, so equal orders keep arrival
     * order. Orders [1, 3, 5] plus a new 3 become [1, 3, new 3, 5].
     */
    public void addItem(LeftMenuItem item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getOrder() > item.getOrder()) {
                mItems.add(i, item);

                return;
            }
        }

        mItems.add(item);

    }

    public LinkedList<LeftMenuItem> getItems() {
        return mItems;
    }

    public LeftMenuItem getItem(int position) {
        return mItems.get(position);
    }
}
