/*
 * Runs the search screen: an edit box with an autocomplete overlay, a touch mask, clear and voice
 * buttons, and a fragment listing search functions. A typed, spoken or chosen query is lowercased
 * and opened in ActivitySearchResult, while a chosen function is routed by its numeric code to one
 * of several list activities. Back presses first close the autocomplete, then clear non-empty
 * text, and with empty text ask the parent ActivityMain to go home.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.elvetro.manga.logic.SearchFunction;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivitySearch2 extends BukaBaseFragmentActivity implements SearchListener,
        AutoCompleteListener, MaskListener {

    /** The request code of the speech input the voice button opens. */
    static final int REQUEST_VOICE = 1;

    ViewSearchAutoComplete autoCompleteView = null;

    ViewEditTextEx searchEdit = null;

    private View maskView = null;

    /**
     * False only while setQueryText writes into the box; true at every other point in this class.
     */
    boolean ignoreTextChange = true;
    private ImageView clearButton = null;
    ImageView voiceButton = null;

    final void clearSearchText() {
        searchEdit.setText("");
        hideKeyboard();
    }

    /**
     * The query is lowercased and an empty one is ignored. Before the results screen opens, the
     * autocomplete and the keyboard are hidden.
     */
    final void submitSearch() {
        if (searchEdit != null) {
            String query = searchEdit.getText().toString().toLowerCase();

            if (query != null && !query.equals("")) {
                if (autoCompleteView != null) {
                    autoCompleteView.hide();
                }

                hideKeyboard();

                Intent intent = new Intent(this, ActivitySearchResult.class);
                intent.putExtra("searchKeyWord", query);

                startActivity(intent);
            }
        }
    }

    /**
     * Uses the window token of the view that currently has focus.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void openFunction(SearchFunction func) {
        if (func.func <= 100) {
            Intent intent = new Intent(this, ActivityCategoryList.class);
            intent.putExtra("func", func.func);
            intent.putExtra("title", func.title);
            intent.putExtra("param", func.param);
            intent.putExtra("support_sort", func.supportSort);

            startActivity(intent);
        } else if (func.func == 102) {
            Intent intent = new Intent(this, ActivityExchangeAppList.class);
            intent.putExtra("pageid", Integer.valueOf(func.param));
            intent.putExtra("title", func.title);
            intent.putExtra("func", func.func);
            intent.putExtra("param", func.param);

            startActivity(intent);
        } else if (func.func == 101) {

            Intent intent = new Intent(this, ActivityShake.class);
            intent.putExtra("key_shake_logo_url", func.logoUrl);
            startActivity(intent);
        } else if (func.func == 103) {
            Intent intent = new Intent(this, ActivityHotAppList.class);
            intent.putExtra("title", func.title);
            startActivity(intent);
        } else if (func.func == 104) {
            Intent intent = new Intent(this, ActivityGoodsList.class);
            intent.putExtra("title", func.title);
            intent.putExtra("func", func.func);
            intent.putExtra("param", func.param);

            startActivity(intent);
        }
    }

    @Override
    public void setQueryText(String queryText) {
        if (searchEdit != null) {
            ignoreTextChange = false;
            searchEdit.setText(queryText);
            searchEdit.setSelection(queryText.length());
            ignoreTextChange = true;

            submitSearch();
        }
    }

    @Override
    public boolean consumeBack() {
        boolean result = true;

        if (autoCompleteView != null) {
            if (autoCompleteView.getVisibility() == View.VISIBLE) {
                autoCompleteView.hide();
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void hideAutoComplete() {
        if (autoCompleteView != null) {
            autoCompleteView.hide();
        }
    }

    @Override
    public void showMask() {
        maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMask() {
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (autoCompleteView != null && autoCompleteView.getVisibility() == View.VISIBLE) {
            autoCompleteView.hide();
        } else if (searchEdit.getText().toString().equals("")) {
            ActivityMain mActivity = (ActivityMain) getParent();
            mActivity.goHome();
        } else {
            searchEdit.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // What was said fills the box and is searched, as a chosen suggestion is.
        if (requestCode == REQUEST_VOICE && resultCode == RESULT_OK) {
            // Only the first recognized phrase is used.
            setQueryText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);

        // After recreation the fragment manager restores the fragment by itself, so adding it
        // again would duplicate it.
        if (savedInstanceState == null) {
            SearchFragment frag = new SearchFragment();
            // The function list lives in a fragment added to R.id.search_list at first creation.
            getSupportFragmentManager().beginTransaction().add(R.id.search_list, frag).commit();
        }

        autoCompleteView = (ViewSearchAutoComplete) findViewById(R.id.search_autocomplete);
        autoCompleteView.attachAdapter();
        autoCompleteView.setIViewSearchAutoComplete(this);
        maskView = findViewById(R.id.frame_mask_view);
        // Touches on the mask go to MaskTouchListener; showMask and hideMask only toggle its
        // visibility.
        maskView.setOnTouchListener(new MaskTouchListener(this));
        searchEdit = (ViewEditTextEx) findViewById(R.id.search_edit);
        searchEdit.setIViewEditTextEx(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        clearButton = (ImageView) findViewById(R.id.search_clear_button);
        clearButton.setOnClickListener(new ClearButtonClickListener(this));

        voiceButton = (ImageView) findViewById(R.id.search_voice_button);
        voiceButton.setOnTouchListener(new VoiceButtonTouchListener(this));
    }

    @Override
    protected void onDestroy() {
        // Callback registrations are removed before the views are dropped, and the autocomplete is
        // released.
        if (autoCompleteView != null) {
            autoCompleteView.setIViewSearchAutoComplete(null);
            autoCompleteView.release();
            autoCompleteView = null;
        }

        if (clearButton != null) {
            clearButton.setOnClickListener(null);
            clearButton = null;
        }

        if (voiceButton != null) {
            voiceButton.setOnTouchListener(null);
            voiceButton = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stat tracking follows the activity's pause and resume.
        StatsTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatsTracker.onResume(this);
        super.onResume();
    }
}
