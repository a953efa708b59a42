/*
 * Base fragment for main-page panels. It wraps a RecyclerView in a SwipeRefreshLayout subclass,
 * forwards scroll events to overridable hooks, and turns a swipe into refreshData. Visibility
 * hints and pause/resume go to VisibilityTracker. onResume calls onUserVisibilityChanged on the
 * first resume and again once more than a day has passed since the last refresh. The bottom inset
 * is stored and applied again when the view is created.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;

public class FragmentMainPanel extends BukaBaseSupportFragment implements PagePanel,PanelCallback{
	/**
	 * Time in SystemClock.elapsedRealtime milliseconds; 0 means no refresh yet.
	 */
	private long lastRefreshTime=0; //最新刷新时间
	/**
	 * 24·60·60·1000 = 86,400,000 ms, which is one day.
	 */
	private long refreshInterval=1*24*60*60*1000;//刷新间隔
	
	private ScrollListener scrollListener=new ScrollListener();
	private VisibilityTracker visibilityTracker=new VisibilityTracker(this);
	
	protected int topPadding;
	protected RecyclerView recyclerView;
	protected RefreshLayout refreshLayout;
	
	/**
	 * Lets RefreshLayout start a pull only when the list is at its top. Below API 14, it checks
	 * the first visible position or the first child's top against the padding, and it casts to
	 * LinearLayoutManager, which GridLayoutManager extends.
	 */
	private boolean canScrollUp(){
		if(Build.VERSION.SDK_INT>=14){
			return ViewCompat.canScrollVertically(recyclerView, -1);
		}else{
			if(recyclerView.getChildCount()==0){
				return false;
			}else{
				LinearLayoutManager layNanager=(LinearLayoutManager) recyclerView.getLayoutManager();
				return layNanager.findFirstVisibleItemPosition()>0 || 
						recyclerView.getChildAt(0).getTop()<recyclerView.getPaddingTop();
			}
		}
	}
	
	/**
	 * Recording the time stops onResume from firing again within the interval.
	 */
	protected void refreshData() {
		setLastRefreshTime(SystemClock.elapsedRealtime());
	}
	
	@Override
	public void setBottomInset(int l, int t, int r, int b) {
		topPadding=b;
		applyBottomPadding(topPadding);
	}
	
	protected void applyBottomPadding(int padding) {
		if (recyclerView!=null) {
			int paddingL=recyclerView.getPaddingLeft();
			int paddingT=recyclerView.getPaddingTop();
			int paddingR=recyclerView.getPaddingRight();
			recyclerView.setPadding(paddingL, paddingT, paddingR, padding);
		}
	}
	
	protected void onScrollStateChanged(RecyclerView recyclerView,int newState){}
	protected void onScrolled(RecyclerView recyclerView,int dx, int dy) {}
	
	/**
	 * Posted to the layout's message queue, so the change happens on the UI thread.
	 */
	public void setRefreshing(final boolean refreshing) {
		if (refreshLayout!=null) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(refreshing);
				}
			});
		}
	}
	
	/**
	 * Only shows the spinner; subclasses reload data and turn it off.
	 */
	public void onUserVisibilityChanged(boolean visible) {
		setRefreshing(true);
	}

	@Override
	public void onPanelShown() {
	}

	@Override
	public boolean isPinned() {
		return false;
	}
	
	@Override
	public String getSimpleTag() {
		return this.getClass().getSimpleName();
	}
	
	@Override
	public boolean isUserVisible() {
		return getUserVisibleHint();
	}
	
	public void setLastRefreshTime(long lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		visibilityTracker.onHostPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		visibilityTracker.onHostResume();
		
		long cuTime = SystemClock.elapsedRealtime();
		// For example, on the first resume (lastRefreshTime 0) it passes true. On a resume 25
		// hours after the last refresh it passes false. A resume one hour after a refresh does
		// nothing.
		if (lastRefreshTime==0 || Math.abs(cuTime-lastRefreshTime)>refreshInterval) {
			onUserVisibilityChanged(lastRefreshTime==0);
			lastRefreshTime=cuTime;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView=inflater.inflate(R.layout.fragment_main_panel, container, false);
		recyclerView=(RecyclerView) contentView.findViewById(R.id.recycler_view);
		recyclerView.setBackgroundResource(R.color.bg_main);
		recyclerView.addOnScrollListener(scrollListener);
		applyBottomPadding(topPadding);
		
		refreshLayout=new RefreshLayout(getActivity());
		refreshLayout.addView(recyclerView);
		refreshLayout.setOnRefreshListener(new RefreshListener());
		return refreshLayout;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The tracker is told before the fragment's own hint changes.
		visibilityTracker.onVisibleHintChanged(isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private class ScrollListener extends RecyclerView.OnScrollListener{
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			FragmentMainPanel.this.onScrollStateChanged(recyclerView, newState);
		}
		
		@Override
		public void onScrolled(RecyclerView recyclerView,int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			FragmentMainPanel.this.onScrolled(recyclerView, dx, dy);
		}
	}
	
	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh() {
			refreshData();
		}
	}
	
	protected class RefreshLayout extends SwipeRefreshLayout{
		public RefreshLayout(Context context) {
			super(context);
		}
		
		@Override
		public boolean canChildScrollUp() {
			// A hidden list never blocks the pull gesture.
			return recyclerView.getVisibility()==View.VISIBLE && canScrollUp();
		}
	}
}
