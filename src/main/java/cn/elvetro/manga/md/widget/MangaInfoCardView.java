/*
 * Card view for one manga item in a list. It binds the title, summary, like count, hits text, up
 * to three thumbnails, an overflow count and the author's avatar and name from a MangaWithUser,
 * and routes card and avatar taps through a presenter. setDataSource must run before refreshCovers
 * or setLikeNum, because both read the stored data source. Thumbnails are shown at first only if
 * Fresco already has them in its bitmap memory cache. Each image view's tag records whether an
 * image is set, and refreshCovers later loads the ones still missing.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.R;

import app.support2.ScreenUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.md.model.MangaBrief;
import cn.elvetro.manga.md.model.MangaWithUser;
import cn.elvetro.manga.md.widget.navigation.NavigationAction;
import ui.ActivityLauncher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

public class MangaInfoCardView extends LinearLayout {
    public interface Presenter {
        void openArticleDetail();

        void openUserCenter();
    }

    /**
     * The source type and name are passed into every NavigationAction created in setDataSource.
     */
    private int sourceType;
    private String sourceName;
    private Presenter presenter;
    /**
     * Paint at 16sp, used only to count how many lines the title would wrap to.
     */
    private Paint textPaint;
    private TextView titleTv;
    private TextView descTv;
    private ImageView likeBtn;
    private TextView likeCountTv;
    private TextView updateTimeTv;
    private View multiCoversView;
    private SimpleDraweeView coverSingle;
    private SimpleDraweeView cover1;
    private SimpleDraweeView cover2;
    private SimpleDraweeView cover3;
    private TextView moreCountTv;
    private View moreView;
    private SimpleDraweeView avatarIv;
    private TextView authorNameTv;

    private boolean liked = false;
    private int maxTextWidth;
    private MangaWithUser dataSource;
    private boolean initialLiked;
    private int likeCount;


    public MangaInfoCardView(Context context, AttributeSet attributeSet, int type, String sourceName) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.item_manga_card_view, this, true);
        // In the layout editor only the inflated layout is shown; no views are looked up and no
        // listeners or paint are set up.
        if(isInEditMode()){
            return;
        }

        titleTv = (TextView)findViewById(R.id.title);
        descTv = (TextView)findViewById(R.id.desc);
        likeBtn = (ImageView)findViewById(R.id.like);
        likeCountTv = (TextView)findViewById(R.id.like_count);
        updateTimeTv = (TextView)findViewById(R.id.update_time);
        coverSingle = (SimpleDraweeView)findViewById(R.id.thumb_single);
        multiCoversView = findViewById(R.id.thumbs_multi);
        cover1 = (SimpleDraweeView)findViewById(R.id.thumb1);
        cover2 = (SimpleDraweeView)findViewById(R.id.thumb2);
        cover3 = (SimpleDraweeView)findViewById(R.id.thumb3);
        moreCountTv = (TextView)findViewById(R.id.thumb_more_count);
        moreView = findViewById(R.id.thumb_more);
        avatarIv = (SimpleDraweeView)findViewById(R.id.user_avatar);
        authorNameTv = (TextView)findViewById(R.id.user_nickname);
        this.sourceType = type;
        this.sourceName = sourceName;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Card taps do nothing until setDataSource has installed a presenter.
                if(presenter != null){
                    ((NavigationAction)presenter).openArticleDetail();
                }
            }
        });
        avatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Avatar taps likewise wait for a presenter.
                if(presenter != null){
                    ((NavigationAction)presenter).openUserCenter();
                }
            }
        });

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtil.spToPx(16.0F, getContext()));
        // Two thirds of the screen width minus 40dp; for example, a 1080px screen at density 3
        // gives (1080 - 120) * 2 / 3 = 640px.
        maxTextWidth = (screenWidth - ScreenUtil.dpToPx(40.0F, getContext())) * 2 / 3;
    }

    /**
     * Sets the image only when Fresco already holds its bitmap in memory, and clears the view
     * otherwise; the tag becomes true only when an image was set, for loadImageIfNeeded to read.
     */
    private void loadCachedImage(SimpleDraweeView imageView, String url){
        if(TextUtils.isEmpty(url)){
            imageView.setImageURI((String)null);
            imageView.setTag(false);
            return;
        }

        Uri uri = Uri.parse(url);
        if (Fresco.getImagePipeline().isInBitmapMemoryCache(uri)) {
            imageView.setImageURI(uri);
            imageView.setTag(true);
        }
        else{
            imageView.setImageURI((String)null);
            imageView.setTag(false);
        }
    }

    /**
     * Hands the URL to Fresco only when the tag says no image is set yet, so covers already shown
     * are not set again. Precondition: the view's tag holds a Boolean from an earlier call to
     * loadCachedImage.
     */
    private void loadImageIfNeeded(SimpleDraweeView imageView, String url){
        if(TextUtils.isEmpty(url)){
            imageView.setImageURI((String)null);
            imageView.setTag(false);
            return;
        }

        if(!(Boolean)imageView.getTag()) {
            imageView.setImageURI(Uri.parse(url));
            imageView.setTag(true);
        }
    }

    /**
     * Second pass after binding, using the same thumbnail-count cases as setDataSource: three or
     * more fill the three grid covers, one or two fill the single cover, and none loads nothing.
     */
    public void refreshCovers(){
        MangaBrief manga = dataSource.manga;
        if(manga.thumbnails != null){
            if(manga.thumbnails.length >= 3){
                loadImageIfNeeded(cover1, manga.thumbnails[0]);
                loadImageIfNeeded(cover2, manga.thumbnails[1]);
                loadImageIfNeeded(cover3, manga.thumbnails[2]);
            }
            else if(manga.thumbnails.length > 0){
                loadImageIfNeeded(coverSingle, manga.thumbnails[0]);
            }
        }
    }

    public boolean getState(){
        return liked;
    }

    /**
     * The caller supplies the like button's listener; this class does not toggle the like state
     * itself.
     */
    public void setClickListener(OnClickListener listener){
        likeBtn.setOnClickListener(listener);
    }

    public void setDataSource(MangaWithUser dataSource){
        this.dataSource = dataSource;
        MangaBrief manga = dataSource.manga;
        // For top items, the leading label text is replaced by the top icon drawn on the baseline,
        // then two spaces and the title follow.
        if(manga.top){
            Drawable topDrawable = getResources().getDrawable(R.drawable.top_icon);
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(topDrawable, ImageSpan.ALIGN_BASELINE);
            String text_top = getResources().getString(R.string.high_plan);
            String content = text_top + "  " + manga.title;
            SpannableString styledText = new SpannableString(content);
            styledText.setSpan(imageSpan, 0, text_top.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTv.setText(styledText);
        }
        else{
            titleTv.setText(manga.title);
        }

        //title wraps to more than one line?
        boolean isMultiLine = BukaUtils.countTextLines(manga.title, textPaint, maxTextWidth) > 1;
        boolean hasFewThumbs = manga.thumbnails != null && manga.thumbnails.length > 0 && manga.thumbnails.length < 3;
        // A wrapping title with one or two thumbnails hides the summary; for example, a two-line
        // title with 2 thumbnails hides it, while 0 or 3 or more thumbnails keep it shown when it
        // is not blank.
        if(isMultiLine && hasFewThumbs){
            descTv.setVisibility(View.GONE);
        }
        else{
            descTv.setVisibility(View.VISIBLE);
            // A summary that is blank after trimming hides the view; the summary must not be null,
            // because trim is called on it.
            if(TextUtils.isEmpty(manga.summary.trim())){
                descTv.setVisibility(View.GONE);
            }
            else{
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(manga.summary);
            }
        }

        likeCountTv.setText(String.valueOf(manga.likes));
        initialLiked = manga.liked;
        likeCount = manga.likes;
        updateTimeTv.setText(manga.hitsText);

        //set like state
        setState(manga.liked);


        //set thumbnails
        if(manga.thumbnails == null || manga.thumbnails.length == 0){
            // With no thumbnails, both cover areas are hidden.
            coverSingle.setVisibility(View.GONE);
            multiCoversView.setVisibility(View.GONE);
        }
        else if(manga.thumbnails.length < 3){
            // One or two thumbnails show only the first one, in the single cover.
            coverSingle.setVisibility(View.VISIBLE);
            multiCoversView.setVisibility(View.GONE);
            loadCachedImage(coverSingle, manga.thumbnails[0]);
        }
        else{
            // Three or more fill the three-cover grid; any beyond the third appear only in the
            // overflow count.
            coverSingle.setVisibility(View.GONE);
            multiCoversView.setVisibility(View.VISIBLE);
            loadCachedImage(cover1, manga.thumbnails[0]);
            loadCachedImage(cover2, manga.thumbnails[1]);
            loadCachedImage(cover3, manga.thumbnails[2]);
        }

        // The overflow label appears only beyond three thumbnails; for example, 5 thumbnails show
        // the grid and a label formatted with 5, the total rather than the 2 extra.
        if(manga.thumbnails != null && manga.thumbnails.length > 3){
            moreView.setVisibility(View.VISIBLE);
            moreCountTv.setText(getResources().getString(R.string.module_detail_post_more, manga.thumbnails.length));
        }
        else{
            moreView.setVisibility(View.GONE);
        }

        //set user info
        Uri userUri = Uri.parse(dataSource.user.avatar);
        avatarIv.setImageURI(userUri);
        authorNameTv.setText(dataSource.user.name);
        // A new NavigationAction carrying the author uid, manga id and this card's source type and
        // name becomes the presenter on every bind.
        setPresenter(new NavigationAction(getContext(), dataSource.user.uid, manga.id, sourceType, sourceName));
    }

    /**
     * Writes the count to the label and back into the bound MangaBrief, together with the current
     * liked field, so a later rebind from the same data shows it; call setState first when the
     * like state has changed.
     */
    public void setLikeNum(int likeCount){
        String result = ActivityLauncher.concat("", likeCount);
        likeCountTv.setText(result);
        dataSource.manga.likes = likeCount;
        dataSource.manga.liked = liked;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Updates the liked field and swaps the button icon between the highlighted and plain
     * drawables; the count and data source are left alone.
     */
    public void setState(boolean liked){
        if(liked){
            likeBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_icon_scribe_hl));
        }
        else{
            likeBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_icon_scribe));
        }
        this.liked = liked;
    }

}
