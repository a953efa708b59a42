/*
 * Keeps the activity's selected-tag list in step with the tag picker. Each check or uncheck adds
 * or removes the candidate tag at that position. It then shows or hides the tag container,
 * refreshes the selected-tags adapter and updates the count. A toast appears when the picker
 * reports its selection limit.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.widget.Toast;

import cn.elvetro.manga.md.widget.FlowTagLayout;

class AddArticleTagListener implements FlowTagLayout.OnTagSelectListener {
    final ActivityAddArticleTag activity;

    AddArticleTagListener(ActivityAddArticleTag activity) {
        this.activity = activity;
    }

    @Override
    public void onTagSelected(int position, boolean isChecked) {
        if (isChecked) {
            // The contains check means that checking the same tag twice leaves a single entry in
            // the list.
            if (!this.activity.selectedTags.contains(this.activity.candidateTags.get(position))) {
                this.activity.selectedTags.add(this.activity.candidateTags.get(position));
            }
        } else if (this.activity.selectedTags.contains(this.activity.candidateTags.get(position))) {
            this.activity.selectedTags.remove(this.activity.candidateTags.get(position));
        }

        // The container is visible only while at least one tag is selected. When the last tag is
        // removed it is set to GONE.
        if (this.activity.selectedTags != null && this.activity.selectedTags.size() > 0) {
            this.activity.tagContainer.setVisibility(View.VISIBLE);
        } else if (this.activity.selectedTags != null && this.activity.selectedTags.size() == 0) {
            this.activity.tagContainer.setVisibility(View.GONE);
        }

        this.activity.selectedAdapter.notifyDataSetChanged();

        // The count passed here matches the list size after this change, so adding a third tag
        // reports 3.
        this.activity.updateTagCount(this.activity.selectedTags != null ? this.activity.selectedTags.size() : 0);
    }

    @Override
    public void onSelectLimitReached() {
        Toast.makeText(this.activity, this.activity.getString(2131690945), Toast.LENGTH_SHORT).show();
    }
}
