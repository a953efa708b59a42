package cn.elvetro.manga.download.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables the add button only while the tag input holds some text.
 */
class ArticleTagInputWatcher implements TextWatcher {
    final ActivityAddArticleTag activity;

    ArticleTagInputWatcher(ActivityAddArticleTag activityAddArticleTag) {
        this.activity = activityAddArticleTag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.addButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
    }
}
