/*
 * Shows the local manga library as a grid of directories whose paths are stored in AppPrefs;
 * loadData reads that set, and parseResult turns each path into a FileEntry for the adapter. A tap
 * opens HDActivitySelectRead with the directory path, and a long press offers two actions handled
 * by LocalMangaGridListener. addDirectory and deleteManga change the stored set and then reload
 * with the callback given to setLoadCallback. setup() must run first, because it creates the item
 * list and wires the listeners; on the very first run it also adds the default directory from
 * PathConfig.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.FileUtil;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatusResult;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HDViewLocalMangaGrid extends HDViewAsyncBaseGrid
{
	class MangaGridItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Taps after release, when items is null, or at positions outside items are ignored.
			if (items == null || position < 0 || position >= items.size())
				return;
			
			FileEntry item = items.get(position);
			HDViewLocalMangaGrid.openManga(HDViewLocalMangaGrid.this, item);
		}
	}
	
	class MangaGridItemLongClickListener implements AdapterView.OnItemLongClickListener 
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Returns true even for an invalid position, so the long press is consumed and no
			// dialog appears.
			if (items == null || position < 0 || position >= items.size())
				return true;
			
			FileEntry item = items.get(position);
			
			String[] actions = new String[]{
					getContext().getString(2131690190),
					getContext().getString(2131690189)};
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(item.name);
			// The chosen action is handled by LocalMangaGridListener, which receives this grid and
			// the pressed item.
			builder.setItems(actions, new LocalMangaGridListener(HDViewLocalMangaGrid.this, item));
			
			Dialog dlg = builder.create();
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
			
			return true;
		}

	}
	
	
	class MangaGridViewHolder
	{
		public ImageView icon;
		public TextView titleView;
		public TextView countView;
	}
	
	
	class MangaGridAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MangaGridViewHolder holder;
			View view;
			if (convertView == null)
			{
				holder = new MangaGridViewHolder();
				view = LayoutInflater.from(getContext()).inflate(2131493108, parent, false);
				holder.icon = (ImageView)view.findViewById(2131297115);
				holder.titleView = (TextView)view.findViewById(R.id.name);
				holder.countView = (TextView)view.findViewById(2131297218);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (MangaGridViewHolder) convertView.getTag();
			}
			
			FileEntry item = items.get(position);			
			// Every entry shows the same folder icon; only the title and the child count differ.
			holder.icon.setImageResource(2131231151);
			holder.titleView.setText(item.name);
			// childCount is formatted into the count string resource.
			holder.countView.setText(getContext().getString(2131690191, item.childCount));
			
			return view;
		}
	}	
	
	private MangaGridAdapter adapter;
	private List<FileEntry> items;
	private LoadCallback loadCallback;
	private MangaGridItemClickListener itemClickListener = new MangaGridItemClickListener();
	private MangaGridItemLongClickListener itemLongClickListener = new MangaGridItemLongClickListener();
	
	public HDViewLocalMangaGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void release()
	{
		super.release();
		
		if (items!= null)
		{
			items.clear();
			items=null;
		}
		
		adapter = null;
	}
	
	public void addDirectory(String dir)
	{ 
		//本地漫画库添加目录
		AppPrefs.getInstance().addLocalMangaDir(dir);
		// Reloads so the new directory appears; loadCallback is still null if setLoadCallback has
		// not been called.
		startLoad(loadCallback);
	}
	
	public void setup() 
	{
		items = new ArrayList<FileEntry>();
		adapter = new MangaGridAdapter();
		setGridAdapter(adapter);
		setOnGridItemClickListener(itemClickListener);
		setOnGridItemLongClickListener(itemLongClickListener);
		// on first open, add the default manga directory
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Persisted count of setup() calls; zero means the library has never been opened, so the
		// default directory is added only on that first run.
		int times = spf.getInt("openlocalmangadirtimes", 0);
		if(times == 0){	
			String dir = FileUtil.trimTrailingSlash(PathConfig.getMyDir());
			AppPrefs.getInstance().addLocalMangaDir(dir);
		}
		// The count rises on every setup, so the default directory is not added again, even if the
		// user later removes it.
		times++;
		SharedPreferences spf2 = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		SharedPreferences.Editor editor = spf2.edit();
		editor.putInt("openlocalmangadirtimes", times);	
		// commit writes synchronously, so the counter is stored before setup returns.
		editor.commit();
	}
	
	
	static void openManga(HDViewLocalMangaGrid grid, FileEntry item)
	{
		//本地打开方式
		Intent intent = new Intent(grid.getContext(), HDActivitySelectRead.class);
		intent.putExtra("key_path", item.path);
		grid.getContext().startActivity(intent);
	}
	
	static void deleteManga(HDViewLocalMangaGrid grid, FileEntry item)
	{
		//本地删除方式
		if (AppPrefs.getInstance().removeLocalMangaDir(item.path))
		{
			// Runs only when removeLocalMangaDir reports success; the thread is started and the
			// reload begins without waiting for it to finish.
			new LocalMangaCopyThread(grid, item).start();
			grid.startLoad(grid.loadCallback);
		}
	}
	
	@Override
	protected StatusResult parseResult(Object result)
	{
		// Items follow the iteration order of the Set that AppPrefs returns, not necessarily the
		// order in which directories were added.
		items.clear();
		
		Set<String> books = (Set<String>) result;
		for (String dir : books)
		{
			FileEntry item = new FileEntry(dir);
			items.add(item);
		}

		// The adapter is notified here, so the grid redraws as soon as the list is rebuilt.
		adapter.notifyDataSetChanged();
		
		StatusResult status = new StatusResult();
		status.success = false;
		// total is the number of stored directories, which equals the number of grid items.
		status.total = books.size();		
		status.code = 0;
		status.message = "";
		
		return status;
	}

	@Override
	protected void onLoadStarted()
	{
	}

	@Override
	protected Object loadData()
	{
		return AppPrefs.getInstance().getLocalMangaDirs();
	}
	
	public void setLoadCallback(LoadCallback callback)
	{
		loadCallback = callback;
	}
	
}
