/*
 * Stand-in for leanback-v17's ControlButtonPresenterSelector (leanback is not served here): shows
 * each playback Action as a focusable button with its icon and label.
 */
package android.support.v17.leanback.widget;

import android.view.ViewGroup;
import android.widget.Button;

/**
 * Shows every action as a plain Button with its icon and label, through one presenter. Leanback's
 * selector also has separate primary and secondary presenters, which this stub lacks.
 */
public class ControlButtonPresenterSelector extends PresenterSelector {

    private final Presenter mPresenter = new Presenter() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            Button button = new Button(parent.getContext());
            button.setFocusable(true);
            button.setAllCaps(false);
            return new ViewHolder(button);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            Button button = (Button) viewHolder.view;
            button.setText(action.getLabel1());
            button.setContentDescription(action.getLabel1());
            button.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((Button) viewHolder.view).setCompoundDrawables(null, null, null, null);
        }
    };

    @Override
    public Presenter getPresenter(Object item) {
        return mPresenter;
    }
}
