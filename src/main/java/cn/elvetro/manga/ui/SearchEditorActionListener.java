package cn.elvetro.manga.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search or enter key sends the query.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ActivitySearch2 activity;

    SearchEditorActionListener(ActivitySearch2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.submitSearch();
            return true;
        }
        return false;
    }
}
