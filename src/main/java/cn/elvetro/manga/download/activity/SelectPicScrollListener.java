/*
 * Stops picture loading while the grid moves, and loads the visible pictures once it stops.
 */
package cn.elvetro.manga.download.activity;

import androidx.recyclerview.widget.RecyclerView;

class SelectPicScrollListener extends RecyclerView.OnScrollListener {
    final ActivitySelectPic picker;

    SelectPicScrollListener(ActivitySelectPic picker) {
        this.picker = picker;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // RecyclerView states are 0 idle, 1 dragging and 2 settling. Dragging and settling set
        // fastScrolling; idle clears it and loads the images now on screen.
        if (newState != 0) {
            if (newState == 1 || newState == 2) {
                this.picker.fastScrolling = true;
                return;
            }
            return;
        }
        this.picker.fastScrolling = false;
        ActivitySelectPic.loadVisibleImages(this.picker);
    }
}
