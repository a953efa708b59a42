/*
 * Shows a pull-to-refresh list with a single row that holds three sections built from one
 * MenuData: functions with logos and coloured names, main category entries, and a flow of tags.
 * While dataLoaded is false, loadData first applies the cached response. It then starts
 * CategoryLoadTask, which posts a request in the background, writes the raw reply to that same
 * cache file on success, and applies the reply on the main thread. applyMenuData stores the data
 * and notifies CategoryAdapter, which fills the row through holder lists held by the fragment. A
 * FragmentDurationTracker, created in onAttach, follows visibility changes, pause and resume.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.md.model.menu.MenuCategory;
import cn.elvetro.manga.md.model.menu.MenuData;
import cn.elvetro.manga.md.model.menu.MenuFunction;
import cn.elvetro.manga.md.widget.SpreadFlowLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.files.CacheFiles;
import app.support.ImageLoader;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;

public class FragmentFunctionAndCategories extends FragmentMainPage {
    /**
     * Inflated on the first createContentView call and returned unchanged on later calls.
     */
    private View titleView;

    /**
     * Last accepted response. It stays null until a reply with retCode 0 arrives, and while it is
     * null the adapter reports no row.
     */
    private MenuData menuData;
    private CategoryAdapter adapter = new CategoryAdapter();

    @BindView(2131297646)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(2131297433)
    RecyclerView recyclerView;
    /**
     * Set in onViewCreated; onFirstVisible uses it to scroll back to the top.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Holders persist across binds and are only ever appended, so each list grows to the largest
     * section size seen so far. Their views stay attached to the bound row's containers; a new row
     * starts with empty containers, so the lists are cleared when one is created.
     */
    private List<FunctionHolder> functionHolders = new ArrayList<>(3);
    private List<EnterHolder> enterHolders = new ArrayList<>(4);
    private List<TagHolder> tagHolders = new ArrayList<>(20);

    /**
     * onPause and onResume use this without a null check, so they rely on onAttach having run;
     * setUserVisibleHint checks for null because it can be called before attach.
     */
    private FragmentDurationTracker durationTracker;

    /**
     * Ignores null and any retCode other than 0, so a failed or error reply keeps the current data
     * on screen. recyclerView is null until onViewCreated binds it, hence the check.
     */
    private void applyMenuData(MenuData data) {
        if (data == null || data.retCode != 0) {
            return;
        }

        this.menuData = data;

        adapter.notifyDataSetChanged();
        if (recyclerView != null) {
            FileUtil.refreshScrollFix(recyclerView);
        }
    }

    /**
     * The change is posted to the view's queue, so it runs on the UI thread even when the call
     * comes from elsewhere. Nothing happens while the layout is not bound.
     */
    public void setRefreshing(final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        durationTracker = new FragmentDurationTracker(this, "category");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(2131493049, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        durationTracker.reportIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();

        durationTracker.startIfVisible();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills swipeRefreshLayout and recyclerView, which the listener and adapter setup below
        // need.
        ButterKnife.bind(this, view);

        swipeRefreshLayout.setOnRefreshListener(new RefreshFunctionListener(this));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwarded before the superclass call, so the tracker sees the new visibility first.
        if (durationTracker != null) {
            durationTracker.onVisibilityChanged(isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);

        if (recyclerView != null) {
            FileUtil.refreshScrollFix(recyclerView);
        }
    }

    @Override
    public void loadData() {
        // Whatever MenuData.parse returns from the cache file goes through applyMenuData's null
        // and retCode checks, so a missing cache only leaves the list empty.
        if (!dataLoaded) {
            // Show the cached response first while the fresh one is loading
            MenuData cacheData = MenuData.parse(FileUtil.readText(CacheFiles.getFile(getActivity(), "cache_request_manga_categories_2.tmp")));
            applyMenuData(cacheData);
        }

        // A network request starts on every call, even after cached data was shown.
        new CategoryLoadTask().executeOnThreadPool(new Void[0]);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (titleView == null) {
            titleView = inflater.inflate(2131493206, container, false);
            TextView textView = (TextView) titleView.findViewById(R.id.title);
            textView.setText(2131690091);
        }

        return titleView;
    }

    @Override
    public void onFirstVisible() {
        // Shows the spinner at once; CategoryLoadTask's onPreExecute then sets it again.
        FileUtil.scrollToTop(recyclerView, layoutManager);
        setRefreshing(true);
        loadData();
    }

    // Requests the category menu from the server and caches the raw response on success
    class CategoryLoadTask extends ThreadPoolTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // The same file that loadData reads, so a successful reply becomes the cached data for
            // the next start.
            String cacheFile = CacheFiles.getFile(getActivity(), "cache_request_manga_categories_2.tmp").getAbsolutePath();
            MenuData ret = null;

            MangaApi api = new MangaApi();
            try {
                JSONObject json = new JSONObject();
                json.put("f", "func_get_categories_v2");

                // An empty reply leaves ret null. A JSONException while building the request also
                // returns null, which skips the cache write.
                String str = api.postToServer(json.toString());
                if(!str.equals(""))
                    ret = MenuData.parse(str);
            } catch(JSONException e) {
                return ret;
            }

            // Only a reply with retCode 0 and non-empty json is written, so an error reply never
            // replaces a good cache.
            if (ret != null && ret.retCode == 0 && !TextUtils.isEmpty(ret.json)) {
                FileUtil.writeFile(cacheFile, ret.json);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the MenuData, or null, returned by doInBackground.
            MenuData data = (MenuData) result;
            super.onPostExecute(data);

            // The task can finish after the fragment has left its activity; in that case it
            // touches neither views nor data.
            if (getActivity() == null || isDetached()) {
                return;
            }

            setRefreshing(false);

            if (data != null && data.retCode == 0) {
                applyMenuData(data);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setRefreshing(true);
        }
    }

    // Single-row adapter; item views are reused across binds and surplus ones are hidden
    private class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // There is one row once any data exists, so onBindViewHolder never runs with a null
            // menuData.
            if (menuData == null) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FacHolder facHolder = (FacHolder) holder;

            // An empty section is only hidden. Its child views and holders stay in place for later
            // binds.
            if (menuData.functions == null || menuData.functions.length <= 0) {
                facHolder.functionContainer.setVisibility(View.GONE);
            } else {
                facHolder.functionContainer.setVisibility(View.VISIBLE);

                int count = menuData.functions.length;
                int holderCount = functionHolders.size();
                // The loop runs to the larger of data length and holder count, so it binds new
                // entries and hides surplus ones. With 3 holders and 2 functions, i=0..1 are bound
                // and i=2 is hidden. With 2 holders and 4 functions, i=2 and i=3 inflate and
                // append new holders.
                int maxCount = Math.max(count, holderCount);

                for (int i = 0; i < maxCount; i++) {
                    MenuFunction function = null;
                    if (i < count) {
                        function = menuData.functions[i];
                    }

                    FunctionHolder functionHolder = null;
                    if (i < holderCount) {
                        functionHolder = functionHolders.get(i);
                    } else {
                        // Passing the container gives the view its layout params; attachToRoot is
                        // false, so the addView below attaches it.
                        View view = LayoutInflater.from(getContext()).inflate(2131493173, facHolder.functionContainer, false);
                        functionHolder = new FunctionHolder(view);
                        functionHolders.add(functionHolder);
                        facHolder.functionContainer.addView(view);
                    }

                    if (function == null) {
                        functionHolder.itemView.setVisibility(View.GONE);
                    } else {
                        functionHolder.itemView.setVisibility(View.VISIBLE);
                        // The tag is reset on every bind, so it always holds the entry now shown.
                        functionHolder.itemView.setTag(function);

                        ImageLoader.playAnimatedImage(functionHolder.logo, function.logo);
                        functionHolder.name.setText(function.title);
                        // A missing or malformed titleColor makes Color.parseColor throw; the name
                        // then keeps the color it has.
                        try {
                            // Parsed on every bind, so a valid colour replaces whatever the view
                            // had before.
                            functionHolder.name.setTextColor(Color.parseColor(function.titleColor));
                        } catch (Exception e) {
                        }
                    }
                }
            }

            if (menuData.mainCategories == null || menuData.mainCategories.length <= 0) {
                facHolder.enterContainer.setVisibility(View.GONE);
            } else {
                facHolder.enterContainer.setVisibility(View.VISIBLE);

                int count = menuData.mainCategories.length;
                int holderCount = enterHolders.size();
                int maxCount = Math.max(count, holderCount);

                for(int i = 0; i < maxCount; i++) {
                    MenuCategory category = null;
                    if (i < count) {
                        category = menuData.mainCategories[i];
                    }

                    EnterHolder enterHolder = null;
                    if (i < holderCount) {
                        enterHolder = enterHolders.get(i);
                    } else {
                        View view = LayoutInflater.from(getContext()).inflate(2131493172, facHolder.enterContainer, false);
                        // Inflating with a LinearLayout parent gives LinearLayout params, which
                        // extend MarginLayoutParams, so the cast holds. Every entry after the
                        // first gets a 10dp left margin, set before addView; the first sits flush
                        // with the container edge.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        if (i > 0) {
                            layoutParams.leftMargin = ScreenUtil.dpToPx(10.0F, getContext());
                        }
                        facHolder.enterContainer.addView(view);
                        enterHolder = new EnterHolder(view);
                        enterHolders.add(enterHolder);
                    }

                    if (category == null) {
                        enterHolder.itemView.setVisibility(View.GONE);
                    } else {
                        enterHolder.itemView.setVisibility(View.VISIBLE);
                        enterHolder.itemView.setTag(category);
                        enterHolder.title.setText(category.title);
                    }
                }
            }

            if (menuData.items == null || menuData.items.length <= 0) {
                facHolder.tagContainer.setVisibility(View.GONE);
            } else {
                facHolder.tagContainer.setVisibility(View.VISIBLE);

                // Same grow-and-hide pattern as the other two sections, with no margin change,
                // because SpreadFlowLayout places the tags itself.
                int count = menuData.items.length;
                int holderCount = tagHolders.size();
                int maxCount = Math.max(count, holderCount);

                for(int i = 0; i < maxCount; i++) {
                    MenuCategory category = null;
                    if (i < count) {
                        category = menuData.items[i];
                    }

                    TagHolder tagHolder = null;
                    if (i < holderCount) {
                        tagHolder = tagHolders.get(i);
                    } else {
                        View view = LayoutInflater.from(getContext()).inflate(2131493174, facHolder.tagContainer, false);
                        facHolder.tagContainer.addView(view);
                        tagHolder = new TagHolder(view);
                        tagHolders.add(tagHolder);
                    }

                    if (category == null) {
                        tagHolder.itemView.setVisibility(View.GONE);
                    } else {
                        tagHolder.itemView.setVisibility(View.VISIBLE);
                        tagHolder.itemView.setTag(category);
                        tagHolder.title.setText(category.title);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(2131493005, parent, false);
            // Clearing before any bind makes holderCount start at 0, so every entry is inflated
            // into this row's own containers.
            functionHolders.clear();
            enterHolders.clear();
            tagHolders.clear();
            return new FacHolder(view);
        }
    }

    /**
     * ButterKnife fills the three containers; onBindViewHolder then adds entry views into them.
     */
    class FacHolder extends RecyclerView.ViewHolder {
        @BindView(2131296807)
        LinearLayout functionContainer;
        @BindView(2131296729)
        LinearLayout enterContainer;
        @BindView(2131297669)
        SpreadFlowLayout tagContainer;

        public FacHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Each entry view gets its own listener, built on this fragment.
     */
    private class FunctionHolder extends ItemHolder<MenuFunction> {
        public SimpleDraweeView logo;
        public TextView name;

        public FunctionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new FunctionClickListener(FragmentFunctionAndCategories.this));
            logo = (SimpleDraweeView) itemView.findViewById(2131297115);
            name = (TextView) itemView.findViewById(com.huawei.android.hms.base.R.id.name);
        }
    }

    private class EnterHolder extends ItemHolder<MenuCategory> {
        public TextView title;

        public EnterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new FunctionClickListener(FragmentFunctionAndCategories.this));
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    private class TagHolder extends ItemHolder<MenuCategory> {
        public TextView title;

        public TagHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new FunctionClickListener(FragmentFunctionAndCategories.this));
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * A plain wrapper for entry views inside the row. These are kept in the fragment's lists
     * rather than recycled by RecyclerView.
     */
    private class ItemHolder<T> {
        public View itemView;

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
