/*
 * Lists saved search-history keys in a RecyclerView, using FragmentRecyclerView's page loading.
 * fetchPage reads the whole list from AppPrefs whatever page is asked for, and onDataLoaded
 * replaces historyKeys with it. A tap on a row moves its key to the front of the in-memory list
 * and hands it to the host's SelectionCallback; delete removes the key and writes the remaining
 * list back to AppPrefs. adapter and layoutManager are created in onViewCreated, so onDataLoaded
 * and getPreloadThreshold need it to have run first.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.fragment.callback.SelectionCallback;
import cn.elvetro.manga.ui.R;

import ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchHistory extends FragmentRecyclerView {
    public static final String TAG = FragmentSearchHistory.class.getSimpleName();

    HistoryAdapter adapter;
    SelectionCallback listener;

    /**
     * Shared by the adapter, which reads it for every bind, and by the KeyHolder click handlers,
     * which change it.
     */
    List<String> historyKeys = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    @Override
    protected int getPreloadThreshold() {
        // LinearLayoutManager returns -1 when no item is visible.
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder vh, boolean append) {
        // append is ignored: each load replaces the list, since fetchPage always returns the full
        // history.
        historyKeys.clear();
        // The cast relies on fetchPage having put a List<String> in vh.value.
        historyKeys.addAll((List<String>) vh.value);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ValueHolder fetchPage(int pageIndex) {
        // pageIndex is not used, so every page request gives the same full list with index 0.
        ValueHolder vh = new ValueHolder();
        vh.index = 0;
        List<String> keys = AppPrefs.getInstance().getSearchHistoryKeys(getContext());
        vh.value = keys;
        vh.checked = false;
        return vh;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectionCallback) {
            listener = (SelectionCallback) context;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.leading_loading_bg));
    }

    class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new KeyHolder(ActivityLauncher.inflate(parent, R.layout.item_grid_search_history_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            KeyHolder holder = (KeyHolder) vh;
            String key = historyKeys.get(position);
            holder.key.setText(key);
            // The key is put on both clickable views as their tag, and the click handlers read it
            // from there instead of from the holder's position.
            holder.layout.setTag(key);
            holder.delete.setTag(key);
        }

        @Override
        public int getItemCount() {
            return historyKeys.size();
        }
    }

    class KeyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_content) ViewGroup layout;
        @BindView(R.id.key) TextView key;
        @BindView(R.id.delete) ImageView delete;

        public KeyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        // moves the clicked key to the top and hands it to the listener
        void onClickLayout(View view) {
            String tag = (String) view.getTag();
            // Removes the first equal entry so the key is not listed twice; for example, clicking
            // c in [a, b, c] gives [c, a, b].
            for (int i = 0; i < historyKeys.size(); i++) {
                if (historyKeys.get(i).equals(tag)) {
                    historyKeys.remove(i);
                    break;
                }
            }
            historyKeys.add(0, tag);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onSelected(tag);
            }
        }

        void onClickDelete(View view) {
            String tag = (String) view.getTag();
            // remove(Object) drops the first equal string, and the list saved afterwards also
            // keeps any reordering made by earlier taps.
            historyKeys.remove(tag);
            AppPrefs.getInstance().setSearchHistoryKeys(getContext(), historyKeys);
            adapter.notifyDataSetChanged();
        }
    }
}
