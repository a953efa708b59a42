/*
 * Builds and drives the header panel of a manga detail screen: the title, author, info line, star
 * rating, a description that folds between two lines and its full length, a cover image and the
 * read, favorite, comment, share and more buttons. The constructors inflate the layout, and bind()
 * must run next because it looks up the child views, wires their clicks to onClick and hides the
 * panel. After that, setDetail or setData fills the texts, setAccentColor recolors the buttons and
 * icons, and showDetail makes the panel visible. Click actions are forwarded to the bound
 * DetailCallback until release() drops it.
 */
package cn.elvetro.manga.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import app.support2.ScreenUtil;
import app.util.BukaUtils;

public class ViewDetailInfo extends RelativeLayout implements View.OnClickListener {
    @ColorInt
    private int accentColor;
    private TextView authorView;
    private Button favButton;
    DetailCallback listener;
    private TextView ratingView;
    private RatingBar ratingBar;
    private TextView commentView;
    private TextView shareView;
    private TextView moreView;
    LinearLayout expandLayout;
    ImageView expandIcon;
    TextView descView;
    private Button readButton;
    private TextView infoView;
    int state;
    private TextView titleView;
    private ImageView coverImage;
    private StateListDrawable favBackground;
    /**
     * Remembered so that setFavoriteBackground can reapply the current favorite state after it
     * rebuilds the drawables.
     */
    private boolean favorited = false;
    /**
     * onClick reads and flips these flags; the description starts folded to two lines, so expanded
     * starts false.
     */
    boolean expanded = false;
    boolean ready = false;
    boolean expandable = true;
    ValueAnimator expandAnimator;
    // views of R.layout.view_detail_info, bound by ViewDetailInfo_
    ViewGroup detailPanel;
    ImageView chapterUpdateHint;
    ImageView readNextButton;
    ViewGroup moreButton;
    ViewGroup commentButton;
    TextView cartoonNameHint;
    TextView updateHint;
    Button btnSubscribe;
    TextView cartoonAuthorHint;
    Button btnFavorite;
    TextView cartoonState;
    LinearLayout latestChapterList;
    ImageView cartoonCover;
    ViewGroup readProgressLayout;

