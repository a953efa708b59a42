/*
 * Shows a three-column grid of category tiles and opens a screen when a tile is tapped.
 * CategoryLoadTask runs on a pool thread. It can first publish a cached result as progress, then
 * fetches from CategoryService and returns that result. Both results pass through
 * applyCategoryResult, which refills the shared categories list the adapter reads. While the list
 * scrolls, logos missing from Fresco's memory cache are left empty and their Boolean tag is set to
 * false. loadVisibleImages fills those untagged visible logos once scrolling goes idle. A tap
 * reads the tile's position from its container tag, routes by the item's func, and then reports
 * the tap to ClickTracker.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ThreadPoolTask;
import app.support2.ScreenUtil;
import app.support2.FileUtil;
import cn.elvetro.manga.logic.CategoryService;
import cn.elvetro.manga.logic.ClickTracker;
import cn.elvetro.manga.download.activity.ActivityGameCenter;
import cn.elvetro.manga.download.activity.ActivityMonthlyTicketRank;
import cn.elvetro.manga.download.activity.ActivityTopicDetail;
import cn.elvetro.manga.md.model.home.category.CategoryItem;
import cn.elvetro.manga.md.model.home.category.CategoryResult;
import app.files.CacheFiles;
import cn.elvetro.manga.ui.ActivityCategory;
import cn.elvetro.manga.ui.ActivityGoodsList;
import cn.elvetro.manga.ui.ActivityHotAppList;
import cn.elvetro.manga.ui.R;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Func：漫画分类，应用分类 首页
 *
 */
public class FragmentMainCategoryGrid extends FragmentMainPanel{
	/**
	 * Returned by getSimpleTag.
	 */
	public static final String TAG=FragmentMainCategoryGrid.class.getSimpleName();

	/**
	 * Set in onCreate and applied to every logo in createHolder, so onCreate has to run before any
	 * holder is created.
	 */
	private int itemWidth;
	/**
	 * Inferred in onBindViewHolder from the order of bind positions; it decides which way
	 * loadVisibleImages walks the visible range.
	 */
	private boolean scrollingDown = true;
	/**
	 * True while dragging or settling; while it is set, bindHolder skips logos that are not
	 * already in memory.
	 */
	private boolean scrolling = false;
	private GridLayoutManager layoutManager;
	/**
	 * The one list shared by the adapter, the click listener and the loader callbacks; it is
	 * refilled in place, so the adapter keeps reading the same object.
	 */
	private List<CategoryItem> categories = new ArrayList<CategoryItem>();
	private CategoryAdapter adapter=new CategoryAdapter();
	private CategoryClickListener clickListener=new CategoryClickListener();
	
	/**
	 * The newest loader; reloadCategories cancels it if it has not finished before starting
	 * another.
	 */
	private CategoryLoadTask loadTask;
	class CategoryLoadTask extends ThreadPoolTask<Void, CategoryResult, CategoryResult>{
		/**
		 * When true, the cache file is read and published before the network request.
		 */
		private boolean fromCache=false;
		
		public CategoryLoadTask(boolean fromCache) {
			super();
			this.fromCache = fromCache;
		}

		/**
		 * Runs off the main thread and returns null if the fragment is detached. A cached result
		 * reaches the grid through publishProgress before the slower CategoryService call, whose
		 * result is returned for onLoadResult.
		 */
		protected CategoryResult loadCategories(Void... params){
			if(getActivity()==null)
				return null;

			CategoryResult result=null;
			String filePath=CacheFiles.getFile(getActivity(), "cache_request_manga_categories.tmp").getAbsolutePath();
			if (fromCache) {
				result=CategoryResult.loadFromFile(filePath);
				if(result!=null){
					publishProgress(result);
				}
			}
			
			CategoryService service=new CategoryService();
			result=service.getMangaCategories();
			// Only a status-0 response with non-empty JSON is written, so a failed request leaves
			// the previous cache file in place.
			if (result!=null && result.status==0 && !TextUtils.isEmpty(result.json)) {
				FileUtil.writeFile(filePath, result.json);
			}
			return result;
		}

		/**
		 * Stops the refresh spinner in every case; a null result leaves the grid as it is.
		 */
		protected void onLoadResult(CategoryResult result){
			super.onPostExecute(result);

			setRefreshing(false);
			if (result!=null) {
				applyCategoryResult(result);
			}
		}

