/*
 * Renders the ChapterState entries of a mixed list as grid cells with a cover, a name, an optional
 * new flag, and a reading-progress bar with a label. The delegate claims every ChapterState item
 * and creates one FavoriteHolder per cell. Each bind goes either to a full bind or, when payloads
 * are present, to a padding-only refresh. The holder stores the state as the root layout's tag,
 * and the click and long-click handlers read it back from there. The long-click handler opens a
 * FavoriteMenu wired to the callback passed into the delegate.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import cn.elvetro.manga.md.model.matchers.ChapterState;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;
import com.huawei.android.hms.base.R;

import app.support2.ScreenUtil;
import app.util.BukaUtils;

import ui.ActivityLauncher;

import java.util.List;
import java.util.Locale;

public class FavoriteAdapterDelegate extends AbsListItemAdapterDelegate<ChapterState, Object, FavoriteAdapterDelegate.FavoriteHolder> {

    /**
     * Shared by every holder this delegate creates, and passed on to each FavoriteMenu those
     * holders open.
     */
    private FavoriteMenu.FavoriteCallback listener;

    public FavoriteAdapterDelegate(FavoriteMenu.FavoriteCallback listener) {
        super();
        this.listener = listener;
    }

    @NonNull
    @Override
    protected FavoriteHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
        return new FavoriteHolder(ActivityLauncher.inflate(viewGroup, 2131493177, viewGroup, false), listener);
    }

    @Override
    protected boolean isForViewType(@NonNull Object object, @NonNull List<Object> list, int position) {
        return object instanceof ChapterState;
    }

    @Override
    protected void onBindViewHolder(@NonNull ChapterState chapterState, @NonNull FavoriteHolder holder, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind. Otherwise only the payload-driven changes are
        // applied, and the cover and texts keep what they already show.
        if (payloads.isEmpty()) {
            holder.bind(chapterState);
        } else {
            holder.bindPayloads(chapterState, payloads);
        }
    }

    static class FavoriteHolder extends RecyclerView.ViewHolder {
        private Context context;
        private FavoriteMenu.FavoriteCallback listener;

        @BindView(R.id.layout)
        View layout;
        @BindView(R.id.cover_sdv)
        SimpleDraweeView coverSdv;
        @BindView(R.id.new_flag)
        View newFlagView;
        @BindView(R.id.progress_layout)
        View progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.name)
        TextView nameTv;
        @BindView(R.id.progress_text)
        TextView progressTextTv;

        /**
         * 6dp and 12dp converted to pixels, computed once per holder from its context.
         */
        private int paddingSmall, paddingLarge;

        public FavoriteHolder(View itemView, FavoriteMenu.FavoriteCallback listener) {
            super(itemView);
            this.context = itemView.getContext();
            this.listener = listener;
            ButterKnife.bind(this, itemView);

            paddingSmall = ScreenUtil.dpToPx(6, context);
            paddingLarge = ScreenUtil.dpToPx(12, context);
        }

        // Grid column decides the horizontal padding
        private void applyPadding(ChapterState state) {
            // Example: progressTotal 7 gives 1, so small padding on both sides; 9 gives 0, large
            // padding on the left only; 5 gives 2, large padding on the right only.
            switch (state.progressTotal % 3) {
                case 0:
                    layout.setPadding(paddingLarge, 0, 0, 0);
                    break;
                case 1:
                    layout.setPadding(paddingSmall, 0, paddingSmall, 0);
                    break;
                case 2:
                    layout.setPadding(0, 0, paddingLarge, 0);
            }
        }

        @OnLongClick(R.id.layout)
        boolean onLongClickLayout(View view) {
            // Reads the state that bind stored, so bind must have run before a long press.
            ChapterState state = (ChapterState) view.getTag();

            FavoriteMenu actionMenu = new FavoriteMenu(view.getContext());
            actionMenu.listener = listener;
            actionMenu.showMenu(state.id, state.subtitle, state.type);
            return true;
        }

        public void bind(ChapterState state) {
            // The click and long-click handlers read this tag, so it is set again on every bind,
            // which keeps recycled holders pointing at their current item.
            layout.setTag(state);
            // Clearing to 0 removes any background a recycled view still carries.
            layout.setBackgroundResource(0);

            applyPadding(state);
            // The title field is passed as the URI for the cover image.
            coverSdv.setImageURI(state.title);
            newFlagView.setVisibility(state.locked ? View.VISIBLE : View.GONE);

            int statusText = state.getStatusText();
            // Only the low 16 bits are used as the count; for example, 0x00020005 gives 5.
            int status = statusText & 0xFFFF;
            int chapterText = state.getProgressText();
            int chapter = chapterText & 0xFFFF;
            // The progress area shows only when isMangaFuncType accepts both raw values; otherwise
            // the whole area is hidden.
            boolean progressVisible = BukaUtils.isMangaFuncType(statusText) && BukaUtils.isMangaFuncType(chapterText);
            if (progressVisible) {
                progressLayout.setVisibility(View.VISIBLE);
                // The drawable depends on whether status has reached chapter: status 10 of chapter
                // 10 takes the first branch, and 3 of 10 takes the second.
                if (status >= chapter) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(2131231520));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(2131231519));
                }
                // When either count is zero, both are shifted by one so the max is never zero.
                // Status 0 of chapter 10 becomes 1 of 11, and status 4 of chapter 0 becomes 5 of
                // 1, which ProgressBar clamps to a full bar.
                if (status == 0 || chapter == 0) {
                    progressBar.setMax(chapter + 1);
                    progressBar.setProgress(status + 1);
                } else {
                    progressBar.setMax(chapter);
                    progressBar.setProgress(status);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }
            nameTv.setText(state.subtitle);

            String statusLabel;
            // A status of 0 uses a fixed string resource; any other value is resolved from
            // description and status.
            if (state.status == 0) {
                statusLabel = context.getString(2131690265);
            } else {
                statusLabel = BukaUtils.resolveText(context, state.description, state.status);
            }
            String chapterLabel;
            // TextUtils.isEmpty is true for both null and "", and in either case the label is
            // formatted from progress instead.
            if (TextUtils.isEmpty(state.summary)) {
                chapterLabel = BukaUtils.formatFuncCode(context, state.progress);
            } else {
                chapterLabel = state.summary;
            }

            // Example: labels "12" and "30" give "12/30".
            progressTextTv.setText(String.format(Locale.getDefault(), "%s/%s", statusLabel, chapterLabel));
        }

        public void bindPayloads(ChapterState state, List<Object> payloads) {
            // Only PayloadChanged entries have an effect, and each one re-applies padding. Other
            // payload types are ignored, and no other view is rebound on this path.
            for (Object payload : payloads) {
                if (payload instanceof PayloadChanged) {
                    applyPadding(state);
                }
            }
        }
    }
}
