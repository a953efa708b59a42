/*
 * Holds one flat list of mixed item objects and passes every RecyclerView callback to an
 * AdapterDelegatesManager. The manager picks the delegate whose isForViewType accepts the item at
 * each position, so delegates must be added through addDelegate before items are shown.
 */
package cn.elvetro.manga.md.adapter.coupon;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter{
    private List<Object> items=new ArrayList<>();
    private AdapterDelegatesManager<List<Object>> delegates=new AdapterDelegatesManager<>();

    public void addDelegate(AdapterDelegate delegate){
        delegates.addDelegate(delegate);
    }

    /**
     * Copies the given elements into the adapter's own list, so later edits to the caller's list
     * show only after another setItems call; each call redraws the whole list.
     */
    public void setItems(List<Object> data){
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegates.getItemViewType(items,position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegates.onBindViewHolder(items,position,holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.onCreateViewHolder(parent,viewType);
    }
}
