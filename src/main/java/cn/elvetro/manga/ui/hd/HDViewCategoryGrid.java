/*
 * Shows the manga category groups in a grid page, fetching them from the server and loading each
 * group's logo lazily. loadData posts a group request and builds a GroupResponse, and parseResult
 * appends its groups into the shared list that CategoryAdapter reads. bindAdapter must run first
 * because it creates that list, the adapter and the PictureLoader. refresh clears them and starts
 * a new load, and onPageShow calls it when nothing has loaded yet or the data is older than thirty
 * minutes. Logos arrive through onBitmapLoaded, which trims the loader cache to a window around
 * the visible rows and sets the bitmap on the image view tagged with the group id.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.support2.ScreenUtil;
import app.util.BukaUtils;
import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.logic.GroupResponse;
import cn.elvetro.manga.logic.GroupResponse.GroupItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HDViewCategoryGrid extends HDViewAsyncBaseGrid implements PictureLoader.BitmapListener, ViewBukaViewPager.Page {
    /**
     * Elapsed-realtime stamp of the last load or auto refresh; 0 means nothing has loaded yet,
     * which makes onPageShow refresh.
     */
    private long lastRefreshTime = 0;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long AUTO_REFRESH_TIME_MS = 30 * 60 * 1000;// 自动刷新时间
    private PictureLoader imageLoader;
    /**
     * Created in bindAdapter and shared by the adapter, click listener, bitmap callback and
     * parseResult; grid positions index it directly.
     */
    private List<GroupItem> groups;
    private CategoryAdapter adapter;

    /**
     * Previous first visible position, compared on each getView call to infer scroll direction;
     * scrollingDown keeps its old value when the first position has not moved.
     */
    private int lastFirstVisiblePosition;
    private boolean scrollingDown;

 @Override
    protected void onLoadStarted() {
        //do nothing;
    }

 @Override
    protected StatusResult parseResult(Object pageData) {
        // loadData returns null on an empty reply or a JSON error, and that failure is passed on
        // as a null result.
        if(pageData == null) {
            return null;
        }
        StatusResult statusResult = new StatusResult();
        GroupResponse response = (GroupResponse)pageData;
        // code is the reply's "ret" field, or -1 when it is absent; total counts only this reply's
        // groups.
        statusResult.code = response.code;
        statusResult.success = false;
        if (null != response.groups) {
            statusResult.total = response.groups.size();
            // Groups are appended, so callers must clear the list first; refresh does this before
            // startLoad.
            this.groups.addAll(response.groups);
        }
        return statusResult;
    }
    
  class CategoryItemClickListener implements AdapterView.OnItemClickListener {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position,
              long id) {
          GroupItem item = groups.get(position);
          // Only groups whose func is at most 100 open a category grid; clicks on higher values
          // are ignored.
          if (item.func <= 100) {
              Intent intent = new Intent(getContext(), HDActivityMangaCategoryGrid.class);
              intent.putExtra("func", item.func);
              intent.putExtra("title", item.name);
              intent.putExtra("param", item.param);
              intent.putExtra("support_sort", item.supportSort);
              getContext().startActivity(intent);
          }
      }
    }

    public HDViewCategoryGrid(Context context) {
        super(context);
    }

    @Override
    protected Object loadData() {
        // Stamped when the load starts, so onPageShow's thirty-minute window is measured from this
        // load.
        lastRefreshTime = SystemClock.elapsedRealtime();

        MangaApi api = new MangaApi();
        try {
            JSONObject request = new JSONObject();
            request.put("f", "func_getmangagroups");
            JSONArray support = new JSONArray();
            // Only non-formal versions list the extra group types 101 to 105; formal versions send
            // an empty array.
            if (!VersionType.isFormalVersion()) {
                support.put(102);
                support.put(101);
                support.put(103);
                support.put(104);
                support.put(105);
            }
            request.put("support", support);
            String ret = api.postToServer(request.toString());
            // An empty server reply counts as a failed load.
            if (ret.equals("")) {
                return null;
            }

            GroupResponse response = new GroupResponse();

            JSONObject json = new JSONObject(ret);
            response.code = BukaUtils.optInt(json, "ret", -1);
            if (json.has("groups")) {
                JSONArray arr = json.getJSONArray("groups");
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject item = arr.getJSONObject(i);
                    GroupItem groupItem = response.new GroupItem();
                    // read but not stored
                    if (item.has("locked")) {
                        item.getInt("locked");
                    }
                    // Missing fields default to 0 or an empty string, so incomplete groups are
                    // still kept.
                    groupItem.id = item.has("gid") ? item.getInt("gid") : 0;
                    groupItem.func = item.has("func") ? item.getInt("func") : 0;
                    groupItem.name = item.has("gname") ? item.getString("gname") : "";
                    groupItem.param = item.has("param") ? item.getString("param") : "";
                    groupItem.logo = item.has("logo") ? item.getString("logo") : "";
                    // read but not stored
                    if (item.has("lockedname")) {
                        item.getString("lockedname");
                    }
                    groupItem.supportSort = item.has("supportsort") ? item.getInt("supportsort") : 0;
                    response.groups.add(groupItem);
                }
            }

            // Header groups are parsed into the response, but parseResult uses only groups.
            if (json.has("headergroups")) {
                JSONArray headerArr = json.getJSONArray("headergroups");
                for (int i = 0; i < headerArr.length(); ++i) {
                    JSONObject item = headerArr.getJSONObject(i);
                    GroupItem headerItem = response.new GroupItem();
                    headerItem.id = item.has("gid") ? item.getInt("gid") : 0;
                    headerItem.func = item.has("func") ? item.getInt("func") : 0;
                    headerItem.name = item.has("gname") ? item.getString("gname") : "";
                    headerItem.param = item.has("param") ? item.getString("param") : "";
                    headerItem.logo = item.has("logo") ? item.getString("logo") : "";
                    headerItem.supportSort = item.has("supportsort") ? item.getInt("supportsort") : 0;
                    response.headerGroups.add(headerItem);
                }
            }

            // values are read but not stored
            BukaUtils.optInt(json, "headergroupitemwidth", 330);
            BukaUtils.optInt(json, "headergroupitemheight", 182);

            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Does the same clearing as refresh, but neither notifies the adapter nor starts a load.
     */
    public void clearData() {
        if(null != groups) {
            groups.clear();
        }

        if (null != imageLoader) {
            imageLoader.clearTasks();
            imageLoader.clearCache();
        }
    }
    
    @Override
    public void onPageSelected(boolean selected) {
        // Only selection can trigger a refresh; deselection does nothing.
        if (selected) {
            onPageShow();
        }
    }

    @Override
    public View getView() {
        return this;
    }
    
    @Override
    public void onPageShow() {
        long now = SystemClock.elapsedRealtime();
        // Example: loaded at 1,000,000 ms and shown at 2,900,000 ms gives a difference of
        // 1,900,000, above 1,800,000, so the grid refreshes.
        if (lastRefreshTime == 0 || Math.abs(now - lastRefreshTime) > AUTO_REFRESH_TIME_MS) {
            // Stamped before refresh, so a repeated show does not refresh again before loadData
            // stamps the time itself.
            lastRefreshTime = now;
            refresh();
        }
    }

    @Override
    public void onBitmapLoaded(int groupid, Bitmap bmp) {
    	if(bmp == null) {
    		return;
    	}
        
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        // When no rows are visible, the bitmap is dropped without being cached.
        if (last < first) {
            return;
        }
        int rangeNum = last - first;

        // Linear search for the group's position; an id not in the list maps to -1.
        int index = 0;
        for(; index < groups.size(); ++index) {
            GroupItem item = groups.get(index);
            if (item.id == groupid) {
                break;
            }
        }
        if (index == groups.size()) {
            index = -1;
        }

        // Example: first 10 and last 14 give rangeNum 4 and a kept window of 6 to 18; a logo for a
        // group outside that window is neither cached nor shown.
        int maxPos = last + rangeNum;
        int minPos = first - rangeNum;
        if(index < minPos || index > maxPos) {
            return;
        }

        // The cap is three times the visible range, 12 in the example. The loop walks from the top
        // of the list and recycles logos outside the window until the cache is at or below the
        // cap; logos inside the window are never evicted, so the cache can stay above the cap.
        int maxCache = rangeNum * 3;
        for(index = 0; index < groups.size(); ++index) {
            if(imageLoader.getCacheSize() <= maxCache) {
                break;
            }
            if(index >= minPos && index <= maxPos) {
                continue;
            }
            imageLoader.recycleBitmap(groups.get(index).id);
        }
        // Cached before the view is updated, so later getView calls find it through getBitmap.
        imageLoader.cacheBitmap(groupid, bmp);

        // Finds the thumb view that getView tagged with this id; Integer tags compare by value,
        // and a recycled view now showing another group is not found.
        ImageView imageView = (ImageView)findViewWithTag(groupid);
        if (null != imageView) {
            imageView.setImageBitmap(bmp);
        }
    }
    
    @Override
    public void bindAdapter(BaseAdapter adapter) {
        // The adapter argument is ignored; the grid always uses its own CategoryAdapter, created
        // before super.bindAdapter.
        groups = new ArrayList<GroupItem>();
        this.adapter = new CategoryAdapter();
        imageLoader = new PictureLoader();
        // Registers this grid as the loader's BitmapListener, so finished logos come back through
        // onBitmapLoaded.
        imageLoader.configure(1, this);
        super.bindAdapter(this.adapter);
        // The column count comes from a resource, and STRETCH_SPACING keeps each column 132 dp
        // wide while spreading the spare width into the gaps.
        int numColumn = getContext().getResources().getInteger(R.integer.category_grid_columns);
        setNumColumns(numColumn);
        setOnGridItemClickListener(new CategoryItemClickListener());
        GridView gridView = getGridView();
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        gridView.setColumnWidth(ScreenUtil.dpToPx(132.0F, getContext()));
    }
    
    class CategoryAdapter extends BaseAdapter {
      @Override
      public int getCount() {
          return groups.size();
      }

      @Override
      public Object getItem(int position) {
          return groups.get(position);
      }

      @Override
      public long getItemId(int position) {
          // The position doubles as the item id.
          return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
          if (convertView == null) {
              convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_category_item, parent, false);
              holder = new ViewHolder();
              holder.thumbView = (ImageView)convertView.findViewById(R.id.thumb_view);
              holder.titleView = (TextView)convertView.findViewById(R.id.title_view);
              convertView.setTag(holder);
          } else {
              holder = (ViewHolder)convertView.getTag();
          }

          GroupItem item = groups.get(position);
          holder.titleView.setText(item.name);
          // This tag is the key that onBitmapLoaded uses to find the view when its logo arrives.
          holder.thumbView.setTag(item.id);

          // 尝试取可见区域
          int first = getFirstVisiblePosition();
          int last = getLastVisiblePosition();
          // The scroll direction is inferred from how the first visible position moved since the
          // previous getView call.
          if (first > lastFirstVisiblePosition) {
              scrollingDown = true;
          } else if (first < lastFirstVisiblePosition) {
              scrollingDown = false;
          }
          lastFirstVisiblePosition = first;

          // 考虑缓存图片，如果有就不用下载
          Bitmap bmp = imageLoader.getBitmap(item.id);
          if (bmp != null) {
              holder.thumbView.setImageBitmap(bmp);
          } else {
              // A placeholder is shown until the logo arrives through onBitmapLoaded.
              holder.thumbView.setImageResource(R.drawable.category_grid_item_default_logo);
              if (last > first) {
                  int rangeNum = last - first;

                  // ids holds the rangeNum positions from first to last - 1, with 0 for positions
                  // past the list end; pending tasks for those ids are removed before the window
                  // is enqueued again.
                  int[] ids = new int[rangeNum];
                  for(int i=0; i<ids.length; ++i) {
                      int index = first + i;
                      ids[i] = (index >= 0 && index < groups.size()) ? groups.get(index).id : 0;
                  }
                  imageLoader.removeTasks(ids);

                  // Example: first 10 and last 14 (rangeNum 4) give a gap of 8. Scrolling down
                  // enqueues positions 10 to 17, and scrolling up enqueues 14 down to 7; positions
                  // out of range are skipped.
                  int gap = rangeNum * 2; //把两屏的空间用来缓存
                  int step = scrollingDown ? 1 : -1;
                  int startPos = scrollingDown ? first : last;
                  for(int i=0; i<gap; ++i) {
                      int index = startPos + i * step;
                      if(index >= 0 && index < groups.size()) {
                          imageLoader.enqueue(groups.get(index).id, groups.get(index).logo);
                      }
                  }
              }
              // The requested item is always enqueued, even when one row or fewer is visible and
              // no prefetch ran.
              imageLoader.enqueue(item.id, item.logo);
          }

          return convertView;
      }
  }

    class ViewHolder {
        private ImageView thumbView;
        private TextView titleView;
    }

    /**
     * Clears items and cached logos and refreshes the adapter before startLoad, so parseResult
     * appends to an empty list.
     */
    @Override
    public void refresh() {
        if(null != groups) {
            groups.clear();
        }

        if (null != imageLoader) {
            imageLoader.clearTasks();
            imageLoader.clearCache();
        }

        // The adapter is notified of the emptied list before loading, so no stale rows remain;
        // adapter stays null until bindAdapter, so refresh must come after it.
        adapter.notifyDataSetChanged();
        startLoad(null);
    }
}
