/*
 * Drives a recommendation feed on a twelve-column grid RecyclerView. A subclass fills `items` with
 * Tile entries, and each Tile's id becomes its view type. RecommendAdapter maps each view type to
 * a holder, which casts the Tile payload to its model: FeedCard, FeedItem, FeedSection, AdInfo, a
 * history record or a native ad view. SpanSizeLookup sets each row's width in columns, and
 * SpacingDecoration turns each tile's flag into a column slot for its gaps. Taps on bound views
 * all reach one ItemClickListener, which reads the Tile from the view tag and either calls the
 * abstract onItemReported and onItemClicked hooks or opens a screen itself. EventBus events force
 * a full rebind, and onResume reloads data once more than a day has passed.
 */
package cn.elvetro.manga.md.fragment.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.ui.R;

import app.support.ImageLoader;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.fragment.FragmentRecyclerView;
import cn.elvetro.manga.md.model.ad.AdInfo;
import cn.elvetro.manga.md.model.discover.feed.FeedCard;
import cn.elvetro.manga.md.model.discover.feed.FeedItem;
import cn.elvetro.manga.md.model.discover.feed.FeedSection;
import cn.elvetro.manga.md.model.discover.feed.Tile;
import cn.elvetro.manga.md.model.values.EmptyValue4;
import cn.elvetro.manga.md.model.values.EmptyValue5;
import cn.elvetro.manga.md.model.values.OneShot;
import cn.elvetro.manga.md.widget.AutoScrollRecyclerView;
import cn.elvetro.manga.md.widget.RecommendHeaderGallery;
import cn.elvetro.manga.ui.ActivityBukaReader;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.ActivityLauncher;

public abstract class FragmentRecommendBase extends FragmentRecyclerView {
    /**
     * Elapsed-realtime milliseconds of the first resume or of the last reload triggered in
     * onResume; 0 means the fragment has not resumed yet.
     */
    private long lastResumeTime = 0;
    /**
     * Read by LoadMoreHolder: while true the footer shows a progress bar and has no click
     * listener, so repeated taps cannot start another page load.
     */
    protected boolean loading = false;
    /**
     * Updated from OneShot events; decides whether the badge shows on update-badge cards whose
     * ctrlType is 17.
     */
    protected boolean showUpdateTips = false;
    protected RecommendAdapter adapter;
    protected GridLayoutManager layoutManager;
    protected SpacingDecoration spacingDecoration;
    /**
     * A single listener is shared by every holder. It dispatches on the clicked view's id and
     * reads the tag set in bind, so a clickable view needs both a handled id and a tag of the
     * expected kind.
     */
    protected ItemClickListener itemClickListener = new ItemClickListener();
    /**
     * Adapter positions index this list directly. When more data is available, the load-more
     * footer sits at index items.size(), one past the last tile.
     */
    protected List<Tile> items = new ArrayList<>();
    /**
     * Maps each native ad view to the adapter position it was last bound at. It is keyed by the
     * view object, so binding the same ad again replaces its old position.
     */
    protected HashMap<NativeExpressADView, Integer> adPositions = new HashMap<>();

    /**
     * getItemViewType returns Tile.id unchanged, so a tile's id must equal one of these values, or
     * the literal 3 for the gap row, to reach a case in onCreateViewHolder.
     */
    @IntDef({1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18})
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ItemType {
        int TYPE_HEADER_GALLARY = 1;
        int TYPE_UPDATE_BADGE = 2;
        int TYPE_TITLE = 4;
        int TYPE_TAGGED_COMIC_3 = 5;
        int TYPE_ENTER_LINK_2 = 6;
        int TYPE_IMAGE_ONLY_2 = 7;
        int TYPE_SIMPLE_COMIC_2 = 8;
        int TYPE_SPLIT_BOLD_H = 9;
        int TYPE_ENTER_LINK_3 = 10;
        int TYPE_LOADMORE = 11;
        int TYPE_SPACE = 12;
        int TYPE_HEADER_GALLERY_EXT = 13;
        int TYPE_BOOK_IMAGES = 14;
        int TYPE_COMIC_IMAGES = 15;
        int TYPE_AD = 16;
        int TYPE_ACTIVITY_LINK = 17;
        int TYPE_ADVANCED_COMIC_TILE = 18;
    }

