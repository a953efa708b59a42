/*
 * Stand-in for androidx.recyclerview.widget.DefaultItemAnimator (androidx.recyclerview). The plain
 * RecyclerView changes its rows without animation, so no move ever finishes here.
 */
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    public void onMoveFinished(RecyclerView.ViewHolder item) {
    }
}
