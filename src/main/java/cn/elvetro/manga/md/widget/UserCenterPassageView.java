/*
 * Shows one passage card: a title that may carry a top mark image, an optional summary, time,
 * likes, hits, a like icon and up to three thumbnails. setModel binds everything but shows only
 * the thumbnails already in Fresco's bitmap memory cache, and tags each image view with whether a
 * URI was set. refreshImages, called after setModel, then loads the thumbnails still missing. One
 * or two thumbnails use the single large image, three or more use the three-image row, and more
 * than three also show the more row.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.ActivityLauncher;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import cn.elvetro.manga.md.model.MangaBrief;
import cn.elvetro.manga.ui.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 用户中心中,变长banner视图
 */
public class UserCenterPassageView extends LinearLayout {

    /**
     * This is the last model passed to setModel; refreshImages reads it, so setModel must be
     * called first.
     */
    private MangaBrief model;

    private TextView titleView;
    private TextView timeView;
    private TextView textView;
    private TextView countView;
    private TextView sourceView;
    private ImageView iconView;

    private View multiImageRow;
    private SimpleDraweeView singleImageView;

    private SimpleDraweeView imageView1;
    private SimpleDraweeView imageView2;
    private SimpleDraweeView imageView3;

    private View moreRow;
    private TextView moreCountView;

    private Paint paint;
    private int maxTextWidth;

    public UserCenterPassageView(Context context, AttributeSet attrs) {
        super(context, null);

        LayoutInflater.from(context).inflate(R.layout.view_user_center_passage, this, true);

        titleView = (TextView) findViewById(butterknife.R.id.title);
        timeView = (TextView) findViewById(butterknife.R.id.time);
        textView = (TextView) findViewById(R.id.text);
        countView = (TextView) findViewById(R.id.count);
        sourceView = (TextView) findViewById(R.id.source);
        multiImageRow = findViewById(R.id.image_row);
        singleImageView = (SimpleDraweeView) findViewById(R.id.image0);
        imageView1 = (SimpleDraweeView) findViewById(R.id.image1);
        imageView2 = (SimpleDraweeView) findViewById(R.id.image2);
        imageView3 = (SimpleDraweeView) findViewById(R.id.image3);
        moreRow = findViewById(R.id.more_row);
        moreCountView = (TextView) findViewById(R.id.more_count);
        iconView = (ImageView) findViewById(R.id.icon);

        // The 16sp paint and maxTextWidth serve only countTextLines in setModel. Example for
        // maxTextWidth: a 1080px screen at density 3 gives (1080 - 120) * 2 / 3 = 640px.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(ScreenUtil.spToPx(16.0F, getContext()));
        //用于估算标题行数的文本宽度
        maxTextWidth = (getResources().getDisplayMetrics().widthPixels - ScreenUtil.dpToPx(40.0F, getContext())) * 2 / 3;
    }

    //仅显示内存缓存中已有的图片
    private void showCachedImage(SimpleDraweeView imageView, String iconUrl) {
        // A null or empty URL, or one not in the bitmap memory cache, clears the image and tags it
        // false so that showImage loads it later. A cached URL is shown at once and tagged true.
        if (TextUtils.isEmpty(iconUrl)) {
            imageView.setImageURI((String) null);
            imageView.setTag(false);
        } else {
            Uri uri = Uri.parse(iconUrl);
            if (Fresco.getImagePipeline().isInBitmapMemoryCache(uri)) {
                imageView.setImageURI(uri);
                imageView.setTag(true);
            } else {
                imageView.setImageURI((String) null);
                imageView.setTag(false);
            }
        }
    }

    private void showImage(SimpleDraweeView imageView, String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            imageView.setImageURI((String) null);
            imageView.setTag(false);
        } else {
            // The tag must be a Boolean set earlier by showCachedImage, because an untagged view
            // would fail the unboxing. Views tagged true are left alone, so a refresh never
            // reloads an image that is already set.
            boolean imageSet = (Boolean) imageView.getTag();
            if (!imageSet) {
                imageView.setImageURI(Uri.parse(iconUrl));
                imageView.setTag(true);
            }
        }
    }

    /*
     * 刷新图片状态
     */
    public void refreshImages() {
        // Uses the same split as setModel: three or more thumbnails fill the row from the first
        // three, one or two fill the single view from the first, and a null array does nothing.
        String[] thumbnails = model.thumbnails;
        if (thumbnails == null) {
            return;
        }

        if (thumbnails.length >= 3) {
            showImage(imageView1, thumbnails[0]);
            showImage(imageView2, model.thumbnails[1]);
            showImage(imageView3, model.thumbnails[2]);
        } else {
            if (thumbnails.length > 0) {
                showImage(singleImageView, thumbnails[0]);
            }
        }
    }

    public void setModel(MangaBrief model) {
        this.model = model;
        if (model.top) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.icon_label_top);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable,
                    ImageSpan.ALIGN_BASELINE);
            String topMark = getResources().getString(
                    R.string.new_home_passage_top_mark);
            // The text is the top mark, two spaces and the title; the ImageSpan then draws the
            // drawable, at its intrinsic size, in place of the mark's characters.
            SpannableString spanStr = new SpannableString(ActivityLauncher.newBuilder(topMark).append("  ").append(
                    model.title).toString());
            spanStr.setSpan(imageSpan, 0, topMark.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spanStr);
        } else {
            titleView.setText(model.title);
        }

        // Lines are counted for the plain title only, without the top mark.
        int lineCount = BukaUtils
                .countTextLines(model.title, paint, maxTextWidth);
        if (lineCount > 1 && model.thumbnails != null && model.thumbnails.length > 0
                && model.thumbnails.length < 3) {
            // 标题多于一行且显示单图样式时隐藏简介
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // summary must not be null because of trim(), and a summary made only of whitespace
            // hides the view.
            if (TextUtils.isEmpty(model.summary.trim())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(model.summary);
            }
        }
        timeView.setText(model.timeText);
        countView.setText(String.valueOf(model.likes));
        sourceView.setText(model.hitsText);

        if (model.liked) {
            iconView.setImageDrawable(getResources()
                    .getDrawable(R.drawable.icon_like_with_heart));
        } else {
            iconView.setImageDrawable(getResources()
                    .getDrawable(R.drawable.icon_like));
        }

        // Thumbnails after the third are never displayed, even though the more row below counts
        // them.
        if (model.thumbnails == null || model.thumbnails.length == 0) {
            singleImageView.setVisibility(View.GONE);
            multiImageRow.setVisibility(View.GONE);
        } else {
            if (model.thumbnails.length < 3) {
                singleImageView.setVisibility(View.VISIBLE);
                multiImageRow.setVisibility(View.GONE);
                showCachedImage(singleImageView, model.thumbnails[0]);
            } else {
                singleImageView.setVisibility(View.GONE);
                multiImageRow.setVisibility(View.VISIBLE);
                showCachedImage(imageView1, model.thumbnails[0]);
                showCachedImage(imageView2, model.thumbnails[1]);
                showCachedImage(imageView3, model.thumbnails[2]);
            }
        }

        if (model.thumbnails != null && model.thumbnails.length > 3) {
            moreRow.setVisibility(View.VISIBLE);
            // The format argument is the total thumbnail count, e.g. five thumbnails pass 5 rather
            // than the 2 beyond the row.
            moreCountView.setText(getResources().getString(R.string.new_home_passage_more_count_desc, model.thumbnails.length));
        } else {
            moreRow.setVisibility(View.GONE);
        }
    }

}
