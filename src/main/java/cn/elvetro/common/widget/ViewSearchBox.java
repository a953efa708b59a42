package cn.elvetro.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewEditTextEx;
import cn.elvetro.manga.ui.ViewSearchAutoComplete;

/**
 * Search field that opens from a search button. Typing fills the suggestion list; the button,
 * the keyboard's search key or a tapped suggestion hands the keyword to the listener. Back, or
 * collapse(), closes the field again.
 */
public class ViewSearchBox extends LinearLayout implements ViewEditTextEx.BackKeyListener,
        ViewSearchAutoComplete.SearchCallback {

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    private ViewEditTextEx editText;
    private ViewSearchAutoComplete suggestionList;
    private OnSearchListener listener;
    private boolean expanded = false;

    public ViewSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new ViewEditTextEx(context, null);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(R.string.default_recom_words);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    public void attach(ViewSearchAutoComplete suggestionList, View searchButton, OnSearchListener listener) {
        this.suggestionList = suggestionList;
        this.listener = listener;
        suggestionList.setIViewSearchAutoComplete(this);
        suggestionList.attachAdapter();
        editText.setIViewEditTextEx(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (expanded && ViewSearchBox.this.suggestionList != null) {
                    ViewSearchBox.this.suggestionList.setString(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens the field; a tap on the open field searches.
                if (expanded) {
                    search();
                } else {
                    expand();
                }
            }
        });
    }

    public void release() {
        if (suggestionList != null) {
            suggestionList.release();
            suggestionList = null;
        }
        editText.setIViewEditTextEx(null);
        listener = null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        setVisibility(View.VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public void collapse() {
        expanded = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.setText("");
        if (suggestionList != null) {
            suggestionList.hide();
        }
        setVisibility(View.GONE);
    }

    public void close() {
        collapse();
    }

    public void updateLayout() {
        requestLayout();
    }

    /**
     * The back key goes to the activity while the field is closed.
     */
    public boolean shouldPassBackKey() {
        return !expanded;
    }

    public void onBackKey() {
        collapse();
    }

    public void selectSuggestion(String text) {
        editText.setText(text);
        search();
    }

    private void search() {
        String keyword = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword) && listener != null) {
            listener.onSearch(keyword);
        }
    }
}
