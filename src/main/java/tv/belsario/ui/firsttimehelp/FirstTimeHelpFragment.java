/*
 * Shows a two-page welcome card and reports dismissal to its listener. Setup runs from
 * onViewCreated: it finds both page containers, wires the Next and Finish buttons to onClick, then
 * shows the page held in currentPage. Next moves to page 2, where the root view takes focus and a
 * key listener sends Back to page 1. Finish calls onHelpDismissed. currentPage is saved in the
 * instance state and read back during setup, so a recreated view shows the same page.
 */
package tv.belsario.ui.firsttimehelp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.belsario.R;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.views.BelsarioTVBundle;

public class FirstTimeHelpFragment extends LayoutFragment implements View.OnClickListener, FirstTimeHelpContract.View {

    public static final String TAG = "a";

    public static final String KEY_CURRENT_PAGE = "current_page";

    /**
     * Set by setListener and may be null, so every call through it is guarded.
     */
    protected FirstTimeHelpContract.Listener listener;

    protected ViewGroup page1Container;
    protected ViewGroup page2Container;

    /**
     * Holds 1 or 2 once a page has been shown; on a fresh fragment it is 0.
     */
    protected int currentPage;

    //------------------
    // Setup
    //------------------

    protected void setupViews(View parentView, Bundle savedInstanceState) {
        page1Container = (ViewGroup) parentView.findViewById(R.id.vzb_welcomePage1_rootView);
        page2Container = (ViewGroup) parentView.findViewById(R.id.vzb_welcomePage2_rootView);

        BelsarioTVBundle page1TV = (BelsarioTVBundle) page1Container.findViewById(R.id.vzb_welcomePage1_televisionView);

        BelsarioTVBundle page2TV = (BelsarioTVBundle) page2Container.findViewById(R.id.vzb_welcomePage2_televisionView);
        page2TV.activate();

        Button nextButton = (Button) parentView.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);

        Button finishButton = (Button) parentView.findViewById(R.id.vzb_welcomePage2_finishButton);
        finishButton.setOnClickListener(this);

        // Only a restored fragment has a saved page; a fresh one keeps currentPage at 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CURRENT_PAGE)) {
                currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
            }
        }

        // Any value other than 2, including the initial 0, falls through to page 1.
        switch (currentPage) {

            case 2:
                showPage2();
                break;

            case 1:
            default:
                showPage1();
                break;
        }
    }

    //------------------
    // Actions
    //------------------

    @Override
    public void setListener(FirstTimeHelpContract.Listener listener) {
        this.listener = listener;
    }

    private void onFinish() {
        if (listener != null)
            listener.onHelpDismissed();
    }

    protected void showPage1() {
        this.currentPage = 1;
        this.page1Container.setVisibility(View.VISIBLE);
        this.page2Container.setVisibility(View.GONE);

        // Page 1 turns off focus and key handling on the root, so the Back key is no longer
        // consumed by this card.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

    }

    protected void showPage2() {
        this.currentPage = 2;
        this.page1Container.setVisibility(View.GONE);
        this.page2Container.setVisibility(View.VISIBLE);

        // The root must be focusable and focused for its key listener to receive the Back key.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(keyListener);
        getView().requestFocus();
    }

    //------------------
    // Events
    //------------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vzb_welcomePage1_nextButton) {
            showPage2();
        } else if (id == R.id.vzb_welcomePage2_finishButton) {
            onFinish();
        }
    }

    /**
     * Back is consumed on both key down and key up, since the action is not checked, and it
     * returns to page 1. Every other key returns false and passes on.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    showPage1();
                    return true;
            }
            return false;
        }
    };

    //------------------
    // Fragment Lifecycle
    //------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vzb_fragment_first_time_help, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Reports this fragment through onFragment after the base teardown, only when a listener
        // is set.
        super.onDestroy();
        if (listener != null) {
            listener.onFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by setupViews when the view is recreated.
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
    }
}
