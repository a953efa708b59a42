/*
 * Adds scroll-state tracking to the load recycler. scrolling is true while the list is dragged or
 * settling, and when it goes idle it becomes false and the subclass's onScrollIdle runs.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentLazyLoadRecycler extends FragmentLoadRecycler {
	protected boolean scrolling = false;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		
		// Registered after the superclass's onViewCreated has run, so this listener sits beside
		// whatever the base set up.
		recyclerView.addOnScrollListener(scrollListener2);
	}
	
	private RecyclerView.OnScrollListener scrollListener2 = new ScrollStateListener();
	
	private class ScrollStateListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				scrolling = false;
				// Called on every transition into the idle state, not just once.
				onScrollIdle();
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
			case RecyclerView.SCROLL_STATE_SETTLING:
				scrolling = true;
				break;
			}
		}
	}
	
	protected abstract void onScrollIdle();
}
