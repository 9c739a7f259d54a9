/*
 * Orders categories ascending by getOrder() through plain subtraction; if either argument is null
 * it returns -1.
 */
package co.cytero.core.api.model.util;

import co.cytero.core.api.model.Category;

import java.io.Serializable;
import java.util.Comparator;

public class CategoryComparator implements Comparator<Category>, Serializable {

    @Override
    public int compare(Category c1, Category c2) {
        if (c1 == null || c2 == null) {
            return -1;
        }
        return c1.getOrder() - c2.getOrder();
    }

}
