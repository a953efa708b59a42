/*
 * Shows a three-column grid of categories and opens a different screen for each one that is
 * tapped. On first inflate the grid is filled from a cached copy of the last good server reply.
 * After that, onFirstVisible and pull-to-refresh start a CategoryLoadTask, which posts a request
 * on a worker thread. If the reply succeeds, the task writes it back to that cache and then
 * replaces the shared categories list on the main thread. The adapter tags each cell with its
 * position, so the click listener can find the entry, open its screen and report a "cate" stats
 * event.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.R;

import app.files.CacheFiles;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityArticleCenter;
import cn.elvetro.manga.download.activity.ActivityGameCenter;
import cn.elvetro.manga.download.activity.ActivityMonthlyTicketRank;
import cn.elvetro.manga.download.activity.ActivityTopicDetail;
import cn.elvetro.manga.md.model.discover.group.GroupEntry;
import cn.elvetro.manga.md.model.discover.group.GroupListResponse;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.ui.ActivityCategory;
import cn.elvetro.manga.ui.ActivityGoodsList;
import cn.elvetro.manga.ui.ActivityHotAppList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
分类
*/
public class FragmentCategoryGrid extends FragmentMainPage{
    /**
     * Created once in the constructor and reused by every view the fragment inflates; it reads
     * straight from categories, so any change to that list must be followed by a notify call.
     */
    private CategoryAdapter adapter;
    /**
     * Backing list shared by the adapter and the click listener; only onCategoriesLoaded replaces
     * its contents.
     */
    private List<GroupEntry> categories;
    /**
     * Kept after the first inflate, so later onCreateView calls return the same view without
     * reloading the cache.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private View emptyView;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The most recent load task; loadData uses it to cancel a request that has not finished yet.
     */
    private CategoryLoadTask loadTask;
    private FragmentDurationTracker pageTracker;

    /**
     * Icon width in pixels, worked out once in onCreate and applied to every icon in
     * onCreateViewHolder.
     */
    private int thumbWidth;

    public FragmentCategoryGrid() {
        categories = new ArrayList<>();
        adapter = new CategoryAdapter();

        // The listener is built here so that every cell created by onCreateViewHolder can share
        // this single instance.
        clickListener = new CategoryClickListener();
    }

