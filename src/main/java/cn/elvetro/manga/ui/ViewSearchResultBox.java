/*
 * A search result panel that shows up to six manga in a grid, preferring titles not already in the
 * local records. initViews must run first to find the child views. showResults builds results as
 * maps with the keys icon, title, iconUrl and mid, loading the local records once into
 * cachedRecords, then binds gridAdapter and starts a new CoverLoader with SearchImageCallback,
 * requesting each cover by mid. A grid tap passes the tapped entry's mid to the click listener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.CoverLoader;
import cn.elvetro.manga.logic.LocalDatabase;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果框
 */
public class ViewSearchResultBox extends RelativeLayout implements AdapterView.OnItemClickListener
{
	private TextView emptyText = null;
	private LinearLayout resultPanel = null;
	private ProgressBar loadingBar = null;
	/**
	 * Read from LocalDatabase on the first non-empty search and reused; it stays null if the
	 * database fails to open, so a later search tries again.
	 */
	private MangaRecord[] cachedRecords = null;
	private GridView resultGrid = null;
	/**
	 * One HashMap per grid position; "mid" is stored as an Integer and read back through toString.
	 */
	ArrayList results = new ArrayList();
	SearchResultAdapter gridAdapter = new SearchResultAdapter(this);
	private SearchClickListener clickListener = null;

	public ViewSearchResultBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void initViews()
	{
		setVisibility(View.GONE);
		this.emptyText = ((TextView)findViewById(R.id.search_empty));
		this.resultPanel = ((LinearLayout)findViewById(R.id.search_result));
		this.loadingBar = ((ProgressBar)findViewById(R.id.search_loading));
		this.resultGrid = ((GridView)findViewById(R.id.search_result_grid));
		this.resultGrid.setOnItemClickListener(this);
	}

	public final void setListener(SearchClickListener listener)
	{
		this.clickListener = listener;
	}

	public final void showResults(MangaInfo[] infos)
	{
		this.loadingBar.setVisibility(View.GONE);
		this.resultPanel.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		// For null or empty input only the empty text changes; the previous results and adapter
		// stay in place.
		if ((infos != null) && (infos.length > 0))
		{
			this.emptyText.setVisibility(View.VISIBLE);
			this.results.clear();
			if (this.cachedRecords == null)
			{
				LocalDatabase database = new LocalDatabase();
				if (database.open(getContext()))
				{
					this.cachedRecords = database.readRecords();
					database.close();
				}
			}
			int count = 0;
			// first pick manga that are not in the local records yet
			for (int index = 0; index < infos.length; index++)
			{
				boolean recorded = false;
				if ((this.cachedRecords != null) && (this.cachedRecords.length > 0))
				{
					for (int record = 0; record < this.cachedRecords.length; record++)
					{
						/**
						 * A linear scan per result over all records; the outer loop stops as soon
						 * as six are picked.
						 */
						if (this.cachedRecords[record].mid == infos[index].mid)
						{
							recorded = true;
							break;
						}
					}
				}
				if (!recorded)
				{
					HashMap item = new HashMap();
					item.put("icon", null);
					item.put("title", infos[index].title);
					item.put("iconUrl", infos[index].iconUrl);
					item.put("mid", infos[index].mid);
					this.results.add(item);
					count++;
				}
				// Example: of 10 results with 7 in the records, this pass picks 3 and the next
				// adds the first 3 recorded ones in their original order.
				if (count == 6)
					break;
			}
			// then fill up to six with the remaining results
			if (count < 6)
			{
				for (int index = 0; index < infos.length; index++)
				{
					boolean added = false;
					for (int position = 0; position < this.results.size(); position++)
					{
						// Skips results already chosen, matched by mid.
						if (Integer.valueOf(((HashMap)this.results.get(position)).get("mid").toString()).intValue() == infos[index].mid)
						{
							added = true;
							break;
						}
					}
					if (!added)
					{
						HashMap item = new HashMap();
						item.put("icon", null);
						item.put("title", infos[index].title);
						item.put("iconUrl", infos[index].iconUrl);
						item.put("mid", infos[index].mid);
						this.results.add(item);
						count++;
					}
					if (count == 6)
						break;
				}
			}
			// Binding happens after results are filled, so the grid reads the final list.
			this.resultGrid.setAdapter(this.gridAdapter);
			CoverLoader coverLoader = new CoverLoader();
			coverLoader.start(3, new SearchImageCallback(this));
			for (int position = 0; position < this.results.size(); position++)
				coverLoader.request(Integer.valueOf(((HashMap)this.results.get(position)).get("mid").toString()).intValue(), ((HashMap)this.results.get(position)).get("iconUrl").toString());
			return;
		}
		this.emptyText.setVisibility(View.GONE);
	}

	public final void clearResults()
	{
		this.resultGrid.setAdapter(null);
		// Also drops the click listener, so setListener must be called again before taps do
		// anything.
		this.clickListener = null;
	}

	public final void hide()
	{
		setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if (this.clickListener != null)
			this.clickListener.openDetail(Integer.valueOf(((HashMap)this.results.get(position)).get("mid").toString()));
	}
}
