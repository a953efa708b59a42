/*
 * Builds the header of a manga detail screen. setData inflates one of two layouts, chosen by
 * whether the manga has a cover picture, binds the child views and fills them from a MangaInfo2
 * object. setFavBtnStatus and setReadText store their state and refresh the text only once the
 * views are inflated; setData applies any stored state at its end. Taps on favorite, read, rating,
 * author, help and status are passed to a DetailHeaderClickListener that the host sets. Notice and
 * tag taps open other screens directly. Tag strings are shared with the inner FlowTagAdapter
 * through the tags list.
 */
package cn.elvetro.manga.md.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.R;

import app.stat.event.MangaTagEvent;
import app.util.BukaUtils;

import cn.elvetro.manga.download.activity.ActivityTagMangaList;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.UserManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts with no children, so every bound field is null until the first setData call with non-null
 * info inflates a layout into this view.
 */
public class DetailHeaderView extends RelativeLayout {
    /**
     * Callbacks the host implements; each one is fired from a tap handler in this view.
     */
    public interface DetailHeaderClickListener {

        /**
         * Receives the state before the tap. The view never flips favorited itself, so the host
         * has to call setFavBtnStatus afterwards.
         */
        void onFavClick(boolean isFavorited);

        void onReadClick();

        /**
         * Fired through LastViewClickListener, which is attached to the last view of tagLayout.
         */
        void onLastViewClick();

        /**
         * Fired only on ACTION_UP of a touch on the rating bar.
         */
        void onRateTouch();

        void onFreeReadHelpClick();

        void onRewardedHelpClick();

        void onStatusClick();

        /**
         * Receives the author string untrimmed, although the label shows it trimmed.
         */
        void onAuthorClick(String authorName);
    }

    @BindView(R.id.title)
    TextView titleTv;
    @BindView(2131297042)
    View tipsBottomLineTv;
    @BindView(2131297041)
    View tipsMiddleLineTv;
    @BindView(2131297043)
    View freeReadLine;
    @BindView(2131296847)
    RelativeLayout rewardedAdRl;
    @BindView(2131296849)
    TextView rewardedAdTv;
    @BindView(2131296845)
    ImageView rewardedAdHelpIv;
    @BindView(2131296848)
    TextView rewardedAdStatusTv;

    @BindView(2131296841)
    RelativeLayout freeReadRl;
    @BindView(2131296843)
    TextView freeReadTv;
    @BindView(2131296840)
    ImageView freeReadHelpIv;
    @BindView(2131297034)
    TextView limitTimeFreeTv;
    @BindView(2131296842)
    TextView freeReadStatusTv;

    @BindView(2131296753)
    TextView favTv;
    @BindView(2131297413)
    TextView readTv;
    @BindView(2131296385)
    TextView authorTv;
    @BindView(2131298062)
    TextView updateTv;
    @BindView(2131296415)
    SimpleDraweeView blurBackSdv;

    @BindView(2131296416)
    ImageView blurForeIv;
    /**
     * Decides which layout is inflated and whether the foreground is a gradient or a solid color.
     * A change in this value makes setData inflate a new layout.
     */
    private boolean hasPic = false;

    @BindView(2131297671)
    MaxLineFlowTagLayout tagLayout;
    @BindView(2131296629)
    TextView descTv;
    @BindView(2131298167)
    TextView vipTipsTv;

    @BindView(2131296314)
    BukaGDTBannerView adBannerView;
    @BindView(2131296317)
    Group adGroup;

