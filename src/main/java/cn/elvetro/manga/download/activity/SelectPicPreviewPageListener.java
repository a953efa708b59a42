/*
 * Updates the preview's position, selection mark and page counter each time the user settles on a
 * new page.
 */
package cn.elvetro.manga.download.activity;

import androidx.viewpager.widget.ViewPager;

class SelectPicPreviewPageListener implements ViewPager.OnPageChangeListener {
    final ActivitySelectPicPreview preview;

    SelectPicPreviewPageListener(ActivitySelectPicPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.preview.currentPosition = position;
        // The mark shows whether the current item's path is among the selected paths.
        this.preview.updateSelectionView(this.preview.selectedPaths.contains(this.preview.allItems.get(this.preview.currentPosition).path));
        // The title is 1-based. Position 0 of 12 items shows "1/12".
        this.preview.titleText.setText("" + (this.preview.currentPosition + 1) + "/" + this.preview.allItems.size());
    }
}
