/*
 * Shows one series tile with a cover, name, author and an optional count line built from a string
 * prefix and the series summary. bindSeries stores the series and loads the cover at once only
 * when asked to or when the cover is already in Fresco's bitmap memory cache; reloadImage later
 * loads it unconditionally. Clicks report the bound series' mid and type.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.md.model.MangaItem;
import cn.elvetro.manga.ui.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserCenterSeriesItemView extends LinearLayout {

    private MangaItem series;

    private SimpleDraweeView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;


    public UserCenterSeriesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_user_center_series_item, this, true);
        setOrientation(VERTICAL);

        coverView = (SimpleDraweeView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        countView = (TextView) findViewById(R.id.count);

    }

    public void bindSeries(MangaItem series, boolean showCount, boolean loadImage) {
        this.series = series;
        titleView.setText(this.series.getName());
        subtitleView.setText(this.series.getAuthor());
        // With showCount false the text is cleared and the view set GONE, so no count from an
        // earlier bind remains.
        if (showCount) {
            String countDesc = getContext().getString(R.string.user_center_collected_tab_count_desc_prefix) + this.series.getSummary();
            countView.setText(countDesc);
            countView.setVisibility(VISIBLE);
        } else {
            countView.setText("");
            countView.setVisibility(GONE);
        }

        Uri uri = Uri.parse(this.series.getLogo());
        // Example: with loadImage false and a cover that is not in the memory cache, the cover
        // stays empty until reloadImage is called.
        if (loadImage || Fresco.getImagePipeline().isInBitmapMemoryCache(uri)) {
            coverView.setImageURI(uri);
        } else {
            coverView.setImageURI((String) null);
        }
    }

    public void reloadImage() {
        if (series != null) {
            Uri uri = Uri.parse(this.series.getLogo());
            coverView.setImageURI(uri);
        }
    }

    public void setSeriesListener(final OnSeriesClickListener listener) {
        // This replaces any click listener on the tile, including one set through
        // UserCenterSeriesView.setOnItemClickListener, and the reverse holds as well; clicks
        // before bindSeries are ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (series != null) {
                    listener.onSeriesClick(series.getMid(), series.getType());
                }
            }
        });
    }

    public interface OnSeriesClickListener {
        void onSeriesClick(int mangaId, int type);
    }
}