    /**
     * Replaces the list only when the reply is non-null and its retCode is 0, so a null or failed
     * reply keeps what is already shown. A good reply with no entries empties the grid.
     */
    private void onCategoriesLoaded(GroupListResponse rsp) {
        if (rsp != null && rsp.retCode == 0) {
            categories.clear();
            if (rsp.entries != null && rsp.entries.length > 0) {
                Collections.addAll(categories, rsp.entries);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts to the layout's queue instead of calling it directly, so a call that arrives before
     * layout still takes effect. It does nothing until onCreateView has created the layout.
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new RefreshRunnable(this, refreshing));
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Asks the base page to reload; true is passed for a forced reload triggered by the
            // user's pull.
            loadIfReady(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The tracker needs the fragment attached, so until onAttach it is null and
        // setUserVisibleHint has to check for that.
        pageTracker = new FragmentDurationTracker(this, "category");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each icon is one third of the screen minus 48dp, capped at 75dp. For example, at 1080px
        // and density 3 the cap is 225 and 1080/3 - 144 = 216, so thumbWidth is 216.
        int screenW = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int maxIconW = (int)(75*density);
        // screenW/3 is integer division, and the float subtraction is truncated back to int.
        int w = (int)(screenW/3-24*2*density);
        if (w > maxIconW) w = maxIconW;
        thumbWidth = w;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once; the cached rootView is returned on every later
        // call.
        if(rootView==null) {
            rootView=inflater.inflate(2131493042, container, false);
            recyclerView=(RecyclerView)rootView.findViewById(2131297433);

            swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(2131297646);
            swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

            gridLayoutManager = new GridLayoutManager(getActivity(),3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            // The cells handle clicks themselves through clickListener, so the list itself is not
            // clickable.
            recyclerView.setClickable(false);
            // Fills the grid from the last successful reply written by CategoryLoadTask, so
            // content shows before any network request.
            String cacheFile = CacheFiles.getFile(getActivity(), "cache_request_manga_categories.tmp").getAbsolutePath();
            GroupListResponse rsp;
            if (!TextUtils.isEmpty(cacheFile)) {
                String str = FileUtil.readTextFromPath(cacheFile);
                rsp = GroupListResponse.parseResponse(str);
            } else {
                rsp = null;
            }

            // A null or failed parsed response leaves the list empty until a load finishes.
            onCategoriesLoaded(rsp);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        pageTracker.reportIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();

        pageTracker.startIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onAttach, when pageTracker is still null.
        if (pageTracker != null) {
            pageTracker.onVisibilityChanged(isVisibleToUser);
        }

        super.setUserVisibleHint(isVisibleToUser);

        // Only after onCreateView has run is there a list to stop.
        if (recyclerView != null) {
            // 让滑动的GridView停下来
            FileUtil.refreshScrollFix(recyclerView);
        }
    }

    @Override
    public void loadData() {
        // Any task not yet finished is cancelled before the new one starts, so only the newest
        // request is meant to update the grid.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new CategoryLoadTask();
        loadTask.executeOnThreadPool();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The empty-state view is inflated once and reused on later calls.
        if(emptyView ==null) {
            emptyView=inflater.inflate(2131493206,container,false);
            TextView empty_text = (TextView)(emptyView.findViewById(R.id.title));
            empty_text.setText(2131690397);
        }

        return emptyView;
    }

    @Override
    public void onFirstVisible() {
        //滚动到页面顶部
        FileUtil.scrollToTop(recyclerView, gridLayoutManager);
        // Shows the spinner straight away, since loadData only turns it off when the task
        // finishes.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new RefreshRunnable(this, true));
        }
        loadData();
    }

    //////////////////////////////////////////////////////////////////////
    // 加载数据数据
    private class CategoryLoadTask extends ThreadPoolTask {
        @Override
        protected Object doInBackground(Object... params) {
            // Stays null when the fragment has no activity, when the JSON build throws, or when
            // the server returns an empty string. onPostExecute then leaves the grid as it is.
            GroupListResponse rsp = null;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String cacheFile = CacheFiles.getFile(getActivity(), "cache_request_manga_categories.tmp").getAbsolutePath();
                MangaApi mangaApi = new MangaApi();
                try {
                    // Request body: f is "func_getcategory", sv is 2, and support is an array that
                    // holds 104 and 108 only when VersionType.isFormalVersion() is false and is
                    // empty otherwise.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("f", "func_getcategory");
                    JSONArray arr = new JSONArray();
                    if (!VersionType.isFormalVersion()) {
                        arr.put(104);
                        arr.put(108);
                    }
                    jsonObject.put("support", arr);
                    jsonObject.put("sv", 2);

                    String jsonContent = jsonObject.toString();
                    String strRet = mangaApi.postToServer(jsonContent);
                    if (!strRet.equals("")) {
                        rsp = GroupListResponse.parseResponse(strRet);
                    }
                } catch (JSONException e) {
                }

                // 如果成功，写入缓存文件
                if (rsp != null && rsp.retCode == 0 && (!TextUtils.isEmpty(rsp.rawJson))) {
                    FileUtil.writeFile(cacheFile, rsp.rawJson);
                }
            }

            return rsp;
        }

        @Override
        protected void onPostExecute(Object obj) {
            GroupListResponse rsp = (GroupListResponse)obj;
            super.onPostExecute(rsp);
            // Turns off the spinner on every result, including null, so a failed load does not
            // leave it spinning.
            setRefreshing(false);
            if (rsp != null) {
                onCategoriesLoaded(rsp);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //点击一个分类
    private CategoryClickListener clickListener;
    /**
     * Cells carry their adapter position as a tag; the range check skips any tag that no longer
     * fits the current list, for example after a refresh has made it shorter.
     */
    class CategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131296479:
                    int index = (int)(v.getTag());
                    if (index >= 0 && index < categories.size()) {
                        GroupEntry entry = categories.get(index);
                        startCategoryAct(entry);

                        int func = entry.func;
                        String param = entry.param;
                        String name = entry.groupName;

                        // Event parameters are func, then param only when it is non-empty, then
                        // the tapped index and the category name.
                        ArrayList<NamedValue> params = new ArrayList<>();
                        params.add(new KeyValuePair("func", Integer.toString(func)));
                        if(!TextUtils.isEmpty(param)) {
                            params.add(new KeyValuePair("param", param));
                        }
                        params.add(new KeyValuePair("index", Integer.toString(index)));
                        params.add(new KeyValuePair("name", name));
                        StatsReporter.getInstance().addEvent("cate", params, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks the target screen from func. Any value of 100 or less opens the generic category list;
     * 102, 103, 104, 107, 108 and 109 each open their own screen. Any other value, such as 101 or
     * 105, does nothing.
     */
    private void startCategoryAct(GroupEntry entry) {
        int func = entry.func;
        String name = entry.groupName;
        String param = entry.param;
        int supportSort = entry.supportSort;
        if (func <= 100) {
            Intent intent = new Intent(getActivity(), ActivityCategory.class);
            intent.putExtra("func", func);
            intent.putExtra("title", name);
            intent.putExtra("param",param);
            intent.putExtra("support_sort", supportSort);
            // Only the group with id 45 gets the needRankIndex extra.
            if (entry.groupId == 45) {
                intent.putExtra("needRankIndex",true);
            }

            startActivity(intent);
        }
        else if (func == 102) {
            //专题
            Intent intent = new Intent(getActivity(),ActivityTopicDetail.class);
            // In this branch param is parsed as an integer page id; for example param "17" gives
            // key_pid 17.
            intent.putExtra("key_pid", Integer.valueOf(param));
            intent.putExtra("key_title",name);
            startActivity(intent);
        }
        else if (func == 103) {
            //精品应用
            Intent intent = new Intent(getActivity(), ActivityHotAppList.class);
            intent.putExtra("title",name);
            startActivity(intent);
        }
        else if (func == 104) {
            //周边
            Intent intent = new Intent(getActivity(), ActivityGoodsList.class);
            intent.putExtra("title",name);
            intent.putExtra("func", func);
            intent.putExtra("param",param);
            startActivity(intent);
        } else if (func == 107) {
            ActivityGameCenter.start(getActivity());
        } else if (func == 108) {
            ActivityMonthlyTicketRank.start(getContext(), func, param);
        } else if (func == 109) {
            ActivityArticleCenter.start(getContext());
        }
    }

    //////////////////////////////////////////////////////////////////////
    //分类界面的viewholder
    class CategoryViewHolder extends RecyclerView.ViewHolder{
        /**
         * These three view fields are set in onCreateViewHolder, not in the constructor.
         */
        public LinearLayout container;
        public ImageView icon;
        public TextView title;

        public CategoryViewHolder(View view) {
            super(view);
        }
    }

    //分类适配器
    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            GroupEntry entry = categories.get(position);
            // A null entry hides its cell with INVISIBLE rather than GONE, so the cell still holds
            // its grid slot and the positions after it stay put.
            if (entry == null) {
                viewHolder.container.setVisibility(View.INVISIBLE);
                viewHolder.container.setTag(null);
                viewHolder.title.setText(null);

                viewHolder.icon.setTag(false);
                viewHolder.icon.setImageBitmap(null);
            } else {
                viewHolder.container.setVisibility(View.VISIBLE);
                viewHolder.container.setTag(position);
                viewHolder.title.setText(entry.groupName);
                // Both branches set the top and bottom padding and the background again, because
                // holders are recycled between entries of both kinds. Left and right padding are
                // kept as they are.
                if (entry.background) {
                    int left, top, right, bottom;
                    left = viewHolder.container.getPaddingLeft();
                    right = viewHolder.container.getPaddingRight();

                    // Entries that have a background get 30dp above and below; the others get 20dp
                    // on top and none below.
                    top = ScreenUtil.dpToPx(30, getContext());
                    bottom = ScreenUtil.dpToPx(30, getContext());

                    viewHolder.container.setPadding(left, top, right, bottom);
                    viewHolder.container.setBackgroundResource(2131230872);
                } else {
                    int left, right, top, bottom;
                    left = viewHolder.container.getPaddingLeft();
                    right = viewHolder.container.getPaddingRight();

                    top = ScreenUtil.dpToPx(20, getContext());
                    bottom = 0;
                    viewHolder.container.setPadding(left, top, right, bottom);
                    viewHolder.container.setBackgroundResource(2131231645);
                }


                // An empty logo URL clears the image, so a recycled cell does not keep the
                // previous entry's icon.
                if (TextUtils.isEmpty(entry.logoUrl)) {
                    viewHolder.icon.setImageURI((Uri) null);
                } else {
                    Uri uri = Uri.parse(entry.logoUrl);
                    viewHolder.icon.setImageURI(uri);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View contentView = getActivity().getLayoutInflater().inflate(2131493204, viewGroup, false);
            CategoryViewHolder holder = new CategoryViewHolder(contentView);
            holder.container = (LinearLayout)contentView;
            holder.icon = (ImageView)contentView.findViewById(2131296480);

            // Fixes the icon width to thumbWidth, so the icons fit three to a row on this screen.
            ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
            lp.width = thumbWidth;
            holder.icon.requestLayout();

            holder.title = (TextView)contentView.findViewById(2131296481);
            // The root layout is the tapped view, and its tag is the position set in
            // onBindViewHolder.
            holder.container.setOnClickListener(clickListener);

            return holder;
        }
    }
}
