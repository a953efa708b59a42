/*
 * Builds the page shown after the last page of a manga: an optional banner, a
 * favourite/feedback/back block, a row of recommended mangas and a list of comments. setupViews
 * must run first, because it inflates the layout, finds the child views and reads the favourite
 * state from the local list. loadComments starts a RecomFetchTask with this view as its callback.
 * bindData takes a HomeData result and filters it into recomMangas, appRecom, promoRecom and
 * comments, then calls refreshLayout, which rebuilds every section for the current screen width
 * and orientation. setScreenOrientation re-runs refreshLayout. Button actions are forwarded to the
 * listener, cast to ActivityBukaReader.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.store2.CommentLikeStore;
import app.stat.event.AdEvent;
import app.like.LikeExecutor;
import app.support2.ReplyTextParser;
import app.support2.ScreenUtil;
import app.support2.SpanClickMovement;

import cn.elvetro.manga.logic.ActionItem;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.CommentInfo;
import cn.elvetro.manga.logic.HomeData;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PromoRecom;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RecomFetchTask;
import cn.elvetro.manga.md.widget.CommentThumbGridLayout;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.Collections;

import app.util.BukaUtils;

//推荐最后一页
public class ViewRecomAfterRead extends LinearLayout implements ViewDownloadStatusBox.OnStatusBoxButtonListener, RecomFetchTask.RecomCallback, View.OnClickListener {

    /**
     * Child views found by setupViews. They stay null until it has run, so refreshLayout,
     * setTextFavorite and setScreenOrientation must not be called before it.
     */
    private RelativeLayout imageContainer;
    private ImageView coverImage;
    private RelativeLayout contentLayout;
    private TextView favoriteButton;
    private LinearLayout recomSection;
    private TextView recomTitle;
    private LinearLayout recomList;
    private LinearLayout commentTitleLayout;
    private TextView commentTitle;
    private LinearLayout commentList;
    private LinearLayout commentMoreButton;
    private ViewDownloadStatusBox downloadStatusBox;
    private ScrollView scrollView;
    private RecomAfterReadListener recomListener;
    /**
     * State filled by bindData and read by refreshLayout. comments keeps its previous list when a
     * result has no rankings.
     */
    private ArrayList<MangaInfo> recomMangas;
    private ArrayList<CommentInfo> comments;
    private PromoRecom promoRecom;
    private ActionItem appRecom;
    /**
     * Holds 0 until setScreenOrientation is called. Every check compares only against
     * ORIENTATION_LANDSCAPE, so 0 and portrait take the same branches.
     */
    private int screenOrientation;
    /**
     * Set by bindData to whether a promo was picked. It decides whether promoRecom or appRecom
     * fills the banner, answers the ctrl getters and handles the banner button.
     */
    private boolean showPromo = false;
    int mangaId;

    /**
     * Passed unchanged to ActivityMangaComment.start when the more-comments button is pressed.
     */
    private String commentKey;
    private boolean commentFlag;
    private String commentExtra;

    /**
     * Only calls the LinearLayout constructor; the layout is inflated later by setupViews.
     */
    public ViewRecomAfterRead(Context context) {
        super(context);
    }

    /**
     * Rebuilds the whole page from the current fields, in this order: banner height from screen
     * width, content block size, recommendation row, comment list, and then the reader activity is
     * asked to show its footer.
     */
    private void refreshLayout() {
        int screenWidth;
        // In immersive mode on KitKat or later, the real display size is used, which includes
        // system bar areas, so the banner and row widths match the full screen.
        if (BukaUtils.isKitKatOrLater() && AppPrefs.getInstance().isImmersiveMode(getContext())) {
            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            screenWidth = point.x;
        }else{
            ScreenUtil.getDisplayHeight(getContext());
            screenWidth = ScreenUtil.getDisplayWidth(getContext());
        }

        if (showPromo){
            imageContainer.setVisibility(VISIBLE);
            //处理横屏与竖屏两种情况下的比例关系
            float PromoScale = 0;
            // The scale is height over width of the chosen image's declared size, and the float
            // cast keeps the fraction. Example: portWidth 750 and portHeight 300 give 0.4, so on a
            // 1080px-wide screen the container is 432px tall.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
                PromoScale = (float)promoRecom.landHeight/promoRecom.landWidth;
                if (promoRecom.landImage != null) {
                    coverImage.setImageURI(Uri.parse(this.promoRecom.landImage));
                    // An AdEvent with last argument 0 is sent each time a banner image is set
                    // here, so every refreshLayout that shows an image sends one, including
                    // rebuilds after rotation. The click handler sends the same event with 1.
                    new AdEvent((promoRecom.id), 3, promoRecom.type, promoRecom.param, 0).send();
                }else {
                    coverImage.setImageURI(null);
                }
            }else {
                PromoScale = (float)promoRecom.portHeight/promoRecom.portWidth;
                if (promoRecom.portImage != null) {
                    coverImage.setImageURI(Uri.parse(this.promoRecom.portImage));
                    new AdEvent((promoRecom.id), 3, promoRecom.type, promoRecom.param, 0).send();
                }else {
                    coverImage.setImageURI(null);
                }
            }
            // The int cast truncates the product toward zero.
            int height = (int)(screenWidth* PromoScale);
            imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        else if (appRecom != null) {
            imageContainer.setVisibility(VISIBLE);
            // The app banner uses a fixed ratio: a 1080px width gives 1080 × 0.27 = 291.6,
            // truncated to 291px.
            int height = (int)(screenWidth*0.27f);
            // The ActionItem fields go into the same slots as the promo fields: avatarUrl is used
            // as the image, and userId, mangaId and nickname as the event id, type and param.
            if (appRecom.avatarUrl != null) {
                coverImage.setImageURI(Uri.parse(appRecom.avatarUrl));
                new AdEvent((appRecom.userId), 3, appRecom.mangaId, appRecom.nickname, 0).send();
            }else {
                coverImage.setImageURI(null);
            }
            imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        else {
            imageContainer.setVisibility(GONE);
        }

        // Converted once per call, so the margins follow the current screen density.
        int layoutMarginButton = ScreenUtil.dpToPx(24f, getContext());
        int layoutMarginCommon = ScreenUtil.dpToPx(48f, getContext());
        int layoutMarginBig = ScreenUtil.dpToPx(332f, getContext());
        ViewGroup.LayoutParams contentLayoutParams;
        // Portrait lets the content wrap with 48dp side margins and a 24dp bottom margin.
        // Landscape gives it a fixed 332dp width, centered, with only the 24dp bottom margin.
        if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE){
            contentLayoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ((MarginLayoutParams)contentLayoutParams).setMargins(layoutMarginCommon, 0, layoutMarginCommon, layoutMarginButton);
            ((LayoutParams)contentLayoutParams).gravity = Gravity.CENTER_HORIZONTAL;

        }else {
            contentLayoutParams = new LayoutParams(layoutMarginBig, LayoutParams.WRAP_CONTENT);
            ((LayoutParams)contentLayoutParams).gravity = Gravity.CENTER_HORIZONTAL;
            ((LayoutParams)contentLayoutParams).bottomMargin = layoutMarginButton;
        }
        contentLayout.setLayoutParams(contentLayoutParams);


        // Rows are rebuilt from scratch on every call, so repeated calls such as rotations do not
        // stack duplicate items.
        recomList.removeAllViews();
        if (recomMangas != null && !recomMangas.isEmpty()) {

            //根据横竖屏设置左右边距和间距
            int dp60 = ScreenUtil.dpToPx(60f, getContext());
            int dp16 = ScreenUtil.dpToPx(16f, getContext());
            int dp70 = ScreenUtil.dpToPx(70f, getContext());
            int dp20 = ScreenUtil.dpToPx(20f, getContext());
            int dp40 = ScreenUtil.dpToPx(40f, getContext());
            // Landscape uses a 70dp side padding and a 40dp minimum gap; portrait uses 16dp and
            // 20dp.
            int layoutMarginLeftRight = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? dp70 : dp16;
            int layoutSpace = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? dp40 : dp20;

            recomList.setPadding(layoutMarginLeftRight, dp16, layoutMarginLeftRight, dp16);
            // rw is the usable row width, and rc counts how many 60dp covers fit with at least
            // layoutSpace between them: n covers plus n−1 gaps. Example, 1080px at density 3 in
            // portrait: rw = 1080 − 2×48 = 984, and rc = (984 + 60) / (180 + 60) = 4.
            int rw = screenWidth - (2 * layoutMarginLeftRight);
            int rc = (rw + layoutSpace) / (dp60 + layoutSpace);
            // Capped at the list size, so a short list shows every manga.
            if (rc > recomMangas.size()) {
                rc = recomMangas.size();
            }

            //间距不足时减少每行的数量，只剩一个时不再显示
            int sm = 0;
            // sm spreads the leftover width evenly between the covers. Continuing the example,
            // (984 − 4×180) / 3 = 88px, which is at least 60px, so four covers show. When the gap
            // is below layoutSpace, one cover is dropped and the gap recomputed. Once the count
            // falls to one or fewer, the method returns here, before the code below and the
            // comment block run.
            if (rc != 1) {
                sm = (rw - rc * dp60) / (rc - 1);
                while (sm < layoutSpace) {
                    if (--rc <= 1) {
                        return;
                    }
                    sm = (rw - rc * dp60) / (rc - 1);
                }
            }
            recomList.setVisibility(View.VISIBLE);

            // Only the first rc mangas are shown, in list order.
            for (int i = 0; i < rc; ++i) {
                // Inflated with a null parent, so addView gives it default LinearLayout params.
                // That is why getLayoutParams below can be cast and edited after addView.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.recom_list_item, null);
                ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
                TextView title = (TextView) itemView.findViewById(R.id.title);

                MangaInfo manga = recomMangas.get(i);
                title.setText(manga.name);
                if (TextUtils.isEmpty(manga.cover)) {
                    cover.setImageURI(null);
                } else {
                    cover.setImageURI(Uri.parse(manga.cover));
                }
                cover.setOnClickListener(new RecomItemClickListener(this, manga));
                recomList.addView(itemView);
                // The first item gets no left margin, and each later one is pushed right by sm, so
                // the gaps are equal and the row spans rw.
                if (i != 0) {
                    LinearLayout.LayoutParams params = (LayoutParams) itemView.getLayoutParams();
                    params.leftMargin = sm;
                    itemView.requestLayout();
                }
            }

            //设置标题的边距
            LayoutParams tempLayoutParams = (LayoutParams) recomTitle.getLayoutParams();
            tempLayoutParams.leftMargin = layoutMarginLeftRight;
            recomTitle.setLayoutParams(tempLayoutParams);

            recomSection.setVisibility(View.VISIBLE);
        } else {
            recomSection.setVisibility(View.GONE);
            recomList.setVisibility(View.GONE);
        }

        // Comment items are also rebuilt from scratch on each call.
        commentList.removeAllViews();
        if (comments != null && !comments.isEmpty()) {
            commentList.setVisibility(View.VISIBLE);
            int dp16 = ScreenUtil.dpToPx(16f, getContext());
            int dp70 = ScreenUtil.dpToPx(70f, getContext());
            // The margin is 16dp in portrait and 70dp in landscape. It is applied to the title and
            // to the left, right and text blocks of every item.
            int layoutMargin = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? dp70 : dp16;
            LayoutParams commentTitleLayoutParams = (LayoutParams) commentTitle.getLayoutParams();
            commentTitleLayoutParams.leftMargin = layoutMargin;
            commentTitle.setLayoutParams(commentTitleLayoutParams);
            commentTitleLayout.setVisibility(VISIBLE);
            for (int i = 0; i < comments.size(); ++i) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.comment_detail_item_read, null);

                RelativeLayout item = (RelativeLayout) itemView.findViewById(R.id.item);
                TextView name = (TextView) itemView.findViewById(R.id.name);
                TextView time = (TextView) itemView.findViewById(butterknife.R.id.time);
                TextView comment = (TextView) itemView.findViewById(R.id.comment);

                TextView context = (TextView) itemView.findViewById(R.id.context);
                SpanClickMovement.install(context);

                ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
                View top = itemView.findViewById(androidx.browser.R.id.top);

                View reply = itemView.findViewById(R.id.reply);

                View icv = itemView.findViewById(R.id.tv_icv);
                TextView icvText = (TextView) itemView.findViewById(2131298168);

                ImageView likeIcon = (ImageView) itemView.findViewById(R.id.action_like_icon);
                TextView likeCountView = (TextView) itemView.findViewById(R.id.action_like_count);
                LinearLayout likeButton = (LinearLayout) itemView.findViewById(R.id.action_like);

                CommentThumbGridLayout gridLayout = (CommentThumbGridLayout) itemView.findViewById(R.id.ll_comment_pic);

                // The top marker is hidden for every comment on this page.
                top.setVisibility(View.GONE);

                FrameLayout left = (FrameLayout) itemView.findViewById(R.id.left);
                RelativeLayout right = (RelativeLayout) itemView.findViewById(R.id.right);
                ViewGroup.MarginLayoutParams leftLayoutParams = (ViewGroup.MarginLayoutParams) left.getLayoutParams();
                ViewGroup.MarginLayoutParams rightLayoutParams = (ViewGroup.MarginLayoutParams) right.getLayoutParams();
                ViewGroup.MarginLayoutParams contextLayoutParams = (ViewGroup.MarginLayoutParams) context.getLayoutParams();
                leftLayoutParams.leftMargin = layoutMargin;
                rightLayoutParams.rightMargin = layoutMargin;
                contextLayoutParams.rightMargin = layoutMargin;
                left.setLayoutParams(leftLayoutParams);
                right.setLayoutParams(rightLayoutParams);
                context.setLayoutParams(contextLayoutParams);

                final CommentInfo comm = comments.get(i);
                name.setText(comm.userName);
                // The reply marker is shown only when replyTo is non-empty.
                if (comm.replyTo.equals("")) {
                    reply.setVisibility(View.GONE);
                } else {
                    reply.setVisibility(View.VISIBLE);
                }
                time.setText(comm.time);
                // Rich text (type above 0) is parsed by ReplyTextParser, whose spans report taps
                // to RecomItemClickCallback. SpanClickMovement, installed above, lets those spans
                // receive taps.
                if (comm.richTextType > 0) {
                    ReplyTextParser parser = new ReplyTextParser();
                    parser.setListener(new RecomItemClickCallback(this));
                    context.setText(parser.parse(comm.content));
                } else {
                    context.setText(comm.content);
                }
                // The comment-count view shows replyCount.
                comment.setText(String.valueOf(comm.replyCount));


                if (TextUtils.isEmpty(comm.avatar)) {
                    avatar.setImageURI(null);
                } else {
                    avatar.setImageURI(Uri.parse(comm.avatar));
                }
                String[] imgs = comm.pics;
                if (imgs != null && imgs.length > 0) {
                    gridLayout.setVisibility(View.VISIBLE);
                    gridLayout.setPics(comm.pics);
                } else {
                    gridLayout.setVisibility(View.GONE);
                }
                // Draws the like button from the store before any tap.
                updateLikeState(likeButton, likeIcon, likeCountView, comm);
                // setLiked runs before updateLikeState so the refresh reads the comment as liked
                // and disables the button, which blocks a second tap. The local count rises at
                // once, and the like itself is handed to LikeExecutor.
                likeButton.setOnClickListener(v -> {
                    comm.likeCount++;
                    CommentLikeStore.getInstance().setLiked(comm.id);
                    updateLikeState(likeButton, likeIcon, likeCountView, comm);
                    LikeExecutor.getInstance().submitLike(comm.id, comm.userId);
                    likeIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.t_button_scale));
                });

                item.setOnClickListener(new RecomUserClickListener(this, comm));
                avatar.setOnClickListener(new RecomAvatarClickListener(this, comm));
                // Avatar taps are disabled for comments whose userId is 0.
                avatar.setEnabled(comm.userId != 0);

                // The icv badge shows only when icvStatus is 1, and its text only when that holds
                // and the text is non-empty.
                icv.setVisibility(comm.icvStatus == 1 ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(comm.icvText) && comm.icvStatus == 1) {
                    icvText.setVisibility(View.VISIBLE);
                    icvText.setText(comm.icvText);
                } else {
                    icvText.setVisibility(View.GONE);
                }

                commentList.addView(itemView);
            }
            // Opens the full comment screen with the ids stored by setupViews.
            commentMoreButton.setVisibility(VISIBLE);
            commentMoreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMangaComment.start(getContext(), mangaId, commentKey, commentFlag, commentExtra);
                }
            });
        } else {
            commentTitleLayout.setVisibility(GONE);
            commentList.setVisibility(View.GONE);
            commentMoreButton.setVisibility(GONE);
        }

        // The listener is cast to ActivityBukaReader here and in onClick, so any listener given to
        // setIRecomAfterReadingListener must be that activity.
        if (recomListener != null) {
            ((ActivityBukaReader) recomListener).showRecomFooter();
        }
    }

    /**
     * The liked state comes from CommentLikeStore by comment id, not from the comment. A liked
     * comment shows at least 1: count 0 and liked shows "1", count 5 shows "5".
     */
    private void updateLikeState(LinearLayout likeButton, ImageView likeIcon, TextView likeCountView, CommentInfo comm) {
        boolean liked = CommentLikeStore.getInstance().isLiked(comm.id);
        likeButton.setEnabled(!liked);
        likeIcon.setImageResource(liked ? R.drawable.reading_detail_ic_praise_selected : R.drawable.reading_detail_ic_praise_unselected);
        likeCountView.setText(String.valueOf(Math.max(liked ? 1 : 0, comm.likeCount)));
    }

    /**
     * Position of the previous DOWN or MOVE event; both are reset to 0 on UP and CANCEL.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * When a move is mostly vertical, the scroll view is at its top and the finger moves down, the
     * event is withheld from the children and false is returned. Example: last (100, 200), new
     * (105, 260) gives dy 60 > dx 5; with scrollY 0 and 200 < 260, the move is withheld.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
                lastTouchX = lastTouchY = 0.0f;
                break;

            case MotionEvent.ACTION_UP:
                lastTouchX = lastTouchY = 0.0f;
                break;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(lastTouchY - y) > Math.abs(lastTouchX - x)) {
                    if (scrollView.getScrollY() <= 0 && lastTouchY < y) {
                        // The last position is not updated on this path, so the next move still
                        // compares against the point before the withheld one.
                        return false;
                    }
                }

                lastTouchX = x;
                lastTouchY = y;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run before the other methods. It stores the ids used for fetching and opening comments,
     * inflates into this view and wires the buttons. If the local list fails to open, the manga is
     * shown as not favourite.
     */
    public void setupViews(int mangaId, String commentKey, boolean commentFlag, String commentExtra) {
        this.mangaId = mangaId;
        this.commentKey = commentKey;
        this.commentFlag = commentFlag;
        this.commentExtra = commentExtra;
        LayoutInflater.from(getContext()).inflate(R.layout.recom_after_read, this);

        imageContainer = (RelativeLayout) findViewById(R.id.img_container);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        Button imgButton = (Button) findViewById(R.id.button_style);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        favoriteButton = (TextView) findViewById(R.id.button_favorite);
        TextView feedback = (TextView) findViewById(R.id.button_feedback);
        TextView back = (TextView) findViewById(R.id.button_back);
        recomSection = (LinearLayout) findViewById(R.id.layout_recom);
        recomTitle = (TextView) findViewById(R.id.recom_title);
        recomList = (LinearLayout) findViewById(R.id.recom_list);
        commentTitleLayout = (LinearLayout) findViewById(R.id.ll_comment_title);
        commentTitle = (TextView) findViewById(R.id.comment_title);
        commentList = (LinearLayout) findViewById(R.id.comment_list);
        commentMoreButton = (LinearLayout) findViewById(R.id.button_comment);


        downloadStatusBox = (ViewDownloadStatusBox) findViewById(R.id.download_status);
        downloadStatusBox.setIDownloadStatusBoxBtn(this);

        boolean favorite = false;
        Context context = getContext();
        MangaLocalList dbList = new MangaLocalList();
        if (dbList.open(context)) {
            favorite = dbList.isFavorite(this.mangaId);
        }
        setTextFavorite(favorite);

        imgButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        feedback.setOnClickListener(this);
        back.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    /**
     * Does nothing before setupViews has run. A non-null result with retCode 0 fills the state and
     * rebuilds the page; anything else shows an error whose retry goes through onRetry to
     * loadComments.
     */
    public void bindData(HomeData result) {
        if (downloadStatusBox == null) return;
        downloadStatusBox.hideBox();

        if (result != null && result.retCode == 0) {

            Context context = getContext();
            MangaInfo[] mangas = result.mangas;
            ArrayList<MangaInfo> newList = null;
            int defaultFlag = Integer.MAX_VALUE;
            if (mangas != null && mangas.length != 0) {
                newList = new ArrayList<MangaInfo>();

                MangaInfo[] flowList = mangas;
                MangaHistoryDao.HistoryRecord[] myMangas;

                MangaLocalList dbList = new MangaLocalList();

                if (dbList.open(context)) {
                    myMangas = dbList.getAllOrdered();
                } else {
                    myMangas = null;
                }

                // Filtering against the local list happens only when it opened and holds at least
                // one record.
                final boolean fliterFlag = myMangas != null && myMangas.length > 0;

                int f = 0;
                for (MangaInfo m : flowList) {
                    boolean flag = false;

                    if (fliterFlag) {
                        for (MangaHistoryDao.HistoryRecord ms : myMangas) {
                            if (ms.mangaId == m.mid) {
                                flag = true;
                                break;
                            }
                        }
                    }

                    // defaultFlag is Integer.MAX_VALUE and newList.size() is at most f, so the
                    // second clause cannot hold. A manga is therefore kept only when its mid
                    // matches no mangaId in the local list, and order is preserved. Example: with
                    // five mangas and the second in the list, four are kept.
                    if (!flag || (defaultFlag - newList.size()) <= (flowList.length - f - 1)) {
                        newList.add(m);
                    }

                    f++;
                    if (newList.size() >= defaultFlag) {
                        break;
                    }
                }
            }

            // Stays null when no mangas came back; refreshLayout treats that the same as an empty
            // list.
            recomMangas = newList;

            context = getContext();
            ActionItem[] actionList = result.notices;
            ActionItem actionItem = null;
            if (actionList != null && actionList.length != 0) {
                //打开应用类的推荐只选包名有效且未安装的
                for (ActionItem ac : actionList) {
                    // A notice whose mangaId is not 4 is taken at once. One with 4 is taken only
                    // if its content is non-empty and has no launch intent on this device. If none
                    // qualifies, the first notice is used.
                    if (ac.mangaId != 4) {
                        actionItem = ac;
                        break;
                    }
                    if (ac.content != null && !ac.content.equals("")
                            && context.getPackageManager().getLaunchIntentForPackage(ac.content) == null) {
                        actionItem = ac;
                        break;
                    }
                }
                if (actionItem == null) {
                    actionItem = actionList[0];
                }
            }
            appRecom = actionItem;

            context = getContext();
            PromoRecom[] promoList = result.topics;
            PromoRecom promoRecom = null;
            if (promoList != null && promoList.length != 0) {
                for (PromoRecom pr : promoList) {
                    // The first promo with a non-empty packageName and no launch intent wins;
                    // otherwise the first promo is used.
                    if (!TextUtils.isEmpty(pr.packageName) && context.getPackageManager().getLaunchIntentForPackage(pr.packageName) == null) {
                        promoRecom = pr;
                        break;
                    }
                }
                if (promoRecom == null) {
                    promoRecom = promoList[0];
                }
            }
            this.promoRecom = promoRecom;

            CommentInfo[] commentList = result.rankings;
            // Replaced only when rankings is non-null; otherwise the earlier comments remain.
            if (commentList != null) {
                comments = new ArrayList<CommentInfo>(commentList.length);
                Collections.addAll(comments, commentList);
            }

            // The banner prefers a chosen promo over appRecom.
            if (this.promoRecom == null)
                showPromo = false;
            else
                showPromo = true;
            refreshLayout();

        } else {
            downloadStatusBox.showErrorWithRetry(R.string.wlan_disconnected, R.string.no_net, 0);
        }
    }

    /**
     * Returns the param of whichever item the banner shows: the promo param when showPromo is set,
     * otherwise appRecom.nickname, or "" when that item is null.
     */
    public String getRecomCtrlParam() {
        if (showPromo){
            return promoRecom == null ? "" : promoRecom.param;
        }
        else {
            return appRecom == null ? "" : appRecom.nickname;
        }
    }

    /**
     * Same choice as getRecomCtrlParam: the promo type or appRecom.mangaId, or 0 when that item is
     * null.
     */
    public int getRecomCtrlType() {
        if (showPromo){
            return promoRecom == null ? 0 : promoRecom.type;
        }
        else {
            return appRecom == null ? 0 : appRecom.mangaId;
        }
    }

    /**
     * Puts the status box into its loading state; does nothing before setupViews.
     */
    public void stopDownloadStatus() {
        if (downloadStatusBox == null) return;
        downloadStatusBox.showLoading();
    }

    /**
     * The last task started by loadComments, kept so a running one can be detected.
     */
    private RecomFetchTask commentTask;

    public void loadComments() {

        // A call while the previous task is RUNNING is ignored, so this method never has two
        // fetches running at once.
        if (commentTask != null && commentTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // The request carries mangaId, the fixed 13 and the "lastCPList" string from default
        // shared preferences ("" when absent), with this view as the callback.
        commentTask = new RecomFetchTask(mangaId, 13, PreferenceManager.getDefaultSharedPreferences(getContext()).getString("lastCPList", ""), this);
        commentTask.executeOnThreadPool();
    }

    /**
     * Fetches only when no recommendation list is held. Otherwise it just redraws through
     * invalidate without rebuilding any rows.
     */
    public void reloadRecom() {

        if (recomMangas == null || recomMangas.isEmpty()) {
            loadComments();
        } else {
            invalidate();
        }
    }

    /**
     * Every action except the banner button goes through the listener cast to ActivityBukaReader
     * and is skipped while no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296436:
                if (recomListener != null) {
                    ((ActivityBukaReader) recomListener).finish();
                }
                break;
            case R.id.button_style:
                // A banner tap reports through reportRecomAfterRead and an AdEvent with last
                // argument 1. It then calls dispatchLinkAction with a Bundle carrying
                // REFER_RECOM_AFTER_READ and the current manga id as refer_param. The else branch
                // puts the appRecom fields into the same slots.
                if (showPromo){
                    BukaUtils.reportRecomAfterRead(promoRecom.type, promoRecom.param, 1, mangaId);
                    new AdEvent((promoRecom.id), 3, promoRecom.type, promoRecom.param, 1).send();
                    Bundle pBundle = new Bundle();
                    pBundle.putInt("refer", ReaderConstants.REFER_RECOM_AFTER_READ);
                    pBundle.putString("refer_param", Integer.toString(mangaId));
                    pBundle.putString("title", "");
                    pBundle.putInt("support_sort", 0);
                    BukaUtils.dispatchLinkAction(getContext(), promoRecom.type, promoRecom.param, pBundle);
                }else {
                    BukaUtils.reportRecomAfterRead(appRecom.mangaId, appRecom.nickname, 1, mangaId);
                    new AdEvent((appRecom.userId), 3, appRecom.mangaId, appRecom.nickname, 1).send();
                    Bundle pBundle = new Bundle();
                    pBundle.putInt("refer", ReaderConstants.REFER_RECOM_AFTER_READ);
                    pBundle.putString("refer_param", Integer.toString(mangaId));
                    pBundle.putString("title", "");
                    pBundle.putInt("support_sort", 0);
                    BukaUtils.dispatchLinkAction(getContext(), appRecom.mangaId, appRecom.nickname, pBundle);
                }

                break;
            case R.id.button_favorite:
                if (recomListener != null) {
                    // Passes true only when the button currently shows the btn_favorite_set text,
                    // which is the label setTextFavorite(true) writes.
                    boolean set_favorite = favoriteButton.getText().equals(getContext().getString(R.string.btn_favorite_set)) ? true : false;
                    ((ActivityBukaReader) recomListener).setFavorite(set_favorite);
                }
                break;
            case R.id.button_feedback:
                if (recomListener != null) {
                    ((ActivityBukaReader) recomListener).openFeedback();
                }
                break;
            case R.id.button_back:
                if (recomListener != null) {
                    ((ActivityBukaReader) recomListener).onBackPressed();
                }
                break;
        }
    }

    public void setIRecomAfterReadingListener(RecomAfterReadListener listener) {
        this.recomListener = listener;
    }

    /**
     * Rebuilds the page for the new orientation, so setupViews must already have run.
     */
    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
        refreshLayout();
    }

    /**
     * Picks the text, colour and top drawable for the state. setBounds is needed because
     * setCompoundDrawables draws with the bounds it is given, unlike the intrinsic-bounds variant.
     */
    public void setTextFavorite(boolean set_favorite) {
        if (set_favorite) {
            favoriteButton.setText(getContext().getString(R.string.btn_favorite_set));
            favoriteButton.setTextColor(getResources().getColor(R.color.t_recom_after_read_favorite));
            Drawable drawable = getResources().getDrawable(R.drawable.recom_after_read_favorite);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favoriteButton.setCompoundDrawables(null, drawable, null, null);
        } else {
            favoriteButton.setText(getContext().getString(R.string.btn_favorite_unset));
            favoriteButton.setTextColor(getResources().getColor(R.color.t_recom_after_read_unfavorite));
            Drawable drawable = getResources().getDrawable(R.drawable.recom_after_read_unfavorite);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favoriteButton.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Has no methods; the listener is only used by casting it to ActivityBukaReader.
     */
    public interface RecomAfterReadListener {
    }

    /**
     * A retry from the status box starts a new fetch, subject to the same running-task guard.
     */
    @Override
    public void onRetry(int id) {
        loadComments();
    }
}
