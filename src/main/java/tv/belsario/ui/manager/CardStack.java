/*
 * Keeps one process-wide stack of fragments mirroring the cards added to a single container view,
 * so only the top card is visible. Pushing adds a fragment to the activity and hides the previous
 * top; popping removes the top and shows the one beneath; dismissing and resetting remove one or
 * all fragments. Every fragment transaction is guarded by canTransact and committed allowing state
 * loss, while the stack itself changes whether or not the transaction ran. A push also makes
 * CardManager bind its pending cards to the current controller.
 */
package tv.belsario.ui.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.view.View;

import java.util.Stack;

import tv.belsario.R;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class CardStack {

    private static final String TAG = "b";

    private static CardStack instance = null;

    /**
     * Top of the stack is the visible card; the order matches the order fragments were pushed.
     */
    private Stack<Fragment> fragments;

    // ----------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------

    private void setFragmentVisibility(Fragment fragment, final int visibility) {
        // Null fragments and fragments without a view are skipped; the change itself is posted to
        // the UI thread.
        if(fragment != null) {
            final View view = fragment.getView();
            if(view != null) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(visibility);
                    }
                });
            }
        }
    }

    private void logStack(String message) {
        StringBuilder s = new StringBuilder();
        s.append("\n");
        s.append("* ----------------------------------------\n");
        s.append("* Fragment Stack: " + message + "\n");
        s.append("* ----------------------------------------\n");
        if (fragments.isEmpty()) {
            s.append("* EMPTY\n");
        }
        // Walks from the top down, e.g. with three fragments it prints [2], [1], [0].
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            s.append(String.format("* [%d] %s\n", i, ((f != null) ? f.getClass().getSimpleName() : "NULL")));
        }
        s.append("* ----------------------------------------\n");

        Logger.d(TAG, s.toString());

    }

    // Utility methods
    private boolean canTransact(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older versions check finishing and
        // configuration change alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity == null || activity.isFinishing() || activity.isDestroyed() || activity.isChangingConfigurations());
        } else {
            return !(activity == null || activity.isFinishing() || activity.isChangingConfigurations());
        }
    }

    // ----------------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------------


    public static CardStack getInstance() {
        // Created lazily on first use and then shared by every caller.
        if (instance == null) {
            instance = new CardStack();
        }
        return instance;
    }

    private CardStack() {
        fragments = new Stack<>();
    }

    /**
     * Pops the top-most fragment
     *
     */
    public void popFragment(Activity activity) {
        if (fragments.size() > 0) {

            // The new top is read after popping so it is the fragment beneath the removed one.
            Fragment f = fragments.pop();
            Fragment tf = getTopFragment();

            // If the activity cannot transact the fragment is still dropped from the stack but
            // stays attached, and the one beneath is not reshown.
            if (canTransact(activity)) {
                // Visibility is changed between building and committing the removal, so the lower
                // card is shown in the same step.
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction().remove(f);
                setFragmentVisibility(tf, View.VISIBLE);
                ft.commitAllowingStateLoss();
            }
        }

        logStack("popFragment");
    }

    public void pushFragment(Activity activity, Fragment fragment) {

        if(canTransact(activity)) {
            // The class simple name serves as the fragment's tag in the container.
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(R.id.vzb_fragment_container, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }

        // Hide the current top fragment
        setFragmentVisibility(getTopFragment(), View.GONE);

        // Pushed even when the transaction was skipped, so the stack can list a fragment the
        // activity never added.
        fragments.add(fragment);

        // Register all pending cards
        CardManager.getInstance().registerPendingCards();

        logStack(String.format("pushFragment(%s)", fragment.getClass().getSimpleName()));
    }


    public void dismissFragment(Fragment fragment) {

        // Removes the fragment from any position, not only the top; other fragments' visibility is
        // not changed.
        fragments.remove(fragment);
        // The fragment's own activity is used, so a detached fragment yields null and only the
        // stack entry is removed.
        Activity activity = fragment.getActivity();
        if(canTransact(activity)) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        logStack(String.format("dismissCard(%s)", fragment.getClass().getSimpleName()));
    }


    public int size() {
        return fragments.size();
    }

    /**
     * Removal of the fragment and reset of the stack
     */
    public void resetStack(Activity activity) {

        // All fragments are removed in one transaction; the stack is cleared below even when no
        // transaction could run.
        if(canTransact(activity)) {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

            // Remove all the fragments in place
            for(Fragment f : fragments){
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
        }

        clearStack();

        logStack("Reset stack");
    }

    /**
     * Get the top-most fragment, or null if the stack is empty
     */
    public Fragment getTopFragment() {
        try {
            // Stack.peek throws EmptyStackException on an empty stack; the catch turns that into
            // null.
            return fragments.peek();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears only the record; fragments already added to an activity are not removed.
     */
    public void clearStack() {
        fragments.clear();
    }

}