		/**
		 * Holds the single cached result published by loadCategories.
		 */
		protected void onLoadProgress(CategoryResult... progress) {
			super.onProgressUpdate(progress);
			applyCategoryResult(progress[0]);
		}

		@Override
		protected CategoryResult doInBackground(Void... params) {
			// These three overrides only delegate to the named methods above.
			return loadCategories(params);
		}

		@Override
		protected void onPostExecute(CategoryResult result) {
			onLoadResult(result);
		}

		@Override
		protected void onProgressUpdate(CategoryResult... progress) {
			onLoadProgress(progress);
		}
	}
	
	/**
	 * A result with a non-zero status leaves the current list unchanged. A status-0 result with
	 * null or empty items clears the grid.
	 */
	private void applyCategoryResult(CategoryResult result){
		if (result==null || result.status!=0) 
			return;
		
		categories.clear();
		if(result.items!=null && result.items.length>0){
			Collections.addAll(categories, result.items);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Routes by func. Any func up to 100, including zero or negative, opens ActivityCategory. 102,
	 * 103, 104, 107 and 108 each open their own screen. Any other value, such as 101 or 110, does
	 * nothing.
	 */
	private void openCategory(CategoryItem item){
		int func=item.func;
		String title=item.title;
		String param=item.param;
		int supportSort=item.supportSort;
		
		if(func<=100){
			final Intent intent=new Intent(getActivity(), ActivityCategory.class);
			intent.putExtra("func", func);
			intent.putExtra("title", title);
			intent.putExtra("param", param);
			intent.putExtra("support_sort", supportSort);
			// Only the item with id 45 gets the needRankIndex extra.
			if (item.id==45) {
				intent.putExtra("needRankIndex", true);  
			}
			startActivity(intent);
		}else if(func==102){
			Intent intent=new Intent(getActivity(), ActivityTopicDetail.class);
			// param must be integer text here; otherwise Integer.valueOf throws
			// NumberFormatException.
			intent.putExtra("key_pid", Integer.valueOf(param));
			intent.putExtra("key_title", title);
			startActivity(intent);
		}else if(func==103){
			Intent intent=new Intent(getActivity(), ActivityHotAppList.class);
			intent.putExtra("title", title);
			startActivity(intent);
		}else if(func==104){
			Intent intent=new Intent(getActivity(), ActivityGoodsList.class);
			intent.putExtra("title", title);
			intent.putExtra("func", func);
			intent.putExtra("param", param);
			startActivity(intent);
		}else if(item.func==107){
			ActivityGameCenter.start(getActivity());
		}else if(item.func==108){
			ActivityMonthlyTicketRank.start(getContext(), func, param);
		}
	}
	
	private void reloadCategories(boolean fromCache){
		// Cancels an unfinished loader so an older result cannot arrive after a newer one.
		if (loadTask!=null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask=new CategoryLoadTask(fromCache);
		loadTask.executeOnThreadPool();
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
		
		reloadCategories(false);
	}
	
	/**
	 * Fills logos that were deferred during scrolling. For example, with first=3 and last=8, count
	 * is 6: scrolling down visits 3,4,…,8, and scrolling up visits 8,7,…,3. It needs at least two
	 * visible positions to run.
	 */
	private void loadVisibleImages(){
		int first=layoutManager.findFirstVisibleItemPosition();
		int last=layoutManager.findLastVisibleItemPosition();
		if(last<=first || first <0){
			return;
		}
		
		final int count=last-first+1;
		// walk the visible range in the direction of scrolling
		if(!scrollingDown){
			first=last;
		}
		final int stepValue=scrollingDown ? 1 : -1;

		int index=0;
		final int total=categories.size();
		for(int i=0;i<count;i++){
			index=first+stepValue*i;
			// Skips positions past the end of the list, which can happen if the list shrank after
			// layout.
			if(index<0 || index>=total){
				continue;
			}
			
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
			// The holder is null for a position that is not laid out; instanceof skips it.
			if (holder instanceof CategoryViewHolder) {
				final ImageView imgLogo=((CategoryViewHolder)holder).logo;
				// bindHolder gives every logo it binds a Boolean tag; true means a URI is already
				// set.
				if (!(Boolean)imgLogo.getTag()) {
					String url=categories.get(index).logoUrl;
					imgLogo.setImageURI(TextUtils.isEmpty(url)?null:Uri.parse(url));
					imgLogo.setTag(true);
				}
			}
		}
	}
	
	@Override
	protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE: // idle
				scrolling=false;
				loadVisibleImages();
				break;
		case RecyclerView.SCROLL_STATE_DRAGGING: // dragging
		case RecyclerView.SCROLL_STATE_SETTLING: // settling
			scrolling=true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserVisibilityChanged(boolean visible) {
		super.onUserVisibilityChanged(visible);
		
		reloadCategories(visible);
	}
	
	@Override
	public String getSimpleTag() {
		return TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int screenWidth=getResources().getDisplayMetrics().widthPixels;
		float density=getResources().getDisplayMetrics().density;
		int defaultWidth=(int) (75*density);
		itemWidth=(int) (screenWidth/3-22*2*density);
		itemWidth = itemWidth <=defaultWidth ? itemWidth : defaultWidth;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		layoutManager=new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setClickable(false);
		
		int padH= ScreenUtil.dpToPx(2, getActivity());
		int padV= ScreenUtil.dpToPx(24, getActivity());
		recyclerView.setPadding(padH, padV, padH, recyclerView.getPaddingBottom());
	}

	class CategoryViewHolder extends RecyclerView.ViewHolder{
		public LinearLayout container;
		public ImageView logo;
		public TextView title;
		
		public CategoryViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * A null item hides the tile but keeps its grid cell (INVISIBLE). The container tag holds the
	 * position for the click listener, and the logo tag records whether a URI was set.
	 */
	private void bindHolder(CategoryViewHolder holder,CategoryItem item,int position){
		if (item==null) {
			holder.container.setVisibility(View.INVISIBLE);
			holder.container.setTag(null);
			holder.title.setText(null);
			holder.logo.setTag(false);
			holder.logo.setImageBitmap(null);
		}else {
			holder.container.setVisibility(View.VISIBLE);
			holder.container.setTag(position);
			holder.title.setText(item.title);

			if (TextUtils.isEmpty(item.logoUrl)) {
				holder.logo.setImageURI(null);
				holder.logo.setTag(false);
			}else {
				Uri imgUri=Uri.parse(item.logoUrl);
				// While scrolling, only a logo already in Fresco's bitmap memory cache is shown;
				// otherwise it waits for loadVisibleImages.
				if (scrolling && !Fresco.getImagePipeline().isInBitmapMemoryCache(imgUri)) {
					holder.logo.setImageURI(null);
					holder.logo.setTag(false);
				}else {
					holder.logo.setImageURI(imgUri);
					holder.logo.setTag(true);
				}
			}
		}
	}
	
	/**
	 * The inflated root is cast to LinearLayout and receives the click listener, so onClick relies
	 * on the root having the id category_layout.
	 */
	private CategoryViewHolder createHolder(View itemView){
		final CategoryViewHolder holder=new CategoryViewHolder(itemView);
		holder.container=(LinearLayout) itemView;
		holder.logo=(ImageView) itemView.findViewById(R.id.category_logo);
		holder.logo.getLayoutParams().width=itemWidth;
		holder.logo.requestLayout();
		holder.title=(TextView) itemView.findViewById(R.id.category_name);
		holder.container.setOnClickListener(clickListener);
		return holder;
	}
	
	class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		private int lastPosition;
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final LayoutInflater inflater=getActivity().getLayoutInflater();
			final View itemView = inflater.inflate(R.layout.item_main_category, parent, false);
			return createHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// A position at or after the last one bound counts as scrolling down.
			scrollingDown=lastPosition<=position;
			lastPosition=position;
			bindHolder((CategoryViewHolder)holder, categories.get(position), position);
		}

		@Override
		public int getItemCount() {
			return categories.size();
		}
		
	}
	
	class CategoryClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The tag is the position stored in bindHolder. The bounds check covers the list
			// changing size since the tile was bound.
			switch(v.getId()){
			case R.id.category_layout:
				int index=(int) v.getTag();
				if (index>=0&&index<categories.size()) {
				    CategoryItem item = categories.get(index);
				    openCategory(categories.get(index));
				    ClickTracker.onCategoryClick(item.func, item.param, index, item.title);
				}
				break;
			default:
				break;
			}
		}
	}
}
