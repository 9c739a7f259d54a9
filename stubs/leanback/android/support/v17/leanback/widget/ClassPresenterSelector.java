/*
 * Stand-in for leanback-v17's ClassPresenterSelector (leanback is not served here): the presenter
 * registered for the item's class or, failing that, for the nearest superclass.
 */
package android.support.v17.leanback.widget;

import java.util.HashMap;

public final class ClassPresenterSelector extends PresenterSelector {

    private final HashMap<Class<?>, Presenter> mClassMap = new HashMap<>();

    public ClassPresenterSelector addClassPresenter(Class<?> cls, Presenter presenter) {
        mClassMap.put(cls, presenter);
        return this;
    }

    @Override
    public Presenter getPresenter(Object item) {
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Presenter presenter = mClassMap.get(cls);
            if (presenter != null) {
                return presenter;
            }
        }
        return null;
    }
}
