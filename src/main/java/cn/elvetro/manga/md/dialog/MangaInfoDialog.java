/*
 * Pops up a dialog that loads recommendation details for one manga in the background, then shows a
 * title, a description, up to two action buttons and a single row of comic cards. onCreate
 * inflates the views, switches to the loading state and starts an Observable built from
 * RecommendFetcher on the io scheduler, delivering results to RecommendSubscriber on the main
 * thread. bindDetail reads the shared detailInfo field and fills the views, or dismisses the
 * dialog when there is nothing to show. Every click goes through one listener, and dismiss also
 * disposes the subscription when one is held.
 */
package cn.elvetro.manga.md.dialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.R;

import cn.elvetro.manga.logic.MangaDetailInfo;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.comic.Comic;

import com.facebook.drawee.view.SimpleDraweeView;

import app.support2.ScreenUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MangaInfoDialog extends Dialog {
    Disposable subscription;

    int mangaId;

    /**
     * bindDetail treats null or an empty comics list as nothing to show. The two action-button
     * clicks read their func and param fields from here.
     */
    MangaDetailInfo detailInfo;

    private TextView titleText;
    private TextView descriptionText;
    private Button firstButton;
    private Button secondButton;
    private LinearLayout itemContainer;
    private LinearLayout loadingLayout;
    private ConstraintLayout contentLayout;

    /**
     * Shared by the close icon, every comic card's detail button and both action buttons, which
     * are told apart by view id. Each case except the close icon opens a target before dismissing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131296533:
                    dismiss();
                    break;

                case 2131297310: {
                    // The card's tag holds the comic id set in bindDetail. This local shadows the
                    // dialog's own mangaId field.
                    int mangaId = (Integer) v.getTag();
                    ActivityMangaDetail.start(getContext(), mangaId, 40, "");
                    dismiss();
                    break;
                }

                case 2131297123:
                    // Opens the target named by firstButtonFunc and firstButtonParam. The listener
                    // is attached only after bindDetail has found detailInfo non-null.
                    RecordManager.openWithReferBundle(getContext(), detailInfo.firstButtonFunc, detailInfo.firstButtonParam, 65, "", "", 0);
                    dismiss();
                    break;

                case 2131297166:
                    RecordManager.openWithReferBundle(getContext(), detailInfo.secondButtonFunc, detailInfo.secondButtonParam, 65, "", "", 0);
                    dismiss();
                    break;
            }
        }
    };

    public MangaInfoDialog(Context context, int mangaId) {
        super(context, 2131755217);
        this.mangaId = mangaId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493025);

        titleText = (TextView) findViewById(R.id.title);
        descriptionText = (TextView) findViewById(2131296629);
        ImageView closeView = (ImageView) findViewById(2131296533);
        firstButton = (Button) findViewById(2131297123);
        secondButton = (Button) findViewById(2131297166);
        itemContainer = (LinearLayout) findViewById(2131297142);
        loadingLayout = (LinearLayout) findViewById(2131296971);
        contentLayout = (ConstraintLayout) findViewById(com.huawei.android.hms.base.R.id.content_layout);
        closeView.setOnClickListener(clickListener);

        // The content layout stays hidden until showLoading(false) swaps the two layouts.
        showLoading(true);

        // Fetching runs on the io thread pool, while the subscriber receives results on the main
        // thread, where the views may be touched.
        Observable.create(new RecommendFetcher(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RecommendSubscriber(this));
    }

    final void showLoading(boolean show) {
        if (show) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops a fetch that is still running, so no result is delivered to a dismissed dialog.
        // Nothing is disposed when no subscription is stored.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    static void bindDetail(final MangaInfoDialog dialog) {
        // With nothing to recommend, the dialog closes instead of staying open empty.
        if (dialog.detailInfo == null || dialog.detailInfo.comics.size() == 0) {
            dialog.dismiss();
            return;
        }

        dialog.titleText.setText(dialog.detailInfo.title);
        dialog.descriptionText.setText(dialog.detailInfo.description);

        // A button with empty text keeps its layout text and gets no click listener, so tapping it
        // does nothing.
        if (!TextUtils.isEmpty(dialog.detailInfo.firstButtonText)) {
            dialog.firstButton.setText(dialog.detailInfo.firstButtonText);
            dialog.firstButton.setOnClickListener(dialog.clickListener);
        }

        if (!TextUtils.isEmpty(dialog.detailInfo.secondButtonText)) {
            dialog.secondButton.setText(dialog.detailInfo.secondButtonText);
            dialog.secondButton.setOnClickListener(dialog.clickListener);
        }

        if (dialog.detailInfo.comics.size() != 0) {
            // Usable row width is 95% of the display width minus 18 dp of padding on each side.
            // For example, a 1080-pixel display with dpToPx giving 108 for 36 dp yields 1026 - 108
            // = 918.
            int screenWidth = (int) (ScreenUtil.getDisplayWidth(dialog.getContext()) * 0.95);
            screenWidth -= ScreenUtil.dpToPx(18 * 2, dialog.getContext());

            // Show as many items as fit in one row of the dialog
            int itemWidth = ScreenUtil.dpToPx(93, dialog.getContext());
            int gridWidth = screenWidth;
            // Integer division drops any partial item. With 279 for 93 dp, 918 / 279 = 3 columns,
            // which is then capped at the number of comics.
            int columnCount = gridWidth / itemWidth;

            columnCount = Math.min(columnCount, dialog.detailInfo.comics.size());
            int gapWidth = ScreenUtil.dpToPx(18, dialog.getContext());
            // With three or more columns, the leftover width is split evenly between the gaps:
            // (918 - 3 * 279) / 2 = 40. One or two columns keep the 18 dp gap, and this check also
            // keeps (columnCount - 1) from being zero.
            if (columnCount >= 3) {
                gapWidth = (gridWidth - itemWidth * columnCount) / (columnCount - 1);
            }
            // If not even one card fits, columnCount is 0 and no cards are added.
            for (int i = 0; i < columnCount; i++) {
                Comic comic = dialog.detailInfo.comics.get(i);
                View itemView = LayoutInflater
                        .from(dialog.getContext()).inflate(2131493301, dialog.itemContainer, false);

                View detailButton = itemView.findViewById(2131297310);
                detailButton.setOnClickListener(dialog.clickListener);
                // The tag carries the comic id to the click listener, which opens that comic's
                // detail page.
                detailButton.setTag(comic.id);

                SimpleDraweeView iconView = (SimpleDraweeView) itemView.findViewById(2131297138);
                iconView.setImageURI(comic.cover);

                TextView titleView = (TextView) itemView.findViewById(2131297139);
                titleView.setText(comic.name);

                TextView tagsView = (TextView) itemView.findViewById(2131297141);
                // Tags are joined with a space after each one, so {"a", "b"} becomes "a b ". A
                // null tags array leaves the layout's text in place.
                if (comic.tags != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < comic.tags.length; j++) {
                        sb.append(comic.tags[j]);
                        sb.append(" ");
                    }
                    tagsView.setText(sb.toString());
                }

                // Only cards after the first get a left margin, so gaps fall between cards and not
                // at the start of the row.
                if (i != 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    params.leftMargin = gapWidth;
                    itemView.setLayoutParams(params);
                }

                dialog.itemContainer.addView(itemView);
            }
        }
    }
}
