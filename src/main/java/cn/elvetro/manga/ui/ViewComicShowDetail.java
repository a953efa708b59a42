/*
 * Shows the comic detail header: poster, title and author, a collapsible description, a badge, a
 * buy button and an optional promo strip. bindComic stores the comic and promo, loads the poster
 * through Fresco, and decides whether the description can expand. toggleDesc animates the
 * description between two lines and full height, using two pre-draw passes and the shared
 * measured, expanded and descHeight fields. Clicks on the wired views reach onClick, which
 * forwards them to the listener cast to ActivityComicShow. It does so only after both the listener
 * and a comic are set.
 */
package cn.elvetro.manga.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.logic.ComicDetail2;
import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.model.ActionItem;

import app.util.BukaUtils;
import app.support.ImageRequest2;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class ViewComicShowDetail extends RelativeLayout implements View.OnClickListener{
    /**
     * measured is true only between the first and second onPreDraw pass of a single toggleDesc
     * call.
     */
    private boolean measured = false;
    /**
     * expanded holds the target state; toggleDesc flips it before the animation starts, so the
     * animation callbacks already see the new value.
     */
    private boolean expanded = false;
    /**
     * Set in the first pre-draw pass of toggleDesc to the description's height after the new line
     * limit is laid out; used as the animation's end value.
     */
    private int descHeight;
    private boolean canExpand = true;
    private ComicDetail2 comicInfo;

    /**
     * onClick casts this listener to ActivityComicShow, so only that activity type works here; any
     * other implementation throws ClassCastException on click.
     */
    public interface ComicActionListener {
    }

    public interface TopbarBgListener{
    }

    private SimpleDraweeView posterView;
    private TextView titleView;
    private TextView authorView;
    private Button buyButton;
    private LinearLayout descContainer;
    private TextView descView;
    private ImageView expandIcon;
    private TextView extraView;
    private TextView badgeView;

    private ComicActionListener actionListener;
    TopbarBgListener topbarListener;

    public ViewComicShowDetail(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_comic_show_detail, this, true);

        posterView = (SimpleDraweeView) findViewById(R.id.ivPoster);
        titleView = (TextView) findViewById(R.id.txtDetailTitle);
        authorView = (TextView) findViewById(R.id.txtDetailAuthor);
        buyButton = (Button) findViewById(R.id.btnBuy);
        descContainer = (LinearLayout) findViewById(R.id.frameDesc);
        descView = (TextView) findViewById(R.id.txtDesc);
        expandIcon = (ImageView) findViewById(R.id.ivExpand);
        TextView contactView = (TextView) findViewById(R.id.txtContact);
        TextView extraInfoView = (TextView) findViewById(R.id.txtExtraInfo);
        TextView orderView = (TextView) findViewById(R.id.txtOrderRecord);
        badgeView = (TextView) findViewById(R.id.txtBadge);
        extraView = (TextView) findViewById(R.id.txtExtra);
        // The extra-info text starts hidden, and nothing shown here makes it visible again.
        extraView.setVisibility(View.GONE);

        promoContainer = (LinearLayout)findViewById(R.id.frPromo);
        promoContainer.setOnClickListener(this);
        promoImage = (SimpleDraweeView)findViewById(R.id.ivPromo);
        promoText = (TextView)findViewById(R.id.txtPromo);

        buyButton.setOnClickListener(this);
        descContainer.setOnClickListener(this);
        contactView.setOnClickListener(this);
        extraInfoView.setOnClickListener(this);
        orderView.setOnClickListener(this);
    }

    /**
     * A null or empty url returns at once, leaving the poster unchanged and its height not
     * recalculated.
     */
    private void setPosterBack(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);

                ImageInfo info = imageInfo;
                int width = getResources().getDisplayMetrics().widthPixels;
                // The poster is scaled to the full screen width while keeping its aspect ratio.
                // For example, a 600x400 image on a 1080px-wide screen gives 400*1080/600 = 720px.
                float ratio = (float) (info.getHeight() * width) / info.getWidth();

                int height = (int) ratio;
                ViewGroup.LayoutParams params = posterView.getLayoutParams();
                params.height = height;
                posterView.setLayoutParams(params);

                // Once the poster is sized, a second request on the same url is built with a
                // PaletteColorListener that receives this view and the computed height, and
                // loadPalette starts it.
                PaletteColorListener listener = new PaletteColorListener(ViewComicShowDetail.this, height);
                ImageRequest2 task = new ImageRequest2(url, listener);
                task.loadPalette();
            }
        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener).setUri(url).build();
        posterView.setController(controller);
    }

    /**
     * comicInfo and promoInfo are stored before the null check. If detail is set but goodsInfo is
     * null, the views stay unfilled, yet clicks are still forwarded for the new comic.
     */
    public void bindComic(ComicDetail2 detail, GoodsInfo goodsInfo, ActionItem promo) {
        this.comicInfo = detail;
        this.promoInfo = promo;
        if (detail == null || goodsInfo == null) {
            return;
        }

        setPosterBack(detail.genre);

        setBuyButton(goodsInfo);

        //设置标题
        titleView.setText(detail.author);
        //设置作者
        this.authorView.setText(detail.region);

        this.descView.setText(detail.subtitle);
        // The line limit is lifted first so the one-shot pre-draw listener can count every line.
        // That listener then clamps to two lines, removes itself, and returns false to skip that
        // frame. Each bindComic call adds a new listener.
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only text longer than two lines can expand; exactly two lines hides the icon and
                // sets canExpand to false.
                if (descView.getLineCount() > 2) {
                    expandIcon.setVisibility(View.VISIBLE);
                    canExpand = true;
                } else {
                    expandIcon.setVisibility(View.GONE);
                    canExpand = false;
                }
                descView.setMaxLines(2);
                descView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        if (detail.finished) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(detail.summary);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // The promo strip shows only when promo exists and has text; the icon inside it is
        // optional and is hidden when empty.
        if(promo == null || TextUtils.isEmpty(promo.text)){
            promoContainer.setVisibility(View.GONE);
        }else{
            if(TextUtils.isEmpty(promo.icon)){
                promoImage.setVisibility(View.GONE);
            }else{
                promoImage.setVisibility(View.VISIBLE);

                String url = promo.icon;
                SimpleDraweeView view = promoImage;
                // The promo image is loaded with a CoverSizeListener that receives this view and
                // the promo image view.
                ControllerListener<ImageInfo> controllerListener = new CoverSizeListener(ViewComicShowDetail.this, view);

                view.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(url)
                        .setControllerListener(controllerListener)
                        .build());
            }

            promoContainer.setVisibility(View.VISIBLE);
            promoText.setText(promo.text);
        }
    }

    /**
     * Toggles the description. It records the current height, applies the target line limit and
     * flips expanded, then lets the pre-draw listener measure and animate. The animator starts
     * only after two pre-draw passes.
     */
    public void toggleDesc() {

        final int startHeight = descView.getHeight();

        //点击的时候计算最大的高度
        descView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // First pass: the layout now uses the target line limit, so its height is recorded
                // as descHeight. Then all lines are allowed so the text is not clipped while the
                // explicit height animates. Returning false cancels this frame.
                if(!measured){
                    measured = true;
                    descHeight = descView.getBottom() - descView.getTop();
                    descView.setMaxLines(Integer.MAX_VALUE);
                    return false;
                }

                // Second pass: the state is reset and the listener removed, so later frames are
                // unaffected. Then the height is animated from startHeight to descHeight. For
                // example, collapsing from 120px to 40px animates 120 down to 40.
                measured = false;
                descView.getViewTreeObserver().removeOnPreDrawListener(this);

                ValueAnimator animator = ValueAnimator.ofInt(startHeight, descHeight);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int h = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams params = descView.getLayoutParams();
                        params.height = h;
                        descView.setLayoutParams(params);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Disabling the container while the animation runs stops a click from
                        // starting a second toggle mid-animation.
                        descContainer.setEnabled(false);
                        descContainer.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        descContainer.setEnabled(true);
                        descContainer.setClickable(true);
                        // expanded already holds the new state, so this applies the final line
                        // limit: unlimited if expanded, otherwise 2.
                        descView.setMaxLines(expanded ? Integer.MAX_VALUE : 2);
                        ViewGroup.LayoutParams params = descView.getLayoutParams();
                        // Going back to WRAP_CONTENT lets later text changes resize the view
                        // naturally instead of keeping the last animated pixel height.
                        params.height = LayoutParams.WRAP_CONTENT;
                        descView.setLayoutParams(params);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();

                return false;
            }
        });
        descView.setMaxLines(expanded ? 2 : Integer.MAX_VALUE);
        expandIcon.setImageResource(expanded ? R.drawable.btn_up : R.drawable.btn_down);
        expanded = !expanded;
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until both a listener and a comic have been bound.
        if (actionListener != null && this.comicInfo != null) {
            switch (v.getId()) {
                case R.id.btnBuy:{
                    ((ActivityComicShow) actionListener).onBuyClick(this.comicInfo);
                }break;
                case R.id.frameDesc:{
                    // A tap on the description is forwarded only when it was found to run past two
                    // lines.
                    if (canExpand) {
                        ((ActivityComicShow) actionListener).refreshDetail();
                    }
                }break;
                case R.id.txtExtraInfo:{
                    ((ActivityComicShow) actionListener).showExtraInfo(this.comicInfo);
                }break;
                case R.id.txtContact:{
                    ((ActivityComicShow) actionListener).showContactDialog(this.comicInfo);
                }break;
                case R.id.txtOrderRecord:{
                    ActivityComicShow show = (ActivityComicShow) actionListener;
                    int linkId = this.comicInfo.linkId;
                    // A link id of zero or less means there is nothing to open.
                    if (linkId > 0) {
                        BukaUtils.openMangaDetailByType(show, 0, linkId, ReaderConstants.REFER_COMIC_DETAIL, "");
                    }
                }break;
                case R.id.frPromo:{
                    if(this.promoInfo != null){
                        RecordManager.openWithReferBundle(getContext(),this.promoInfo.ctrlType,this.promoInfo.ctrlParam,
                                ReaderConstants.REFER_COMIC_DETAIL,"","",0);
                    }
                }break;
            }
        }

    }

    public void setBuyButton(GoodsInfo goodsInfo) {
        if (goodsInfo == null) {
            return;
        }
        // A status of -1 or 0 keeps the button purchasable; any other value shows the owned text
        // on a disabled gray button.
        if (goodsInfo.status != -1 && goodsInfo.status != 0) {
            buyButton.setText(getContext().getString(R.string.comic_show_buy_owned));
            buyButton.setEnabled(false);
            buyButton.setBackgroundResource(R.drawable.btn_buy_gray);
        } else {
            // With no priceText, price is divided by 100 at two decimals and passed to fmt_price;
            // for example, 1250 gives 12.50. Otherwise priceText goes into comic_book_buy.
            String priceText = TextUtils.isEmpty(goodsInfo.priceText) ?
                    getContext().getString(R.string.fmt_price, BukaUtils.formatTwoDecimals(
                            BukaUtils.divideScale(goodsInfo.price, 100.0d, 2))) :
                        getContext().getString(R.string.comic_book_buy,goodsInfo.priceText);
            buyButton.setText(priceText);
            buyButton.setEnabled(true);
            buyButton.setBackgroundResource(R.drawable.flat_link_button);
        }
    }

    public void setTopbarBgListener(TopbarBgListener listener){
        topbarListener = listener;
    }

    public void setViewComicShowDetailListener(ComicActionListener listener){
        this.actionListener = listener;
    }

    //////////////////促销信息
    private TextView promoText;
    /**
     * The promo fields are set in the constructor and in bindComic, and read by onClick for the
     * frPromo case.
     */
    private SimpleDraweeView promoImage;
    private ActionItem promoInfo;
    private LinearLayout promoContainer;
}