    /**
     * Attached to banner and gallery views so that a drag inside them is not taken as a
     * pull-to-refresh. It relies on swipeRefresh from the base fragment.
     */
    private class RefreshTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // While the finger moves, refresh is turned off. UP and CANCEL both turn it
                    // back on, so an interrupted gesture does not leave refresh disabled.
                    swipeRefresh.setEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    swipeRefresh.setEnabled(true);
                    break;
            }
            // Returning false leaves the event unconsumed, so the banner still receives it and can
            // scroll or fire picture clicks.
            return false;
        }
    }

    /**
     * Each banner or gallery holder owns one handler. bind stores the Tile last shown, so a
     * picture click is resolved against the data currently on screen.
     */
    private class PictureClickHandler implements AutoScrollRecyclerView.OnPictureClickListener, RecommendHeaderGallery.OnPictureClickListener {
        private Tile currentItem;

        @Override
        public void onPictureClick(int position, String tag) {
            // A click that arrives before the first bind, or on a tile without payload, is
            // ignored.
            if (currentItem == null || currentItem.payload == null) {
                return;
            }
            // Banner tiles (type 1) carry a bare FeedCard array, while extended gallery tiles
            // (type 13) carry a FeedItem that holds the cards. Either way the clicked index
            // selects from the same card order used to build the image list.
            FeedCard[] cards = currentItem.payload instanceof FeedCard[] ? (FeedCard[]) currentItem.payload : ((FeedItem) currentItem.payload).cards;
            // Guards against an index past the card list; with 3 cards, position 3 returns early.
            if (cards.length <= position) {
                return;
            }
            FeedCard card = cards[position];
            // Gallery clicks always report sort type 0. The tile's extra goes into the flag
            // argument and the card id into the last one.
            onItemReported(card.ctrlType, card.ctrlParam, card.title, 0, currentItem.extra, card.id);
            // Arguments are positional: tile.extra fills the first (ctrlType) slot, 0 the third
            // and tile.kind the last. ItemClickListener follows the same pattern but passes
            // tile.count where this passes 0.
            onItemClicked(currentItem.extra, card.id, 0, currentItem.kind);
        }

        public void setCurrentItem(Tile item) {
            currentItem = item;
        }
    }

    /**
     * The banner view is created in code, so itemView itself is the AutoScrollRecyclerView and no
     * layout lookup is needed.
     */
    private class BannerHolder extends BaseHolder {
        private AutoScrollRecyclerView bannerView;
        private PictureClickHandler pictureHandler = new PictureClickHandler();

        public BannerHolder(View itemView) {
            super(itemView);
            bannerView = (AutoScrollRecyclerView) itemView;
            bannerView.setPictureClickListener(pictureHandler);
            // The picture click listener and the refresh-suppressing touch listener are attached
            // once per holder, not on every bind.
            bannerView.setOnTouchListener(new RefreshTouchListener());
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedCard[] cards = (FeedCard[]) data.payload;
            ArrayList<String> imageList = new ArrayList<>();
            // Picture URLs are collected in card order so that picture index i corresponds to
            // cards[i] when PictureClickHandler resolves a click.
            for (FeedCard card : cards) {
                imageList.add(card.picUrl);
            }
            bannerView.setData(imageList);
            // Updating the handler on each bind keeps it in step when a recycled holder is rebound
            // to a different banner tile.
            pictureHandler.setCurrentItem(data);
        }
    }

    /**
     * Works like BannerHolder, but the payload is a FeedItem and its `ad` field is passed to the
     * gallery together with the pictures.
     */
    private class HeaderGalleryHolder extends BaseHolder {
        private RecommendHeaderGallery galleryView;
        private PictureClickHandler pictureHandler = new PictureClickHandler();

        public HeaderGalleryHolder(View itemView) {
            super(itemView);
            galleryView = (RecommendHeaderGallery) itemView;
            galleryView.setOnPictureClickListener(pictureHandler);
            galleryView.setOnTouchListener(new RefreshTouchListener());
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedItem item = (FeedItem) data.payload;
            ArrayList<String> imageList = new ArrayList<>();
            FeedCard[] cards = item.cards;
            for (FeedCard card : cards) {
                imageList.add(card.picUrl);
            }
            galleryView.setData(imageList, item.ad);
            pictureHandler.setCurrentItem(data);
        }
    }

    /**
     * Card with a cover, title and optional badge. SpanSizeLookup gives it 3 of 12 columns, so
     * four fit in one row.
     */
    private class UpdateBadgeHolder extends ComicBaseHolder {
        public View view;
        public TextView title;
        public View badgeView;

        public UpdateBadgeHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.book_badge_view);
            cover = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            badgeView = itemView.findViewById(R.id.complete_badge);
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedCard card = (FeedCard) data.payload;
            view.setOnClickListener(itemClickListener);
            view.setTag(data);
            title.setText(card.title);
            loadImage(FragmentRecommendBase.this, cover, card.picUrl);
            // The badge view may not exist in the inflated layout, so everything about the badge
            // is skipped when findViewById returned null.
            if (badgeView != null) {
                // ctrlType 15 and 14 read stored booleans from the default SharedPreferences,
                // defaulting to hidden. ctrlType 17 follows showUpdateTips, and any other value
                // hides the badge. Every branch sets visibility explicitly because a recycled
                // holder would otherwise keep the previous card's badge state.
                if (card.ctrlType == 15) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    if (sp.getBoolean("game_update_tips", false)) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                } else if (card.ctrlType == 14) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    if (sp.getBoolean("goods_update_tips", false)) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                } else if (card.ctrlType == 17) {
                    if (showUpdateTips) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Section header. The action button is shown only when the section has non-empty text.
     */
    private class TitleHolder extends BaseHolder {
        public TextView title;
        public TextView actionButton;

        public TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            actionButton = itemView.findViewById(R.id.action_button);
        }

        @Override
        public void bind(int position) {
            Tile tile = items.get(position);
            FeedSection s = (FeedSection) tile.payload;
            title.setText(s.title);
            if (!TextUtils.isEmpty(s.text)) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(s.text);
                actionButton.setOnClickListener(itemClickListener);
                actionButton.setTag(tile);
            } else {
                // INVISIBLE keeps the button's space in the layout. The listener and tag are
                // cleared so a recycled header cannot fire a click for the section it showed
                // before.
                actionButton.setVisibility(View.INVISIBLE);
                actionButton.setText("");
                actionButton.setOnClickListener(null);
                actionButton.setTag(null);
            }
        }
    }

    /**
     * Base of all holders here. The empty bind is used unchanged for the gap, space and split
     * rows, which only need their inflated layout.
     */
    private class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {
        }
    }

    /**
     * Footer row at position items.size(). While not loading, it forwards taps through
     * ItemClickListener to loadNextPage.
     */
    private class LoadMoreHolder extends BaseHolder {
        public TextView label;
        public ProgressBar progress;
        public LinearLayout container;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.load_more_view);
            progress = itemView.findViewById(R.id.progress_bar);
            label = itemView.findViewById(R.id.text);
        }

        @Override
        public void bind(int position) {
            // Runs only when the footer is bound, so a change to `loading` shows up after the
            // adapter rebinds that position.
            if (loading) {
                container.setOnClickListener(null);
                progress.setVisibility(View.VISIBLE);
                label.setText(R.string.loading);
            } else {
                container.setOnClickListener(itemClickListener);
                progress.setVisibility(View.GONE);
                label.setText(R.string.load_more);
            }
        }
    }

    /**
     * Post card with the author's avatar, name, text and a row of square pictures sized to split
     * the screen width.
     */
    private class BookImagesHolder extends BaseHolder {
        public LinearLayout container;
        public LinearLayout imageRow;

        public SimpleDraweeView cover;
        public TextView title;
        public TextView subtitle;
        public TextView price;

        public TextView description;
        public List<SimpleDraweeView> imageViews = new ArrayList<>();

        public BookImagesHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.root_view);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            imageRow = itemView.findViewById(R.id.image_row);
            cover = itemView.findViewById(R.id.cover);
            price = itemView.findViewById(R.id.price);
            description = itemView.findViewById(R.id.description);
        }

        @Override
        public void bind(int position) {
            Tile tile = items.get(position);
            FeedCard s = (FeedCard) tile.payload;
            container.setOnClickListener(itemClickListener);
            container.setTag(tile);
            title.setText(s.title);
            subtitle.setText(s.subtitle);
            cover.setOnClickListener(itemClickListener);
            // The avatar's tag is the user id as a boxed int, not a Tile. ItemClickListener's
            // R.id.cover case casts it back to int to open the user center.
            cover.setTag(s.userId);
            ImageLoader.playAnimatedImage(cover, s.avatar);
            // The author nickname is shown in the view named price, through a formatted string
            // resource.
            price.setText(getString(R.string.recommend_author_price, s.nickname));
            description.setText(s.discuss);
            if (s.pictures != null && s.pictures.length > 0) {
                imageRow.setVisibility(View.VISIBLE);
                int picNum = s.pictures.length;
                // Padding in dp is 5 between each pair of pictures plus 10 in total for the outer
                // edges. With 3 pictures on a 1080px-wide screen at density 3: padding = 2*5+10 =
                // 20dp = 60px, and width = (1080-60)/3 = 340px. The same value becomes the row
                // height, so the pictures are square.
                int padding = (picNum - 1) * 5 + 10;
                int scaledBitmapWidth = (int) ((getResources().getDisplayMetrics().widthPixels - padding * getResources().getDisplayMetrics().density) / picNum);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageRow.getLayoutParams();
                lp.height = scaledBitmapWidth;
                imageRow.requestLayout();
                // Image views are reused across binds. The list grows only when this post has more
                // pictures than any earlier one, and surplus views are hidden rather than removed.
                // With 4 existing views and 2 pictures, views 0 and 1 are reloaded and views 2 and
                // 3 set to GONE.
                int oldSize = imageViews.size();
                int num = Math.max(oldSize, picNum);
                for (int i = 0; i < num; i++) {
                    if (i < picNum) {
                        SimpleDraweeView imageView = null;
                        if (i < oldSize) {
                            imageView = imageViews.get(i);
                        } else {
                            imageView = (SimpleDraweeView) getActivity().getLayoutInflater().inflate(R.layout.drawee_view, imageRow, false);
                            imageViews.add(imageView);
                            imageRow.addView(imageView);
                        }
                        imageView.setVisibility(View.VISIBLE);
                        // ResizeOptions make the image decode at thumbnail size, and
                        // setOldController lets the new controller replace the view's previous
                        // one.
                        ImageRequest r = ImageRequestBuilder.newBuilderWithSource(Uri.parse(s.pictures[i])).setResizeOptions(new ResizeOptions(scaledBitmapWidth, scaledBitmapWidth)).build();
                        imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(r).setOldController(imageView.getController()).build());
                    } else {
                        imageViews.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                imageRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders an AdInfo with title, subtitle, tag and a picture row. The row uses the same width
     * math and view reuse as BookImagesHolder, with resource paths as image sources.
     */
    private class ComicImagesHolder extends BaseHolder {
        public LinearLayout container;
        public LinearLayout imageRow;
        public TextView title;
        public TextView subtitle;
        public TextView extra;
        public List<SimpleDraweeView> imageViews = new ArrayList<>();

        public ComicImagesHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ad_view);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            extra = itemView.findViewById(R.id.extra);
            imageRow = itemView.findViewById(R.id.image_row);
        }

        @Override
        public void bind(int position) {
            Tile tile = items.get(position);
            AdInfo s = (AdInfo) tile.payload;
            container.setOnClickListener(itemClickListener);
            container.setTag(tile);
            title.setText(s.title);
            subtitle.setText(s.subtitle);
            if (!TextUtils.isEmpty(s.tag)) {
                extra.setText(s.tag);
            }
            if (s.resources != null && s.resources.length > 0) {
                imageRow.setVisibility(View.VISIBLE);
                // The display is reported on each bind that has at least one resource, before the
                // pictures are laid out.
                s.reportDisplay();
                int picNum = s.resources.length;
                int padding = (picNum - 1) * 5 + 10;
                int scaledBitmapWidth = (int) ((getResources().getDisplayMetrics().widthPixels - padding * getResources().getDisplayMetrics().density) / picNum);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageRow.getLayoutParams();
                lp.height = scaledBitmapWidth;
                imageRow.requestLayout();
                int oldSize = imageViews.size();
                int num = Math.max(oldSize, picNum);
                for (int i = 0; i < num; i++) {
                    if (i < picNum) {
                        SimpleDraweeView imageView = null;
                        if (i < oldSize) {
                            imageView = imageViews.get(i);
                        } else {
                            imageView = (SimpleDraweeView) getActivity().getLayoutInflater().inflate(R.layout.drawee_view, imageRow, false);
                            imageViews.add(imageView);
                            imageRow.addView(imageView);
                        }
                        imageView.setVisibility(View.VISIBLE);
                        ImageRequest r = ImageRequestBuilder.newBuilderWithSource(Uri.parse(s.resources[i].path)).setResizeOptions(new ResizeOptions(scaledBitmapWidth, scaledBitmapWidth)).build();
                        imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(r).setOldController(imageView.getController()).build());
                    } else {
                        imageViews.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                imageRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Continue-reading row built from a history record. A null tile or payload returns before any
     * listener or tag is set.
     */
    private class ActivityLinkHolder extends BaseHolder {
        public LinearLayout container;
        public TextView text;

        public ActivityLinkHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.more_view);
            text = itemView.findViewById(R.id.activity_link_text);
        }

        @Override
        public void bind(int position) {
            Tile tile = items.get(position);
            if (tile == null) {
                return;
            }
            MangaHistoryDao.HistoryRecord hr = (MangaHistoryDao.HistoryRecord) tile.payload;
            if (hr == null) {
                return;
            }
            container.setOnClickListener(itemClickListener);
            container.setTag(tile);
            // Fills the formatted link text with the manga name and chapter name from the record.
            text.setText(getString(R.string.discover_activity_link_text, hr.mangaName, hr.chapterName));
        }
    }

    /**
     * The tile's payload is itself the ad view, so the same view object moves between holders as
     * rows are recycled.
     */
    private class AdHolder extends BaseHolder {
        FrameLayout adContainer;

        public AdHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
        }

        @Override
        public void bind(int position) {
            Tile tile = items.get(position);
            NativeExpressADView adView = (NativeExpressADView) tile.payload;
            // The position is stored before the early return below, so the map stays current even
            // when the view is already attached here.
            adPositions.put(adView, position);
            // The ad is already the first child of this container, so it is neither re-added nor
            // rendered again.
            if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) == adView) {
                return;
            }
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            // A view can have only one parent. If another container, such as a recycled holder,
            // still holds the ad, it is removed there first or addView would throw.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
            // render runs only after a fresh attach to this container.
            adView.render();
        }
    }

    /**
     * Adapter over `items`, with an optional trailing load-more row.
     */
    protected class RecommendAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // The footer is added only when more data is available and at least one tile exists.
            // For example, 20 tiles with more data give a count of 21, and position 20 is the
            // footer.
            int n = items.size();
            if (isMoreDataAvailable() && n > 0) {
                return n + 1;
            }
            return n;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // All holders built in onCreateViewHolder extend BaseHolder, so binding goes through
            // that common bind.
            BaseHolder h = (BaseHolder) holder;
            h.bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseHolder holder = null;
            // viewType is the Tile id returned by getItemViewType, or TYPE_LOADMORE for the footer
            // position.
            switch (viewType) {
                case ItemType.TYPE_HEADER_GALLARY:
                    holder = new BannerHolder(new AutoScrollRecyclerView(getActivity()));
                    break;
                case ItemType.TYPE_UPDATE_BADGE:
                    holder = new UpdateBadgeHolder(inflate(R.layout.item_recommend_book_with_badge, parent));
                    break;
                // View type 3 has no named constant. It inflates the gap layout into a plain
                // BaseHolder.
                case 3:
                    holder = new BaseHolder(inflate(R.layout.item_recommend_gap, parent));
                    break;
                case ItemType.TYPE_SPACE:
                    holder = new BaseHolder(inflate(R.layout.item_recommend_space, parent));
                    break;
                case ItemType.TYPE_TITLE:
                    holder = new TitleHolder(inflate(R.layout.item_recommend_title, parent));
                    break;
                case ItemType.TYPE_TAGGED_COMIC_3:
                    holder = new ComicTaggedHolder(inflate(R.layout.item_recommend_book_tagged, parent));
                    break;
                case ItemType.TYPE_ENTER_LINK_2:
                    holder = new ComicLinkHolder(inflate(R.layout.item_recommend_book_linked, parent));
                    break;
                case ItemType.TYPE_IMAGE_ONLY_2:
                    holder = new ComicImageHolder(inflate(R.layout.item_recommend_book_image_only, parent));
                    break;
                case ItemType.TYPE_SIMPLE_COMIC_2:
                    holder = new ComicSimpleHolder(inflate(R.layout.item_recommend_book_simple, parent));
                    break;
                case ItemType.TYPE_SPLIT_BOLD_H:
                    holder = new BaseHolder(inflate(R.layout.item_recommend_split, parent));
                    break;
                case ItemType.TYPE_ENTER_LINK_3:
                    holder = new ComicFooterHolder(inflate(R.layout.item_recommend_book_footer, parent));
                    break;
                case ItemType.TYPE_LOADMORE:
                    holder = new LoadMoreHolder(inflate(R.layout.item_recommend_loadmore, parent));
                    break;
                case ItemType.TYPE_HEADER_GALLERY_EXT:
                    holder = new HeaderGalleryHolder(new RecommendHeaderGallery(getActivity()));
                    break;
                case ItemType.TYPE_BOOK_IMAGES:
                    holder = new BookImagesHolder(inflate(R.layout.item_recommend_book_with_pictures, parent));
                    break;
                case ItemType.TYPE_COMIC_IMAGES:
                    holder = new ComicImagesHolder(inflate(R.layout.item_recommend_ad, parent));
                    break;
                case ItemType.TYPE_AD:
                    holder = new AdHolder(inflate(R.layout.ad_view, parent));
                    break;
                case ItemType.TYPE_ACTIVITY_LINK:
                    holder = new ActivityLinkHolder(inflate(R.layout.item_activity_link, parent));
                    break;
                case ItemType.TYPE_ADVANCED_COMIC_TILE:
                    holder = new ComicCardHolder(inflate(R.layout.item_advanced_comic_type, parent));
                    break;
            }
            return holder;
        }

        /**
         * Inflating with attachToRoot false lets RecyclerView add the view itself while still
         * applying the parent's layout params.
         */
        public View inflate(@LayoutRes int res, ViewGroup root) {
            return getActivity().getLayoutInflater().inflate(res, root, false);
        }

        @Override
        public int getItemViewType(int position) {
            // The footer check must come before items.get, because index items.size() is outside
            // the list.
            if (position == items.size()) {
                return ItemType.TYPE_LOADMORE;
            }
            Tile tile = items.get(position);
            return tile.id;
        }
    }

    /**
     * Holds the shared cover image field. Each subclass assigns it from its own layout.
     */
    private class ComicBaseHolder extends BaseHolder {
        public SimpleDraweeView cover;

        public ComicBaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Full-width ad card that shows only the first image resource. Its aspect ratio is kept
     * between 2 and 10.
     */
    private class ComicCardHolder extends BaseHolder {
        public SimpleDraweeView cover;
        public TextView title;
        public ConstraintLayout container;

        public ComicCardHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ad_card_image);
            title = itemView.findViewById(R.id.ad_card_title);
            container = itemView.findViewById(R.id.ad_card);
        }

        @Override
        public void bind(int position) {
            container.setOnClickListener(itemClickListener);
            Tile item = items.get(position);
            AdInfo info = (AdInfo) item.payload;
            container.setTag(item);
            // The title is updated only when the ad has a non-empty tag.
            if (!TextUtils.isEmpty(info.tag)) {
                title.setText(info.tag);
            }
            if (info.resources != null && info.resources.length > 0) {
                info.reportDisplay();
                AdInfo.ComicImage image = info.resources[0];
                // Ratio is width over height of the first resource. A 1200x300 image gives 4 and
                // is kept, 600x400 gives 1.5 and becomes 2, and 3000x200 gives 15 and becomes 10.
                float s = image.width / (float) image.height;
                if (s > 10.0f) {
                    cover.setAspectRatio(10.0f);
                } else if (s < 2.0f) {
                    cover.setAspectRatio(2.0f);
                } else {
                    cover.setAspectRatio(s);
                }
                cover.setImageURI(image.path);
            }
        }
    }

    /**
     * Card whose subtitle badge is hidden when the card has no subtitle. It is clicked through the
     * R.id.more view.
     */
    private class ComicLinkHolder extends ComicBaseHolder {
        public View view;
        public TextView title;
        public TextView subtitle;

        public ComicLinkHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.more);
            cover = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.badge);
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedCard card = (FeedCard) data.payload;
            view.setOnClickListener(itemClickListener);
            view.setTag(data);
            title.setText(card.title);
            if (TextUtils.isEmpty(card.subtitle)) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(card.subtitle);
            }
            loadImage(FragmentRecommendBase.this, cover, card.picUrl);
        }
    }

    /**
     * Half-width card (6 of 12 columns). Its badge text is drawn with an icon font loaded from the
     * assets, so the subtitle holds glyph characters.
     */
    private class ComicFooterHolder extends ComicBaseHolder {
        public View view;
        public TextView title;
        public TextView badge;

        public ComicFooterHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.book_footer_view);
            cover = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            badge = itemView.findViewById(R.id.badge);
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedCard card = (FeedCard) data.payload;
            view.setOnClickListener(itemClickListener);
            view.setTag(data);
            title.setText(card.title);
            if (TextUtils.isEmpty(card.subtitle)) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");
                badge.setTypeface(iconFont);
                badge.setText(card.subtitle);
            }
            loadImage(FragmentRecommendBase.this, cover, card.picUrl);
        }
    }

    /**
     * Image-only card. It is clicked through R.id.root and spans the full row.
     */
    private class ComicImageHolder extends ComicBaseHolder {
        private View view;

        public ComicImageHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.root);
            cover = itemView.findViewById(R.id.image);
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedCard card = (FeedCard) data.payload;
            view.setOnClickListener(itemClickListener);
            view.setTag(data);
            loadImage(FragmentRecommendBase.this, cover, card.picUrl);
        }
    }

    /**
     * An empty or null URL sets a null URI, clearing the cover so a recycled view does not keep
     * the previous image. The ctx argument is not read.
     */
    static void loadImage(FragmentRecommendBase ctx, SimpleDraweeView cover, String picUrl) {
        if (TextUtils.isEmpty(picUrl)) {
            cover.setImageURI((String) null);
        } else {
            cover.setImageURI(picUrl);
        }
    }

    /**
     * Card that always shows its subtitle and has a bottom gap of 10dp in SpacingDecoration.
     */
    private class ComicSimpleHolder extends ComicBaseHolder {
        public View view;
        public TextView title;
        public TextView subtitle;

        public ComicSimpleHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.book_simple_view);
            cover = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.badge);
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedCard card = (FeedCard) data.payload;
            view.setOnClickListener(itemClickListener);
            view.setTag(data);
            title.setText(card.title);
            subtitle.setText(card.subtitle);
            loadImage(FragmentRecommendBase.this, cover, card.picUrl);
        }
    }

    /**
     * Third-width card (4 of 12 columns). When a subtitle exists, it is shown with the same icon
     * font as ComicFooterHolder.
     */
    private class ComicTaggedHolder extends ComicBaseHolder {
        public View view;
        public TextView title;
        public TextView subtitle;

        public ComicTaggedHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.more);
            cover = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.badge);
        }

        @Override
        public void bind(int position) {
            Tile data = items.get(position);
            FeedCard card = (FeedCard) data.payload;
            view.setOnClickListener(itemClickListener);
            view.setTag(data);
            title.setText(card.title);
            if (TextUtils.isEmpty(card.subtitle)) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");
                subtitle.setTypeface(iconFont);
                subtitle.setText(card.subtitle);
            }
            loadImage(FragmentRecommendBase.this, cover, card.picUrl);
        }
    }

    /**
     * Called after onItemReported, with the tile's extra, the card id (0 for sections), the tile's
     * count or 0, and the tile's kind, in that order.
     */
    protected abstract void onItemClicked(int ctrlType, int id, int kind, int type);

    /**
     * Called before onItemClicked. It receives the card or section's ctrlType, ctrlParam and
     * title, a sort value (0 for sections and gallery pictures), the tile's extra and the card id.
     */
    protected abstract void onItemReported(int ctrlType, String ctrlParam, String title, int sortType, int flag, int id);

    /**
     * Column widths out of 12: update-badge cards take 3 (four per row), tagged cards 4 (three per
     * row), footer-style link cards 6 (two per row), and every other type, including the load-more
     * footer, the full 12.
     */
    private class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // The adapter's view type is used here, so the footer position resolves to
            // TYPE_LOADMORE without touching `items`.
            int viewType = adapter.getItemViewType(position);
            if (viewType == ItemType.TYPE_UPDATE_BADGE) {
                return 3;
            } else if (viewType == ItemType.TYPE_TAGGED_COMIC_3) {
                return 4;
            } else if (viewType == ItemType.TYPE_ENTER_LINK_3) {
                return 6;
            } else {
                return 12;
            }
        }
    }

    /**
     * Adds per-type spacing, with gaps converted from dp to pixels once at construction.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int hairlineGap;
        private int thinGap;
        private int smallGap;
        private int mediumGap;
        private int largeGap;
        private int wideGap;
        private int sectionGap;
        private int bigGap;
        private int bottomGap;

        public SpacingDecoration() {
            // Each gap is density times its dp value, truncated to int. At density 3, thinGap is
            // (int) 4.5 = 4 and bottomGap is 60.
            float d = getResources().getDisplayMetrics().density;
            hairlineGap = (int) (d * 1.0f);
            thinGap = (int) (d * 1.5f);
            smallGap = (int) (d * 2);
            mediumGap = (int) (d * 6);
            largeGap = (int) (d * 10);
            wideGap = (int) (d * 12);
            sectionGap = (int) (d * 15);
            bigGap = (int) (d * 18);
            bottomGap = (int) (d * 20);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // outRect is reused across calls, so it is reset first. Types not listed below keep
            // zero offsets.
            outRect.set(0, 0, 0, 0);

            // The adapter position can be NO_POSITION while a view is being removed or its data is
            // changing.
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || (isMoreDataAvailable() && pos == items.size())) { // no offsets for unpositioned views or the load-more footer
                return;
            }
            Tile tile = items.get(pos);
            int viewType = holder.getItemViewType();
            if (viewType == ItemType.TYPE_HEADER_GALLARY || viewType == ItemType.TYPE_IMAGE_ONLY_2) {
                // The first row gets no gaps, and later banner or image-only rows get a top and a
                // bottom gap.
                if (pos != 0) {
                    outRect.top = sectionGap;
                    outRect.bottom = bottomGap;
                }
            } else if (viewType == ItemType.TYPE_UPDATE_BADGE) {
                // flag % 4 is the column slot in the four-per-row grid. Slot 0 gets 18dp on the
                // left, slot 1 gets 12 left and 6 right, slot 2 gets 6 left and 12 right, and slot
                // 3 gets 18 on the right. Each cell gives up 18dp in total, so all four stay the
                // same width. A negative flag matches no case and gets no side offsets.
                switch (tile.flag % 4) {
                    case 0:
                        outRect.left = bigGap;
                        break;
                    case 1:
                        outRect.left = wideGap;
                        outRect.right = mediumGap;
                        break;
                    case 2:
                        outRect.left = mediumGap;
                        outRect.right = wideGap;
                        break;
                    case 3:
                        outRect.right = bigGap;
                        break;
                }
            } else if (viewType == ItemType.TYPE_TAGGED_COMIC_3) {
                // flag % 3 picks the slot in the three-per-row grid: 2dp right, 1dp on each side,
                // or 2dp left. Each cell loses 2dp, leaving about a 3dp gutter between neighbours.
                switch (tile.flag % 3) {
                    case 0:
                        outRect.right = smallGap;
                        break;
                    case 1:
                        outRect.left = outRect.right = hairlineGap;
                        break;
                    case 2:
                        outRect.left = smallGap;
                        break;
                }
                outRect.bottom = bottomGap;
            } else if (viewType == ItemType.TYPE_ENTER_LINK_2) {
                outRect.bottom = bottomGap;
            } else if (viewType == ItemType.TYPE_ENTER_LINK_3) {
                // The left card of a pair gets thinGap on its right and the right card gets it on
                // its left, giving a gutter of twice thinGap.
                switch (tile.flag % 2) {
                    case 0:
                        outRect.right = thinGap;
                        break;
                    case 1:
                        outRect.left = thinGap;
                        break;
                }
                outRect.bottom = bottomGap;
            } else if (viewType == ItemType.TYPE_SIMPLE_COMIC_2) {
                outRect.bottom = largeGap;
            }
        }
    }

    /**
     * Every case first reads the Tile from the view's tag, except R.id.cover, whose tag is an int
     * user id. The bound holder decides which id and tag a view carries.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.book_badge_view:
                case R.id.book_footer_view:
                case R.id.more: {
                    // These card views are bound with FeedCard payloads. The card's supportSort is
                    // passed as the sort type and the tile's count as the third onItemClicked
                    // argument.
                    Tile data = (Tile) view.getTag();
                    FeedCard card = (FeedCard) data.payload;
                    // report
                    onItemReported(card.ctrlType, card.ctrlParam, card.title, card.supportSort, data.extra, card.id);
                    onItemClicked(data.extra, card.id, data.count, data.kind);
                    break;
                }
                case R.id.book_simple_view:
                case R.id.root_view:
                case R.id.root: {
                    Tile data = (Tile) view.getTag();
                    FeedCard card = (FeedCard) data.payload;
                    // report
                    onItemReported(card.ctrlType, card.ctrlParam, card.title, card.supportSort, data.extra, card.id);
                    onItemClicked(data.extra, card.id, data.count, data.kind);
                    break;
                }
                // Reached only while not loading, because LoadMoreHolder removes this listener
                // during a load.
                case R.id.load_more_view:
                    loadNextPage();
                    break;
                // Section headers have no card, so 0 is passed as the id and the sort type.
                case R.id.action_button: {
                    Tile tile = (Tile) view.getTag();
                    FeedSection section = (FeedSection) tile.payload;
                    onItemReported(section.ctrlType, section.ctrlParam, section.title, 0, tile.extra, 0);
                    onItemClicked(tile.extra, 0, 0, tile.kind);
                    break;
                }
                // Ad cards report the click on the AdInfo, then open its ctrlType and ctrlParam
                // through RecordManager with a fixed refer value and empty extra strings.
                case R.id.ad_card:
                case R.id.ad_view: {
                    Tile tile = (Tile) view.getTag();
                    AdInfo ad = (AdInfo) tile.payload;
                    ad.reportClick();
                    RecordManager.openWithReferBundle(getContext(), ad.ctrlType, ad.ctrlParam, 62, "", "", 0);
                    break;
                }
                // Opens the reading screen for the history record. A null payload does nothing.
                case R.id.more_view: {
                    Tile tile = (Tile) view.getTag();
                    MangaHistoryDao.HistoryRecord hr = (MangaHistoryDao.HistoryRecord) tile.payload;
                    if (hr != null) {
                        Context ctx = getContext();
                        int mangaId = hr.mangaId;
                        // Two intents are built: the reader gets mid and ref through a bundle,
                        // while the detail screen gets mangaId, ref and ref_param as separate
                        // extras.
                        Intent intent = new Intent(ctx, ActivityBukaReader.class);
                        Intent mdIntent = new Intent(ctx, ActivityMangaDetail.class);
                        Bundle bundle = ActivityLauncher.bundleOf("mid", mangaId, "ref", 51);
                        String ref_param = "";
                        if (!TextUtils.isEmpty(ref_param)) {
                            bundle.putString("ref_param", ref_param);
                        }
                        intent.putExtras(bundle);
                        // NEW_TASK and CLEAR_TOP apply to the reader intent only.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mdIntent.putExtra("mangaId", mangaId);
                        mdIntent.putExtra("ref", 51);
                        mdIntent.putExtra("ref_param", ref_param);
                        // startActivities stacks the intents in array order, so the reader opens
                        // on top of the detail screen and Back returns to the detail screen.
                        ctx.startActivities(new Intent[]{
                                mdIntent, intent
                        });
                    }
                    break;
                }
                case R.id.cover: {
                    Context ctx = getContext();
                    // Unboxes the Integer tag set by BookImagesHolder on its avatar view.
                    int userId = (int) view.getTag();
                    Intent intent = new Intent(ctx, ActivityUserCenter.class);
                    intent.putExtra("uid", userId);
                    ctx.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Gives the base fragment the last visible adapter position. layoutManager exists only after
     * onViewCreated, so this must not run earlier.
     */
    @Override
    protected int getPreloadThreshold() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive before the
        // view exists or after it is gone. The null checks on adapter in the handlers cover that
        // case.
        EventBus.getDefault().register(this);
        // The decoration is created once per fragment and reused for every view created later.
        spacingDecoration = new SpacingDecoration();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OneShot msg) {
        // The new flag takes effect only after a rebind, so the whole list is refreshed for the
        // ctrlType 17 badges.
        showUpdateTips = msg.isFromStart();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyValue5 msg) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyValue4 msg) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // elapsedRealtime is monotonic and keeps counting during sleep, so changing the wall clock
        // does not affect the check.
        long now = SystemClock.elapsedRealtime();
        // The first resume only records the time and triggers no reload.
        if (lastResumeTime == 0) {
            lastResumeTime = now;
        } else {
            // reload when more than a day has passed since the last reload
            if (Math.abs(now - lastResumeTime) > 24 * 3600 * 1000) {
                // 24*3600*1000 = 86,400,000 ms. A resume 25 hours after the recorded time reloads
                // and restarts the timer; at 23 hours nothing happens and the timer is not reset,
                // so the interval is measured from the last reload, not the last resume.
                reloadData();
                lastResumeTime = now;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is created for each view, and it reads the shared `items` list, so
        // existing tiles show again in the new view.
        adapter = new RecommendAdapter();
        // Twelve columns divide evenly into the span sizes 3, 4, 6 and 12 that SpanSizeLookup
        // returns.
        layoutManager = new GridLayoutManager(getActivity(), 12);
        layoutManager.setSpanSizeLookup(new SpanSizeLookup());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Removing the decoration before adding it ensures this RecyclerView never holds the
        // reused decoration twice.
        recyclerView.removeItemDecoration(spacingDecoration);
        recyclerView.addItemDecoration(spacingDecoration);
        // With clipping off, content can scroll into the padding area and children can draw
        // outside their bounds.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_level_h));
    }
}
