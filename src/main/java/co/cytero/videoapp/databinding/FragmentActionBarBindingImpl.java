/*
 * Finds every view of fragment_action_bar once, then keeps one view property in step with the view
 * model: btnSearchOpen is hidden while viewModel.inLandscape holds true and is shown otherwise.
 * Changes arrive through invalidateAll, setViewModel or the observed LiveData, and each sets a bit
 * in mDirtyFlags and requests a rebind. executeBindings then copies and clears those bits under
 * the object lock, registers the current LiveData and applies the visibility. The slot indices
 * used in the private constructor must agree with sViewsWithIds and with the tags in the layout.
 */
package co.cytero.videoapp.databinding;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.fragment.actionbar.CommonActionBarViewModel;
import co.cytero.videoapp.ui.view.CyteroEditText;
import co.cytero.videoapp.ui.view.CyteroRadioButton;
import co.cytero.videoapp.ui.view.CyteroTextView;
import co.cytero.videoapp.ui.view.BelsarioRemoteButton;

public class FragmentActionBarBindingImpl extends FragmentActionBarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array that mapBindings fills. Slot 0, the root
     * LinearLayout, and slot 1, btnSearchOpen, have no entry because they are found through their
     * tags. There are 25 slots in all, matching the size passed in the public constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.base_lt, 2);
        sViewsWithIds.put(R.id.btn_menu, 3);
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(R.id.channel_title_container, 5);
        sViewsWithIds.put(R.id.channel_title, 6);
        sViewsWithIds.put(R.id.right_buttons, 7);
        sViewsWithIds.put(R.id.btn_close, 8);
        sViewsWithIds.put(R.id.right_buttons_container, 9);
        sViewsWithIds.put(R.id.btn_info, 10);
        sViewsWithIds.put(R.id.btn_chromecast, 11);
        sViewsWithIds.put(R.id.btn_belsario, 12);
        sViewsWithIds.put(R.id.btn_player_settings, 13);
        sViewsWithIds.put(R.id.btn_share, 14);
        sViewsWithIds.put(R.id.search_container, 15);
        sViewsWithIds.put(R.id.search_text, 16);
        sViewsWithIds.put(R.id.search_progress, 17);
        sViewsWithIds.put(R.id.btn_search_close, 18);
        sViewsWithIds.put(R.id.divider, 19);
        sViewsWithIds.put(R.id.search_tabs, 20);
        sViewsWithIds.put(R.id.search_tab_movies, 21);
        sViewsWithIds.put(R.id.search_tab_series, 22);
        sViewsWithIds.put(R.id.search_tab_videos, 23);
        sViewsWithIds.put(R.id.search_tab_moments, 24);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentActionBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is the slot count, covering indices 0 through 24. mapBindings walks the view tree
        // once and fills each slot either from a tag or from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }

    private FragmentActionBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not slot order: btnChromecast comes
        // from slot 11, btnClose from slot 8 and btnSearchOpen from slot 1. The 1 is the local
        // field count for the single observed LiveData.
        super(bindingComponent, root, 1
                , (ConstraintLayout) bindings[2]
                , (MediaRouteButton) bindings[11]
                , (AppCompatImageView) bindings[8]
                , (AppCompatImageView) bindings[10]
                , (ImageButton) bindings[3]
                , (AppCompatImageButton) bindings[13]
                , (ImageButton) bindings[18]
                , (ImageButton) bindings[1]
                , (ImageButton) bindings[14]
                , (BelsarioRemoteButton) bindings[12]
                , (CyteroTextView) bindings[6]
                , (LinearLayout) bindings[5]
                , (View) bindings[19]
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[9]
                , (FrameLayout) bindings[15]
                , (ProgressBar) bindings[17]
                , (CyteroRadioButton) bindings[24]
                , (CyteroRadioButton) bindings[21]
                , (CyteroRadioButton) bindings[22]
                , (CyteroRadioButton) bindings[23]
                , (RadioGroup) bindings[20]
                , (CyteroEditText) bindings[16]
                );
        // Clears the tags that were used to find btnSearchOpen and the root LinearLayout, so they
        // no longer hold binding markers. setRootTag then ties the root to this binding.
        this.btnSearchOpen.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The all-ones initial flag value is replaced here with 0x4, so the first executeBindings
        // computes the initial visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces every pending bit with 0x4, the full-refresh bit. Because
                // executeBindings tests the mask 0x7, this bit alone is enough to recompute the
                // visibility.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any dirty bit is set; this layout includes no child bindings, so
        // there is nothing else to check.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1 is viewModel
        if (1 == variableId) {
            setViewModel((CommonActionBarViewModel) variable);
        }
        else {
            // Any id other than 1 leaves the binding unchanged and returns false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable CommonActionBarViewModel ViewModel) {
        // The field is written before the lock is taken. Bit 0x2 records the new model,
        // notifyPropertyChanged(1) informs listeners of the bindable viewModel property, and only
        // then is the rebind scheduled.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the inLandscape LiveData registered in executeBindings; it is the only
        // slot, since the local field count is 1.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelInLandscape((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelInLandscape(MutableLiveData<Boolean> viewModelInLandscape, int fieldId) {
        // fieldId 0 signals a change to the LiveData value itself: it sets bit 0x1, and returning
        // true asks the base class to rebind. Any other fieldId is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing together under the lock means a change that arrives during this
        // pass sets fresh bits and triggers another rebind, instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean viewModelInLandscapeGetValue = false;
        MutableLiveData<Boolean> viewModelInLandscape = null;
        CommonActionBarViewModel viewModel = mViewModel;
        int viewModelInLandscapeViewGONEViewVISIBLE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelInLandscapeGetValue = false;

        // 0x7 covers the three input bits: LiveData change (0x1), new view model (0x2) and full
        // refresh (0x4).
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.inLandscape
                    viewModelInLandscape = viewModel.getInLandscape();
                }
                // The registration runs on every pass, so the observer follows the LiveData of
                // whichever view model is current. With a null view model, slot 0 is given null.
                updateLiveDataRegistration(0, viewModelInLandscape);


                if (viewModelInLandscape != null) {
                    // read viewModel.inLandscape.getValue()
                    viewModelInLandscapeGetValue = viewModelInLandscape.getValue();
                }


                // read ViewDataBinding.safeUnbox(viewModel.inLandscape.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelInLandscapeGetValue = ViewDataBinding.safeUnbox(viewModelInLandscapeGetValue);
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelInLandscapeGetValue) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read ViewDataBinding.safeUnbox(viewModel.inLandscape.getValue()) ? View.GONE : View.VISIBLE
                viewModelInLandscapeViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelInLandscapeGetValue) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // For example, inLandscape holding TRUE gives View.GONE. FALSE, a null LiveData value
            // or a null view model all unbox to false and give View.VISIBLE.
            this.btnSearchOpen.setVisibility(viewModelInLandscapeViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