    @BindView(2131297212)
    SimpleDraweeView noticeIcon;
    @BindView(2131297214)
    TextView noticeText;
    @BindView(2131297213)
    LinearLayout noticeLayout;
    @BindView(R.id.line3)
    View noticeLine;
    @BindView(R.id.line_4_d_5)
    View line_4_d_5;
    @BindView(2131297389)
    RatingBar ratingBarRb;
    @BindView(2131297329)
    TextView popularTv;
    private boolean favorited = false;//是否已经被收藏
    private String readText;//阅读历史文本
    /**
     * Used only when readText is empty; -1 selects the fixed text for having no read history.
     */
    private int readCode;//阅读历史代码
    private int mangaId;
    /**
     * 0 means a tap on the notice does nothing.
     */
    private int noticeCtrlType;//公告内容控制方式
    /**
     * Stays 0 when the notice gave no parsable color, and applyHeaderColor then recolors the
     * notice text.
     */
    private int noticeTextColor;
    private String noticeCtrlParam;//公告内容控制参数
    /* 描述信息展开状态 */
    boolean descExpanded = false;
    int fullHeight;
    ValueAnimator animator;
    boolean measuring = false;

    private DetailHeaderClickListener detailListener;
    /**
     * Recomputed by the pre-draw listener registered in setData each time new text is laid out.
     */
    private boolean descCollapsible = true;
    private View.OnClickListener lastViewClickListener = new LastViewClickListener();

    private FlowTagAdapter tagAdapter = new FlowTagAdapter();
    private List<String> tags = new ArrayList<>();
    /**
     * Guards the text updates that run outside setData, because the views are not bound before the
     * first inflation.
     */
    private boolean inflated = false;

    public DetailHeaderView(Context context) {
        super(context);
    }

