/*
 * Renders the ItemState entries of a mixed list as grid cells with a cover, a name and a selection
 * background. The delegate claims every ItemState item and always does a full bind, ignoring
 * payloads, so a partial update redraws the whole cell. The holder stores the state as the
 * layout's tag for the click handler to read.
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

import cn.elvetro.manga.md.model.matchers.ItemState;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;
import com.huawei.android.hms.base.R;

import app.support2.ScreenUtil;

import ui.ActivityLauncher;

import java.util.List;

public class HistoryAdapterDelegate extends AbsListItemAdapterDelegate<ItemState, Object, HistoryAdapterDelegate.HistoryHolder> {
    @NonNull
    @Override
    protected HistoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
        return new HistoryHolder(ActivityLauncher.inflate(viewGroup, 2131493176, viewGroup, false));
    }

    @Override
    protected boolean isForViewType(@NonNull Object object, @NonNull List<Object> list, int position) {
        return object instanceof ItemState;
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemState state, @NonNull HistoryHolder holder, @NonNull List<Object> list) {
        // Payloads are ignored; every call sets the tag, background, padding, cover and name
        // again.
        holder.bind(state);
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        private Context context;

        @BindView(R.id.layout)
        View layout;
        @BindView(R.id.cover_sdv)
        SimpleDraweeView coverSdv;
        @BindView(R.id.name)
        TextView nameTv;

        /**
         * 3dp, 9dp and 15dp in pixels. In each padding case the left and right padding add up to
         * 18dp.
         */
        private int paddingTiny, paddingMedium, paddingLarge;

        public HistoryHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            context = itemView.getContext();
            paddingTiny = ScreenUtil.dpToPx(3, context);
            paddingMedium = ScreenUtil.dpToPx(9, context);
            paddingLarge = ScreenUtil.dpToPx(15, context);
        }

        public void bind(ItemState state) {
            layout.setTag(state);
            // Selected items get a highlight background; others are cleared to 0 so a recycled
            // view loses any earlier highlight.
            layout.setBackgroundResource(state.selected ? 2131099691 : 0);
            // Grid column decides the horizontal padding
            switch (state.count % 3) {
                case 0:
                    layout.setPadding(paddingLarge, 0, paddingTiny, 0);
                    break;
                case 1:
                    layout.setPadding(paddingMedium, 0, paddingMedium, 0);
                    break;
                case 2:
                    layout.setPadding(paddingTiny, 0, paddingLarge, 0);
            }

            // The label field is used as the cover image URI.
            coverSdv.setImageURI(state.label);
            nameTv.setText(state.name);
        }
    }
}
