/*
 * Keeps the editor's chosen class in step with the tag picked in the flow layout.
 */
package cn.elvetro.manga.download.activity;

import cn.elvetro.manga.md.widget.FlowTagLayout;

class EditArticleTagListener implements FlowTagLayout.OnTagSelectListener {
    final ActivityEditArticle article;

    EditArticleTagListener(ActivityEditArticle article) {
        this.article = article;
    }

    @Override
    public void onTagSelected(int index, boolean selected) {
        if (selected) {
            // The tag index must be a valid index into classNames, which needs the same order as
            // the tags.
            this.article.selectedClass = this.article.classNames.get(index);
        } else {
            // Deselecting clears the choice, so no class is selected.
            this.article.selectedClass = null;
        }
    }

    @Override
    public void onSelectLimitReached() {
    }
}
