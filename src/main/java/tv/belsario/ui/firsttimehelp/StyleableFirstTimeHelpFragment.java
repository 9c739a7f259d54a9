/*
 * Subclass of the two-page help fragment that swaps only the inflated layout and the TV view
 * class. Paging, Back handling, saving and dismissal stay in the parent.
 */
package tv.belsario.ui.firsttimehelp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.belsario.R;
import tv.belsario.ui.views.StyleableBelsarioTVBundle;

/**
 * Same flow as the parent, but it inflates the styleable layout and casts the TV views to
 * StyleableBelsarioTVBundle. That layout must therefore contain those view types under the same ids.
 */
public class StyleableFirstTimeHelpFragment extends FirstTimeHelpFragment {

    @Override
    protected void setupViews(View parentView, Bundle savedInstanceState) {
        // Repeats the parent's setup step by step rather than calling super, so changes to the
        // parent's setupViews do not reach this class.
        page1Container = (ViewGroup) parentView.findViewById(R.id.vzb_welcomePage1_rootView);
        page2Container = (ViewGroup) parentView.findViewById(R.id.vzb_welcomePage2_rootView);

        StyleableBelsarioTVBundle page1TV = (StyleableBelsarioTVBundle) page1Container.findViewById(R.id.vzb_welcomePage1_televisionView);

        StyleableBelsarioTVBundle page2TV = (StyleableBelsarioTVBundle) page2Container.findViewById(R.id.vzb_welcomePage2_televisionView);
        // Only the page 2 TV view is activated.
        page2TV.activate();

        Button nextButton = (Button) parentView.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);

        Button finishButton = (Button) parentView.findViewById(R.id.vzb_welcomePage2_finishButton);
        finishButton.setOnClickListener(this);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CURRENT_PAGE)) {
                currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
            }
        }

        // Same rule as the parent: 2 shows page 2, and any other value shows page 1.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout needs the same ids as the parent's, since setupViews and onClick look them
        // up by id.
        View rootView = inflater.inflate(R.layout.vzb_fragment_styleable_first_time_help, container, false);
        return rootView;
    }
}
