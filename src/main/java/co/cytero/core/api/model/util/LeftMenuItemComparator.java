/*
 * Sorts left menu items ascending by getOrder() through subtraction; if either argument is null it
 * returns -1.
 */
package co.cytero.core.api.model.util;

import co.cytero.core.api.model.LeftMenuItem;

import java.util.Comparator;

public class LeftMenuItemComparator implements Comparator<LeftMenuItem> {

    @Override
    public int compare(LeftMenuItem c1, LeftMenuItem c2) {
        if (c1 == null || c2 == null) {
            return -1;
        }
        return c1.getOrder() - c2.getOrder();
    }


}
