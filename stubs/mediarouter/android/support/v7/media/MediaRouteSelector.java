// Stand-in for mediarouter-v7 (android.support.v7.media.MediaRouteSelector): the control categories routes
// must have.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {

    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(Collections.<String>emptyList());

    private final List<String> mControlCategories;

    MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = Collections.unmodifiableList(controlCategories);
    }

    public List<String> getControlCategories() {
        return mControlCategories;
    }

    /** A route matches when it has one of the categories (any route matches an empty selector). */
    boolean matches(MediaRouter.RouteInfo route) {
        // An empty selector matches every route in this stub, while in mediarouter it matches
        // none.
        if (mControlCategories.isEmpty()) {
            return true;
        }
        for (String category : mControlCategories) {
            if (route.getControlCategories().contains(category)) {
                return true;
            }
        }
        return false;
    }

    /** Builds a selector. */
    public static final class Builder {
        private final List<String> mCategories = new ArrayList<>();

        public Builder() {}

        /**
         * A null category is accepted here, while mediarouter's Builder throws
         * IllegalArgumentException for it.
         */
        public Builder addControlCategory(String category) {
            if (!mCategories.contains(category)) {
                mCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(mCategories));
        }
    }
}
