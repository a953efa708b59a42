package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

/**
 * The comments of a manga as a goods page shows them, with what the page asks before posting:
 * whether posting is locked and why, and whether it needs a login.
 */
public class ViewSimpleMangaCommentList extends ViewMangaCommentList {

    public ViewSimpleMangaCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(BaseAdapter adapter) {
        initListView(adapter);
    }

    public void refresh() {
        reset();
    }

    public boolean isLocked() {
        return hasError;
    }

    public String getLockMsg() {
        return errorMessage;
    }

    // sortMode 1 means posting requires a login.
    public boolean needLogin() {
        return sortMode == 1;
    }
}
