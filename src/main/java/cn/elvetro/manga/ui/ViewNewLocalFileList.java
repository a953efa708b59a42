/*
 * Shows the children of the current folder as a scrolling list and lets the user step into
 * subfolders and back up to a root path. configure must run before init, because init's first
 * reload lists currentFile's children by category. A tap on an item whose extension matches
 * filterFlags goes to the callback; any other item is entered as a folder, and its scroll offset
 * is pushed onto a stack that goBack pops. Image files get thumbnails from ThumbnailLoader, which
 * calls back into onThumbnailLoaded. That method keeps the cache to a window around the visible
 * rows and finds the target ImageView by its tag.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.FileUtil;
import cn.elvetro.manga.logic.LocalFileInfo;
import cn.elvetro.manga.logic.ThumbnailLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewNewLocalFileList extends RelativeLayout implements ThumbnailLoader.ThumbnailListener {
	/**
	 * onFileSelected fires only for items that pass matchesFilter. onPathChanged fires after every
	 * enterFolder, including the ones made by goBack, and passes the path that was shown before.
	 */
	public interface LocalFileListCallback {
		public void onFileSelected(LocalFileInfo item);
		public void onPathChanged(String newPath, String oldPath);
	}
	
	private ListView listView;
	private FileListAdapter adapter;
	private ThumbnailLoader thumbLoader = new ThumbnailLoader();	
	private List<LocalFileInfo> items;
	private String mRootPath;
	private String mCurrentPath;

	/**
	 * Passed unchanged to LocalFileInfo.listChildren on every reload.
	 */
	private int category;
	private LocalFileListCallback callback;
	/**
	 * The position bound most recently in bindView, used to tell whether the user is scrolling
	 * down or up.
	 */
	private int lastPosition = 0;
	private LocalFileInfo currentFile;
	private int filterFlags;
	/**
	 * Holds one saved scroll Y per folder level, and stackDepth is that level, counted from 1.
	 * Entering a folder pushes 0 and goBack removes the top entry.
	 */
	private ArrayList<Integer> scrollPositions;
	private int stackDepth = 0;
	
	class ItemViewHolder {
		public ImageView icon; 
		public TextView nameView;  
		public TextView pathView;  
	}
	
	public ViewNewLocalFileList(Context context) {
		super(context);
	}
	
	public ViewNewLocalFileList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewNewLocalFileList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	class FileListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;  
			if(convertView == null) {
				viewHolder = new ItemViewHolder();  
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_local_manga_files, parent, false);  
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_manga);  
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_manga_name);  
				viewHolder.pathView = (TextView)convertView.findViewById(R.id.tv_manga_path); 
				viewHolder.pathView.setVisibility(View.GONE);
				convertView.setTag(viewHolder);  
			}  
			else {  
				viewHolder = (ItemViewHolder)convertView.getTag();  
			}  
			
			bindView(viewHolder, position);
			return convertView;
		}
	}
	
	class ScrollSaver implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Saves the offset into the top slot only when scrolling stops. The bounds check skips
			// the save before init or after release has emptied the stack.
			if (scrollState == SCROLL_STATE_IDLE
					&& 1 <= stackDepth
					&& stackDepth <= scrollPositions.size()) {
				scrollPositions.set(stackDepth - 1, getListViewScrollYPos());
			}
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			openItem(position);
		}
	}
	
	/**
	 * Out-of-range positions and null entries are ignored. A slot for the new level is pushed
	 * before enterFolder so that ScrollSaver writes to that level.
	 */
	private void openItem(int position) {
		if (position >= 0 && position < items.size()) {
			LocalFileInfo item = items.get(position);
			if (item == null) {
				return;
			}
			
			if(matchesFilter(item))
			{
				if(callback != null) {
					callback.onFileSelected(item);
				}
			}
			else {				
				stackDepth++;
				scrollPositions.add(0);
				enterFolder(item);
			}
		}
	}
	
	private void bindView(ItemViewHolder holder, int position) {
		LocalFileInfo file = items.get(position); 
		
		//图标
		holder.icon.setTag(null);
		// The tag was cleared just above, so a late thumbnail for the old key can no longer find
		// this recycled ImageView.
		if (file.isDirectory()) {
			holder.icon.setImageResource(R.drawable.icon_local_manga);
		}
		else if(Arrays.binarySearch(LocalFileInfo.IMAGE_EXTENSIONS, file.extension) >=0){
			boolean next = (position >= lastPosition);
			lastPosition = position;
			
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			// The same "thum_" + path key is used as the cache key, the request id and the
			// ImageView tag. onThumbnailLoaded relies on all three matching.
			String thumbKey = "thum_" + file.path;
			Bitmap thumb = thumbLoader.getCached(thumbKey);
			holder.icon.setTag(thumbKey);
			if(thumb != null){
				holder.icon.setImageBitmap(thumb);
			}
			else{
				holder.icon.setImageResource(R.drawable.local_manga_pic2);
				//如果还没有构建缩略图申请，则现在请求，并预请求其它的
				if(last > first)
				{
					// For example, with first=10 and last=15 the visible keys cover positions 10
					// to 14. Slots outside items are set to "".
					String[] visibleKeys = new String[last-first];
					for(int j=0;j<visibleKeys.length;j++)
					{
						int p = first + j;
						if(p >=0 && p < items.size())
						{
							visibleKeys[j] = "thum_" + items.get(p).path;
						}
						else
							visibleKeys[j] = "";
					}
					thumbLoader.setVisibleKeys(visibleKeys);
					
					// This prefetches twice the visible span in the scroll direction. With
					// first=10, last=15 and scrolling down, it requests 10 to 19. When scrolling
					// up it requests 15 down to 6.
					int count = (last-first)*2;
					int step = next?1:-1;
					int s;
					if(next)
						s = first;
					else
						s = last;
					for(int i=0;i<count;i++){
						int p = s + i*step;
						if(p >= 0 && p < items.size())
						{
							LocalFileInfo prefetchItem = items.get(p);	
							String prefetchKey = "thum_" + prefetchItem.path;
							thumbLoader.request(prefetchKey, prefetchItem.path, p);
						}
					}
				}
				
				thumbLoader.request(thumbKey, file.path, position);
			}
		}
		else if(Arrays.binarySearch(LocalFileInfo.ARCHIVE_EXTENSIONS, file.extension) >=0){
			// The image branch never sets a scale type, so a recycled row keeps whichever type was
			// set on it last.
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.icon.setImageResource(R.drawable.icon_zip_manga);
		}
		else {
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.icon.setImageResource(R.color.hd_transparent);
		}
	
		//名称
		holder.nameView.setText(file.name);
	}
	
	private boolean matchesFilter(LocalFileInfo file)
	{
		// Stays false when filterFlags is 0, so every item is then entered as a folder. A flag
		// counts only if all of its bits are set in filterFlags, and it is paired by index with
		// FILTER_EXTENSIONS.
		boolean matched = false;
		if(filterFlags != 0)
		{
			for(int i=0;i<LocalFileInfo.FILTER_FLAGS.length;i++)
			{
				if ((filterFlags & LocalFileInfo.FILTER_FLAGS[i]) == LocalFileInfo.FILTER_FLAGS[i]) {
					String[] exts = LocalFileInfo.FILTER_EXTENSIONS[i];
					for(String ext : exts)
					{
						if(ext.equals(file.extension))
						{
							matched = true;
							break;
						}
					}
					if(matched)
						break;
				}
			}
		}
		
		return matched;
	}
	
	private void reload() {
		items.clear();
		// Replaces the items list in place, because the adapter reads the same items field.
		items.addAll(currentFile.listChildren(category));

		adapter.notifyDataSetChanged();
		// Posted so the reset to the top runs after the ListView has handled the data change.
		post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);				
			}
		});
	}
	
	private int getListViewScrollYPos()
	{
		// Estimates the offset on the assumption that every row has the first child's height. With
		// firstPos=3, height=100 and top=-20, it gives 320. It returns 0 when there are no
		// children.
		int pos = 0;
		View item = listView.getChildAt(0);
		if(item != null){
			int firstPos = listView.getFirstVisiblePosition();
			int top = item.getTop();
			pos = firstPos*item.getHeight() - top;
		}
		
		return pos;
	}
	
	public void init()
	{
		items = new ArrayList<LocalFileInfo>();
		adapter = new FileListAdapter();
		thumbLoader.start(2, this);

		listView = (ListView)LayoutInflater.from(getContext()).inflate(R.layout.view_local_file_list, this, true).findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnScrollListener(new ScrollSaver());
		
		// The root level starts with one saved offset of 0, so the stack size matches stackDepth.
		stackDepth = 1;
		scrollPositions = new ArrayList<Integer>();
		scrollPositions.add(0);
		reload();
	}
	
	/**
	 * Sets the path and folder before reload, which lists currentFile. The callback comes after,
	 * so it sees the new contents.
	 */
	public void enterFolder(LocalFileInfo newFolder) {
		String oldPath = mCurrentPath;
		
		mCurrentPath = newFolder.path;
		currentFile = newFolder;

		reload();
		
		if(callback != null) {
			callback.onPathChanged(mCurrentPath, oldPath);
		}
	}
	
	@Override
	public void onThumbnailLoaded(String id, Bitmap bitmap, int loadPosition) {
		// Bitmaps for positions outside the visible range, extended by one visible span on each
		// side, are dropped without being cached. With first=10 and last=15, only loadPosition 5
		// to 20 is kept.
		if(bitmap != null){
			//当前可视范围内的对象
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if(last >= first){
				//预读取的项
				int count = 1*(last-first);
				int prefetchLast = last + count;
				int prefetchFirst = first - count;
				if(loadPosition >= prefetchFirst && loadPosition <= prefetchLast){
					int i=0;
					// Evicts cached thumbnails outside that window, scanning from position 0,
					// while the cache holds more than three spans. In the example that means more
					// than 15.
					while(i<items.size() && thumbLoader.getCachedCount() > count*3){
						if(i<prefetchFirst || i>prefetchLast)
						{
							String staleKey = "thum_" + items.get(i).path;
							thumbLoader.removeCached(staleKey);
						}
						i++;
					}

					thumbLoader.putCached(id, bitmap);
					
					// The tag lookup finds a row only if it still shows this key. A recycled row
					// has been given another key or null.
					ImageView iv = (ImageView)findViewWithTag(id);
					if(iv != null)
					{
						iv.setImageBitmap(bitmap);					
					}
				}
			}
		}
	}
	
	/**
	 * Only stores state, without touching views. init or enterFolder must follow before anything
	 * is shown.
	 */
	public void configure(String rootPath, String currentPath, int category, int filterFlags)
	{
		mRootPath = rootPath;
		mCurrentPath = currentPath;
		this.category = category;
		this.filterFlags = filterFlags;
		currentFile = new LocalFileInfo(mCurrentPath);
	}
	
	/**
	 * After this, calls that reach items, thumbLoader or scrollPositions would throw
	 * NullPointerException.
	 */
	public void release() {
		if(items != null) {
			items.clear();
			items = null;
		}
		
		if(thumbLoader != null) {
			thumbLoader.release();
			thumbLoader = null;
		}
		
		if(scrollPositions != null) {
			scrollPositions.clear();
			scrollPositions = null;
		}
		
		if(adapter != null) {
			adapter = null;
		}
	}
	
	public void goBack() {
		if(canGoBack())
		{			
			// Drops the current level's offset, then reloads the parent. The restore below is
			// posted after reload's setSelection(0), so it runs later and takes effect.
			scrollPositions.remove(--stackDepth);			
			LocalFileInfo parent = currentFile.getParent();
			enterFolder(parent);
			if(1 <= stackDepth
				&& stackDepth <= scrollPositions.size()) {
				setListViewScrollYPos(scrollPositions.get(stackDepth-1));
			}		
		}
	}
	
	public boolean canGoBack()
	{
		// Back is allowed only while the trimmed current path differs from the root and contains
		// the root string. For example, root "/sdcard/manga" with current "/sdcard/manga/a" gives
		// true.
		String path = FileUtil.trimTrailingSlash(mCurrentPath);
		String rootPath = FileUtil.trimTrailingSlash(mRootPath);
		return !(path.equals(rootPath)) && path.contains(rootPath);
	}
	
	public String getCurrentPath()
	{
		return mCurrentPath;
	}
	
	public ListView getListView()
	{
		return listView; 
	}
	
	
	public void setListViewScrollYPos(int yPos)
	{
		View item = listView.getChildAt(0);
		if (item != null) {
			int height = item.getHeight();
			// This is the inverse of getListViewScrollYPos. yPos=320 with height=100 gives
			// position 3 and offset -20, so row 3 is placed 20px above the top.
			final int position = (int) Math.floor(yPos / height);
			final int offset = height * position - yPos;

			post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionFromTop(position, offset);
				}
			});
		}
	}
	
	public void setLocalFileListViewCallback(LocalFileListCallback callback){
		this.callback = callback;
	}
}
