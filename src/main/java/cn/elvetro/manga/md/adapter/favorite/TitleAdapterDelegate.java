/*
 * Renders ItemKey entries as section headers, each showing either a title row or an empty-state
 * row, plus an optional spacer. The delegate claims every ItemKey and always does a full bind. The
 * more link appears only for keys with hasMore. Its look follows enabled, and it carries the key
 * as its tag for the click handler.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.elvetro.manga.md.model.matchers.ItemKey;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;
import com.huawei.android.hms.base.R;

import ui.ActivityLauncher;

import java.util.List;

public class TitleAdapterDelegate extends AbsListItemAdapterDelegate<ItemKey, Object, TitleAdapterDelegate.TitleHolder> {
    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
        return new TitleHolder(ActivityLauncher.inflate(viewGroup, 2131493179, viewGroup, false));
    }

    @Override
    protected boolean isForViewType(@NonNull Object object, @NonNull List<Object> list, int position) {
        return object instanceof ItemKey;
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemKey key, @NonNull TitleHolder holder, @NonNull List<Object> list) {
        holder.bind(key);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        private Context context;

        @BindView(R.id.space_layout)
        View spaceLayout;
        @BindView(R.id.title_layout)
        View titleLayout;
        @BindView(R.id.empty_layout)
        View emptyLayout;
        @BindView(R.id.name)
        TextView nameTv;
        @BindView(R.id.more_tv)
        TextView moreTv;

        public TitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            context = itemView.getContext();
        }

        public void bind(ItemKey key) {
            // Cases: empty without more shows only the empty row; empty with more still shows the
            // title row; non-empty always shows the title row.
            if (key.empty && !key.hasMore) {
                titleLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                // Selected headers get a highlight background; others are cleared to 0 so recycled
                // views lose it.
                titleLayout.setBackgroundResource(key.selected ? 2131099691 : 0);
                nameTv.setText(key.id);
                if (key.hasMore) {
                    moreTv.setVisibility(View.VISIBLE);
                    moreTv.setText(key.index);
                    // Text color and end icon both follow enabled, so an enabled link and a
                    // disabled link differ in both.
                    moreTv.setTextColor(context.getResources().getColor(key.enabled ? 2131099937 : 2131099945));
                    moreTv.setTag(key);

                    int iconId = key.enabled ? 2131231193 : 2131231192;
                    // The icon goes in the right slot; passing 0 clears the other three slots.
                    moreTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
                } else {
                    moreTv.setVisibility(View.GONE);
                }
            }

            // The spacer depends only on empty, not on which row is shown, so an empty key with
            // more shows both the title row and the spacer.
            spaceLayout.setVisibility(key.empty ? View.VISIBLE : View.GONE);
        }
    }
}
