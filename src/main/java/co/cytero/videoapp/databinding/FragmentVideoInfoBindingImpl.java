/*
 * A binding for fragment_video_info that only finds views. mapBindings fills 21 slots from view
 * ids and the root's tag, the private constructor casts them into the superclass fields, and no
 * property is ever bound. The dirty-flag methods still take part in the base class's rebind cycle,
 * but executeBindings only clears the flags and touches no view.
 */
package co.cytero.videoapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroTextView;

public class FragmentVideoInfoBindingImpl extends FragmentVideoInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 20 come from view ids. Slot 0 is the root ConstraintLayout, found through its
     * tag, so it has no entry here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.progress, 1);
        sViewsWithIds.put(R.id.info_scroll_lt, 2);
        sViewsWithIds.put(R.id.horizontal_info_lt, 3);
        sViewsWithIds.put(R.id.name, 4);
        sViewsWithIds.put(R.id.subtitle, 5);
        sViewsWithIds.put(R.id.genre, 6);
        sViewsWithIds.put(R.id.durationLabel, 7);
        sViewsWithIds.put(R.id.duration, 8);
        sViewsWithIds.put(R.id.publishedLabel, 9);
        sViewsWithIds.put(R.id.published, 10);
        sViewsWithIds.put(R.id.liveLabel, 11);
        sViewsWithIds.put(R.id.live, 12);
        sViewsWithIds.put(R.id.topBarrier, 13);
        sViewsWithIds.put(R.id.description, 14);
        sViewsWithIds.put(R.id.castLabel, 15);
        sViewsWithIds.put(R.id.cast, 16);
        sViewsWithIds.put(R.id.creatorsLabel, 17);
        sViewsWithIds.put(R.id.creators, 18);
        sViewsWithIds.put(R.id.directedByLabel, 19);
        sViewsWithIds.put(R.id.directedBy, 20);
    }

    public FragmentVideoInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots cover indices 0 through 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private FragmentVideoInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no LiveData or observable is watched. Arguments follow
        // the superclass parameter order, so slot 0 becomes baseLt and slot 16 becomes cast.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (CyteroTextView) bindings[16]
                , (CyteroTextView) bindings[15]
                , (CyteroTextView) bindings[18]
                , (CyteroTextView) bindings[17]
                , (CyteroTextView) bindings[14]
                , (CyteroTextView) bindings[20]
                , (CyteroTextView) bindings[19]
                , (CyteroTextView) bindings[8]
                , (CyteroTextView) bindings[7]
                , (CyteroTextView) bindings[6]
                , (ConstraintLayout) bindings[3]
                , (ScrollView) bindings[2]
                , (CyteroTextView) bindings[12]
                , (CyteroTextView) bindings[11]
                , (CyteroTextView) bindings[4]
                , (ProgressBar) bindings[1]
                , (CyteroTextView) bindings[10]
                , (CyteroTextView) bindings[9]
                , (RelativeLayout) bindings[5]
                , (Barrier) bindings[13]
                );
        // baseLt is the root view; its binding tag is cleared before setRootTag ties the root to
        // this binding.
        this.baseLt.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding uses, and it means a full refresh.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so nothing is stored and every id returns true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so every change notification is ignored and false is returned.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under the lock makes hasPendingBindings return false
        // afterwards; there are no expressions to apply.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
