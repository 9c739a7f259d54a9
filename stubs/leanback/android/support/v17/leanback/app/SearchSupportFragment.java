/*
 * Stand-in for leanback-v17's SearchSupportFragment (leanback is not served here), written from the
 * TV app's callers: a search bar (speech orb with id lb_search_bar_speech_orb, text field) over a
 * rows fragment showing the SearchResultProvider's results adapter. Typed text goes to the
 * provider's onQueryTextChange, the keyboard's search action to onQueryTextSubmit. Speech input
 * runs through the app's SpeechRecognitionCallback; this stand-in has no recognizer of its own.
 */
package android.support.v17.leanback.app;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.cytero.videoapp.R;

import java.util.ArrayList;

public class SearchSupportFragment extends Fragment {

    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    private final RowsSupportFragment mRowsSupportFragment = new RowsSupportFragment();
    private SearchResultProvider mProvider;
    private SpeechRecognitionCallback mSpeechRecognitionCallback;
    private EditText mSearchText;

    public void setSearchResultProvider(SearchResultProvider searchResultProvider) {
        mProvider = searchResultProvider;
        updateResultsAdapter();
    }

    public void setOnItemViewClickedListener(BaseOnItemViewClickedListener listener) {
        mRowsSupportFragment.setOnItemViewClickedListener(listener);
    }

    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        mSpeechRecognitionCallback = callback;
    }

    /** The intent for a speech recognizer activity (free-form language). */
    public Intent getRecognizerIntent() {
        // Leanback also adds the search bar's hint as EXTRA_PROMPT when one is set; this stub
        // never adds a prompt.
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        return recognizerIntent;
    }

    public void startRecognition() {
        if (mSpeechRecognitionCallback != null) {
            mSpeechRecognitionCallback.recognizeSpeech();
        }
    }

    /** Takes the best match of a recognizer result as the query. */
    public void setSearchQuery(Intent intent, boolean submit) {
        ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches != null && !matches.isEmpty()) {
            setSearchQuery(matches.get(0), submit);
        }
    }

    public void setSearchQuery(String query, boolean submit) {
        if (mSearchText != null) {
            mSearchText.setText(query);
        } else if (mProvider != null) {
            mProvider.onQueryTextChange(query);
        }
        if (submit) {
            submitQuery(query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout searchBar = new LinearLayout(inflater.getContext());
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        ImageButton speechOrb = new ImageButton(inflater.getContext());
        speechOrb.setId(R.id.lb_search_bar_speech_orb);
        speechOrb.setImageResource(android.R.drawable.ic_btn_speak_now);
        speechOrb.setContentDescription("Speak to search");
        speechOrb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecognition();
            }
        });
        searchBar.addView(speechOrb);
        mSearchText = new EditText(inflater.getContext());
        mSearchText.setSingleLine(true);
        mSearchText.setHint("Search");
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mProvider != null) {
                    mProvider.onQueryTextChange(s.toString());
                    updateResultsAdapter();
                }
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action submits here, whatever actionId arrives. Leanback's search
                // bar submits only on the search action or a plain Enter.
                submitQuery(v.getText().toString());
                return true;
            }
        });
        searchBar.addView(mSearchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(searchBar);
        FrameLayout results = new FrameLayout(inflater.getContext());
        results.setId(View.generateViewId());
        root.addView(results, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        getChildFragmentManager().beginTransaction().replace(results.getId(), mRowsSupportFragment).commit();
        return root;
    }

    @Override
    public void onDestroyView() {
        mSearchText = null;
        super.onDestroyView();
    }

    private void submitQuery(String query) {
        if (mProvider != null) {
            mProvider.onQueryTextSubmit(query);
            updateResultsAdapter();
        }
    }

    /** The provider may hand out a new results adapter at any time. */
    private void updateResultsAdapter() {
        ObjectAdapter adapter = mProvider == null ? null : mProvider.getResultsAdapter();
        if (adapter != mRowsSupportFragment.getAdapter()) {
            mRowsSupportFragment.setAdapter(adapter);
        }
    }
}