    /**
     * Joins header and footer with a newline. The header gets 11dip, and the newline and footer
     * get 16dip. Example: "Free" and "3 days" give "Free\n3 days" with index 4, so spans cover
     * 0..4 and 4..11. Returns null when the sale tag is incomplete.
     */
    private SpannableStringBuilder buildFreeText(MangaInfo2 mangaInfo) {
        if (isLimitTimeFree(mangaInfo)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(mangaInfo.saleTagHeader).append("\n").append(mangaInfo.saleTagFooter);
            try {
                int index = builder.toString().indexOf("\n");
                // The header is non-empty, so the newline lies past position 0 unless the header
                // itself begins with one.
                if (index > 0) {
                    AbsoluteSizeSpan spanTextSize = new AbsoluteSizeSpan(11, true);
                    AbsoluteSizeSpan spanLabelSize = new AbsoluteSizeSpan(16, true);
                    int end = builder.length();
                    builder.setSpan(spanTextSize, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(spanLabelSize, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder;
        }
        return null;
    }

    /**
     * All three sale-tag strings must be non-empty; the color text is not checked for validity
     * here.
     */
    private boolean isLimitTimeFree(MangaInfo2 mangaInfo) {
        return mangaInfo != null && !TextUtils.isEmpty(mangaInfo.saleTagColor)
                && !TextUtils.isEmpty(mangaInfo.saleTagHeader)
                && !TextUtils.isEmpty(mangaInfo.saleTagFooter);
    }

    /**
     * Color.parseColor throws on null, empty or malformed input, and that case yields 0. Callers
     * treat 0 as "no color", so a string that parses to fully transparent black is ignored too.
     */
    private int parseColor(String color) {
        int retColor = 0;

        try {
            retColor = Color.parseColor(color);
        } catch (Exception e) {
        }

        return retColor;
    }

    /**
     * With a cover, the gradient runs from the full color at the bottom to the same RGB with alpha
     * cleared at the top. Example: 0xFF3366CC fades to 0x003366CC, letting the cover show through
     * near the top.
     */
    private void setBlurForeground(int color) {
        if (hasPic) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, 0x00ffffff & color});
            drawable.setShape(GradientDrawable.RECTANGLE);
            blurForeIv.setImageDrawable(drawable);
        } else {
            blurForeIv.setImageDrawable(new ColorDrawable(color));
        }
    }

    private void updateFavText() {
        if (favorited) {
            favTv.setText(2131689972);
            favTv.setTextColor(getResources().getColor(2131099957));
        } else {
            favTv.setText(2131689975);
            favTv.setTextColor(getResources().getColor(2131099933));
        }
    }

    /**
     * A non-empty readText wins. Otherwise readCode -1 shows one fixed string, and any other code
     * is formatted by BukaUtils.formatFuncCode into the same template as readText.
     */
    private void updateReadText() {
        if (!TextUtils.isEmpty(readText)) {
            readTv.setText(String.format(getContext().getString(2131689976), readText));
        } else {
            if (readCode == -1) {
                readTv.setText(2131689970);
            } else {
                String text = BukaUtils.formatFuncCode(getContext(), readCode);
                readTv.setText(String.format(getContext().getString(2131689976), text));
            }
        }
    }

    /**
     * Records the current height before changing the line limit. The registered listener then
     * compares it with the new layout on the next pre-draw. The limit alternates between 3 lines
     * and unlimited, and taps are ignored when the text fits in two lines.
     */
    @OnClick(2131296629)
    void onClickDescLayout() {
        if (descCollapsible) {
            int height = descTv.getHeight();
            descTv.getViewTreeObserver().addOnPreDrawListener(new DescriptionExpandListener(this, height));
            descTv.setMaxLines(descExpanded ? 3 : Integer.MAX_VALUE);
            descExpanded = !descExpanded;
        }
    }

    @OnClick(2131296753)
    void onClickFav() {
        if (detailListener != null) {
            detailListener.onFavClick(favorited);
        }
    }

    @OnClick(2131297213)
    void onClickNoticeLayout() {

        if (noticeCtrlType == 0) {
            return;
        }

        // Opens the notice target through RecordManager with the stored type and parameter; the
        // remaining arguments are fixed values.
        RecordManager.openWithReferBundle(
                getContext(),
                noticeCtrlType,
                noticeCtrlParam,
                40,
                "",
                "",
                0);
    }

    /**
     * Returning true consumes every touch event, so the RatingBar never handles the drag itself
     * and the shown rating stays as set by setData.
     */
    @OnTouch(2131297389)
    boolean onClickRateLayout(MotionEvent event) {
        if (detailListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            detailListener.onRateTouch();
        }
        return true;
    }

    @OnClick(2131297413)
    void onClickReadLayout() {
        if (detailListener != null) {
            detailListener.onReadClick();
        }
    }

    /**
     * 更新顶部背景与标签的颜色
     */
    public void applyHeaderColor(int color) {
        tagAdapter.notifyDataSetChanged();
        if (noticeTextColor == 0){
            noticeText.setTextColor(color);
        }
        setBlurForeground(color);
    }

    public void setDetailHeaderClickListener(DetailHeaderClickListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Before inflation the value is only stored; setData applies it through updateFavText at the
     * end.
     */
    public void setFavBtnStatus(boolean isFavorited) {
        favorited = isFavorited;
        if (inflated) {
            updateFavText();
        }
    }

    /**
     * 封面图有无发生变化或尚未加载布局时重新加载布局并绑定，然后填充漫画信息
     */
    public void setData(int mangaId, MangaInfo2 mangaInfo) {
        // Stored even when mangaInfo is null, because tag tap events read it.
        this.mangaId = mangaId;
        if (mangaInfo == null) {
            return;
        }
        boolean newHasPic = !TextUtils.isEmpty(mangaInfo.pic);
        // Inflates again only on the first call or when cover presence changes. removeAllViews
        // drops the old layout, ButterKnife.bind repoints the fields, and the adapter and
        // last-view listener are attached to the new tagLayout.
        if (hasPic != newHasPic || !inflated) {
            hasPic = newHasPic;
            removeAllViews();
            int layoutResId = hasPic ? 2131493292 : 2131493291;
            LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
            ButterKnife.bind(this);
            tagLayout.setAdapter(tagAdapter);
            tagLayout.setOnLastViewCLickListener(lastViewClickListener);
            inflated = true;
        }
        // For a finished manga, a styled suffix string is appended after the name in the title.
        if (mangaInfo.finish == 1) {
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getContext(), 2131755568);
            SpannableString spanText = new SpannableString(getResources().getString(2131690926));
            spanText.setSpan(textAppearanceSpan, 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder spanStr = new SpannableStringBuilder();
            spanStr.append(mangaInfo.name);
            spanStr.append(spanText);
            titleTv.setText(spanStr);
        } else {
            titleTv.setText(mangaInfo.name == null ? "" : mangaInfo.name);
        }
        //作者
        if (!TextUtils.isEmpty(mangaInfo.author)) {
            authorTv.setText(mangaInfo.author.trim());
            // The author listener is attached only if a click listener is already registered, so
            // setDetailHeaderClickListener should run before setData.
            if (detailListener != null) {
                authorTv.setOnClickListener(v -> detailListener.onAuthorClick(mangaInfo.author));
            }
        }
        final String updateTitle = BukaUtils.formatFuncCode(getContext(), mangaInfo.lastUpChapterId);
        updateTv.setText(getResources().getString(2131689980, updateTitle, mangaInfo.lastUpTime));

        //人气
        popularTv.setText(String.format(getContext().getString(2131689969), mangaInfo.populars));
        //评分
        ratingBarRb.setRating((float) mangaInfo.rate / 20);

        limitTimeFreeTv.setVisibility(isLimitTimeFree(mangaInfo) ? VISIBLE : GONE);
        if (isLimitTimeFree(mangaInfo)) {
            if (buildFreeText(mangaInfo) != null) {
                limitTimeFreeTv.setText(buildFreeText(mangaInfo));
            }
            // A 0 result means the sale color was unparsable, and the badge keeps the background
            // from its layout.
            int color = parseColor(mangaInfo.saleTagColor);
            if (color != 0) {
                Drawable bg = ContextCompat.getDrawable(getContext(), 2131231473);
                bg = DrawableCompat.wrap(bg);
                DrawableCompat.setTint(bg, color);
                DrawableCompat.setTintList(DrawableCompat.unwrap(ContextCompat.getDrawable(getContext(), 2131231473)), null);
                limitTimeFreeTv.setBackground(bg);
            }
        }

        //描述信息
        descTv.setText(mangaInfo.intro != null ? mangaInfo.intro : "");
        // Lifts the line limit first so the next layout reports the full line count.
        descTv.setMaxLines(Integer.MAX_VALUE);
        //先完整排版一次以得到行数，超过2行才允许展开收起，之后固定为3行
        descTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (descTv.getLineCount() > 2) {
                    descCollapsible = true;
                } else {
                    descCollapsible = false;
                }
                descTv.setMaxLines(3);
                descTv.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        //漫画有封面图
        if (hasPic) {
            blurBackSdv.setImageURI(mangaInfo.pic);
        } else {
            // Looked up by id rather than bound, and read only in the layout without a cover
            // picture.
            SimpleDraweeView logoIvSdv = findViewById(2131296595);
            logoIvSdv.setImageURI(mangaInfo.logo);
        }

        // paymentType 0 hides the tip, and vipStatus 1 is checked before paymentType 2. A super
        // manga shows a discount only for values between 0 and 1; 0.8 is multiplied by 10 and
        // shown as 8. A VIP manga that is not super shows fixed text.
        if (mangaInfo.paymentType == 0) {
            vipTipsTv.setVisibility(View.GONE);
        } else if (mangaInfo.vipStatus == 1) {
            vipTipsTv.setVisibility(View.VISIBLE);
            boolean showDiscount = false;
            if (mangaInfo.superManga) {
                if (mangaInfo.superManga && mangaInfo.vipDiscount > 0 && mangaInfo.vipDiscount < 1) {
                    showDiscount = true;
                }
                if (showDiscount) {
                    vipTipsTv.setText(getResources().getString(2131689981, BukaUtils.formatDouble(BukaUtils.multiplyExact(mangaInfo.vipDiscount, 10.0))));
                    Drawable drawable = getResources().getDrawable(2131231396);
                    vipTipsTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    vipTipsTv.setVisibility(View.GONE);
                }
            } else {
                vipTipsTv.setText(2131689982);
                Drawable drawable = getResources().getDrawable(2131231395);
                vipTipsTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else if (mangaInfo.paymentType == 2) {
            vipTipsTv.setVisibility(View.VISIBLE);
            vipTipsTv.setText(getResources().getString(2131689978, mangaInfo.paymentChapNum));
            Drawable drawable = getResources().getDrawable(2131231393);
            vipTipsTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            vipTipsTv.setVisibility(View.GONE);
        }

        // Refills the same list in place, because the adapter reads it live. mangaInfo.tags must
        // not be null, since addAll rejects null.
        tags.clear();
        tags.addAll(mangaInfo.tags);
        tagAdapter.notifyDataSetChanged();

        // 横幅广告
        if (mangaInfo.ad != null && mangaInfo.ad.type == 1) {
            adGroup.setVisibility(VISIBLE);
            adBannerView.loadBanner(mangaInfo.ad.sourceAppId, mangaInfo.ad.sourceAdId);
        } else {
            adGroup.setVisibility(GONE);
        }

        //公告
        if (TextUtils.isEmpty(mangaInfo.noticeText)) {
            noticeLayout.setVisibility(GONE);
            noticeLine.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(mangaInfo.noticeIcon)) {
                noticeIcon.setVisibility(GONE);
            } else {
                noticeIcon.setVisibility(VISIBLE);

                SimpleDraweeView simpleDraweeView = noticeIcon;
                String uri = mangaInfo.noticeIcon;
                // The listener receives this header and the icon view, and is notified as Fresco
                // loads the icon URI.
                HeaderCoverSizeListener listener = new HeaderCoverSizeListener(this,simpleDraweeView);
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(listener).build();
                simpleDraweeView.setController(controller);
            }

            // These fields change only when the notice has text, so values from an earlier call
            // remain otherwise.
            noticeCtrlType = mangaInfo.noticeCtrlType;
            noticeCtrlParam = mangaInfo.noticeCtrlParam;

            noticeLayout.setVisibility(VISIBLE);
            noticeLine.setVisibility(VISIBLE);
            noticeText.setText(mangaInfo.noticeText);
            noticeTextColor = parseColor(mangaInfo.noticeColor);
            if(noticeTextColor != 0){
                noticeText.setTextColor(parseColor(mangaInfo.noticeColor));
            }
        }


        // 免费阅读
        if (mangaInfo.unlockables != null && (mangaInfo.vipStatus != 1 || mangaInfo.superManga)) {
            freeReadRl.setVisibility(VISIBLE);
            freeReadTv.setText(String.format(Locale.getDefault(), "%d%s", mangaInfo.unlockables.days, getResources().getString(2131690088)));

            freeReadHelpIv.setOnClickListener(v -> detailListener.onFreeReadHelpClick());
            if (UserManager.getInstance().isLoginValid()) {
                // 已解锁数量
                int b = mangaInfo.unlockables.daysRemaining;
                if (b == 0) {
                    freeReadStatusTv.setText(getResources().getString(2131691073));
                    freeReadStatusTv.setTextColor(getResources().getColor(2131099901));
                } else if (b < 0) {
                    freeReadStatusTv.setText(getResources().getString(2131690085));
                    freeReadStatusTv.setTextColor(getResources().getColor(2131099792));
                } else {
                    freeReadStatusTv.setText(getResources().getString(2131690086, b));
                    freeReadStatusTv.setTextColor(getResources().getColor(2131099933));
                }
                freeReadStatusTv.setOnClickListener(null);

            } else {
                // Logged-out users see a prompt, and tapping it reports onStatusClick.
                freeReadStatusTv.setText(getResources().getString(2131690370));
                freeReadStatusTv.setTextColor(getResources().getColor(2131099840));
                freeReadStatusTv.setOnClickListener(v -> detailListener.onStatusClick());
            }
        } else {
            freeReadRl.setVisibility(GONE);
        }

        // 激励广告
        if (mangaInfo.adInfo != null && mangaInfo.adInfo.supportShowAdUnlock) {
            rewardedAdRl.setVisibility(VISIBLE);
            rewardedAdTv.setText(getResources().getString(2131690821));

            rewardedAdHelpIv.setOnClickListener(v -> detailListener.onRewardedHelpClick());
            if (UserManager.getInstance().isLoginValid()) {
                int showAdUnlockCount = mangaInfo.adInfo.showAdUnlockCount;
                int showAdMax = mangaInfo.adInfo.showAdMax;
                // Below the limit the status shows used and maximum counts, such as 1 of 3; at or
                // above it, a fixed string.
                if (showAdUnlockCount < showAdMax) {
                    rewardedAdStatusTv.setText(getResources().getString(2131691074, showAdUnlockCount, showAdMax));
                    rewardedAdStatusTv.setTextColor(getResources().getColor(2131099901));
                } else {
                    rewardedAdStatusTv.setText(getResources().getString(2131691072));
                    rewardedAdStatusTv.setTextColor(getResources().getColor(2131099933));
                }
                rewardedAdStatusTv.setOnClickListener(null);
            } else {
                rewardedAdStatusTv.setText(getResources().getString(2131690370));
                rewardedAdStatusTv.setTextColor(getResources().getColor(2131099840));
                rewardedAdStatusTv.setOnClickListener(v -> detailListener.onStatusClick());
            }
        } else {
            rewardedAdRl.setVisibility(GONE);
        }

        // Reads the visibilities set above, so these separator updates must come after every row
        // is configured. The bottom line hides only when both the VIP tip and the free-read row
        // are gone.
        freeReadLine.setVisibility(freeReadRl.getVisibility());
        tipsMiddleLineTv.setVisibility((vipTipsTv.getVisibility() == VISIBLE && rewardedAdRl.getVisibility() == VISIBLE) ? VISIBLE : GONE);
        tipsBottomLineTv.setVisibility((vipTipsTv.getVisibility() == GONE && freeReadRl.getVisibility() == GONE) ? GONE : VISIBLE);

        // Applies favorite and read state that may have been stored before the views were
        // inflated.
        updateFavText();
        updateReadText();
    }

    /**
     * Stores both values and updates the label once inflated; otherwise setData shows them later.
     */
    public void setReadText(int readCode, String readText) {
        this.readCode = readCode;
        this.readText = readText;

        if (inflated) {
            updateReadText();
        }
    }

    /**
     * Checks detailListener at click time, so it can be created before a listener is set.
     */
    private class LastViewClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (detailListener != null) {
                detailListener.onLastViewClick();
            }
        }
    }

    /**
     * Reads the outer tags list directly, so setData must call notifyDataSetChanged after changing
     * it.
     */
    public class FlowTagAdapter extends MaxLineFlowTagLayout.TagAdapter {
        final DetailHeaderView headerView = DetailHeaderView.this;

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Tag positions serve as IDs, so they are stable only until the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when one is given. Otherwise it inflates without attaching,
            // and the parent adds the view itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131493223, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.text);
            String title = tags.get(position);
            textView.setText(title);
            textView.setTag(title);

            // A tap sends a MangaTagEvent with the current mangaId and the tag read from the
            // tapped view, then opens the tag manga list for that tag.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = (String) view.getTag();
                    //标签事件
                    new MangaTagEvent(mangaId, tag).send();
                    ActivityTagMangaList.start(getContext(), tag);
                }
            });

            return convertView;
        }
    }
}