    public ViewDetailInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_detail_info, this, true);
    }

    public ViewDetailInfo(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_detail_info, this, true);
    }

    public ViewDetailInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_detail_info, this, true);
    }

    /**
     * Runs once the views of view_detail_info are bound: the update hint and the read progress
     * stay hidden until there is an update or a progress to show.
     */
    void initViews() {
        chapterUpdateHint.setVisibility(View.GONE);
        readProgressLayout.setVisibility(View.GONE);
    }

    public void bind(final DetailCallback listener) {
        // The panel stays hidden after binding until showDetail() is called, so it is never shown
        // before setDetail has filled it.
        super.setVisibility(View.GONE);
        expandLayout = (LinearLayout) this.findViewById(R.id.detail_expand);
        titleView = (TextView) this.findViewById(R.id.detail_title);
        authorView = (TextView) this.findViewById(R.id.detail_author);
        infoView = (TextView) this.findViewById(R.id.detail_info);
        ratingBar = (RatingBar) this.findViewById(R.id.rating_bar);
        ratingView = (TextView) this.findViewById(R.id.detail_rating);
        descView = (TextView) this.findViewById(R.id.detail_desc);
        favButton = (Button) this.findViewById(R.id.detail_fav);
        readButton = (Button) this.findViewById(R.id.detail_read);
        expandIcon = (ImageView) this.findViewById(R.id.expand_icon);
        coverImage = (ImageView) this.findViewById(R.id.detail_cover);
        commentView = (TextView) this.findViewById(R.id.detail_comment);
        shareView = (TextView) this.findViewById(R.id.detail_share);
        moreView = (TextView) this.findViewById(R.id.detail_more);

        commentView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        expandLayout.setOnClickListener(this);
        favButton.setOnClickListener(this);
        readButton.setOnClickListener(this);

        // The description starts folded, which matches expanded being false.
        descView.setMaxLines(2);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clicks toggle only while expandable is set. The current height is captured before
            // the line limit changes, and the pre-draw listener is registered first so it runs on
            // the next draw and gets the old height. For example, when folded, the limit becomes
            // unlimited, the icon becomes ic_down and expanded turns true.
            case R.id.detail_expand:
                if(expandable) {
                    final int oldHeight = descView.getHeight();
                    descView.getViewTreeObserver().addOnPreDrawListener(new ExpandPreDrawListener(this, oldHeight));
                    descView.setMaxLines(expanded ? 2 : Integer.MAX_VALUE);
                    expandIcon.setImageResource(expanded ? R.drawable.ic_up : R.drawable.ic_down);
                    expanded = !expanded;
                }
                break;
            // Each action only runs when a listener was bound; the cast assumes the bound callback
            // is an ActivityDetailWeb, and any other DetailCallback throws ClassCastException
            // here. Only reading has a method there: it opens the first chapter of the grid.
            case R.id.detail_fav:
                if (this.listener != null)
                    ((ActivityDetailWeb)this.listener).getClass();// 收藏
                break;
            case R.id.detail_read:
                if (this.listener != null)
                    ((ActivityDetailWeb)this.listener).onChapterClick(view, 0, 0, 0);// 开始阅读
                break;
            case R.id.detail_comment:
                if (this.listener != null)
                    ((ActivityDetailWeb)this.listener).getClass();// 评论
                break;
            case R.id.detail_share:
                if (this.listener != null)
                    ((ActivityDetailWeb)this.listener).getClass();// 分享
                break;
            case R.id.detail_more:
                if (this.listener != null)
                    ((ActivityDetailWeb)this.listener).getClass();// 更多
                break;
        }
    }

    /**
     * Maps null to "" so the setText and trim calls below never receive null.
     */
    private String nonNull(String s) {
        return s != null ? s : "";
    }

    public void setDetail(String title, String author, String info, String desc, String cover, boolean hasAuthor,
                          int commentCount, int recommendCount, int score, String commentLabel) {
        // Nothing is updated when both the title and the author are empty, so the panel keeps
        // whatever it showed before.
        if (title.length() == 0 && author.length() == 0) // title和作者全为空，不显示
            return;

        // With hasAuthor, the title goes through the detail_title format and is parsed as HTML;
        // otherwise it is shown as plain text.
        if (hasAuthor)
            titleView.setText(Html.fromHtml(String.format(getContext().getString(R.string.detail_title), nonNull(title))));
        else
            titleView.setText(nonNull(title));

        // The author is trimmed before the empty check, so an author made only of spaces gets no
        // click listener.
        author = nonNull(author).trim();

        authorView.setText(author);
        if (!author.equals("")) {
            authorView.setOnClickListener(new AuthorClickListener(this, author));
        }

        infoView.setText(String.format(getContext().getString(R.string.detail_info), info));

        // The score is on a 0 to 100 scale and the bar has five stars, so 90 becomes 4.5 and 100
        // becomes 5.0. The same value is formatted into the rating text.
        float ratingScore = score / 20f;
        ratingBar.setRating(ratingScore);

        ratingView.setText(getContext().getString(R.string.rating_format, BukaUtils.formatDouble(ratingScore)));
        descView.setText(nonNull(desc));

        // The pre-draw listener is registered while the text has no line limit, so on the next
        // draw it sees the full new description.
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.getViewTreeObserver().addOnPreDrawListener(new DetailPreDrawListener(this));

        // An empty or null cover leaves the previous image in place.
        if (!TextUtils.isEmpty(cover))
            this.coverImage.setImageURI(Uri.parse(cover));

        // A non-empty commentLabel takes priority over the count. Without a label, a negative
        // count chooses the detail_action_comment0 string; setData passes -1, so its panels always
        // show that string and detail_action_recommend0.
        if (!TextUtils.isEmpty(commentLabel)) {
            commentView.setText(getContext().getString(R.string.detail_action_comment_label, commentLabel));
        } else {
            if (commentCount >= 0)
                commentView.setText(getContext().getString(R.string.detail_action_comment, commentCount));
            else commentView.setText(getContext().getString(R.string.detail_action_comment0));
        }

        if(recommendCount >= 0)
            shareView.setText(getContext().getString(R.string.detail_action_recommend, recommendCount));
        else shareView.setText(getContext().getString(R.string.detail_action_recommend0));

        moreView.setText(getContext().getString(R.string.detail_action_more));
    }

    /**
     * The author, read and favorite views are checked for null, so they are skipped when bind()
     * has not run. The more, share and comment views are used directly, so this call needs bind()
     * first.
     */
    public void setAccentColor(@ColorInt int color) {
        this.accentColor = color;
        if (authorView != null) {//未绑定视图时跳过
            authorView.setTextColor(color);
        }
        setReadBackground(color);
        setFavoriteBackground(color);

        moreView.setCompoundDrawablesWithIntrinsicBounds(
                null, createTintedDrawable(R.drawable.ic_action_more, color),
                null, null
        );
        shareView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                createTintedDrawable(R.drawable.ic_action_recommend, color),
                null, null
        );
        commentView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                createTintedDrawable(R.drawable.ic_action_comment, color),
                null, null
        );
    }

    /**
     * The pressed drawable is an ARGB_8888 copy of the icon bitmap, tinted with SRC_ATOP so that
     * only the icon's opaque pixels take the color; the normal state keeps the untinted icon.
     */
    private StateListDrawable createTintedDrawable(@DrawableRes int id, @ColorInt int tintColor) {
        Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), id);
        Bitmap pressedBitmap = normalBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Drawable normalDrawable = new BitmapDrawable(getResources(), normalBitmap);
        Drawable pressedDrawable = new BitmapDrawable(getResources(), pressedBitmap);
        pressedDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        StateListDrawable listDrawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed entry has to be added before it.
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        listDrawable.addState(new int[]{}, normalDrawable);
        return listDrawable;
    }

    /**
     * Gives the read button a filled pill with a 20dp corner radius. When pressed, it shows the
     * same color at alpha 192 of 255, about 75 percent opaque.
     */
    private void setReadBackground(@ColorInt int color) {
        if (readButton == null)//未绑定视图时跳过
            return;

        int corners = ScreenUtil.dpToPx(20, getContext());
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(corners);
        d.setColor(color);

        int pressedColor = Color.argb(192, Color.red(color), Color.green(color), Color.blue(color));
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(corners);
        pressedDrawable.setColor(pressedColor);

        StateListDrawable bd = new StateListDrawable();
        bd.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        bd.addState(new int[]{}, d);

        readButton.setBackgroundDrawable(bd);
    }

    /**
     * Builds the drawable for the unfavorited button: a translucent white pill with a 1dp border
     * in the accent color, filled with the accent color at alpha 128 while pressed. It is stored
     * in favBackground and applied through setFavBtnStatus.
     */
    private void setFavoriteBackground(@ColorInt int color) {
        if (favButton == null)//未绑定视图时跳过
            return;

        int corners = ScreenUtil.dpToPx(20, getContext());
        int stroke = ScreenUtil.dpToPx(1, getContext());
        GradientDrawable unfavNormal = new GradientDrawable();
        unfavNormal.setColor(getResources().getColor(R.color.trans_white));
        unfavNormal.setCornerRadius(corners);
        unfavNormal.setStroke(stroke, color);

        int pressedColor = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));
        GradientDrawable unfavPressed = new GradientDrawable();
        unfavPressed.setColor(pressedColor);
        unfavPressed.setCornerRadius(corners);
        unfavPressed.setStroke(stroke, color);

        favBackground = new StateListDrawable();
        favBackground.addState(new int[]{android.R.attr.state_pressed}, unfavPressed);
        favBackground.addState(new int[]{}, unfavNormal);

        setFavBtnStatus(favorited);

    }

    /**
     * A favorited button gets fixed red text and the shape_fav_pressed shape. Otherwise the text
     * uses the accent color, or blue when no accent is set (accentColor 0), and the background
     * uses favBackground, or shape_read_pressed before setAccentColor has built it.
     */
    public void setFavBtnStatus(boolean b) {
        favorited = b;

        if (favorited) {
            favButton.setText(R.string.detail_fav_y);
            favButton.setTextColor(getResources().getColor(R.color.red));
            favButton.setBackgroundResource(R.drawable.shape_fav_pressed);
        } else {
            favButton.setText(R.string.detail_fav);
            favButton.setTextColor(accentColor != 0 ? accentColor : getResources().getColor(R.color.blue));
            favButton.setBackgroundDrawable(
                    favBackground != null ? favBackground : getResources().getDrawable(R.drawable.shape_read_pressed)
            );
        }
    }

    /**
     * Fills the header from the detail screen's manga: the info line shows the tags.
     */
    public void setData(int mangaId, String title, String author, String popularity, String tags, String intro,
                        String cover, boolean finished, int score, int scoreCount, String updateText, String extraInfo) {
        setDetail(title, author, tags, intro, cover, false, -1, -1, score, "");
    }

    /**
     * Shows the header that bind() hid.
     */
    public void showDetail() {
        super.setVisibility(View.VISIBLE);
    }

    /**
     * chapterId -1 means nothing was read yet.
     */
    public void setReadProgress(int chapterId, String chapterTitle) {
        // With chapterId 5 and the title "Ch. 5", the button reads the detail_read_continue text
        // followed by a space and "Ch. 5".
        if (readButton != null) {
            readButton.setText(chapterId == -1 ? getContext().getString(R.string.detail_read_start)
                    : getContext().getString(R.string.detail_read_continue) + " " + chapterTitle);
        }
    }

    /**
     * Every click action checks the listener for null, so after this call the buttons do nothing
     * and the view no longer holds the callback.
     */
    public void release() {
        this.listener = null;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void setReadBtnDisplay(boolean b) {
        if (readButton != null) {
            readButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface DetailCallback {
    }
}
