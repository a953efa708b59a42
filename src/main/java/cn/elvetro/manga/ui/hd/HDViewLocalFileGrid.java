/*
 * Browses the local file system as a grid, one directory at a time, listing children through the
 * async base grid and handing picked files to a FileGridCallback. Tapping a directory raises depth
 * and reloads; while depth is above zero, position 0 is a synthetic up entry that parseResult
 * inserts first and that both the adapter and the click listener treat specially. Image files get
 * thumbnails from a BitmapLoader keyed by "thum_" plus the path: bindItem queues loads ahead in
 * the scroll direction, and onBitmapLoaded keeps the cache near the visible range. setup() must
 * run before any load because it creates the item list and adapter, and configure() must set the
 * start directory first because loadData lists currentItem.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import app.support2.ScreenUtil;

import cn.elvetro.manga.logic.BitmapLoader;
import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.logic.StatusResult;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HDViewLocalFileGrid extends HDViewAsyncBaseGrid implements BitmapLoader.Listener
{	
	class FileGridItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			if (depth > 0 && position == 0)
			{
				// the first item leads back to the parent directory
				depth--;
				// depth is lowered before openDirectory so the reload's parseResult sees the new
				// level and leaves out the up entry at the starting directory.
				openDirectory(currentItem.getParent());
			}
			else
			{
				HDViewLocalFileGrid.handleItemClick(HDViewLocalFileGrid.this, position);
			}
		}
	}
	
	class FileGridViewHolder
	{
		public ImageView icon;
		public TextView nameView;
	}
	
	class FileGridAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return HDViewLocalFileGrid.this.items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return HDViewLocalFileGrid.this.items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FileGridViewHolder holder;
			View view;
			if (convertView == null)
			{
				holder = new FileGridViewHolder();
				view = LayoutInflater.from(HDViewLocalFileGrid.this.getContext()).inflate(2131493107, parent, false);
				holder.icon = (ImageView)view.findViewById(2131297115);
				holder.nameView = (TextView)view.findViewById(R.id.name);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (FileGridViewHolder) convertView.getTag();
			}
			
			// Position 0 at a depth above zero is the up entry, which gets a fixed icon and label
			// instead of file data.
			if (depth <= 0 || position != 0)
			{
				HDViewLocalFileGrid.bindItem(HDViewLocalFileGrid.this, holder, position);
			}
			else 
			{
				holder.icon.setImageResource(2131231176);
				holder.icon.setScaleType(ScaleType.CENTER_INSIDE);
				
				holder.nameView.setText(2131690239);
			}
			
			return view;
		}
	}
	
	public interface FileGridCallback
	{
		public void onFileSelected(FileEntry file);
		
		public void onDirectoryChanged(String newPath, String oldPath);
	}
	
	private FileGridAdapter adapter;
	private List<FileEntry> items;
	private FileEntry currentItem;
	private FileEntry upItem;
	/**
	 * Number of directories entered below the configured start; above zero means items begins with
	 * upItem.
	 */
	private int depth = 0;
	private int sortMode;
	/**
	 * Bit flags compared against FileEntry.typeFlags in handleItemClick; zero means no
	 * non-directory item responds to a tap.
	 */
	private int filterMask;
	private String currentPath;
	private int itemWidth;
	private int horizontalPadding;
	private int columnCount;
	
	private FileGridCallback callback;
	private BitmapLoader bitmapCache = new BitmapLoader();
	/**
	 * Position most recently bound for an image item; bindItem compares against it to tell the
	 * scroll direction.
	 */
	private int lastPosition = 0;
	
	public HDViewLocalFileGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void release()
	{
		super.release();

		// Null after a first release, so a second release skips this step.
		if (bitmapCache != null)
		{
			bitmapCache.release();
			bitmapCache = null;
		}
		
		if (items != null)
		{
			items.clear();
			items = null;
		}
		
		adapter = null;
	}

	public void setup()
	{
		// Pixel sizes that onSizeChanged uses to choose the column count.
		itemWidth = ScreenUtil.dpToPx(120.0F, getContext());
		horizontalPadding = ScreenUtil.dpToPx(24.0F, getContext());
		
		adapter = new FileGridAdapter();
		items = new ArrayList<FileEntry>();
		upItem = new FileEntry("up");
		
		bitmapCache.setConfig(2, this);
		setGridAdapter(adapter);
		
		setOnGridItemClickListener(new FileGridItemClickListener());
	}
	
	public void configure(String title, String dir, int sortMode, int filterFlag)
	{
		this.sortMode = sortMode;
		this.filterMask = filterFlag;
		currentPath = dir;
		currentItem = new FileEntry(dir);
	}
	
	/**
	 * Callers adjust depth before calling; the old path is captured before it is replaced so the
	 * callback receives both.
	 */
	private void openDirectory(FileEntry dir)
	{
		String previousPath = currentPath;		
		currentPath = dir.path;
		currentItem = dir;
		
		startLoad(null);
		
		if (callback != null)
		{
			callback.onDirectoryChanged(dir.path, previousPath);
		}
	}
	
	static void bindItem(HDViewLocalFileGrid grid, FileGridViewHolder holder, int position)
	{
		FileEntry item = grid.items.get(position);
		
		// Clearing the tag keeps a recycled icon that now shows a non-image item from matching
		// findViewWithTag in onBitmapLoaded.
		holder.icon.setTag(null);
		// Directories are checked first; the suffix checks use Arrays.binarySearch, so
		// FileEntry.imageSuffixes and archiveSuffixes must be sorted for a match to be found.
		if (item.isDirectory())
		{
			holder.icon.setImageResource(2131231150);
			holder.icon.setScaleType(ScaleType.CENTER_INSIDE);
		}
		else if (Arrays.binarySearch(FileEntry.imageSuffixes, item.extension) >= 0)
		{
			// Binding at or after the previous image position counts as scrolling down.
			boolean scrollDown = (position >= grid.lastPosition);
			grid.lastPosition = position;
			
			int firstPosition = grid.getFirstVisiblePosition();
			int lastPosition = grid.getLastVisiblePosition();
			
			String cacheKey = "thum_" + item.path;
			String url = item.path;			
			
			Bitmap bitmap = grid.bitmapCache.getCachedBitmap(cacheKey);
			// The tag is set before any load is queued, so onBitmapLoaded can later find this icon
			// by its key.
			holder.icon.setTag(cacheKey);
			
			if (bitmap == null)
			{
				holder.icon.setImageResource(2131231167);
				holder.icon.setScaleType(ScaleType.CENTER_INSIDE);
				
				// Prefetch is skipped when the visible range is empty or not yet known.
				if (lastPosition > firstPosition)
				{
					int itemCount = lastPosition - firstPosition;
					String[] urls = new String[itemCount];
					
					for (int i = 0; i < itemCount; i++)
					{
						int pos = firstPosition + i;
						if (pos >= 0 && pos < grid.items.size())
						{
							urls[i] = "thum_" + grid.items.get(pos).path;
						}
						else
						{
							urls[i] = "";
						}
					}
					
					// The keys of visible positions first to last-1 go to cancelRequests, with
					// empty strings for positions outside items, before new loads are queued.
					grid.bitmapCache.cancelRequests(urls);
					
					// queue thumbnails ahead in the scroll direction
					int queueLength = itemCount * 2;
					int order = (scrollDown ? 1 : -1);
					// Example: first 10, last 16, scrolling down gives itemCount 6 and queues
					// positions 10 to 21; scrolling up queues 16 down to 5, and the bounds check
					// skips positions outside items.
					int baseIndex = (scrollDown ? firstPosition : lastPosition);
					for (int i = 0; i < queueLength; i++)
					{
						int pos = baseIndex + i * order;
						if (pos >= 0 && pos < grid.items.size())
						{
							FileEntry entry = grid.items.get(pos);
							
							String entryKey = "thum_" + entry.path;
							grid.bitmapCache.enqueue(entryKey, entry.path, pos);
						}
					}
				}	
				
				// The item being bound is always enqueued, whether or not the prefetch ran.
				grid.bitmapCache.enqueue(cacheKey, url, position);	
			}
			else
			{
				holder.icon.setImageBitmap(bitmap);
				holder.icon.setScaleType(ScaleType.CENTER_CROP);
			}
		}
		else if (Arrays.binarySearch(FileEntry.archiveSuffixes, item.extension) >= 0)
		{
			holder.icon.setImageResource(2131231133);
		}
		else
		{
			holder.icon.setImageResource(2131099814);
		}
		
		holder.nameView.setText(item.name);
	}

	static void handleItemClick(HDViewLocalFileGrid grid, int position)
	{
		// Rejects positions outside items, so a tap that arrives after the list has shrunk does
		// nothing.
		if (position < 0 || position >= grid.items.size())
		{
			return;
		}
		
		FileEntry item = grid.items.get(position);
		if (item == null)
		{
			return;
		}	
	
		// An item counts as a file only if its extension is in a suffix list whose type flags are
		// all set in filterMask; directories are opened and other items are ignored.
		boolean isFile = false;
		if (grid.filterMask != 0)
		{
			for (int i=0; i<FileEntry.typeFlags.length; i++)
			{
				// Every bit of the flag must be set in filterMask: with filterMask 0b0110, flag
				// 0b0010 matches but flag 0b1010 does not.
				if ((grid.filterMask & FileEntry.typeFlags[i]) == FileEntry.typeFlags[i])
				{
					//有这一类型的格式
					String []suffixes = FileEntry.typeGroups[i];
					for (String s : suffixes)
					{
						if (s.equals(item.extension))
						{
							isFile = true;
							break;
						}
					}
					
					if (isFile)
						break;
				}
			}
		}
		
		if (isFile)
		{
			if (grid.callback != null)
				grid.callback.onFileSelected(item);
		}
		else if (item.isDirectory())
		{
			// depth is raised before the reload so parseResult puts the up entry at position 0.
			grid.depth++;
			grid.openDirectory(item);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Recomputed on the first layout or when the width changes; a change in height alone
		// leaves the columns as they are.
		if (oldw == 0 || w != oldw)
		{
			int width = getWidth() - horizontalPadding * 2;

			// Example: width 1000 px, padding 48 px on each side and itemWidth 240 px give (1000 -
			// 96) / 240 = 3 columns; the result is then clamped to between 3 and 5.
			int columns = width / itemWidth;
			
			if (columns < 3) columns = 3;
			if (columns > 5) columns = 5;
			
			// setNumColumns is called only when the count actually changes.
			if (columnCount != columns)
			{
				columnCount = columns;
				setNumColumns(columns);
			}
		}
	}

	@Override
	public void onBitmapLoaded(String url, Bitmap bitmap, int position)
	{
		if (bitmap != null)
		{
			int firstPosition = getFirstVisiblePosition();
			int lastPosition = getLastVisiblePosition();
			
			// The visible range is not known yet, so the bitmap is dropped.
			if (lastPosition < firstPosition)
				return;
			
			// Example: first 20 and last 28 give gap 8, a window of 12 to 36, and a cache limit of
			// 24 bitmaps.
			int gap = lastPosition - firstPosition;
			int upper = lastPosition + gap;
			int lower = firstPosition - gap;
				
			if (position < lower || position > upper)
				return;
			
			int size = gap * 3;			
			
			// Evicts bitmaps of items outside the window, in list order, until the cache size is
			// at most 3 * gap; entries inside the window are not evicted by this loop.
			for (int i=0; i<items.size() && bitmapCache.getCacheSize() > size; i++)
			{
				if (i < lower || i > upper)
				{
					String cacheKey = "thum_" + items.get(i).path;
					bitmapCache.recycleBitmap(cacheKey);
				}
			}
			
			bitmapCache.cacheBitmap(url, bitmap);

			ImageView view;
			// Only an icon whose tag equals url gets the bitmap, so url must be the "thum_" key
			// that bindItem set; a recycled icon showing another item carries a different tag or
			// null.
			if ((view = (ImageView) findViewWithTag(url)) != null)
			{
				view.setImageBitmap(bitmap);
				view.setScaleType(ScaleType.CENTER_CROP);
			}
		}
	}
	
	public String getCurrentPath()
	{
		return currentPath;
	}
	
	@Override
	protected StatusResult parseResult(Object result)
	{
		// Rebuilds items in place, with the up entry first at depth above zero; total counts only
		// the real children.
		List<FileEntry> files = (List<FileEntry>) result;
		items.clear();

		if (depth > 0)
		{
			items.add(upItem);
		}
		
		items.addAll(files);
		
		StatusResult status = new StatusResult();
		status.success = false;
		status.total = files.size();
		status.code = 0;
		
		return status;
	}

	@Override
	protected void onLoadStarted()
	{
		
	}

	@Override
	protected Object loadData()
	{
		// Lists the children of currentItem, passing sortMode through to listChildren.
		return currentItem.listChildren(sortMode);
	}

	public void setCallback(FileGridCallback callback)
	{
		this.callback = callback;
	}

}
